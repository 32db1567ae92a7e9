/*
 * Builds and checks an erase request (command 0x03) for an AVR bootloader over input and output
 * streams. The constructor leaves the address, length and payload empty, and gives 11-byte send
 * and receive buffers. setEraseChunckIterator places a GetNextEraseAddress built from the memory
 * model in the base class's addressIterator field. validateLevel2 checks the reply in this order:
 * length, sync byte 0x55 at index 0, command echo at index 1, then the status at index 10. Only
 * status 0x01 or 0x02 lets validation finish; every other status throws.
 */
package priroRa;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import packetprocessor.AVR_PacketProcessorEraseNoDataPayloadUART;

import protocol.nextchunkgetter.GetNextEraseAddress;

import readFileModel.MemoryModel;

public class CommandEraseDeviceUART_AVR extends ACommandBaseExtendedWithDataPayloadAVR {
    /**
     * This is declared as a byte, so it compares directly with the received byte without any
     * widening mismatch.
     */
    static final byte BOOTLOADER_CMD = 0x03;
    static final int CMD_SUCCESS_RESPONSE = 0x01;
    static final int CMD_SUCCESS_SPECIAL = 0x02;
    /**
     * These values are above 0x7F, so the switch below casts them to byte. 0xFE becomes -2 and
     * 0xFD becomes -3, matching the signed bytes in dataRead.
     */
    static final int CMD_OUT_OF_RANGE_RESPONSE = 0xFE;
    static final int CMD_NOT_SUPPORTED_RESPONSE = 0xFD;

    private static final int CMD_LENGTH = 0x0B;
    private static final int READ_CMD_LENGTH = 0x0A;

    private static final int SYNCH_BYTE_POS = 0x00;
    private static final int CMD_BYTE_POS = 0x01;
    private static final int SYNCH_CHARACTER = 0x55;

    private static final int STATUS_BYTE_POS = 0x0A;

    public CommandEraseDeviceUART_AVR(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadDataAVR();
        setCommandModel(new CommandModelWrite());
        model.command = BOOTLOADER_CMD;
        // Address and length stay zero here. The field set in setEraseChunckIterator holds the
        // iterator built from deviceMemoryModel.
        model.length = 0L;
        model.address = 0L;
        model.dataPayload = null;
        model.writeLength = CMD_LENGTH;
        model.readLengthExpected = CMD_LENGTH;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator() {
        super.addressIterator = new GetNextEraseAddress(deviceMemoryModel);
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // The size test comes first so that the later reads at indices 0, 1 and 10 cannot run past
        // the array. Any length other than 11 throws.
        if (model.dataRead.length != model.readLengthExpected) {
            LOGGER.log(Level.SEVERE, "Bootloader Erase Response should be 10 bytes");
            throw new ValidationException("Bootloader Erase Response wrong size");
        } else if (model.dataRead[SYNCH_BYTE_POS] != (byte) SYNCH_CHARACTER) {
            LOGGER.log(Level.SEVERE, "No Synch Byte before Response");
            throw new ValidationException("Malformed: No Synch Byte");
        } else if (model.dataRead[CMD_BYTE_POS] != BOOTLOADER_CMD) {
            LOGGER.log(Level.SEVERE, "Bootloader Erase Command INCORRECT");
            throw new ValidationException("Malformed: Format not correct");
        } else {
            // The cases are 0x01 for plain success and 0x02 for success with a special request.
            // 0xFE and 0xFD get their own exceptions, and any other byte, such as 0x00, falls to
            // the generic failure.
            switch (model.dataRead[STATUS_BYTE_POS]) {
                case CMD_SUCCESS_RESPONSE:
                    LOGGER.log(Level.SEVERE, "Bootloader Erase Response Successful.");
                    break;
                case CMD_SUCCESS_SPECIAL:
                    LOGGER.log(Level.SEVERE, "Bootloader Erase Response Successful.");
                    LOGGER.log(Level.SEVERE, "Special Erase Request.");
                    break;
                case (byte) CMD_OUT_OF_RANGE_RESPONSE:
                    LOGGER.log(Level.SEVERE, "Bootloader Erase Responded Out-Of-Range.");
                    throw new ValidationException("Bootloader Erase Responded Out-Of-Range.");
                case (byte) CMD_NOT_SUPPORTED_RESPONSE:
                    LOGGER.log(Level.SEVERE, "Bootloader Erase Command NOT SUPPORTED.");
                    throw new ValidationException("Bootloader Erase Command NOT SUPPORTED.");
                default:
                    LOGGER.log(Level.SEVERE, "Bootloader Erase Command Unspecific failure.");
                    throw new ValidationException("Bootloader Erase Unspecific failure.");
            }
            // This is reached only after a success status. The flag is reset so that one earlier
            // error produces a single -1.
            if (model.errorStatus) {
                model.errorStatus = false;
                return -1;
            }
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        // Uses the erase-specific UART processor that sends no data payload.
        commandSpecificPacketProcessor = new AVR_PacketProcessorEraseNoDataPayloadUART();
    }
}
