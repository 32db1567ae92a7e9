package packetprocessor;

/**
 * This class is responsible for packing the PIC32 reset and erase frames, which have no data
 * payload: SOH, command, CRC16 and EOT.
 */
public class PacketProcessorResetMCU32 extends PacketProcessorDataPayloadMCU32 {
}
