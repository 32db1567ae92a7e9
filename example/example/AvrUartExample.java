/*
 * Builds a 0x200-byte AVR application image, links five UART commands into one chain that shares a
 * single BootloaderModel, and runs the chain from its first command. The version reply that the
 * first command stores in the model is printed afterwards as hex bytes. Reaching the prints means
 * every command passed, because a failure leaves main through the thrown exception.
 */
package example;

import com.microchip.mcu8.commandcore.ACommandBase;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import device.Mcu8BootloaderDevice;

import exceptionclasses.TransactionFailureException;

import java.util.Arrays;

import priroRa.CommandChecksumUART_AVR;
import priroRa.CommandEraseDeviceUART_AVR;
import priroRa.CommandResetDeviceUART_AVR;
import priroRa.CommandWriteDeviceFlashUART_AVR;
import priroRa.avr.CommandReadVersionUART_AVR;

import readFileModel.MemoryModel;

/**
 * Programs a small AVR image into the device stand-in over UART with one chain of commands: read
 * version, erase, write, checksum and reset; then prints the version text and the result.
 */
public class AvrUartExample {

    public static void main(String[] args) throws TransactionFailureException {
        // The arguments are program memory size, bootloader offset and write block size, so the
        // application area is 0x200 to 0x3FF, four 0x80-byte blocks; bytes below 0x200 stay 0xFF.
        MemoryModel image = new MemoryModel(DeviceArchitecture.AVRMCU8, 0x400, 0x200, 0x80);
        for (int address = image.byteAlignedBootloaderOffset; address < image.byteAlignedProgramMemorySize; address++) {
            // Only the low byte of address × 7 is kept: 0x201 gives 0xE07, stored as 0x07.
            image.flashMemory[address] = (byte) (address * 7);
        }
        Mcu8BootloaderDevice device = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x400, 0x80);

        BootloaderModel bootloader = new BootloaderModel();
        ACommandBase[] chain = {
            new CommandReadVersionUART_AVR(device.input, device.output, image),
            new CommandEraseDeviceUART_AVR(device.input, device.output, image),
            new CommandWriteDeviceFlashUART_AVR(device.input, device.output, image),
            new CommandChecksumUART_AVR(device.input, device.output, image),
            new CommandResetDeviceUART_AVR(device.input, device.output, image)};
        for (int i = 0; i < chain.length; i++) {
            chain[i].setBootloaderModel(bootloader);
            if (i > 0) {
                chain[i - 1].setNextCommand(chain[i]);
            }
        }
        // A failure throws TransactionFailureException with its reason, and the run fails.
        chain[0].executeChain();
        StringBuilder version = new StringBuilder();
        for (char versionChar : bootloader.getVersion().toCharArray()) {
            version.append(String.format("%02X ", (int) versionChar));
        }
        System.out.println("Version: " + version.toString().trim());
        // Printed without a check because executeChain throws on any failure, so this runs only
        // after the checksum command passed.
        System.out.println("Checksum: passed");
        System.out.println("Device flash matches image: " + Arrays.equals(device.flash, image.flashMemory));
    }
}
