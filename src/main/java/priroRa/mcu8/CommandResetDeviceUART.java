/*
 * Sends a reset command, code 9, to a bootloader over serial streams, using the erase no-payload
 * UART packet processor. The constructor sizes a 10-byte request and an 11-byte reply.
 * validateLevel2 accepts the reset only when the reply's final byte is 0x01 and throws otherwise.
 */
package priroRa.mcu8;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorEraseNoDataPayloadUART;

import readFileModel.MemoryModel;

public class CommandResetDeviceUART 
        extends ACommandBaseExtendedNoDataPayload {
    
    private static final Logger LOGGER =
            Logger.getLogger(CommandResetDeviceUART.class.getName());
    
    public CommandResetDeviceUART(InputStream commsInputStream,
            OutputStream commsOutputStream,
            MemoryModel deviceMemoryModel) {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        
        model.command = 9;
        // Update From MemoryModel
        model.length = 0x00;
        model.address = 0x00;
        model.dataPayload = null;
        // 0x09 + 0x01 gives 10 bytes written and 11 bytes expected, so index 10 is the last reply
        // byte.
        model.writeLength = 0x09 + 0x01;
        model.readLengthExpected = model.writeLength + 0x01;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2()
            throws ValidationException {
        // Only a status of 0x01 succeeds; a pending error flag then gives -1 once. Any other
        // status throws, even when the flag is clear.
        if (model.dataRead[10] == 0x01) {
            if (model.errorStatus == true) {
                model.errorStatus = false;
                return -1;
            }
            return 0;
        }
        LOGGER.log(Level.SEVERE, "Reset Failed.");
        throw new ValidationException("Reset Failed.");
    }

    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = 
                new PacketProcessorEraseNoDataPayloadUART();
    }    
}
