/*
 * Sets up the read-version request for a 32-bit target over UART. The constructor binds the
 * streams and memory model and fills a CommandModelPIC32 with command 0x01, no payload, a 7-byte
 * write and a 6-byte expected reply. PacketProcessorNoDataPayloadMCU32 packs the frame.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorNoDataPayloadMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandReadVersionProtocolUARTMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32
{
    public CommandReadVersionProtocolUARTMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());
        model.command = 0x01;   //Read Version Command
        model.dataPayload = null;
        // The USB read-version command uses 64 bytes in each direction, while this one writes 7
        // bytes and expects 6.
        model.writeLength = 7;
        model.readLengthExpected = 6;
        model.allocateReadWriteBufferMemory();
    }   

    @Override
    public int validateLevel2() 
    {
        if (model.errorStatus)
        {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    } 

    @Override
    protected void setPacketProcessorToUse()
    {
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadMCU32();        
    } 
}
