/*
 * Checks how commands handle failures: a broken port and replies with a flipped bit are retried up
 * to the retry count and then end in a TransactionFailureException that carries the reason; a
 * reply bad only once is retried and the command still finishes; an interrupted I2C wait fails the
 * command; and the 8-bit packer refuses lengths that need more than three bytes. Faults are
 * injected by wrapping the devices' streams or I2C calls, not by changing the devices.
 */
package priroRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mcu8.commandcore.ACommandBase;
import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.BootloaderModel;
import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import device.ABootloaderDevice;
import device.Mcu32BootloaderDevice;
import device.Mcu8BootloaderDevice;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import packetprocessor.PacketProcessorNoDataPayload;

import priroRa.avr.CommandReadVersionUART_AVR;
import priroRa.mcu32.CommandReadVersionProtocolUARTMCU32;
import priroRa.mcu8.CommandResetDeviceUART;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

class FailureHandlingTest {

    /**
     * Never filled, so its flash image stays all 0xFF; shared by the reset, version and
     * interrupted-erase tests.
     */
    private static final MemoryModel AVR_IMAGE = new MemoryModel(DeviceArchitecture.AVRMCU8, 0x100, 0x80, 0x40);

    /** Counts the requests written through it. */
    private static class CountingStream extends FilterOutputStream {
        int requests;

        CountingStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            requests++;
            out.write(b, off, len);
        }
    }

    /** Flips the lowest bit of the byte at index in the first replies read through it. */
    private static InputStream corrupting(ABootloaderDevice device, int index, int replies) {
        return new FilterInputStream(device.input) {
            int left = replies;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int length = super.read(b, off, len);
                if (left > 0 && length > index) {
                    b[off + index] ^= 0x01;
                    left--;
                }
                return length;
            }
        };
    }

    /** Runs the command with three tries, and returns the reason it failed with. */
    private static String failure(ACommandBase command, CountingStream requests) {
        command.setBootloaderModel(new BootloaderModel());
        command.setRetryCount(3);
        TransactionFailureException failure = assertThrows(TransactionFailureException.class, command::execute);
        assertEquals(3, requests.requests);
        return failure.getMessage();
    }

    @Test
    void ioExceptionIsRetriedThenThrowsWithItsReason() {
        // The inherited OutputStream.write(byte[], int, int) calls write(int) for each byte, so
        // each request is counted and then fails with this IOException.
        CountingStream broken = new CountingStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("port closed");
            }
        });
        Mcu8BootloaderDevice device = new Mcu8BootloaderDevice(DeviceArchitecture.PIC18, 0x100, 0x40);
        MemoryModel image = new MemoryModel(DeviceArchitecture.PIC18, 0x100, 0x80, 0x40);

        assertTrue(failure(new CommandResetDeviceUART(device.input, broken, image), broken).contains("port closed"));
    }

    @Test
    void badRepliesAreRetriedThenThrowWithTheirReason() {
        Mcu8BootloaderDevice avr = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x100, 0x40);
        CountingStream requests = new CountingStream(avr.output);
        // Corrupting the first byte of every try's reply makes the synch check fail three times in
        // a row.
        String noSynch = failure(new CommandResetDeviceUART_AVR(corrupting(avr, 0, 3), requests, AVR_IMAGE), requests);
        assertTrue(noSynch.contains("No Synch Byte"), noSynch);

        requests = new CountingStream(avr.output);
        // Byte 5 of the version reply is flipped instead, which must fail the echo check.
        String badEcho = failure(new CommandReadVersionUART_AVR(corrupting(avr, 5, 3), requests, AVR_IMAGE), requests);
        assertTrue(badEcho.contains("Command Echo BAD"), badEcho);

        // The PIC32 version reply is 01 01 21 10 10 04; index 2 is the CRC's low byte
        Mcu32BootloaderDevice pic32 = new Mcu32BootloaderDevice(false);
        requests = new CountingStream(pic32.output);
        // Unescaped as PacketProcessorReadDataMCU32.unpackPacket does it, the reply is 01 21 10:
        // command 0x01, then the CRC bytes 0x21 and 0x10; the flip turns the low byte into 0x20.
        String badCrc = failure(new CommandReadVersionProtocolUARTMCU32(corrupting(pic32, 2, 3), requests, new MCU32MemoryModel()), requests);
        assertTrue(badCrc.contains("CRC does not match"), badCrc);
    }

    @Test
    void chunkWhoseReplyIsBadOnceIsSentAgainAndPasses() throws Exception {
        Mcu8BootloaderDevice uart = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x100, 0x40);
        MemoryModel image = new MemoryModel(DeviceArchitecture.AVRMCU8, 0x100, 0x80, 0x40);
        Arrays.fill(image.flashMemory, 0x80, 0x100, (byte) 0x3C);
        // Only the first reply is corrupted, so the chunk's second try passes; a fresh device's
        // flash is 0xFF, so the whole array, bootloader area included, must equal the image.
        CommandWriteDeviceFlashUART_AVR write = new CommandWriteDeviceFlashUART_AVR(corrupting(uart, 0, 1), uart.output, image);
        write.setBootloaderModel(new BootloaderModel());
        write.execute();
        assertArrayEquals(image.flashMemory, uart.flash);

        Mcu8BootloaderDevice i2c = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x100, 0x40);
        Arrays.fill(i2c.flash, (byte) 0x22);
        I2CSoftwareLibraryCommunicationsInterface firstReadBad = new I2CSoftwareLibraryCommunicationsInterface() {
            boolean corrupted;

            @Override
            public void WriteI2cData(byte[] data, int timeOut) {
                i2c.WriteI2cData(data, timeOut);
            }

            @Override
            public int ReadI2cData(byte[] data, int timeOut) throws IOException {
                int length = i2c.ReadI2cData(data, timeOut);
                // Only the first read is corrupted, so the erase passes on its retry.
                if (!corrupted) {
                    data[0] ^= 0x01;
                    corrupted = true;
                }
                return length;
            }
        };
        CommandEraseDevice_AVR erase = new CommandEraseDevice_AVR(firstReadBad, image);
        erase.setBootloaderModel(new BootloaderModel());
        erase.execute();
        // The bootloader area below 0x80 stays, the application area is erased
        assertEquals(0x22, i2c.flash[0x7F]);
        assertEquals((byte) 0xFF, i2c.flash[0x80]);
    }

    @Test
    void interruptedI2cWaitFailsTheCommand() {
        Mcu8BootloaderDevice device = new Mcu8BootloaderDevice(DeviceArchitecture.AVRMCU8, 0x100, 0x40);
        CommandEraseDevice_AVR erase = new CommandEraseDevice_AVR(device, AVR_IMAGE);
        erase.setBootloaderModel(new BootloaderModel());
        // assertTimeoutPreemptively runs the lambda in its own thread, so the interrupt flag is
        // set on the thread that runs the erase, and a wait that ignored it would fail the test
        // after 5 seconds instead of hanging.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            Thread.currentThread().interrupt();
            assertThrows(TransactionFailureException.class, erase::execute);
        });
    }

    @Test
    void lengthOverThreeBytesIsRefused() throws Exception {
        CommandModelWrite model = new CommandModelWrite();
        model.writeLength = 9;
        model.allocateReadWriteBufferMemory();
        // 0x00FFFFFF is the largest length that fits in three bytes; 0x01000000 needs a fourth and
        // must be refused.
        model.length = 0x00FFFFFF;
        new PacketProcessorNoDataPayload().packPacket(model, 0);

        model.length = 0x01000000;
        assertThrows(ValidationException.class, () -> new PacketProcessorNoDataPayload().packPacket(model, 0));
    }
}
