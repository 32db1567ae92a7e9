/*
 * Sets up the reset-device request for a 32-bit target over USB. It sends command 0x05 in a
 * 64-byte write with no reply expected, goes through the write-only, no-acknowledge base, and is
 * packed by PacketProcessorResetMCU32.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorResetMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandResetDeviceUSBMCU32 extends ACommandBaseExtendedWriteOnlyNoAckMCU32
{ 
    public CommandResetDeviceUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());        
        model.command = 0x05;   //Reset Device Command
        model.dataPayload = null;
        model.writeLength = 64;
        // Both reset commands expect a 0-byte reply; only the write size differs, 64 bytes here
        // and 5 in the other reset command.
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
