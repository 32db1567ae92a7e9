/*
 * Sets up the write-flash request for a 32-bit target. It uses command 0x03 with a 5-byte expected
 * reply, packed by PacketProcessorDataPayloadMCU32. The address iterator is a GetNextHexLine bound
 * to the device memory model.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import protocol.nextchunkgetter.GetNextHexLine;

import readFileModel.MCU32MemoryModel;

public class CommandWriteDeviceFlashMCU32 extends ACommandBaseExtendedWithDataPayloadMCU32
{
    private String fileName = "";
    
    public CommandWriteDeviceFlashMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());        
        model.command = 0x03;    //Write Device Flash Command
        model.dataPayload = null;
        model.readLengthExpected = 5;        
        model.allocateReadWriteBufferMemory();
    }
        
    public void setHexFile(String fileName)
    {
        this.fileName = fileName;
    }
    
    @Override
    protected void setEraseChunckIterator()
    {
        // Each call replaces addressIterator with a fresh GetNextHexLine and gives it the memory
        // model stored by the constructor. The cast reaches setMemoryModel on the new object.
        addressIterator = new GetNextHexLine();
        ((GetNextHexLine)addressIterator).setMemoryModel(mcu32DeviceMemoryModel);
    }    

    @Override
    public int validateLevel2() 
    {
        // A set errorStatus is cleared as it is reported, so -1 comes back once per flagged error.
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
        commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
    }     
}
