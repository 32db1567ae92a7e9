package packetprocessor;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for checking a PIC32 reply frame read back from the BootLoader and
 * taking its command and data out of it.
 */
public class PacketProcessorReadDataMCU32 {

	private static final byte SOH = 0x01;
	private static final byte EOT = 0x04;
	private static final byte DLE = 0x10;
	private static final Logger LOGGER = Logger.getLogger(PacketProcessorReadDataMCU32.class.getName());

	/**
	 * Unpack packet: the command and data, without SOH, CRC and EOT, are put into dataRead so that
	 * they end at its last byte, where the commands read them.
	 *
	 * @throws ValidationException the validation exception
	 */
	public void unpackPacket(int lengthReceived, Object whatModel, int timeOut) throws ValidationException {
		// Any other model type throws ClassCastException.
		CommandModelPIC32 model = (CommandModelPIC32) whatModel;
		// A command that expects no reply, such as reset, passes with nothing read.
		if (model.readLengthExpected == 0 && lengthReceived == 0) {
			return;
		}
		// The raw reply is expected in dataRead from index 0, so dataRead must hold at least
		// lengthReceived bytes.
		if (lengthReceived < 1 || model.dataRead[0] != SOH) {
			throw invalid("Reply does not start with SOH.");
		}
		// The DLE escapes are removed up to the first EOT that is not escaped.
		byte[] frame = new byte[lengthReceived];
		int frameLength = 0;
		boolean escaped = false;
		int index = 1;
		for (; index < lengthReceived; index++) {
			byte readByte = model.dataRead[index];
			// A byte after a DLE is kept even when it is DLE or EOT.
			if (escaped || (readByte != DLE && readByte != EOT)) {
				frame[frameLength++] = readByte;
				escaped = false;
			} else if (readByte == DLE) {
				escaped = true;
			} else {
				break;
			}
		}
		// Running out of bytes and a frame shorter than command plus two CRC bytes both fail with
		// this reason.
		if (index == lengthReceived || frameLength < 3) {
			throw invalid("Reply has no EOT.");
		}
		// Reply 01 01 21 10 10 04 gives frame 01 21 10, so contentLength is 1 and the CRC of {01}
		// must be 0x1021.
		int contentLength = frameLength - 2;
		long crcCheck = APacketProcessorMCU32.crc_Calculator(frame, contentLength);
		if (frame[contentLength] != (byte) crcCheck || frame[contentLength + 1] != (byte) (crcCheck >> 8)) {
			throw invalid("Reply CRC does not match.");
		}
		// Only the tail is overwritten, and the bytes before it keep the raw reply.
		System.arraycopy(frame, 0, model.dataRead, model.dataRead.length - contentLength, contentLength);
	}

	private ValidationException invalid(String reason) {
		// Every failed check is logged, including ones that a retry later recovers.
		LOGGER.log(Level.SEVERE, reason);
		return new ValidationException(reason);
	}
}
