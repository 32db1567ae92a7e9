/*
 * Provides the I2C version of the AVR erase command, sent through the given I2C communications
 * interface. Unlike the UART path, the reply carries no sync byte. The echoed command sits at
 * index 0 and the status at index 9. The constructor sets command 0x03 with no address, length or
 * payload, and sizes a 9-byte request and a 10-byte reply. validateLevel2 accepts only status 0x01
 * or 0x02; every other status throws a ValidationException.
 */
package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.util.logging.Level;

import packetprocessor.PacketProcessorWithDataPayload;

import protocol.nextchunkgetter.GetNextEraseAddress;

import readFileModel.MemoryModel;

public class CommandEraseDevice_AVR extends ACommandBaseI2CExtendedWithDataPayload {

    static final byte BOOTLOADER_CMD = 0x03;
    static final int CMD_SUCCESS_RESPONSE = 0x01;
    static final int CMD_SUCCESS_SPECIAL = 0x02;
    static final int CMD_OUT_OF_RANGE_RESPONSE = 0xFE;
    static final int CMD_NOT_SUPPORTED_RESPONSE = 0xFD;
    /**
     * The 9-byte command has no sync byte, so every reply index is one lower than in the UART
     * variant.
     */
    private static final int CMD_LENGTH = 0x09;
    private static final int CMD_BYTE_POS = 0x00;
    private static final int STATUS_BYTE_POS = 0x09;

    public CommandEraseDevice_AVR(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel) {
        this.i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = BOOTLOADER_CMD;
        model.length = 0L;
        model.address = 0L;
        model.dataPayload = null;
        model.writeLength = CMD_LENGTH;
        // One byte more than the request, 9 + 1 = 10, so that the status at index 9 fits.
        model.readLengthExpected = CMD_LENGTH + 1;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator() {
        super.addressIterator = new GetNextEraseAddress(deviceMemoryModel);
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // Checks the length first so that reading indices 0 and 9 stays inside the array. Any size
        // other than 10 is rejected.
        if (model.dataRead.length != model.readLengthExpected) {
            LOGGER.log(Level.SEVERE, "Bootloader Erase Response should be 10 bytes");
            throw new ValidationException("Bootloader Erase Response wrong size");
        } else if (model.dataRead[CMD_BYTE_POS] != BOOTLOADER_CMD) {
            LOGGER.log(Level.SEVERE, "Bootloader Erase Command INCORRECT");
            throw new ValidationException("Malformed: Format Incorrect");
        } else {
            // The switch value is a signed byte, which is why 0xFE and 0xFD are matched through
            // byte casts as -2 and -3.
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
            // This is only reached for the two success codes. A pending errorStatus is consumed
            // here and reported as -1.
            if (model.errorStatus) {
                model.errorStatus = false;
                return -1;
            }
        }

        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        // Uses the generic payload packet processor for the I2C framing.
        commandSpecificPacketProcessor = new PacketProcessorWithDataPayload();
    }
}
