/*
 * Sets up the reset-device request for a 32-bit target. It sends command 0x05 with no payload in a
 * 5-byte write, expects no reply bytes, and uses PacketProcessorResetMCU32 as its packet
 * processor.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorResetMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandResetDeviceMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32
{   
    public CommandResetDeviceMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());        
        model.command = 0x05;   //Reset Device Command
        model.dataPayload = null;
        model.writeLength = 5;
        // No reply bytes are expected, yet this class derives from the no-data-payload base rather
        // than the write-only base used by the USB reset command.
        model.readLengthExpected = 0;            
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
        commandSpecificPacketProcessor = new PacketProcessorResetMCU32(); 
    }      
}
