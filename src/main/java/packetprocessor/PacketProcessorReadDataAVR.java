package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for checking the length of the data read back from the BootLoader
 */
public class PacketProcessorReadDataAVR {

	 int lengthReceived;
	 private static final Logger LOGGER = Logger.getLogger(PacketProcessorReadDataAVR.class.getName());
	 
	 /**
	 * Unpack packet.
	 *
	 * @throws ValidationException the validation exception
	 */
	public void unpackPacket(int lengthReceived,Object whatModel, int timeOut) throws ValidationException {
		// The length is stored on the instance, so concurrent calls on one object would overwrite
		// each other.
		this.lengthReceived = lengthReceived;
		// The model must be a CommandModelWrite, or the cast throws before any length check.
		validatePacket((CommandModelWrite)whatModel);
	}
	
	void validatePacket(CommandModelWrite readVersion) throws ValidationException{
		// Requires an exact match; either a short or a long read is rejected and logged before the
		// exception is thrown.
		if(readVersion.readLengthExpected != lengthReceived)
		{
			LOGGER.log(Level.SEVERE,"Packet length received does not match the expected length.");
			throw new ValidationException("Packet length received does not match the expected length."); 
		}
	}
}
