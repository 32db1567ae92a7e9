package packetprocessor;

/**
 * This class is responsible for padding the data for the send command of BootLoader for extended checksum.
 */
public class PacketProcessorExtendedChecksum extends APacketProcessorAVR{
	
	private final byte AUTO_BAUD_CHAR = 0x55;

	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		// All four length bytes are sent, with no unlock bytes, in a 10-byte packet.
		int packetByteIndex = 0;

		packedData[packetByteIndex++] = AUTO_BAUD_CHAR;
		packedData[packetByteIndex++] = command;
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		packedData[packetByteIndex++] = lengthProcess[2];
		packedData[packetByteIndex++] = lengthProcess[3];
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];

	}

}
