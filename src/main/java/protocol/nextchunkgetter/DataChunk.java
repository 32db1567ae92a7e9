package protocol.nextchunkgetter;

/**
 * One piece of the image to send: where it goes, how long it is, and its bytes (none for erase).
 */
public class DataChunk {

    public long address;
    public long length;
    public byte[] data;
    public boolean noData;

    public DataChunk(long address, long length, byte[] data) {
        this.address = address;
        this.length = length;
        this.data = data;
        // noData follows data only at construction, so whoever fills data later must clear noData.
        this.noData = (data == null);
    }
}
