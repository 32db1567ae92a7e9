/*
 * Sends a reset command, code 9, with no address, length or payload to an I2C bootloader, using a
 * base class for write-only exchanges without an acknowledgement. The constructor sizes a 9-byte
 * request and a 10-byte read buffer. validateLevel2 reports only the model's error flag.
 */
package priroRa.mcu8;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.CommandModelWrite;

import readFileModel.MemoryModel;

/**
 * Controller Command for resetDevice
 */
public class CommandResetDevice 
        extends ACommandBaseI2CExtendedWriteOnlyNoAck {
    
    public CommandResetDevice(I2CSoftwareLibraryCommunicationsInterface commsInterface,
            MemoryModel deviceMemoryModel) {
        i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        
        model.command = 9;
        // Update From MemoryModel
        model.length = 0x00;
        model.address = 0x00;
        model.dataPayload = null;
        model.writeLength = 0x08 + 0x01;
        model.readLengthExpected = model.writeLength + 0x01;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2() {
        // A set error flag is cleared and reported as -1 exactly once; later calls return 0 until
        // the flag is set again.
        if (model.errorStatus == true) {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }
}
