/*
 * Writes a 10-byte erase frame for UART into the caller's buffer from fields that packPacket in
 * APacketProcessorAVR sets before calling pack; it has no break byte and uses a 0x55, 0xAA unlock
 * pair.
 */
package packetprocessor;

/**
 * This class is responsible for packing the data for the send command of BootLoader
 */
public class PacketProcessorEraseNoDataPayloadUART extends APacketProcessorAVR {
	
	private final int AUTO_BAUD_CHAR = 0x55;
	private final int UNLOCK_SEQUENCE_1 = 0x55;
	private final int UNLOCK_SEQUENCE_2 = 0xAA;
	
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
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		// 0xAA is 170, beyond byte range, so it needs the cast; the int constants equal to 0x55
		// fit and narrow without one.
		packedData[packetByteIndex++] = (byte) UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];

	}
}
