/*
 * Writes a fixed 10-byte UART frame with no payload into the caller's buffer: auto-baud byte,
 * command, two length bytes, two zero unlock bytes and four little-endian address bytes, from
 * fields set by packPacket in APacketProcessorAVR.
 */
package packetprocessor;

/**
 * This class is responsible for packing the data for the send command of BootLoader
 */
public class PacketProcessorNoDataPayloadUART extends APacketProcessorAVR{
	
	private final byte AUTO_BAUD_CHAR = 0x55;
	private final int UNLOCK_SEQUENCE_1 = 0x00;
	private final int UNLOCK_SEQUENCE_2 = 0x00;
	
	
	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		int packetByteIndex = 0;
		packedData[packetByteIndex++] = AUTO_BAUD_CHAR;
		packedData[packetByteIndex++] = command;
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		// These zero-valued int constants fit in a byte, so they are stored without a cast.
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
		
	}

}
