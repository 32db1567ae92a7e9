/*
 * Writes an AVR command frame for UART with a data payload into the caller's buffer, after
 * packPacket in APacketProcessorAVR has set the command and payload and split length and address
 * into little-endian byte arrays. The header is 11 bytes, followed by the payload.
 */
package packetprocessor;

/**
 * This class is responsible for packing the data for the AVR MCU requiring data payload with UART interface
 */
public class AVR_MCU8_PacketProcessorWithDataPayloadUART extends APacketProcessorAVR{
	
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
		// Only the two low length bytes are sent; a length of 64 gives 0x40, 0x00.
		packedData[packetByteIndex++] = lengthProcess[0];
		packedData[packetByteIndex++] = lengthProcess[1];
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_1;
		packedData[packetByteIndex++] = UNLOCK_SEQUENCE_2;
		packedData[packetByteIndex++] = addressProcess[0];
		packedData[packetByteIndex++] = addressProcess[1];
		packedData[packetByteIndex++] = addressProcess[2];
		packedData[packetByteIndex++] = addressProcess[3];
		// A null payload leaves only the header.
		if(null != dataPayload){
			for(int i = 0;i < dataPayload.length; i++){
				packedData[packetByteIndex++] = dataPayload[i];
			}
		}
		
	}
}
