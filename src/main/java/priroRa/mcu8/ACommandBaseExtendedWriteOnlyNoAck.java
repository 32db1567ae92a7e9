/*
 * Sends a command over the output stream with retries but reads no reply. process() packs the
 * model, writes model.data and calls validateLevel2, so success means only that the write
 * completed without an exception. An IOException or ValidationException uses one retry and repeats
 * from packing. When retryCount reaches 0, the failure is logged as severe and rethrown as a
 * TransactionFailureException.
 */
package priroRa.mcu8;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

public abstract class ACommandBaseExtendedWriteOnlyNoAck extends ACommandBase
{
    protected CommandModelWrite model;
    
    private static final Logger LOGGER = java.util.logging.Logger.getLogger( ACommandBaseExtendedWriteOnlyNoAck.class.getName());    
    
    public ACommandBaseExtendedWriteOnlyNoAck() 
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

        // With retryCount at 0 on entry, the loop is skipped and 0 is returned without writing.
        // For example, with retryCount 2, two failed writes end in the exception on the second.
        while(retryCount != 0)
        {
            try {                
                commandSpecificPacketProcessor.packPacket(model, timeOut);

                bootloaderOutputStream.write(model.data);

                LOGGER.log(Level.FINE, "READ_VER");
                for(byte b : model.data)
                {
                    LOGGER.log(Level.FINER,  String.format("%02X", b));
                }     
                LOGGER.log(Level.FINE, "READ_VER_DONE");
        
                // Nothing has been read back at this point. The int result is ignored, and only a
                // thrown ValidationException triggers a retry.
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
