package protocol.nextchunkgetter;

import java.io.ByteArrayOutputStream;
import java.util.HexFormat;

import readFileModel.MCU32MemoryModel;

/**
 * The hex file's lines in order, each as its record bytes with a DLE before each byte that is SOH,
 * EOT or DLE: the escaped payload the PIC32 write command sends.
 */
public class GetNextHexLine implements IGetNextChunk {

    private static final byte SOH = 0x01;
    private static final byte EOT = 0x04;
    private static final byte DLE = 0x10;

    private MCU32MemoryModel mcu32DeviceMemoryModel;
    private int nextLine;

    /**
     * Must be called before getData, and it restarts at the first line.
     */
    public void setMemoryModel(MCU32MemoryModel mcu32DeviceMemoryModel) {
        this.mcu32DeviceMemoryModel = mcu32DeviceMemoryModel;
        this.nextLine = 0;
    }

    @Override
    public DataChunk getData() {
        if (nextLine >= mcu32DeviceMemoryModel.hexLines.size()) {
            return null;
        }
        // substring(1) drops the ':'. The length, address, type, data and checksum bytes are all
        // sent, and parseHex throws on non-hex text.
        byte[] record = HexFormat.of().parseHex(mcu32DeviceMemoryModel.hexLines.get(nextLine++).substring(1));
        ByteArrayOutputStream escaped = new ByteArrayOutputStream();
        for (byte recordByte : record) {
            // Record byte 04 is sent as 10 04.
            if (recordByte == SOH || recordByte == EOT || recordByte == DLE) {
                escaped.write(DLE);
            }
            escaped.write(recordByte);
        }
        // The address travels inside the record, and the length counts the added DLEs.
        return new DataChunk(0, escaped.size(), escaped.toByteArray());
    }
}
