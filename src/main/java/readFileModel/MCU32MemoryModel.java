package readFileModel;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * The PIC32 image to program, as the lines of its Intel hex file (":LLAAAATT...CC").
 */
public class MCU32MemoryModel {

    private static final int DATA_RECORD = 0x00;

    public List<String> hexLines = new ArrayList<>();

    /**
     * The 16-bit sum of the data bytes of the data records.
     */
    public int calculateChecksumOnFlash() {
        int checksum = 0;
        for (String line : hexLines) {
            byte[] record = HexFormat.of().parseHex(line.substring(1));
            // Extended address and end records add nothing.
            if (record[3] == DATA_RECORD) {
                // record[0] is the data byte count, and the data starts at index 4:
                // ":0400000001020304F2" adds 1+2+3+4 = 10.
                for (int i = 4; i < 4 + (record[0] & 0xFF); i++) {
                    checksum += record[i] & 0xFF;
                }
            }
        }
        return checksum & 0xFFFF;
    }
}
