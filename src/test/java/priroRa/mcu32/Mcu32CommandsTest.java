/*
 * Runs the PIC32 version, erase, write, checksum and reset commands over UART and over USB against
 * a device whose flash is a map from address to byte. Checks that the write puts a hex record's
 * bytes at the addresses it names, and checks crc32_Calculator against java.util.zip.CRC32.
 */
package priroRa.mcu32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dalveRo.BootloaderModel;

import device.Mcu32BootloaderDevice;

import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import packetprocessor.APacketProcessorMCU32;

import readFileModel.MCU32MemoryModel;

class Mcu32CommandsTest {

    /** Four bytes at 0x1D000000: an extended linear address record, a data record, the end. */
    private static MCU32MemoryModel image() {
        MCU32MemoryModel image = new MCU32MemoryModel();
        // The type-04 record sets the upper address half to 0x1D00 and the data record puts 01 02
        // 03 04 at offset 0, which gives the four addresses in WRITTEN.
        image.hexLines = List.of(":020000041D00DD", ":0400000001020304F2", ":00000001FF");
        return image;
    }

    private static final Map<Long, Byte> WRITTEN = Map.of(
            0x1D000000L, (byte) 1, 0x1D000001L, (byte) 2, 0x1D000002L, (byte) 3, 0x1D000003L, (byte) 4);

    @Test
    void overUartReadsVersionErasesWritesPassesChecksumAndResets() throws Exception {
        MCU32MemoryModel image = image();
        Mcu32BootloaderDevice device = new Mcu32BootloaderDevice(false);
        // This byte lies outside the image, so the empty map after the erase shows that it was
        // removed too, not only bytes the image covers.
        device.flash.put(0x1D000100L, (byte) 0x55);
        BootloaderModel bootloader = new BootloaderModel();

        assertEquals(0, new CommandReadVersionProtocolUARTMCU32(device.input, device.output, image).execute());
        new CommandEraseDeviceMCU32(device.input, device.output, image).execute();
        assertTrue(device.flash.isEmpty());

        CommandWriteDeviceFlashMCU32 write = new CommandWriteDeviceFlashMCU32(device.input, device.output, image);
        write.setBootloaderModel(bootloader);
        write.execute();
        // Map equality means exactly these four entries and nothing else.
        assertEquals(WRITTEN, device.flash);

        // The image side of the checksum, from MCU32MemoryModel.calculateChecksumOnFlash, is 1 + 2
        // + 3 + 4 = 0x000A; only the data record counts.
        assertEquals(0, new CommandChecksumMCU32(device.input, device.output, image).execute());
        assertEquals(0, new CommandResetDeviceMCU32(device.input, device.output, image).execute());
    }

    @Test
    void overUsbReadsVersionErasesWritesPassesChecksumAndResets() throws Exception {
        MCU32MemoryModel image = image();
        // true for the USB commands, false for UART.
        Mcu32BootloaderDevice device = new Mcu32BootloaderDevice(true);
        device.flash.put(0x1D000100L, (byte) 0x55);
        BootloaderModel bootloader = new BootloaderModel();

        assertEquals(0, new CommandReadVersionProtocolUSBMCU32(device.input, device.output, image).execute());
        new CommandEraseDeviceUSBMCU32(device.input, device.output, image).execute();
        assertTrue(device.flash.isEmpty());

        CommandWriteDeviceFlashUSBMCU32 write = new CommandWriteDeviceFlashUSBMCU32(device.input, device.output, image);
        write.setBootloaderModel(bootloader);
        write.execute();
        assertEquals(WRITTEN, device.flash);

        assertEquals(0, new CommandChecksumUSBMCU32(device.input, device.output, image).execute());
        assertEquals(0, new CommandResetDeviceUSBMCU32(device.input, device.output, image).execute());
    }

    @Test
    void writeFrameMakesRoomForTheDleBeforeACrcByte() throws Exception {
        // The CRC16 of this record's frame is 0x1013: its high byte, a DLE, needs a DLE before it
        MCU32MemoryModel image = new MCU32MemoryModel();
        // Four bytes 11 22 33 FF at address 0x0010, with 0x87 as the record's checksum.
        image.hexLines = List.of(":04001000112233FF87");
        Mcu32BootloaderDevice device = new Mcu32BootloaderDevice(false);
        CommandWriteDeviceFlashMCU32 write = new CommandWriteDeviceFlashMCU32(device.input, device.output, image);
        write.setBootloaderModel(new BootloaderModel());
        // With one try, a frame the device rejects fails the test instead of being sent again.
        write.setRetryCount(1);

        write.execute();
        assertEquals(Map.of(0x10L, (byte) 0x11, 0x11L, (byte) 0x22, 0x12L, (byte) 0x33, 0x13L, (byte) 0xFF), device.flash);
    }

    @Test
    void crc32IsTheStandardOneLeftUninverted() {
        byte[] record = {0x04, 0x00, 0x10, 0x00, 0x11, 0x22, 0x33, (byte) 0xFF, (byte) 0x87};
        CRC32 standard = new CRC32();
        standard.update(record);
        // Equal to the bitwise NOT of the standard CRC-32 value, that is the same result with the
        // final inversion left out.
        assertEquals(~(int) standard.getValue(), (int) APacketProcessorMCU32.crc32_Calculator(record, record.length));
    }
}
