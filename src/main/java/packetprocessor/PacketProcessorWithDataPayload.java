/*
 * Writes a command frame with a data payload into the caller's buffer, with no auto-baud byte: 9
 * header bytes from fields that packPacket in APacketProcessorAVR sets, then the payload copied in
 * order.
 */
package packetprocessor;

/**
 * This class is responsible for padding the data for the write command of BootLoader
 */
public class PacketProcessorWithDataPayload extends APacketProcessorAVR{

	private final int UNLOCK_SEQUENCE_1 = 0x00;
	private final int UNLOCK_SEQUENCE_2 = 0x00;

	
	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		int packetByteIndex = 0;
		packedData[packetByteIndex++] = command;
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
		// A null payload leaves the 9-byte header; otherwise the buffer needs 9 plus the payload
		// length, so 64 payload bytes need 73.
		if(null != dataPayload){
			for(int i = 0;i < dataPayload.length; i++){
				packedData[packetByteIndex++] = dataPayload[i];
			}
		}
	}
}
