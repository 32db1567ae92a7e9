/*
 * Tests the 8-bit bootloader commands against an Mcu8BootloaderDevice that answers each request
 * from its own flash. The PIC16 test talks over the device's UART streams, and the PIC18 test
 * passes the device itself as its I2C interface. Each test builds a patterned image and a device
 * preloaded with it, so the device's checksum matches the image. The last test leaves the device
 * blank so the checksum fails.
 */
package priroRa.mcu8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import device.Mcu8BootloaderDevice;

import exceptionclasses.TransactionFailureException;

import org.junit.jupiter.api.Test;

import priroRa.avr.CommandReadVersionProtocolUART;

import readFileModel.MemoryModel;

class Pic8CommandsTest {

    /** 0x800 bytes of program memory, the application area from 0x400 holding a pattern. */
    private static MemoryModel image(DeviceArchitecture family) {
        MemoryModel image = new MemoryModel(family, 0x800, 0x400, 0x40);
        for (int address = 0x400; address < 0x800; address++) {
            // Only the low byte is kept, so address 0x401 gives 0xC03, which is stored as 0x03.
            image.flashMemory[address] = (byte) (address * 3);
        }
        return image;
    }

    private static Mcu8BootloaderDevice device(MemoryModel image, boolean programmed) {
        Mcu8BootloaderDevice device = new Mcu8BootloaderDevice(image.deviceFamily, 0x800, 0x40);
        if (programmed) {
            // An unprogrammed device keeps the constructor's 0xFF fill throughout.
            System.arraycopy(image.flashMemory, 0, device.flash, 0, 0x800);
        }
        return device;
    }

    @Test
    void pic16OverUartReadsVersionPassesChecksumAndResets() throws Exception {
        MemoryModel image = image(DeviceArchitecture.PIC16);
        Mcu8BootloaderDevice device = device(image, true);
        BootloaderModel bootloader = new BootloaderModel();

        CommandReadVersionProtocolUART version = new CommandReadVersionProtocolUART(device.input, device.output, image);
        version.setBootloaderModel(bootloader);
        version.execute();
        // The 10 request bytes echoed, then the version bytes with the page size at 10
        assertEquals(26, bootloader.getVersion().length());
        // The echo starts at the auto-baud byte 0x55, which is 'U'.
        assertEquals('U', bootloader.getVersion().charAt(0));
        assertEquals(0x40, bootloader.getVersion().charAt(20));

        // The device sums the range at the word address doubled
        assertEquals(0, new CommandChecksumUART(device.input, device.output, image).execute());
        assertEquals(0, new CommandResetDeviceUART(device.input, device.output, image).execute());
    }

    @Test
    void pic18OverI2cReadsVersionPassesChecksumAndResets() throws Exception {
        MemoryModel image = image(DeviceArchitecture.PIC18);
        Mcu8BootloaderDevice device = device(image, true);
        BootloaderModel bootloader = new BootloaderModel();

        // The device itself is passed rather than its streams, because it implements the I2C
        // interface.
        CommandReadVersionProtocolUSB version = new CommandReadVersionProtocolUSB(device, image);
        version.setBootloaderModel(bootloader);
        version.execute();
        // Over I2C there is no auto-baud byte, so the 9 header bytes plus the 16 version bytes
        // make 25, and the page size lands at 9 + 10 = 19.
        assertEquals(25, bootloader.getVersion().length());
        assertEquals(0x40, bootloader.getVersion().charAt(19));

        assertEquals(0, new CommandChecksum(device, image).execute());
        // Over I2C the device queues no reply to a reset.
        assertEquals(0, new CommandResetDevice(device, image).execute());
    }

    @Test
    void checksumThatDoesNotMatchTheImageFailsAfterTheRetries() {
        MemoryModel image = image(DeviceArchitecture.PIC18);
        Mcu8BootloaderDevice blank = device(image, false);
        CommandChecksumUART checksum = new CommandChecksumUART(blank.input, blank.output, image);
        // Each of the two tries sums the blank device's 0xFF bytes instead of the pattern.
        checksum.setRetryCount(2);

        TransactionFailureException failure = assertThrows(TransactionFailureException.class, checksum::execute);
        assertTrue(failure.getMessage().contains("Checksum does not match."), failure.getMessage());
    }
}
