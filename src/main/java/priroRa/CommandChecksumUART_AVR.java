/*
 * Builds one checksum request for an AVR bootloader reached through a pair of byte streams, and
 * checks the device's reply to it. The constructor fills a write-command model with command 0x08,
 * a start address and length taken from the memory model, and no payload. It then sizes the send
 * and receive buffers to 11 bytes each. validateLevel2 checks the sync byte and the echoed command
 * byte, then passes the status byte at index 10 to handleCrc. handleCrc either logs or throws. A
 * set model.errorStatus flag is cleared and turned into a -1 result; otherwise the result is 0.
 */
package priroRa;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.AVR_MCU8_PacketProcessorWithDataPayloadUART;

import readFileModel.MemoryModel;

public class CommandChecksumUART_AVR extends ACommandBaseExtendedNoDataPayloadAVR {
    private static final int CMD_INVALID = 0xFF;
    private static final int CMD_UNSUPPORTED = 0xFE;
    private static final int CMD_OUT_OF_RANGE = 0xFD;
    private static final int CRC_OK = 0x02;
    private static final int CRC_BUSY = 0x01;

    private static final int CMD_LENGTH = 0x0B;
    private static final int READ_CMD_LENGTH = 0x0A;

    private static final int SYNCH_BYTE_POS = 0x00;
    private static final int SYNCH_CHARACTER = 0x55;
    private static final int CMD_BYTE_POS = 0x01;
    private static final int CRC_CKSUM_CMD = 0x08;
    private static final int STATUS_BYTE_POS = 0x0A;
    private final static Logger LOGGER = Logger.getLogger(CommandChecksumUART_AVR.class.getName());

    public CommandChecksumUART_AVR(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadDataAVR();
        setCommandModel(new CommandModelWrite());

        model.command = CRC_CKSUM_CMD;

        // The checked span runs from the bootloader offset to the end of program memory. For
        // example, a size of 0x8000 and an offset of 0x200 give a length of 0x7E00.
        model.length = (deviceMemoryModel.byteAlignedProgramMemorySize - deviceMemoryModel.byteAlignedBootloaderOffset);

        model.address = deviceMemoryModel.byteAlignedBootloaderOffset;
        model.dataPayload = null; //No payload
        model.writeLength = CMD_LENGTH;
        // The reply buffer holds 11 bytes, so STATUS_BYTE_POS (10) is its last byte.
        model.readLengthExpected = CMD_LENGTH;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // There is no length check before this point, so dataRead must hold at least 11 bytes,
        // because indices 0, 1 and 10 are all read.
        if (model.dataRead[SYNCH_BYTE_POS] != (byte) SYNCH_CHARACTER) {
            LOGGER.log(Level.SEVERE, "No Synch Byte before Response");
            throw new ValidationException("Malformed: No Synch Byte");
        } else if (model.dataRead[CMD_BYTE_POS] != CRC_CKSUM_CMD) {
            LOGGER.log(Level.SEVERE, "Bootloader CRC/CheckSum Command INCORRECT");
            throw new ValidationException("Malformed: Format not correct");
        } else {
            // Only handleCrc's default path throws. BUSY and the three command-error codes only
            // log, and validation then goes on to the errorStatus check.
            handleCrc(model.dataRead[STATUS_BYTE_POS]);
            // Clearing the flag before returning -1 means the next validation on this model does
            // not inherit the old error.
            if (model.errorStatus) {
                model.errorStatus = false;
                return -1;
            }
            return 0;
        }
    }

    /**
     * Receives the status already sign-extended, so 0xFF arrives as -1. An unlisted value such as
     * 0x00 or 0x03 reaches default and aborts with a ValidationException.
     */
    private void handleCrc(int status) throws ValidationException {
        // status is a signed byte, so the 0xFx codes are matched as bytes
        switch (status) {
            case CRC_OK:
                //Do nothing
                break;
            case CRC_BUSY:
                logError("CRC returned BUSY.");
                break;
            case (byte) CMD_INVALID:
                logResponseIssue("CRC Command Invalid.");
                break;
            case (byte) CMD_OUT_OF_RANGE:
                logResponseIssue("CRC Command Out of Range.");
                break;
            case (byte) CMD_UNSUPPORTED:
                logResponseIssue("CRC Command Invalid.");
                break;
            default:
                logError("CRC returned FAILURE.");
                throw new ValidationException("CRC returned FAILURE.");
        }
    }

    /**
     * Writes two SEVERE entries, a generic one first and then the specific message.
     */
    private void logResponseIssue(String message) {

        logError("CRC Command Response had issue.");
        logError(message);
    }

    private void logError(String message) {
        LOGGER.log(Level.SEVERE, message);
    }

    @Override
    protected void setPacketProcessorToUse() {
        // Hooks this command to the AVR 8-bit UART packet processor, used here even though no
        // payload is attached.
        commandSpecificPacketProcessor = new AVR_MCU8_PacketProcessorWithDataPayloadUART();
    }
}
