package readFileModel;

import dalveRo.DeviceArchitecture;

import java.util.Arrays;

/**
 * The 8-bit device's memory layout and the flash image to program, indexed by byte address.
 */
public class MemoryModel {

    public DeviceArchitecture deviceFamily;
    public int byteAlignedWriteBlockSize;
    public int byteAlignedProgramMemorySize;
    /** Start of the application area; the bootloader sits below it. */
    public int byteAlignedBootloaderOffset;
    /** The flash image, erased (0xFF) until the caller fills it. */
    public byte[] flashMemory;

    public MemoryModel(DeviceArchitecture deviceFamily, int byteAlignedProgramMemorySize,
            int byteAlignedBootloaderOffset, int byteAlignedWriteBlockSize) {
        this.deviceFamily = deviceFamily;
        this.byteAlignedProgramMemorySize = byteAlignedProgramMemorySize;
        this.byteAlignedBootloaderOffset = byteAlignedBootloaderOffset;
        this.byteAlignedWriteBlockSize = byteAlignedWriteBlockSize;
        // The image spans all of program memory, so an index equals the byte address.
        flashMemory = new byte[byteAlignedProgramMemorySize];
        // Unfilled parts compare equal to an erased device.
        Arrays.fill(flashMemory, (byte) 0xFF);
    }

    /**
     * The 16-bit sum of the image's bytes over the application area, the range the checksum
     * commands ask the device to sum.
     */
    public int calculateChecksumOnFlash() {
        int checksum = 0;
        // With an offset at or above the size, the sum is 0. Offset 0x80, size 0x100, all 0x42:
        // 0x80 * 0x42 = 0x2100.
        for (int address = byteAlignedBootloaderOffset; address < byteAlignedProgramMemorySize; address++) {
            checksum += flashMemory[address] & 0xFF;
        }
        // Only the low 16 bits are kept.
        return checksum & 0xFFFF;
    }
}
