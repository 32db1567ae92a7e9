package packetprocessor;

import java.util.Arrays;

/**
 * This class is responsible for packing a PIC32 frame: SOH, command, the data payload as it is
 * given (already DLE-escaped), the CRC16 low byte then high byte, and EOT.
 */
public class PacketProcessorDataPayloadMCU32 extends APacketProcessorMCU32 {

	/* (non-Javadoc)
	 * @see packetprocessor.APacketProcessorMCU32#pack(byte[])
	 */
	@Override
	protected void pack(byte[] packedData) {
		// A null payload packs like an empty one, and the no-payload and reset subclasses rely on
		// this.
		int payloadLength = (dataPayload == null) ? 0 : dataPayload.length;
		// The CRC covers the command and the payload with its DLE escapes left out, as packPacket
		// counts it; an escaped DLE is kept.
		byte[] crcCheckData = new byte[payloadLength + 1];
		crcCheckData[0] = command;
		int crcLength = 1;
		boolean escaped = false;
		for (int i = 0; i < payloadLength; i++) {
			// An unescaped DLE is skipped and the byte after it is kept: payload 10 10 01 feeds 10
			// 01 into the CRC.
			if (dataPayload[i] == DLE && !escaped) {
				escaped = true;
			} else {
				escaped = false;
				crcCheckData[crcLength++] = dataPayload[i];
			}
		}
		long crcCheck = crc_Calculator(crcCheckData, crcLength);

		int packetByteIndex = 0;
		// packedData needs room for the payload length + 7 in the worst case, where the command
		// and both CRC bytes are escaped.
		packedData[packetByteIndex++] = SOF;
		// Only SOF, EOT and DLE are escaped here, while the CRC bytes are also escaped when they
		// equal COMMAND.
		if (command == SOF || command == EOT || command == DLE) {
			packedData[packetByteIndex++] = DLE;
		}
		packedData[packetByteIndex++] = command;
		for (int i = 0; i < payloadLength; i++) {
			packedData[packetByteIndex++] = dataPayload[i];
		}
		// A CRC byte that is one of the control values packPacket counts gets a DLE before it.
		for (byte crcByte : new byte[] {(byte) crcCheck, (byte) (crcCheck >> 8)}) {
			if (crcByte == SOF || crcByte == EOT || crcByte == COMMAND || crcByte == DLE) {
				packedData[packetByteIndex++] = DLE;
			}
			packedData[packetByteIndex++] = crcByte;
		}
		packedData[packetByteIndex++] = EOT;
		// The buffer is reused for each frame, and a USB frame is zero-padded to its 64 bytes.
		Arrays.fill(packedData, packetByteIndex, packedData.length, (byte) 0);
	}
}
