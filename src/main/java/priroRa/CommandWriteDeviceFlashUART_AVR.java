/*
 * Sends flash write blocks to an AVR bootloader over byte streams. The constructor sizes one
 * block-sized request: an 11-byte header plus byteAlignedWriteBlockSize data bytes, with an
 * 11-byte reply. setEraseChunckIterator puts a GetNextFlashData built from the memory model into
 * the base class's addressIterator. validateLevel2 checks only the sync byte and the echoed
 * command 0x02, then reports a pending errorStatus as -1 or returns 0.
 */
package priroRa;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import packetprocessor.AVR_MCU8_PacketProcessorWithDataPayloadUART;

import protocol.nextchunkgetter.GetNextFlashData;

import readFileModel.MemoryModel;

public class CommandWriteDeviceFlashUART_AVR extends ACommandBaseExtendedWithDataPayloadAVR {

    private static final int CMD_LENGTH = 0x0B;
    private static final int READ_CMD_LENGTH = 0x0A;

    private static final int SYNCH_BYTE_POS = 0x00;
    private static final int SYNCH_CHARACTER = 0x55;
    private static final int CMD_BYTE_POS = 0x01;
    private static final int WRITE_CMD = 0x02;

    public CommandWriteDeviceFlashUART_AVR(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadDataAVR();
        setCommandModel(new CommandModelWrite());
        model.command = WRITE_CMD;
        // The command length is one write block, not the whole image.
        model.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        model.address = 0L;
        model.dataPayload = null;
        // The buffer holds the header plus one block. For example, a 64-byte block gives 11 + 64 =
        // 75 bytes.
        model.writeLength = CMD_LENGTH + deviceMemoryModel.byteAlignedWriteBlockSize;
        model.readLengthExpected = CMD_LENGTH;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator() {
        super.addressIterator = new GetNextFlashData(deviceMemoryModel);
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // No status byte is examined, so any device status passes once the sync and command bytes
        // match.
        if (model.dataRead[SYNCH_BYTE_POS] != (byte) SYNCH_CHARACTER) {
            LOGGER.log(Level.SEVERE, "No Synch Byte before Response");
            throw new ValidationException("Malformed: No Synch Byte");
        } else if (model.dataRead[CMD_BYTE_POS] != WRITE_CMD) {
            LOGGER.log(Level.SEVERE, "Bootloader Write Command INCORRECT");
            throw new ValidationException("Malformed: Format not correct");
        } else {
            // Resets the flag so a single recorded error yields exactly one -1.
            if (model.errorStatus) {
                model.errorStatus = false;
                return -1;
            }
            return 0;
        }
    }

    @Override
    protected void setPacketProcessorToUse() {
        // Uses the same AVR UART payload processor as the checksum command.
        commandSpecificPacketProcessor = new AVR_MCU8_PacketProcessorWithDataPayloadUART();
    }
}
