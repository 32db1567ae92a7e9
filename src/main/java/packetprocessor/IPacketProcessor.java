package packetprocessor;

import exceptionclasses.ValidationException;

/**
 * Packs a command model into the bytes that are sent to the bootloader.
 */
public interface IPacketProcessor {

	/**
	 * Pack packet.
	 *
	 * @param whatModel the command model, whose data buffer receives the packet
	 * @param timeOut the command's timeout
	 * @throws ValidationException when the model can not be packed
	 */
	void packPacket(Object whatModel, int timeOut) throws ValidationException;
}
