/*
 * Sends a command through the I2C interface with retries and reads no reply. process() packs the
 * model, passes model.data and the timeout to WriteI2cData, then calls validateLevel2. Either a
 * ValidationException or an IOException consumes one retry and repeats from packing. Once
 * retryCount hits 0, the failure is logged as severe and thrown as a TransactionFailureException.
 */
package priroRa.mcu8;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

public abstract class ACommandBaseI2CExtendedWriteOnlyNoAck extends ACommandBaseI2C
{
    protected CommandModelWrite model;
    
    private static final Logger LOGGER = java.util.logging.Logger.getLogger( ACommandBaseI2CExtendedWriteOnlyNoAck.class.getName());      
    
    public ACommandBaseI2CExtendedWriteOnlyNoAck() 
    {
    }

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    @Override
    protected void setPacketProcessorToUse()
    {
        // A new processor is installed at the start of every process() call; a subclass override
        // swaps in its own.
        commandSpecificPacketProcessor=new PacketProcessorNoDataPayload();
    } 
    
    @Override
    public int process() throws TransactionFailureException 
    {
        setPacketProcessorToUse();

        // Zero retries on entry skip the loop, so 0 is returned with nothing written. For example,
        // with retryCount 1 the first failure turns straight into the exception.
        while(retryCount != 0)
        {
            try {                
                commandSpecificPacketProcessor.packPacket(model, timeOut);

                i2cInterface.WriteI2cData(model.data, timeOut);

                LOGGER.log(Level.FINE, "READ_VER");
                for(byte b : model.data)
                {
                    LOGGER.log(Level.FINER,  String.format("%02X", b));
                }     
                LOGGER.log(Level.FINE, "READ_VER_DONE");
        
                // The return value is not checked; success needs only that no exception was
                // thrown.
                validateLevel2();
            }
            catch (ValidationException ex) 
            {
                retryCount--;
                if (retryCount == 0) 
                {
                    LOGGER.log( Level.SEVERE, "Transaction Failed." + ex.whatException, ex );
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
                continue; 
            } 
            catch (IOException ex) {
                retryCount--;
                if (retryCount == 0) 
                {
                    LOGGER.log( Level.SEVERE, "Transaction Failed." + ex.toString(), ex );
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
                continue;
            }
            break;
        }        

        return 0;
    }
}
