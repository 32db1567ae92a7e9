package packetprocessor;

/**
 * This class is responsible for packing the data for the AVR MCU requiring no data payload 
 */
public class AVR_MCU8_PacketProcessorNoDataPayloadI2C extends APacketProcessorAVR{
	
	private final int UNLOCK_SEQUENCE_1 = 0x00;
	private final int UNLOCK_SEQUENCE_2 = 0x00;
	

	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorAVR#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		// Fixed 9-byte header: command, 2 length bytes, 2 unlock bytes, then 4 address bytes.
		// packedData must hold at least 9 bytes.
		int packetByteIndex = 0;
		packedData[packetByteIndex++] = command;
		// Only the low two length bytes are sent, so any third byte is dropped.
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
