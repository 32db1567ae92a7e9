/*
 * Runs the full AVR sequence of version, erase, write, checksum and reset over UART and again over
 * I2C, checking the device's flash after erase and after write, and checks that an erase past the
 * device's memory fails with the device's reason. The bootloader area holds its own value so that
 * any command touching it would break the array comparisons. Each expected array is copied from
 * the device's flash just before its step runs.
 */
package priroRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import device.Mcu8BootloaderDevice;

import exceptionclasses.TransactionFailureException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import priroRa.avr.CommandReadVersionProtocolUSB_AVR;
import priroRa.avr.CommandReadVersionUART_AVR;
import priroRa.mcu8.CommandChecksum_AVR;
import priroRa.mcu8.CommandResetDevice_AVR;

import readFileModel.MemoryModel;

class AvrCommandsTest {

    /** 0x100 bytes of program memory in two 0x40-byte write blocks above the bootloader at 0x80. */
    private static MemoryModel image() {
        MemoryModel image = new MemoryModel(DeviceArchitecture.AVRMCU8, 0x100, 0x80, 0x40);
        for (int address = 0x80; address < 0x100; address++) {
            // XOR with 0x5A makes every image byte differ from the device's old 0x22 bytes: 0x80
            // becomes 0xDA.
            image.flashMemory[address] = (byte) (address ^ 0x5A);
        }
        return image;
    }

    /** A device whose bootloader area holds 0x11 and whose application area holds an old image. */
    private static Mcu8BootloaderDevice device() {
        Mcu8BootloaderDevice device = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x100, 0x40);
        Arrays.fill(device.flash, 0, 0x80, (byte) 0x11);
        Arrays.fill(device.flash, 0x80, 0x100, (byte) 0x22);
        return device;
    }

    /**
     * Expected flash after erase: the application area from 0x80 becomes 0xFF while the 0x11
     * bootloader bytes below it stay.
     */
    private static byte[] erased(Mcu8BootloaderDevice device) {
        byte[] expected = device.flash.clone();
        Arrays.fill(expected, 0x80, 0x100, (byte) 0xFF);
        return expected;
    }

    /**
     * Expected flash after write: the 0x80 application bytes come from the image and everything
     * else keeps the device's current content.
     */
    private static byte[] programmed(MemoryModel image, Mcu8BootloaderDevice device) {
        byte[] expected = device.flash.clone();
        System.arraycopy(image.flashMemory, 0x80, expected, 0x80, 0x80);
        return expected;
    }

    @Test
    void overUartReadsVersionErasesWritesPassesChecksumAndResets() throws Exception {
        MemoryModel image = image();
        Mcu8BootloaderDevice device = device();
        BootloaderModel bootloader = new BootloaderModel();

        CommandReadVersionUART_AVR version = new CommandReadVersionUART_AVR(device.input, device.output, image);
        version.setBootloaderModel(bootloader);
        version.execute();
        // The UART version text is one character longer than the I2C one (34 against 33), and the
        // 0x40 expected at index 20 sits at index 19 there.
        assertEquals(34, bootloader.getVersion().length());
        assertEquals(0x40, bootloader.getVersion().charAt(20));

        byte[] expected = erased(device);
        CommandEraseDeviceUART_AVR erase = new CommandEraseDeviceUART_AVR(device.input, device.output, image);
        erase.setBootloaderModel(bootloader);
        erase.execute();
        assertArrayEquals(expected, device.flash);

        expected = programmed(image, device);
        CommandWriteDeviceFlashUART_AVR write = new CommandWriteDeviceFlashUART_AVR(device.input, device.output, image);
        write.setBootloaderModel(bootloader);
        write.execute();
        assertArrayEquals(expected, device.flash);

        // A return of 0 is what these tests take as success; the checksum runs after the write, so
        // device and image hold the same application bytes.
        assertEquals(0, new CommandChecksumUART_AVR(device.input, device.output, image).execute());
        assertEquals(0, new CommandResetDeviceUART_AVR(device.input, device.output, image).execute());
    }

    @Test
    void overI2cReadsVersionErasesWritesPassesChecksumAndResets() throws Exception {
        MemoryModel image = image();
        Mcu8BootloaderDevice device = device();
        BootloaderModel bootloader = new BootloaderModel();

        // The I2C commands take the device itself as their I2C adapter instead of its streams.
        CommandReadVersionProtocolUSB_AVR version = new CommandReadVersionProtocolUSB_AVR(device, image);
        version.setBootloaderModel(bootloader);
        version.execute();
        assertEquals(33, bootloader.getVersion().length());
        assertEquals(0x40, bootloader.getVersion().charAt(19));

        byte[] expected = erased(device);
        CommandEraseDevice_AVR erase = new CommandEraseDevice_AVR(device, image);
        erase.setBootloaderModel(bootloader);
        erase.execute();
        assertArrayEquals(expected, device.flash);

        expected = programmed(image, device);
        CommandWriteDeviceFlash_AVR write = new CommandWriteDeviceFlash_AVR(device, image);
        write.setBootloaderModel(bootloader);
        write.execute();
        assertArrayEquals(expected, device.flash);

        assertEquals(0, new CommandChecksum_AVR(device, image).execute());
        assertEquals(0, new CommandResetDevice_AVR(device, image).execute());
    }

    @Test
    void eraseAnsweredOutOfRangeFailsWithThatReason() {
        // The image reaches past the device's 0x100 bytes of flash
        MemoryModel image = new MemoryModel(DeviceArchitecture.AVRMCU8, 0x200, 0x80, 0x40);
        // The image's application area runs from 0x80 to 0x1FF but the device has 0x100 bytes of
        // flash, so the erase reaches addresses past the device's end.
        Mcu8BootloaderDevice device = device();
        CommandEraseDeviceUART_AVR erase = new CommandEraseDeviceUART_AVR(device.input, device.output, image);
        erase.setBootloaderModel(new BootloaderModel());

        // The reason the device answered with must be carried into the exception's message.
        TransactionFailureException failure = assertThrows(TransactionFailureException.class, erase::execute);
        assertTrue(failure.getMessage().contains("Out-Of-Range"), failure.getMessage());
    }
}
