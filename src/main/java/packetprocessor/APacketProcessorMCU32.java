package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

/**
 * This class is responsible for packing the data for the write command of BootLoader for PIC32 MCU.
 */
public abstract class APacketProcessorMCU32 implements IPacketProcessor {

	/** The command  variable. */
	protected byte command;
	
	/**  The length split into bytes for the send PacketProcessor. */
	protected byte[] lengthProcess;

	/**  The address split into bytes for the send PacketProcessor. */
	protected byte[] addressProcess;

	/** The data payload variable. */
	protected byte[] dataPayload;
	
	/**
	 * These byte values are the ones counted when a CRC byte needs room for an escape byte.
	 */
	public final byte SOF = 0x01;
	public final byte EOT = 0x04;
	public final byte COMMAND = 0x03;
	public final byte DLE = 0x10;

	/**
	 * The starting value and the reversed polynomial of crc32_Calculator.
	 */
	public static final int CRC_INIT_VALUE = 0xFFFFFFFF;
	public static final int CRC_XOR_VALUE = 0XEDB88320;

	
	@Override
	public void packPacket(Object whatModel, int timeOut) throws ValidationException {
		command = ((CommandModelPIC32)whatModel).command;
		dataPayload = ((CommandModelPIC32) whatModel).dataPayload;
		validatePacket();
	
		// The output buffer is only resized for commands 0x03 and 0x04 when writeLength is 0;
		// otherwise the caller's data array is used as given.
		if(((CommandModelPIC32)whatModel).writeLength == 0 && (command == 0x03 || command == 0x04)) {
			// The base of 5 bytes is added on top of the payload length, and each CRC byte that
			// matches a control value adds one more.
			int modifier = 5;
			byte[] crcCheckData = new byte[((CommandModelPIC32)whatModel).dataPayload.length + 1];
			crcCheckData[0] = command;
			int dleByte = 0, dleSkipByte = 0;
			// DLE escape bytes are left out of the CRC; an escaped DLE is kept
			for (int loopCount = 1; loopCount <= ((CommandModelPIC32)whatModel).dataPayload.length; loopCount++) {
				byte readByte = ((CommandModelPIC32)whatModel).dataPayload[loopCount-1];
				// A lone DLE is skipped and its follower kept, so a doubled DLE contributes one
				// DLE to the CRC; for example, 10 10 41 yields 10 41.
				if(readByte == DLE && dleSkipByte != 1) {
					dleSkipByte = 1;
					dleByte ++;
				} else {
					dleSkipByte = 0;
					crcCheckData[loopCount-dleByte] = readByte;
				}
			}
			// The byte count is reduced by the number of skipped DLE bytes, so the unused tail of
			// crcCheckData is left out.
			long crcCheck =  crc_Calculator(crcCheckData, crcCheckData.length-dleByte);
			
			// Only the low 16 bits of the CRC are checked, since crc_Calculator masks its result
			// to 16 bits.
			if((byte)crcCheck == SOF){
				modifier ++;
			} else if((byte)(crcCheck) == EOT){
				modifier ++;
			} else if((byte)(crcCheck) == COMMAND){
				modifier ++;
			} else if((byte)(crcCheck) == DLE){
				modifier ++;
			}
			
			if((byte)(crcCheck>>8) == SOF)
			{
				modifier ++;
			} else if((byte)(crcCheck>>8) == EOT)
			{
				modifier ++;
			} else if((byte)(crcCheck>>8) == COMMAND){
				modifier ++;
			} else if((byte)(crcCheck>>8) == DLE){
				modifier ++;
			}
			
			((CommandModelPIC32)whatModel).data = new byte[((CommandModelPIC32)whatModel).dataPayload.length + modifier];
		}
		pack(((CommandModelPIC32)whatModel).data);
	}
	
	/**
	 * Pack.
	 *
	 * @param packedData the packed data
	 */
	protected abstract void pack(byte[] packedData);
	
	/**
	 * Validate packet.
	 * 
	 * @throws ValidationException 
	 */
	public void validatePacket() throws ValidationException {
	
	}
	/**
	 * Convert long to byte array.
	 *
	 * @param data the data
	 * @return the byte[]
	 */
	public byte[] longTobyteArray(long data) {
		byte[] dataConverted = new byte[4];
		for (int i = 0; i < 4; i++) {

			// This is the same little-endian, 4-byte, truncating conversion as in the AVR base
			// class.
			dataConverted[i] = (byte) data;
			data >>= 8;
		}
		return dataConverted;
	}
	
	/**
	 * Method for the CRC16 calculation.
	 * @param crcData of the dataPayload. 
	 * @param length length of the dataPayload.
	 * @return the CRC16 value
	 */
	public static long crc_Calculator(byte[] crcData, int length) {
		int[] crcTable = { 0x00000, 0x01021, 0x02042, 0x03063, 0x04084, 0x050A5, 0x060C6, 0x070E7, 0x08108, 0x09129,
				0x0A14A, 0x0B16B, 0x0C18C, 0x0D1AD, 0x0E1CE, 0x0F1EF
		};
		int crcValue = 0;
		int byteNumber = 0;
		// Processes exactly length bytes starting at index 0; a length of 0 returns 0.
		while (length-- != 0) {
			// Each byte is fed as two nibbles, high then low, with a 16-entry table.
			// crcData[byteNumber] is sign-extended, but only its low 4 bits reach the table index.
			long tempValue = crcValue >>> 12 ^ crcData[byteNumber] >>> 4;
			crcValue = crcTable[(int) (tempValue & 0xF)] ^ (crcValue << 4);
			tempValue = crcValue >>> 12 ^ crcData[byteNumber];
			crcValue = crcTable[(int) (tempValue & 0xF)] ^ (crcValue << 4);
			byteNumber += 1;
		}
		// The int keeps shifting left past 16 bits, so it is masked down to 16 bits here.
		return crcValue & 0x0000FFFF;
	}
	
	/**
	 * Method for the CRC32 calculation.
	 * @param crcData of the dataPayload. 
	 * @param length length of the dataPayload.
	 * @return the CRC32 value
	 */
	public static long crc32_Calculator(byte[] crcData, int length) {
		int[] crc_tab = new int[256];

		// The result is returned without a final inversion, and sign-extended to long.
		int crc = CRC_INIT_VALUE;
		for (int i = 0; i < 256; i++) {
			int value = i;
			for (int j = 0; j < 8; j++) {
				if ((value & 1) == 1) {
					value = (value >>> 1) ^ CRC_XOR_VALUE;
				} else {
					value = (value >>> 1);
				}
			}
			crc_tab[i] = value;
		}
		for (int i = 0; i < length; i++) {
			crc = crc_tab[(crc ^ crcData[i]) & 0xFF] ^ (crc >>> 8);
		}
		return crc;
	}

}
