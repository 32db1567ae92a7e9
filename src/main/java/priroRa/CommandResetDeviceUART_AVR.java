/*
 * Sends a reset command (0x09) to an AVR bootloader over byte streams and checks the reply. The
 * constructor sets an empty address, length and payload, and 11-byte send and receive buffers.
 * validateLevel2 requires sync byte 0x55 at index 0, the echoed 0x09 at index 1 and status 0x01 at
 * index 10, and throws on the first mismatch. After that, a set errorStatus is cleared and gives
 * -1; otherwise the result is 0.
 */
package priroRa;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.AVR_PacketProcessorNoDataPayload;

import readFileModel.MemoryModel;

public class CommandResetDeviceUART_AVR extends ACommandBaseExtendedNoDataPayloadAVR {

    private static final int RESET_SUCCESS = 0x01;

    private static final int CMD_LENGTH = 0x0B;
    private static final int READ_CMD_LENGTH = 0x0A;

    private static final int SYNCH_BYTE_POS = 0x00;
    private static final int SYNCH_CHARACTER = 0x55;

    private static final int CMD_BYTE_POS = 0x01;
    private static final int RESET_CMD = 0x09;

    private static final int STATUS_BYTE_POS = 0x0A;

    private final static Logger LOGGER = Logger.getLogger(CommandResetDeviceUART_AVR.class.getName());

    public CommandResetDeviceUART_AVR(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadDataAVR();
        setCommandModel(new CommandModelWrite());
        model.command = RESET_CMD;
        model.length = 0L;
        model.address = 0L;
        model.dataPayload = null; //No payload
        model.writeLength = CMD_LENGTH;
        // The reply buffer is 11 bytes, so index 10 is the last byte read during validation.
        model.readLengthExpected = CMD_LENGTH;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // Indices 0, 1 and 10 are read without a length check, so dataRead must hold at least 11
        // bytes.
        if (model.dataRead[SYNCH_BYTE_POS] != (byte) SYNCH_CHARACTER) {
            LOGGER.log(Level.SEVERE, "No Synch Byte before Response");
            throw new ValidationException("Malformed: No Synch Byte");
        } else if (model.dataRead[CMD_BYTE_POS] != RESET_CMD) {
            LOGGER.log(Level.SEVERE, "Bootloader Reset INCORRECT");
            throw new ValidationException("Malformed: Format not correct");
        } else if (model.dataRead[STATUS_BYTE_POS] != RESET_SUCCESS) {
            LOGGER.log(Level.SEVERE, "Reset Failed.");
            throw new ValidationException("Reset Failed.");
        } else {
            if (model.errorStatus) {
                model.errorStatus = false;
                return -1;
            }
            return 0;
        }
    }

    @Override
    protected void setPacketProcessorToUse() {
        // Unlike the checksum command, this one uses the AVR processor with no data payload.
        commandSpecificPacketProcessor = new AVR_PacketProcessorNoDataPayload();
    }

}
