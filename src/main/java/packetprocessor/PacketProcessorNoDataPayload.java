package packetprocessor;

/**
 * This class is responsible for packing the data for the send command of BootLoader
 */
public class PacketProcessorNoDataPayload extends APacketProcessorAVR{
	
	private final int UNLOCK_SEQUENCE_1 = 0x00;
	private final int UNLOCK_SEQUENCE_2 = 0x00;
	
	
	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		// Fixed 9-byte packet: command, 2 length bytes, two zero unlock bytes and 4 address bytes.
		int packetByteIndex = 0;

		packedData[packetByteIndex++] = command;
		// Only two length bytes are sent, so the upper length bytes are not included.
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
		
	}

}
