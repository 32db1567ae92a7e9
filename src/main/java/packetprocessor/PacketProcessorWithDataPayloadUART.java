/*
 * Writes a UART write frame into the caller's buffer: a 10-byte header of auto-baud byte, command,
 * two length bytes, the 0x55, 0xAA unlock pair and four address bytes, then the payload, using
 * fields that packPacket in APacketProcessorAVR sets before calling pack.
 */
package packetprocessor;

/**
 * This class is responsible for padding the data for the write command of BootLoader
 */
public class PacketProcessorWithDataPayloadUART extends APacketProcessorAVR{

	private final byte AUTO_BAUD_CHAR = 0x55;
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
		// The cast turns 170 into the byte with bit pattern 0xAA.
		packedData[packetByteIndex++] = (byte) UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
		// A null payload sends only the header.
		if(null != dataPayload){
			for(int i = 0;i < dataPayload.length; i++){
				packedData[packetByteIndex++] = dataPayload[i];
			}
		}
	}
}
