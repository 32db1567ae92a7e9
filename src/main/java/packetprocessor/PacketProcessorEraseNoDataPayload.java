package packetprocessor;

/**
 * This class is responsible for padding the data for the Erase command of BootLoader
 * when there is no data payload.
 */
public class PacketProcessorEraseNoDataPayload extends APacketProcessorAVR{

	/**
	 * Erase uses the 0x55/0xAA unlock pair, where the plain no-payload packet uses zeros.
	 */
	private final int UNLOCK_SEQUENCE_1 = 0x55;
	private final int UNLOCK_SEQUENCE_2 = 0xAA;

	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		// Fixed 9-byte packet with no auto-baud byte, so the buffer must hold at least 9 bytes.
		int packetByteIndex = 0;
		packedData[packetByteIndex++] = command;
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		// The cast is needed because 0xAA does not fit in a signed byte; it is stored as -86.
		packedData[packetByteIndex++] = (byte) UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
	}

}
