/*
 * Provides the I2C version of the AVR flash write, sending one write block per request through the
 * I2C communications interface. The constructor sizes a 9-byte header plus
 * byteAlignedWriteBlockSize data bytes, and a 10-byte reply. setEraseChunckIterator puts
 * GetNextFlashData into the base addressIterator. validateLevel2 checks the reply length, the
 * echoed command at index 0 and the status at index 9. Only status 0x01 returns normally; every
 * other status throws.
 */
package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.util.logging.Level;

import packetprocessor.PacketProcessorWithDataPayload;

import protocol.nextchunkgetter.GetNextFlashData;

import readFileModel.MemoryModel;

public class CommandWriteDeviceFlash_AVR extends ACommandBaseI2CExtendedWithDataPayload {

    private static final int CMD_LENGTH = 0x09;
    private static final int CMD_BYTE_POS = 0x00;
    /**
     * This is a byte, so it compares directly with dataRead[0].
     */
    private static final byte WRITE_CMD = 0x02;
    private static final int CMD_OUT_OF_RANGE_RESPONSE = 0xFE;
    private static final int CMD_NOT_SUPPORTED_RESPONSE = 0xFD;
    private static final int CMD_SUCCESS_RESPONSE = 0x01;
    private static final int STATUS_BYTE_POS = 0x09;

    public CommandWriteDeviceFlash_AVR(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel) {
        this.i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = WRITE_CMD;
        model.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        model.address = 0L;
        model.dataPayload = null;
        // For example, a 128-byte block gives 9 + 128 = 137 bytes written.
        model.writeLength = CMD_LENGTH + deviceMemoryModel.byteAlignedWriteBlockSize;
        // The reply is one byte longer than the header, so status index 9 fits.
        model.readLengthExpected = CMD_LENGTH + 1;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator() {
        super.addressIterator = new GetNextFlashData(deviceMemoryModel);
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // Guards the reads of indices 0 and 9 by requiring exactly 10 bytes.
        if (model.dataRead.length != model.readLengthExpected) {
            LOGGER.log(Level.SEVERE, "Bootloader Write Response should be 10 bytes");
            throw new ValidationException("Bootloader Write Response wrong size");
        } else if (model.dataRead[CMD_BYTE_POS] != WRITE_CMD) {
            LOGGER.log(Level.SEVERE, "Bootloader Write Command INCORRECT");
            throw new ValidationException("Malformed: Format Incorrect");
        } else {
            // The only normal return is inside the 0x01 case, which also consumes errorStatus. All
            // other statuses throw, so the method has no return after the switch.
            switch (model.dataRead[STATUS_BYTE_POS]) {
                case CMD_SUCCESS_RESPONSE:
                    LOGGER.log(Level.SEVERE, "Bootloader Write Response Successful.");
                    if (model.errorStatus) {
                        model.errorStatus = false;
                        return -1;
                    }
                    return 0;
                // 0xFE and 0xFD are matched as signed bytes, -2 and -3.
                case (byte) CMD_OUT_OF_RANGE_RESPONSE:
                    LOGGER.log(Level.SEVERE, "Bootloader Write Responded Out-Of-Range.");
                    throw new ValidationException("Bootloader Erase Responded Out-Of-Range.");
                case (byte) CMD_NOT_SUPPORTED_RESPONSE:
                    LOGGER.log(Level.SEVERE, "Bootloader Write Command NOT SUPPORTED.");
                    throw new ValidationException("Bootloader Erase Command NOT SUPPORTED.");
                default:
                    LOGGER.log(Level.SEVERE, "Bootloader Erase Command Unspecific failure.");
                    throw new ValidationException("Bootloader Erase Unspecific failure.");
            }
        }

    }

    @Override
    protected void setPacketProcessorToUse() {
        // Uses the generic payload processor, the same one as the I2C erase command.
        commandSpecificPacketProcessor = new PacketProcessorWithDataPayload();
    }
}
