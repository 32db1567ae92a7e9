/*
 * Writes a fixed 11-byte AVR erase frame for UART into the caller's buffer, using the command,
 * length and address bytes that packPacket in APacketProcessorAVR sets before it calls pack; no
 * payload follows.
 */
package packetprocessor;

/**
 * This class is responsible for packing the data for the send command of BootLoader
 */
public class AVR_PacketProcessorEraseNoDataPayloadUART extends APacketProcessorAVR{
	
	private final byte BREAK_CHAR = 0x00;
	private final byte AUTO_BAUD_CHAR = 0x55;
	private final int UNLOCK_SEQUENCE_1 = 0x00;
	private final int UNLOCK_SEQUENCE_2 = 0x00;
	
	
	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		int packetByteIndex = 0;
		packedData[packetByteIndex++] = BREAK_CHAR;
		packedData[packetByteIndex++] = AUTO_BAUD_CHAR;
		packedData[packetByteIndex++] = command;
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_2;
		// The address goes out least significant byte first: 0x00012345 gives 0x45, 0x23, 0x01,
		// 0x00.
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
	}

}
