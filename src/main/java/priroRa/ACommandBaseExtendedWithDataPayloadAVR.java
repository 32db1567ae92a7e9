/*
 * Sends a sequence of data chunks to an AVR bootloader, one request-and-reply exchange per chunk.
 * It uses the same INIT, WRITE, READ, VALIDATE, ITERATE state machine as the generic data-payload
 * base. Chunk addresses go into the command model unchanged for every device family, and replies
 * are unpacked by processReadDataAVR. The subclass supplies the chunk source and the packer.
 * process returns 0 when the source is exhausted and throws TransactionFailureException once the
 * shared retry budget is used up.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

public abstract class ACommandBaseExtendedWithDataPayloadAVR extends ACommandBase
{

    protected CommandModelWrite model;
    IGetNextChunk addressIterator;

    protected enum State
    {
        INIT,
        READ,
        WRITE,
        VALIDATE,
        ITERATE
    };

    /**
     * Starts at INIT only once per object. process leaves it at ITERATE after success, or wherever
     * it stopped after a failure, and a later call resumes from there.
     */
    State state = State.INIT;
    static final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedWithDataPayloadAVR.class.getName());

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    protected abstract void setEraseChunckIterator();

    @Override
    public int process() throws TransactionFailureException
    {
        int lengthReceived = 0;

        setEraseChunckIterator();

        setPacketProcessorToUse();

        while (retryCount != 0)
        {
            try
            {
                // Each loop pass runs one state. The loop ends only through the return in ITERATE
                // or a throw in a catch block.
                switch (state)
                {
                    case INIT:
                    {
                        // The chunk source must hold at least one chunk, because INIT uses the
                        // result without a null check. The address is copied as is, with no PIC16
                        // halving.
                        DataChunk chunck = addressIterator.getData();

                        model.address = chunck.address;
                        model.length = chunck.length;
                        model.dataPayload = chunck.data;

                        LOGGER.log(Level.FINE,
                                String.format("Chunk Address: " + chunck.address + ", Chunk Length: " + chunck.length
                                        + ", Chunk Data: " + Arrays.toString(chunck.data) + ", Chunk No Data: " + chunck.noData));

                        state = State.WRITE;
                    }
                    break;
                    case WRITE:
                    {
                        // Re-packing on every WRITE means a retry after a failed validation
                        // resends the current chunk, built from the model fields as they stand.
                        commandSpecificPacketProcessor.packPacket(model, timeOut);

                        LOGGER.log(Level.FINE, "WRITE");
                        if (LOGGER.isLoggable(Level.FINER))
                        {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : model.data)
                            {
                                sb.append(String.format("%02X", b));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");

                        bootloaderOutputStream.write(model.data);
                        state = State.READ;

                        LOGGER.log(Level.FINE, "WRITE");
                        if (LOGGER.isLoggable(Level.FINER))
                        {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : model.data)
                            {
                                sb.append(String.format("%02X", b));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");
                    }
                    break;
                    case READ:
                    {
                        // An IOException here leaves state at READ, so the next pass retries only
                        // the read, not the write.
                        lengthReceived = bootloaderInputStream.read(model.dataRead);
                        // The console gets the whole buffer decoded with the default charset, even
                        // bytes beyond lengthReceived.
                        modelBootloader.setConsoleText(new String(model.dataRead));
                        state = State.VALIDATE;

                        LOGGER.log(Level.FINE, "READ");
                        if (LOGGER.isLoggable(Level.FINER))
                        {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : model.dataRead)
                            {
                                sb.append(String.format("%02X", b));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "READ_DONE, lengthReceived: {0}", lengthReceived);
                    }
                    break;
                    case VALIDATE:
                    {
                        // AVR reply parsing; a ValidationException from here or validateLevel2
                        // sends the chunk again.
                        processReadDataAVR.unpackPacket(lengthReceived, model, timeOut);
                        validateLevel2();
                        state = State.ITERATE;
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                    }
                    break;
                    case ITERATE:
                    {
                        // Reached after each validated chunk; null means every chunk was
                        // acknowledged, and the command returns 0.
                        DataChunk chunck = addressIterator.getData();
                        if (chunck != null)
                        {
                            model.address = chunck.address;
                            model.length = chunck.length;
                            model.dataPayload = chunck.data;

                            LOGGER.log(Level.FINE,
                                    String.format("Chunk Address: " + chunck.address + ", Chunk Length: " + chunck.length
                                            + ", Chunk Data: " + Arrays.toString(chunck.data) + ", Chunk No Data: " + chunck.noData));

                            state = State.WRITE;
                        }
                        else
                        {
                            LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                            return 0;
                        }
                    }
                    break;
                }
            }
            catch (ValidationException ex)
            {
                // The budget is not reset between chunks. With the default 5, a fifth failed
                // attempt anywhere in the sequence throws, even if earlier chunks succeeded.
                retryCount--;
                state = State.WRITE;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            }
            catch (IOException ex)
            {
                // I/O failures keep the current state, so the failed write or read is repeated on
                // the next pass.
                retryCount--;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }
        // Reached only if retryCount is 0 on entry, since reaching zero inside the loop always
        // throws.
        return 0;
    }
}
