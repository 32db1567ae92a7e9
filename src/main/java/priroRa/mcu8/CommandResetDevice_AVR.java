/*
 * Sends a reset command, code 0x09, to an AVR bootloader over I2C, on the write-only base class
 * without an acknowledgement. It uses the same request layout as CommandResetDevice but with named
 * constants. validateLevel2 reports only the model's error flag.
 */
package priroRa.mcu8;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.CommandModelWrite;

import readFileModel.MemoryModel;

/**
 * Controller Command for resetDevice for AVR.
 */
public class CommandResetDevice_AVR
        extends ACommandBaseI2CExtendedWriteOnlyNoAck {

    /**
     * A 9-byte request with command 0x09 and no address, length or payload; the read buffer is
     * allocated one byte longer, at 10.
     */
    private static final byte RESET_DEVICE_CMD = 0x09;
    private static final int CMD_LENGTH = 0x09;

    public CommandResetDevice_AVR(
            I2CSoftwareLibraryCommunicationsInterface commsInterface,
            MemoryModel deviceMemoryModel) {
        i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());

        model.command = RESET_DEVICE_CMD;
        // Update From MemoryModel
        model.length = 0x00;
        model.address = 0x00;
        model.dataPayload = null;
        model.writeLength = CMD_LENGTH;
        model.readLengthExpected = model.writeLength + 0x01;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2() {
        // A set flag is cleared and reported as -1 once, so a repeated validation of the same
        // state returns 0.
        if (model.errorStatus) {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }
}
