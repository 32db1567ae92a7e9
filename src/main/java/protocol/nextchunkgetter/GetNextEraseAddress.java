package protocol.nextchunkgetter;

import readFileModel.MemoryModel;

/**
 * One chunk per write block of the application area, from the bootloader offset up to the end of
 * program memory, with no data.
 */
public class GetNextEraseAddress implements IGetNextChunk {

    protected final MemoryModel deviceMemoryModel;
    /**
     * This is never reset, so an instance hands out its chunks only once.
     */
    private long nextAddress;

    public GetNextEraseAddress(MemoryModel deviceMemoryModel) {
        this.deviceMemoryModel = deviceMemoryModel;
        // Starting at the offset keeps the bootloader area out of every chunk.
        this.nextAddress = deviceMemoryModel.byteAlignedBootloaderOffset;
    }

    @Override
    public DataChunk getData() {
        // Size 0x100, offset 0x80, block 0x40: the chunks are 0x80 and 0xC0, and then null.
        if (nextAddress >= deviceMemoryModel.byteAlignedProgramMemorySize) {
            return null;
        }
        DataChunk chunk = new DataChunk(nextAddress, deviceMemoryModel.byteAlignedWriteBlockSize, null);
        nextAddress += deviceMemoryModel.byteAlignedWriteBlockSize;
        return chunk;
    }
}
