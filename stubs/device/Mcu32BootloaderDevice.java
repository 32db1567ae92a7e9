package device;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

import packetprocessor.APacketProcessorMCU32;

/**
 * Stand-in for a PIC32 bootloader device, which is hardware that is not here, over a stream with
 * UART frames or 64-byte USB frames. It takes a request from SOH to its last EOT, removes the DLE
 * escapes, checks the CRC16, acts on it and answers with a frame of the command and its data; a
 * bad frame and a reset get no answer.
 */
public class Mcu32BootloaderDevice extends ABootloaderDevice {

    private static final byte SOH = 0x01;
    private static final byte EOT = 0x04;
    private static final byte DLE = 0x10;
    private static final byte ERASE = 0x02;
    private static final byte WRITE = 0x03;
    private static final byte RESET = 0x05;
    private static final byte CHECKSUM = 0x08;
    private static final int DATA_RECORD = 0x00;
    private static final int EXTENDED_LINEAR_ADDRESS_RECORD = 0x04;
    private static final int USB_FRAME_LENGTH = 64;

    /** The flash bytes the device holds, by address. */
    public final SortedMap<Long, Byte> flash = new TreeMap<>();
    private final boolean usb;
    private long extendedLinearAddress;

    public Mcu32BootloaderDevice(boolean usb) {
        this.usb = usb;
    }

    @Override
    protected byte[] answer(byte[] request, boolean uart) {
        // The checksum payload holds a raw EOT, so the frame ends at the last one.
        int end = request.length - 1;
        while (end > 0 && request[end] != EOT) {
            end--;
        }
        ByteArrayOutputStream unescaped = new ByteArrayOutputStream();
        for (int i = 1; i < end; i++) {
            if (request[i] == DLE) {
                i++;
            }
            unescaped.write(request[i]);
        }
        byte[] frame = unescaped.toByteArray();
        int length = frame.length - 2;
        if (request[0] != SOH || length < 1) {
            return new byte[0];
        }
        long crc = APacketProcessorMCU32.crc_Calculator(frame, length);
        if (frame[length] != (byte) crc || frame[length + 1] != (byte) (crc >> 8)) {
            return new byte[0];
        }
        byte[] data = new byte[0];
        switch (frame[0]) {
            case ERASE:
                flash.clear();
                extendedLinearAddress = 0;
                break;
            case WRITE:
                write(Arrays.copyOfRange(frame, 1, length));
                break;
            case CHECKSUM:
                int sum = 0;
                for (byte flashByte : flash.values()) {
                    sum += flashByte & 0xFF;
                }
                data = new byte[] {(byte) sum, (byte) (sum >> 8)};
                break;
            case RESET:
                return new byte[0];
            default:
                // Read version: the UART command's 6-byte buffer leaves no room for data.
        }
        return reply(frame[0], data);
    }

    /** Stores a data record, following the extended linear address records before it. */
    private void write(byte[] record) {
        if (record[3] == DATA_RECORD) {
            long address = extendedLinearAddress + ((record[1] & 0xFF) << 8 | record[2] & 0xFF);
            for (int i = 0; i < (record[0] & 0xFF); i++) {
                flash.put(address + i, record[4 + i]);
            }
        } else if (record[3] == EXTENDED_LINEAR_ADDRESS_RECORD) {
            extendedLinearAddress = (long) ((record[4] & 0xFF) << 8 | record[5] & 0xFF) << 16;
        }
    }

    /** SOH, command, then data and CRC16 (low, high) with a DLE before each control byte, EOT. */
    private byte[] reply(byte command, byte[] data) {
        byte[] content = new byte[data.length + 3];
        content[0] = command;
        System.arraycopy(data, 0, content, 1, data.length);
        long crc = APacketProcessorMCU32.crc_Calculator(content, data.length + 1);
        content[data.length + 1] = (byte) crc;
        content[data.length + 2] = (byte) (crc >> 8);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(SOH);
        reply.write(command);
        for (int i = 1; i < content.length; i++) {
            if (content[i] == SOH || content[i] == EOT || content[i] == DLE) {
                reply.write(DLE);
            }
            reply.write(content[i]);
        }
        reply.write(EOT);
        return usb ? Arrays.copyOf(reply.toByteArray(), USB_FRAME_LENGTH) : reply.toByteArray();
    }
}
