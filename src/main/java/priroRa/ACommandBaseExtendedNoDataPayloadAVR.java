/*
 * Runs a single request-and-reply exchange with the bootloader over the streams. The
 * command-specific processor packs the model into model.data and the bytes are written. The reply
 * is read into model.dataRead, unpacked by the AVR reply processor, and then validateLevel2 runs.
 * A ValidationException or IOException repeats the whole exchange until the retry budget runs out.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ACommandBaseExtendedNoDataPayloadAVR extends ACommandBase
{
    protected CommandModelWrite model;

    private static final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedNoDataPayloadAVR.class.getName());

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    @Override
    public int process() throws TransactionFailureException
    {
        setPacketProcessorToUse();
        while (retryCount != 0)
        {
            try
            {
                commandSpecificPacketProcessor.packPacket(model, timeOut);

                bootloaderOutputStream.write(model.data);

                LOGGER.log(Level.FINE, "READ_VER");
                for (byte b : model.data)
                {
                    LOGGER.log(Level.FINER, String.format("%02X", b));
                }
                LOGGER.log(Level.FINE, "READ_VER_DONE");

                // read fills at most model.dataRead.length bytes and may return fewer, or -1 at
                // end of stream; that count, not the buffer size, is handed to unpackPacket.
                int lengthReceived = bootloaderInputStream.read(model.dataRead);
                processReadDataAVR.unpackPacket(lengthReceived, model, timeOut);
                if (model.dataRead != null)
                {
                    for (byte b : model.dataRead)
                    {
                        LOGGER.log(Level.FINER, String.format("%02X", b));
                    }
                }
                validateLevel2();
                break;
            }
            catch (ValidationException ex)
            {
                // With the default budget of 5, four failed attempts followed by a success return
                // 0; a fifth failure throws TransactionFailureException.
                retryCount--;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            }
            catch (IOException ex)
            {
                retryCount--;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }
        // Reached after the break on success, or at once when retryCount was already 0 on entry,
        // in which case nothing is sent.
        return 0;
    }
}
