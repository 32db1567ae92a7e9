/*
 * Sets up the read-version request for a 32-bit target over USB. It uses the same command 0x01 and
 * no-payload processor as the UART version, but with fixed 64-byte write and read lengths.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorNoDataPayloadMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandReadVersionProtocolUSBMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32
{
    public CommandReadVersionProtocolUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());
        model.command = 0x01;   //Read Version Command
        model.dataPayload = null;
        model.writeLength = 64;
        model.readLengthExpected = 64;
        model.allocateReadWriteBufferMemory();
    }   

    @Override
    public int validateLevel2() 
    {
        if (model.errorStatus)
        {
            // Clearing errorStatus before returning -1 means each flagged error is reported by one
            // call only. The next call returns 0 unless the flag is set again.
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
