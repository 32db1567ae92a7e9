package dalveRo;

/**
 * One PIC32 command: what is packed into data and sent, and the buffer its reply is read into.
 */
public class CommandModelPIC32 {

    public byte command;
    public byte[] dataPayload;
    public byte[] data;
    public byte[] dataRead;
    public int writeLength;
    /**
     * Zero means no reply is expected, and unpackPacket then accepts an empty read.
     */
    public int readLengthExpected;
    public boolean errorStatus;

    /**
     * Makes data writeLength bytes long and dataRead readLengthExpected bytes long.
     */
    public void allocateReadWriteBufferMemory() {
        // Both arrays are new and zeroed on every call, so set both lengths first.
        data = new byte[writeLength];
        dataRead = new byte[readLengthExpected];
    }
}
