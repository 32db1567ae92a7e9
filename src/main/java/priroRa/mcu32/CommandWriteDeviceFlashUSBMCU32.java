/*
 * Sets up the write-flash request for a 32-bit target over USB. It uses command 0x03 in 64-byte
 * frames both ways, packed by PacketProcessorDataPayloadMCU32, with a GetNextHexLine over the
 * device memory model as the address iterator.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import protocol.nextchunkgetter.GetNextHexLine;

import readFileModel.MCU32MemoryModel;

public class CommandWriteDeviceFlashUSBMCU32 extends ACommandBaseExtendedWithDataPayloadMCU32
{
    private String fileName = "";
    
    public CommandWriteDeviceFlashUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel)
    {    
        bootloaderInputStream = commsInputStream;
        bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());      
        model.command = 0x03;    //Write Device Flash Command
        model.dataPayload = null;
        // Fixed 64-byte frames match the other USB commands here; the other write-flash command
        // expects only 5 reply bytes.
        model.writeLength = 64;
        model.readLengthExpected = 64;        
        model.allocateReadWriteBufferMemory();
    }
    
    public void setHexFile(String fileName)
    {
        this.fileName = fileName;
    }
    
    @Override
    protected void setEraseChunckIterator()
    {
        // Replaces addressIterator with a fresh GetNextHexLine on each call and binds it to the
        // memory model set in the constructor.
        addressIterator = new GetNextHexLine();
        ((GetNextHexLine)addressIterator).setMemoryModel(mcu32DeviceMemoryModel);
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
        commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
    }     
}
