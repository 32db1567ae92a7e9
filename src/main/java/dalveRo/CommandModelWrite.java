package dalveRo;

/**
 * One 8-bit command: the PIC32 command's fields plus the length and address it is packed with.
 */
public class CommandModelWrite extends CommandModelPIC32 {

    /**
     * PacketProcessorNoDataPayload packs up to 0x00FFFFFF and refuses 0x01000000.
     */
    public long length;
    public long address;
}
