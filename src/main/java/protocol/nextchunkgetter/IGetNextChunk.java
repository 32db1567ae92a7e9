package protocol.nextchunkgetter;

/**
 * Hands out the chunks of a command one after another.
 */
public interface IGetNextChunk {

    /**
     * @return the next chunk, or null when none is left
     */
    DataChunk getData();
}
