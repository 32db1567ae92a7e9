/*
 * Builds and checks a flash checksum request sent to a bootloader over a pair of serial streams.
 * The constructor fills a write command model with command code 8 and with the start and length of
 * the region above the bootloader, taken from the memory model, and then sizes the send and
 * receive buffers. validateLevel2 compares the last two response bytes with a checksum the memory
 * model computes over its own flash image. setPacketProcessorToUse supplies the checksum packet
 * processor.
 */
package priroRa.mcu8;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorExtendedChecksum;

import readFileModel.MemoryModel;

/**
 * Controller Command for checksum_fw
 */
public class CommandChecksumUART 
        extends ACommandBaseExtendedNoDataPayload {
    
    private static final Logger LOGGER =
            Logger.getLogger(CommandChecksumUART.class.getName());
    
    public CommandChecksumUART(InputStream commsInputStream,
            OutputStream commsOutputStream,
            MemoryModel deviceMemoryModel) {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        
        model.command = 8;
        // Update From MemoryModel
        model.length = (deviceMemoryModel.byteAlignedProgramMemorySize
                - deviceMemoryModel.byteAlignedBootloaderOffset);
        // For PIC16 the byte offset is halved into a word address, so 0x800 becomes 0x400, while
        // the length stays in bytes.
        if (deviceMemoryModel.deviceFamily
                .compareTo(DeviceArchitecture.PIC16) == 0) {
                    // PIC16 takes a word address instead of a byte address
                    model.address = (deviceMemoryModel.byteAlignedBootloaderOffset / 2);
        } else {
                    model.address = deviceMemoryModel.byteAlignedBootloaderOffset;
        }
        model.dataPayload = null;
        // Sends 10 bytes and expects 12 back; these lengths must be set before
        // allocateReadWriteBufferMemory sizes the buffers.
        model.writeLength = 10;
        model.readLengthExpected = 12;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2()
            throws ValidationException {
        // verify checksum matches flash data
        int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();
        LOGGER.log(Level.FINE, String.format("Theoretical Checksum: %02X",
                theroreticalChecksum));
        LOGGER.log(Level.FINE, String.format("Receieved Checksum: %02X %02X",
                model.dataRead[model.dataRead.length - 1],
                model.dataRead[model.dataRead.length - 2]));
        // The checksum arrives low byte first, then high byte: 0x1A2B matches only when the
        // second-to-last byte is 0x2B and the last is 0x1A. The byte casts keep the comparison on
        // signed bytes, and the FINE log above prints the bytes in reverse order.
        if ((model.dataRead[model.dataRead.length - 2]
                == (byte)(theroreticalChecksum & 0x00FF))
                && (model.dataRead[model.dataRead.length - 1]
                == (byte)((theroreticalChecksum & 0xFF00) >> 8))) {
            // On a match, a pending error flag is cleared and reported as -1 once; a mismatch
            // throws whatever the flag holds.
            if (model.errorStatus == true) {
                model.errorStatus = false;
                return -1;
            }
            return 0;
        }
        LOGGER.log(Level.SEVERE, "Checksum does not match.");
        throw new ValidationException("Checksum does not match.");
    }

    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = 
                new PacketProcessorExtendedChecksum();
    }    
}
