/*
 * Gives an ACommandBase subtype that can be held wherever a command is expected, but whose three
 * overrides each log at SEVERE and then throw UnsupportedOperationException.
 */
package priroRa.mcu8;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.util.logging.Level;
import java.util.logging.Logger;

// Not a real command; every operation throws.
public class CommandConfig
        extends ACommandBase {

    private static final Logger LOGGER =
            Logger.getLogger(CommandConfig.class.getName());

    @Override
    protected void setPacketProcessorToUse() {
        LOGGER.log(Level.SEVERE, "This is not a command");
        throw new UnsupportedOperationException("This is not a command");
    }

    /**
     * The thrown exception is unchecked, so callers that catch only the declared
     * TransactionFailureException will not catch it.
     */
    @Override
    public int process()
            throws TransactionFailureException {
        LOGGER.log(Level.SEVERE, "This is not a command");
        throw new UnsupportedOperationException("This is not a command");
    }

    @Override
    public int validateLevel2() {
        LOGGER.log(Level.SEVERE, "This is not a command");
        throw new UnsupportedOperationException("This is not a command");
    }
}
