/*
 * Sends one packet to the bootloader without reading any reply. The command-specific processor
 * packs the model, the bytes are written and logged, and then validateLevel2 runs. A
 * ValidationException or IOException repeats the pack and write until the retry budget runs out,
 * which throws TransactionFailureException.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * _ACommandBaseExtendedWriteOnlyNoAck_AVR_
 *
 * This class contains basic implementation that all commands that have Tx(write)-only and no ACK, would have in common.
 *
 */
public abstract class ACommandBaseExtendedWriteOnlyNoAck_AVR extends ACommandBase
{

    protected CommandModelWrite model;

    private static final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedWriteOnlyNoAck_AVR.class.getName());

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

                //where the actual write occurs during execution
                bootloaderOutputStream.write(model.data);

                LOGGER.log(Level.FINE, "READ_VER");
                for (byte b : model.data)
                {
                    LOGGER.log(Level.FINER, String.format("%02X", b));
                }
                LOGGER.log(Level.FINE, "READ_VER_DONE");

                // No reply is read in this class, so validateLevel2 runs without model.dataRead
                // having been filled here.
                validateLevel2();
                break;
            }
            catch (ValidationException ex)
            {
                // Each retry repacks and resends the full packet; with the default budget of 5,
                // the fifth failure throws.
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
        // Reached after the break on success, or directly when retryCount is 0 on entry, in which
        // case nothing is written.
        return 0;
    }
}
