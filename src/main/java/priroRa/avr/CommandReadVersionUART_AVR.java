/*
 * Sends the read-version request over a byte-stream link and stores the reply as the bootloader
 * version text. The constructor sets a zero command with no payload and an 11-byte write. It
 * expects a reply of (11 - 1) + 24 = 34 bytes, installs its read-data handler and allocates
 * buffers. process() runs the inherited transaction and then decodes the reply into
 * modelBootloader. validateLevel2() checks, in order, the reply size, the leading sync byte, the
 * zero echo and that the two page-size bytes are not both zero.
 */
package priroRa.avr;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import priroRa.ACommandBaseExtendedNoDataPayloadAVR;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.AVR_MCU8_PacketProcessorWithDataPayloadUART;

import readFileModel.MemoryModel;

public class CommandReadVersionUART_AVR extends ACommandBaseExtendedNoDataPayloadAVR {

    private final int READ_VER_CMD_SIZE = 24;


    private static final int CMD_LENGTH = 11; // This is the length of the echo back.
    private static final int SYNCH_BYTE_POS = 0;
    private static final int SYNCH_CHARACTER = 'U';
    private static final int CMD_BYTE_POS = 1;
    private static final int READ_VERSION_CMD = 0;
    private static final int PAGE_SIZE_BYTE_L = 20;
    private static final int PAGE_SIZE_BYTE_H = 21;


    private static final Logger LOGGER = Logger.getLogger(CommandReadVersionUART_AVR.class.getName());

    public CommandReadVersionUART_AVR(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadDataAVR();

        setCommandModel(new CommandModelWrite());

        this.model.command = READ_VERSION_CMD;
        this.model.length = 0;
        this.model.address = 0;
        this.model.dataPayload = null;
        this.model.writeLength = CMD_LENGTH;
        // The reply is one byte shorter than the write, plus the 24-byte version block: (11 - 1) +
        // 24 = 34, the size validateLevel2 requires.
        this.model.readLengthExpected = (this.model.writeLength - 1) + READ_VER_CMD_SIZE;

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
        // Size is checked first, so every fixed index used below, up to 21, lies inside the
        // 34-byte reply.
        if (this.model.dataRead.length != this.model.readLengthExpected) {
            LOGGER.log(Level.SEVERE, "Bootloader Version Response should be {0} bytes", this.model.readLengthExpected);
            throw new ValidationException("Bootloader Version Response wrong size");
        }
        if(this.model.dataRead[SYNCH_BYTE_POS] != SYNCH_CHARACTER){
            LOGGER.log(Level.SEVERE, "No Synch Byte before Response");
            throw new ValidationException("Malformed: No Synch Byte");
        }
        // Check for a match with the sent command if this is not the case, we definitely are not good.
        for (modelIndex = CMD_BYTE_POS; modelIndex < CMD_LENGTH; modelIndex++) {
            if (model.dataRead[modelIndex] != 0) {
                LOGGER.log(Level.SEVERE, "Bootloader Version Command Echo BAD");
                throw new ValidationException("Command Echo BAD");
            }
        }

        // The reply is rejected only when both bytes are zero. A reply with either byte non-zero
        // passes, for example low 0 and high 1.
        if( (model.dataRead[PAGE_SIZE_BYTE_L] == 0) &&
            (model.dataRead[PAGE_SIZE_BYTE_H] == 0)){
            LOGGER.log(Level.SEVERE, "Bootloader Version Command indicated No Page Size; Response must be MalFormed");
            throw new ValidationException("Bootloader Version format not correct");
        }

        // Reached only after every format check has passed. A set errorStatus is cleared and -1 is
        // returned rather than thrown.
        if (this.model.errorStatus) {
            // Reset to continue
            this.model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        this.commandSpecificPacketProcessor = new AVR_MCU8_PacketProcessorWithDataPayloadUART();
    }
}
