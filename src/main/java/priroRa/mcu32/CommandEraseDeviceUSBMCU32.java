/*
 * Sets up the erase-device request for a 32-bit target over USB. The constructor binds the two
 * streams and the memory model, then fills a CommandModelPIC32 with command 0x02, no payload, and
 * 64-byte write and read lengths.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorResetMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandEraseDeviceUSBMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32
{   
    public CommandEraseDeviceUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());        
        model.command = 0x02;   //Erase Device Command
        model.dataPayload = null;
        model.writeLength = 64;
        model.readLengthExpected = 64;            
        model.allocateReadWriteBufferMemory();   
    }

    @Override
    public int validateLevel2() 
    {
        // A flagged error is reported only once: errorStatus is cleared before -1 is returned, so
        // a second call with no new error yields 0.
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
