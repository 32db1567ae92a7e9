package packetprocessor;

/**
 * This class is responsible for packing a PIC32 frame with no data payload: SOH, command, CRC16
 * and EOT.
 */
public class PacketProcessorNoDataPayloadMCU32 extends PacketProcessorDataPayloadMCU32 {
}
