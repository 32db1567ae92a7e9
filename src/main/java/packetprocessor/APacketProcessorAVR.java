package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class APacketProcessorAVR implements IPacketProcessor{
	/** The command  variable. */
	protected byte command;

	/** The length  variable. */
	protected long length;

	/** The address variable. */
	protected long address;
	
	/**  The length split into bytes for the send PacketProcessor. */
	protected byte[] lengthProcess;

	/**  The address split into bytes for the send PacketProcessor. */
	protected byte[] addressProcess;

	/** The data payload variable. */
	protected byte[] dataPayload;
	
	private static final Logger LOGGER = Logger.getLogger(APacketProcessorAVR.class.getName());

	@Override
	public void packPacket(Object whatModel, int timeOut) throws ValidationException {
		// Reads every field from the model before validating, so a rejected packet still leaves
		// these fields overwritten. Any model that is not a CommandModelWrite fails here with a
		// ClassCastException.
		command = ((CommandModelWrite)whatModel).command;
		length = ((CommandModelWrite) whatModel).length;
		address = ((CommandModelWrite) whatModel).address;
		dataPayload = ((CommandModelWrite) whatModel).dataPayload;
		validatePacket();
		// The conversion must come after validatePacket, so lengthProcess is only built from a
		// length that passed the check.
		lengthProcess = longTobyteArray(length);
		addressProcess = longTobyteArray(address);
		// The caller supplies the output buffer through the model's data field; pack only fills it
		// and never resizes it.
		pack(((CommandModelWrite) whatModel).data);
		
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
		// Only the low three bytes of length may be set; for example, 0x01000000 is rejected and
		// 0x00FFFFFF passes.
		if(length>>24 != 0){
			LOGGER.log(Level.SEVERE,"Internal packet length field more than three bytes.");
			throw new ValidationException("Internal packet length field more than three bytes."); 
		}
	}
	
	/**
	 * Convert long to byte array.
	 *
	 * @param data the data
	 * @return the byte[]
	 */
	public byte[] longTobyteArray(long data) {
		// Little-endian with the low byte first, and any bits above 32 are dropped; for example,
		// 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] dataConverted = new byte[4];
		for (int i = 0; i < 4; i++) {

			dataConverted[i] = (byte) data;
			data >>= 8;
		}
		return dataConverted;
	}
}
