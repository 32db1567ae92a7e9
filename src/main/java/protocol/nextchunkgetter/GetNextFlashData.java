package protocol.nextchunkgetter;

import java.util.Arrays;

import readFileModel.MemoryModel;

/**
 * The same write blocks as GetNextEraseAddress, each with its bytes from the flash image.
 */
public class GetNextFlashData extends GetNextEraseAddress {

    public GetNextFlashData(MemoryModel deviceMemoryModel) {
        super(deviceMemoryModel);
    }

    @Override
    public DataChunk getData() {
        DataChunk chunk = super.getData();
        if (chunk != null) {
            // The block is copied, so later changes to flashMemory do not reach a chunk already
            // handed out.
            chunk.data = Arrays.copyOfRange(deviceMemoryModel.flashMemory, (int) chunk.address,
                    (int) (chunk.address + chunk.length));
            // The superclass built the chunk with null data, which set noData.
            chunk.noData = false;
        }
        return chunk;
    }
}
