/*
 * Sends a sequence of data chunks to the bootloader, one request-and-reply exchange per chunk,
 * driven by a state machine in process. The subclass supplies the chunk source through
 * setEraseChunckIterator and the packer through setPacketProcessorToUse. Each chunk is copied into
 * the shared command model, packed and written. The reply is read, unpacked by processReadData and
 * passed to validateLevel2, and then the next chunk is fetched. process returns 0 once the source
 * yields null and throws TransactionFailureException when the retry budget is exhausted.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

public abstract class ACommandBaseExtendedWithDataPayload extends ACommandBase
{

    protected CommandModelWrite model;
    /**
     * Chunk source set by setEraseChunckIterator; each getData call returns the next chunk, and
     * null once none remain.
     */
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
     * Not reset by process. After a successful run it stays ITERATE, so calling process again on
     * the same object skips INIT and goes straight to fetching a chunk.
     */
    State state = State.INIT;
    private static final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedWithDataPayload.class.getName());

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
                switch (state)
                {
                    case INIT:
                    {
                        // The source must yield at least one chunk, since INIT uses the result
                        // without a null check.
                        DataChunk chunck = addressIterator.getData();
                        // For PIC16 devices the chunk address is halved before it goes into the
                        // command, so chunk address 0x1000 is sent as 0x800; other families pass
                        // it unchanged.
                        if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
                        {
                            model.address = chunck.address / 2;
                        }
                        else
                        {
                            model.address = chunck.address;
                        }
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
                        // packPacket is expected to fill model.data, which is written next. It
                        // reruns on each entry to WRITE, including the retry after a failed
                        // validation, so the packet is rebuilt from the current model fields.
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
                        // The reply lands in model.dataRead. lengthReceived is declared outside
                        // the loop because it carries the byte count to VALIDATE, which runs on a
                        // later pass.
                        lengthReceived = bootloaderInputStream.read(model.dataRead);
                        // The console text is built from the whole buffer with the platform
                        // default charset, including any bytes past lengthReceived.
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
                        // Uses processReadData, which this class never creates, so
                        // setProcessReadData must have been called before process runs.
                        processReadData.unpackPacket(lengthReceived, model, timeOut);
                        validateLevel2();
                        state = State.ITERATE;
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                    }
                    break;
                    case ITERATE:
                    {
                        // A null chunk ends the command successfully. Otherwise the new chunk
                        // replaces address, length and payload in the model, and the loop goes
                        // back to WRITE.
                        DataChunk chunck = addressIterator.getData();
                        if (chunck != null)
                        {
                            if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
                            {
                                model.address = chunck.address / 2;
                            }
                            else
                            {
                                model.address = chunck.address;
                            }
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
                // A failed validation sends the same chunk again; an IOException keeps the
                // state, so the step that failed is retried.
                retryCount--;
                state = State.WRITE;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failure: " + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failure: " + ex.whatException);
                }
            }
            catch (IOException ex)
            {
                // The budget is shared by all chunks and never restored after a success. With 5,
                // two failures on the first chunk and three on a later one end the whole command.
                retryCount--;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failure: " + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failure: " + ex);
                }
            }
        }
        // Only reached when retryCount is 0 on entry, because every path that brings it to zero
        // inside the loop throws; nothing is sent in that case.
        return 0;
    }
}
