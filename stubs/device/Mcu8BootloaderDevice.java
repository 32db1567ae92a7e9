package device;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.DeviceArchitecture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for an 8-bit bootloader device (PIC16/PIC18 or AVR, chosen when it is made), which is
 * hardware that is not here. Over UART it is the stream pair of ABootloaderDevice, over I2C the
 * adapter interface. It acts on each request on its own flash and answers with the echo of the
 * request and what the command asks for.
 */
public class Mcu8BootloaderDevice extends ABootloaderDevice implements I2CSoftwareLibraryCommunicationsInterface {

    private static final byte READ_VERSION = 0x00;
    private static final byte WRITE = 0x02;
    private static final byte ERASE = 0x03;
    private static final byte CHECKSUM = 0x08;
    private static final byte RESET = 0x09;
    private static final byte SUCCESS = 0x01;
    private static final byte CHECKSUM_OK = 0x02;
    private static final byte CHECKSUM_FAILURE = 0x00;
    private static final byte OUT_OF_RANGE = (byte) 0xFE;
    private static final byte NOT_SUPPORTED = (byte) 0xFD;
    /** Command, length (2), unlock (2) and address (4). */
    private static final int HEADER_LENGTH = 9;

    /** The device's flash by byte address, erased 0xFF; a caller may preload it and read it. */
    public final byte[] flash;
    private final DeviceArchitecture family;
    private final int writeBlockSize;

    public Mcu8BootloaderDevice(DeviceArchitecture family, int flashSize, int writeBlockSize) {
        this.family = family;
        this.writeBlockSize = writeBlockSize;
        flash = new byte[flashSize];
        Arrays.fill(flash, (byte) 0xFF);
    }

    @Override
    public void WriteI2cData(byte[] data, int timeOut) {
        queue(answer(data, false));
    }

    @Override
    public int ReadI2cData(byte[] data, int timeOut) throws IOException {
        return Math.max(input.read(data), 0);
    }

    @Override
    protected byte[] answer(byte[] request, boolean uart) {
        // A UART request starts with the auto-baud 0x55, for the AVR after a break 0x00; the
        // reply echoes the request from the 0x55 on.
        int commandPos = !uart ? 0 : (family == DeviceArchitecture.AVRMCU8 ? 2 : 1);
        int echoStart = uart ? commandPos - 1 : 0;
        byte command = request[commandPos];
        // The checksum request's length has four bytes where the others have two and the unlock.
        int length = (int) littleEndian(request, commandPos + 1, command == CHECKSUM ? 4 : 2);
        int address = (int) littleEndian(request, commandPos + 5, 4);
        if (family == DeviceArchitecture.PIC16) {
            address *= 2;
        }
        boolean inFlash = address >= 0 && address + length <= flash.length;
        byte[] body;
        switch (command) {
            case READ_VERSION:
                body = version();
                break;
            case CHECKSUM:
                body = checksum(address, length);
                break;
            case ERASE:
                if (inFlash) {
                    Arrays.fill(flash, address, address + length, (byte) 0xFF);
                }
                body = new byte[] {inFlash ? SUCCESS : OUT_OF_RANGE};
                break;
            case WRITE:
                if (inFlash) {
                    System.arraycopy(request, commandPos + HEADER_LENGTH, flash, address, length);
                }
                body = new byte[] {inFlash ? SUCCESS : OUT_OF_RANGE};
                break;
            case RESET:
                if (!uart) {
                    return new byte[0];
                }
                body = new byte[] {SUCCESS};
                break;
            default:
                body = new byte[] {NOT_SUPPORTED};
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(request, echoStart, commandPos + HEADER_LENGTH - echoStart);
        reply.writeBytes(body);
        return reply.toByteArray();
    }

    /** 16 bytes (PIC8) or 24 (AVR, byte 0 zero): the page size at 10-11, the flash size at 12-15. */
    private byte[] version() {
        byte[] version = new byte[family == DeviceArchitecture.AVRMCU8 ? 24 : 16];
        version[10] = (byte) writeBlockSize;
        version[11] = (byte) (writeBlockSize >> 8);
        for (int i = 0; i < 4; i++) {
            version[12 + i] = (byte) (flash.length >> (8 * i));
        }
        return version;
    }

    /** PIC8: the 16-bit sum of the range, low byte first. AVR: a status, OK once it is programmed. */
    private byte[] checksum(int address, int length) {
        int sum = 0;
        boolean programmed = false;
        for (int i = address; i < address + length; i++) {
            sum += flash[i] & 0xFF;
            programmed |= flash[i] != (byte) 0xFF;
        }
        if (family == DeviceArchitecture.AVRMCU8) {
            return new byte[] {programmed ? CHECKSUM_OK : CHECKSUM_FAILURE};
        }
        return new byte[] {(byte) sum, (byte) (sum >> 8)};
    }

    private static long littleEndian(byte[] bytes, int from, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[from + i] & 0xFF);
        }
        return value;
    }
}
