/*
 * Sends the read-version request over an I2C interface and saves the whole reply as the bootloader
 * version string. The constructor sets a zero command with no payload and a 9-byte write. It
 * expects a reply of 9 + 24 = 33 bytes, then allocates buffers. process() runs the inherited
 * transaction and, if that returns without throwing, decodes the reply into modelBootloader.
 * validateLevel2() rejects replies of the wrong length, or whose first nine bytes are not all
 * zero.
 */
package priroRa.avr;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import priroRa.mcu8.ACommandBaseI2CExtendedNoDataPayload;

import dalveRo.CommandModelWrite;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import readFileModel.MemoryModel;

public class CommandReadVersionProtocolUSB_AVR extends ACommandBaseI2CExtendedNoDataPayload {
    private final int READ_VER_CMD_SIZE = 24;
    private static final int CMD_LENGTH = 9; // This is the length of the echo back.
    private static final int CMD_BYTE_POS = 0;
    private static final int READ_VERSION_CMD = 0;

    private static final Logger LOGGER = Logger.getLogger(CommandReadVersionProtocolUSB_AVR.class.getName());

    public CommandReadVersionProtocolUSB_AVR(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel) {
        this.i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();

        setCommandModel(new CommandModelWrite());

        this.model.command = READ_VERSION_CMD;
        this.model.length = 0;
        this.model.address = 0;
        this.model.dataPayload = null;
        this.model.writeLength = CMD_LENGTH;
        // The reply is the echoed request followed by the version block: 9 + 24 = 33 bytes, the
        // exact size validateLevel2 demands.
        this.model.readLengthExpected = this.model.writeLength + READ_VER_CMD_SIZE;

        this.model.allocateReadWriteBufferMemory();
    }

    @Override
    public int process() throws TransactionFailureException {
        super.process();
         // Transfer version to ModelBootloader
        this.modelBootloader.setVersion(new String(model.dataRead, Charset.forName("ISO-8859-1")));
        return 0;
    }

    @Override
    public int validateLevel2() throws exceptionclasses.ValidationException {
        int modelIndex = 0;
        // A reply that is too short or too long is rejected before any indexing, so the echo loop
        // below can read positions 0 to 8 without running off the buffer.
        if (this.model.dataRead.length != this.model.readLengthExpected) {
            LOGGER.log(Level.SEVERE, "Bootloader Version Response should be {0} bytes", this.model.readLengthExpected);
            throw new ValidationException("Bootloader Version Response wrong size");
        }

        // Check for a match with the sent command if this is not the case, we definitely are not good.
        for (modelIndex = 0; modelIndex < CMD_LENGTH; modelIndex++) {
            // Each echoed byte is compared with zero, matching the zero command, length and
            // address set in the constructor. A single non-zero byte fails the whole reply.
            if (model.dataRead[modelIndex] != 0) {
                LOGGER.log(Level.SEVERE, "Bootloader Version Command Echo BAD");
                throw new ValidationException("Command Echo BAD");
            }
        }
        if (this.model.errorStatus) {
            // Reset to continue
            this.model.errorStatus = false;
            return -1;
        }
        return 0;
    }
}
