/*
 * Runs a request-reply exchange through the I2C interface, with retries, for commands without a
 * data payload. process() packs the model, writes model.data with WriteI2cData, reads into
 * model.dataRead with ReadI2cData, unpacks the reply and calls validateLevel2. A
 * ValidationException or IOException uses one retry and restarts from packing. At zero retries the
 * failure is logged and rethrown as a TransactionFailureException.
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

public abstract class ACommandBaseI2CExtendedNoDataPayload extends ACommandBaseI2C
{
    protected CommandModelWrite model;
    
    /**
     * This logger is protected, so subclasses can use it. CommandChecksum builds its own logger
     * under this class's name, which Logger.getLogger resolves to the same logger.
     */
    protected static final Logger LOGGER = java.util.logging.Logger.getLogger( ACommandBaseI2CExtendedNoDataPayload.class.getName());     
    
    public ACommandBaseI2CExtendedNoDataPayload() 
    {
    }

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    @Override
    public int process() throws TransactionFailureException 
    {
        setPacketProcessorToUse();

        int lengthReceived;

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

                // unpackPacket receives the count returned by ReadI2cData, not the buffer length.
                lengthReceived = i2cInterface.ReadI2cData(model.dataRead, timeOut);

                processReadData.unpackPacket(lengthReceived, model, timeOut);

                if(model.dataRead != null)
                {
                    for(byte b : model.dataRead)
                    {
                        LOGGER.log(Level.FINER,  String.format("%02X", b));
                    }   
                }

                // A ValidationException from this call, such as a checksum mismatch in
                // CommandChecksum, resends the whole request.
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

    @Override
    protected void setPacketProcessorToUse()
    {
        commandSpecificPacketProcessor=new PacketProcessorNoDataPayload();
    } 

    
}
