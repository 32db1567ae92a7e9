/*
 * Checks that a chain of version, checksum and write commands runs in link order and stops at the
 * first failure, so no later command touches the device.
 */
package com.microchip.mcu8.commandcore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import device.Mcu8BootloaderDevice;

import exceptionclasses.TransactionFailureException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import priroRa.CommandChecksumUART_AVR;
import priroRa.CommandWriteDeviceFlashUART_AVR;
import priroRa.avr.CommandReadVersionUART_AVR;

import readFileModel.MemoryModel;

class CommandChainTest {

    @Test
    void chainRunsInOrderAndStopsAtTheFailingCommand() {
        MemoryModel image = new MemoryModel(DeviceArchitecture.AVRMCU8, 0x100, 0x80, 0x40);
        // Filling the whole application area 0x80 to 0xFF with 0x42 gives an image checksum of
        // 0x80 × 0x42 = 0x2100.
        Arrays.fill(image.flashMemory, 0x80, 0x100, (byte) 0x42);
        // A blank device answers the checksum with a failure status
        Mcu8BootloaderDevice device = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x100, 0x40);
        BootloaderModel bootloader = new BootloaderModel();

        ACommandBase version = new CommandReadVersionUART_AVR(device.input, device.output, image);
        ACommandBase checksum = new CommandChecksumUART_AVR(device.input, device.output, image);
        ACommandBase write = new CommandWriteDeviceFlashUART_AVR(device.input, device.output, image);
        for (ACommandBase command : new ACommandBase[] {version, checksum, write}) {
            command.setBootloaderModel(bootloader);
        }
        version.setNextCommand(checksum);
        checksum.setNextCommand(write);

        // The exception comes from the checksum; the version stored in the shared model shows the
        // first command ran, and the still all-0xFF flash shows the write after it never ran.
        assertThrows(TransactionFailureException.class, version::executeChain);
        assertNotNull(bootloader.getVersion());
        byte[] blank = new byte[0x100];
        Arrays.fill(blank, (byte) 0xFF);
        assertArrayEquals(blank, device.flash);
    }
}
