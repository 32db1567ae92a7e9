/*
 * Asks the bootloader for a flash checksum over 64-byte packets and checks it against one computed
 * from the local memory model. The constructor sets command code 8, the eight payload bytes from
 * the constants below, and 64 bytes for both the write and the expected reply. The inherited
 * process() sends the request and calls validateLevel2(). A mismatch there throws, which makes the
 * whole exchange retry.
 */
package priroRa.mcu32;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandChecksumUSBMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {
    
    final byte ADDRLB = 2; // Address Lower Byte Location
    final byte ADDRHB = 2; // Address Higher Byte Location
    final byte ADDRUB = 3; // Address Upper Byte Location
    final byte ADDRMB = 3;
    final byte NUMBYTELB = 3; // Num Bytes Lower Byte Location
    final byte NUMBYTEHB = 3; // Num Bytes Higher Byte Location
    final byte NUMBYTEUB = 4; // Num Bytes Upper Byte Location
    final byte NUMBYTEMB = 5;

    private static final Logger LOGGER = Logger.getLogger(CommandChecksumUSBMCU32.class.getName());

    public CommandChecksumUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.mcu32DeviceMemoryModel = deviceMemoryModel;

        setProcessReadDataMCU32();

        setCommandModel(new CommandModelPIC32());

        this.model.command = 8;

        this.model.dataPayload = new byte[] {ADDRLB, ADDRHB, ADDRUB, ADDRMB, NUMBYTELB, NUMBYTEHB, NUMBYTEUB, NUMBYTEMB};

        this.model.writeLength = 64;
        // The checksum is taken from the last two bytes of dataRead whatever its length. With a
        // 64-byte buffer, those are indexes 62 and 63.
        this.model.readLengthExpected = 64;
        
        this.model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2() throws ValidationException {

        
        // Computed locally on every validation; only its low 16 bits take part in the comparison.
        int theroreticalChecksum = mcu32DeviceMemoryModel.calculateChecksumOnFlash();
        LOGGER.log(Level.FINE, String.format("Theoretical Checksum: %02X", theroreticalChecksum));
        // The last byte is printed first, so the log shows the high byte before the low byte.
        LOGGER.log(Level.FINE, String.format("Receieved Checksum: %02X %02X", this.model.dataRead[this.model.dataRead.length-1], this.model.dataRead[this.model.dataRead.length-2]));
        // The reply ends with the low byte, then the high byte. For 0x1234, index len-2 must hold
        // 0x34 and len-1 must hold 0x12. The byte casts keep values above 0x7F comparable with the
        // signed bytes received.
        if (this.model.dataRead[this.model.dataRead.length-2] != (byte)(theroreticalChecksum & 0x00ff) ||
                this.model.dataRead[this.model.dataRead.length-1] != (byte)((theroreticalChecksum & 0xff00)>>8)){
            LOGGER.log(Level.SEVERE, "Checksum does not match.");
            throw new ValidationException("Checksum does not match.");
        }
        
        if (this.model.errorStatus) {
            // Reset to continue
            this.model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        this.commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
    }
}
