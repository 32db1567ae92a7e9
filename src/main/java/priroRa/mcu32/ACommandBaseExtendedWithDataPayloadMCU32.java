/*
 * Base for commands that send a series of payload chunks, one request and one reply per chunk,
 * driven by a state machine inside a retry loop. process() first has the subclass install
 * addressIterator, then picks the packet processor. INIT takes the first chunk, and each chunk
 * passes through WRITE, READ, VALIDATE and ITERATE until the iterator returns null. Each reply is
 * also shown as console text in modelBootloader. Subclasses must set model through setCommandModel
 * before process().
 */
package priroRa.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

public abstract class ACommandBaseExtendedWithDataPayloadMCU32 extends ACommandBase {

    protected CommandModelPIC32 model;
    static private final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedWithDataPayloadMCU32.class.getName());

    public void setCommandModel(CommandModelPIC32 model){
        this.model = model;
    }

    /**
     * Source of the chunks to send; a null from getData() marks the end of the series.
     */
    IGetNextChunk addressIterator;
    /**
     * Must assign addressIterator, which process() reads right after this call.
     */
    protected abstract void setEraseChunckIterator();

    private static enum State {
        INIT, READ, WRITE, VALIDATE, ITERATE };

    /**
     * Kept as a field, so the current step survives each catch block and tells the loop where to
     * resume.
     */
    State state = State.INIT;

    @Override
    public int process() throws TransactionFailureException {

        int lengthReceived = 0;

        setEraseChunckIterator();

        setPacketProcessorToUse();

        DataChunk chunk = null;
        
        while(retryCount != 0){
            try {
                switch(state){
                    case INIT:
                        chunk = addressIterator.getData();
                        model.dataPayload = chunk.data;
                        state = State.WRITE;
                        // continue restarts the while loop, so retryCount is checked again between
                        // every step.
                        continue;
                    case WRITE:
                        commandSpecificPacketProcessor.packPacket(model, timeOut);
                        this.bootloaderOutputStream.write(model.data);
                        state = State.READ;
                        LOGGER.log(Level.FINE, "WRITE");
                        for(byte byteT: model.data){
                            LOGGER.log(Level.FINER, String.format("%02X", byteT));
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");
                        continue;
                    case READ:
                        lengthReceived = this.bootloaderInputStream.read(model.dataRead);
                        // Decoded with the platform default charset.
                        this.modelBootloader.setConsoleText(new String(model.dataRead));
                        state = State.VALIDATE;
                        LOGGER.log(Level.FINE, "READ");
                        for(byte byteT: model.dataRead){
                            LOGGER.log(Level.FINER, String.format("%02X", byteT));
                        }
                        LOGGER.log(Level.FINE, "READ_DONE" + lengthReceived, lengthReceived);
                        continue;
                    case VALIDATE:
                        this.processReadDataMCU32.unpackPacket(lengthReceived,
                                model,
                                timeOut);
                        validateLevel2();
                        state = State.ITERATE;
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                        continue;
                    case ITERATE:
                        chunk = addressIterator.getData();
                        if(chunk != null){
                            model.dataPayload = chunk.data;
                            state = State.WRITE;
                            continue;
                        }else{
                            LOGGER.log(Level.FINE, "ERASE_OVER");
                            return 0;
                        }
                }
            } catch (ValidationException ex) {
                retryCount--;
                // Back to WRITE, so the same chunk, still held in model.dataPayload, is packed and
                // sent again.
                state = State.WRITE;
                if(retryCount == 0){
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                // The state is left as it is, so a failed write retries WRITE and a failed read
                // retries READ. For example, if write throws, state = READ never runs.
                retryCount--;
                if(retryCount == 0){
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }
        return 0;
    }

}
