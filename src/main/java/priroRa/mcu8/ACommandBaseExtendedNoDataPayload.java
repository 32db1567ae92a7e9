/*
 * Runs a request-reply exchange over byte streams, with retries, for commands without a data
 * payload. process() packs the model into model.data, writes it, reads the reply into
 * model.dataRead, unpacks it and calls validateLevel2. A ValidationException or IOException costs
 * one retry and restarts from packing. The failure that brings retryCount to 0 becomes a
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

public abstract class ACommandBaseExtendedNoDataPayload extends ACommandBase
{
    protected CommandModelWrite model;
    
    private static final Logger LOGGER = java.util.logging.Logger.getLogger( ACommandBaseExtendedNoDataPayload.class.getName());     
    
    public ACommandBaseExtendedNoDataPayload() 
    {        
    }

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    @Override
    public int process() throws TransactionFailureException 
    {
        // This runs on each process() call, so a subclass override picks the processor and a new
        // instance is installed every time.
        setPacketProcessorToUse();

        int lengthReceived;

        // If retryCount is already 0 on entry, nothing is sent and 0 is returned. The counter is
        // not restored here, so failures use it up. For example, starting at 3, two IOExceptions
        // followed by a success leave it at 1.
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

                // read may fill less than the buffer or return -1 at end of stream; that raw count
                // is what unpackPacket receives.
                lengthReceived = bootloaderInputStream.read(model.dataRead);

                processReadData.unpackPacket(lengthReceived, model, timeOut);

                if(model.dataRead != null)
                {
                    for(byte b : model.dataRead)
                    {
                        LOGGER.log(Level.FINER,  String.format("%02X", b));
                    }   
                }

                // Its int result is ignored; only a thrown ValidationException counts as a failed
                // attempt.
                validateLevel2();
            }
            catch (ValidationException ex) 
            {
                retryCount--;
                if (retryCount == 0) 
                {
                    LOGGER.log( Level.SEVERE, "Transaction Failure: " + ex.whatException, ex );
                    throw new TransactionFailureException("Transaction Failure: " + ex.whatException);
                }
                continue; 
            } 
            catch (IOException ex) {
                retryCount--;
                if (retryCount == 0) 
                {
                    LOGGER.log( Level.SEVERE, "Transaction Failure: " + ex.toString(), ex );
                    throw new TransactionFailureException("Transaction Failure: " + ex);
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
