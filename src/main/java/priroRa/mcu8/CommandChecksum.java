/*
 * Asks the target over I2C for a checksum of program memory from the bootloader offset to the end,
 * and checks it against one computed from the memory model. The inherited process() sends the 0x08
 * request and calls validateLevel2. A mismatch throws ValidationException, which makes process()
 * resend until retries run out.
 */
package priroRa.mcu8;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

import readFileModel.MemoryModel;

public class CommandChecksum extends ACommandBaseI2CExtendedNoDataPayload
{
    private static final Logger LOGGER = java.util.logging.Logger.getLogger( ACommandBaseI2CExtendedNoDataPayload.class.getName());     
    
    public CommandChecksum(I2CSoftwareLibraryCommunicationsInterface commsInterface, MemoryModel deviceMemoryModel)
    {
        i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadData();
        setCommandModel(new CommandModelWrite());        
        model.command = 0x08;   //Checksum Command
        // For example, a program size of 0x8000 and a bootloader offset of 0x800 give a length of
        // 0x7800.
        model.length = deviceMemoryModel.byteAlignedProgramMemorySize - deviceMemoryModel.byteAlignedBootloaderOffset;
                             
        if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
        {
            // PIC16 takes the offset halved, so 0x800 becomes address 0x400; other families use
            // the byte offset as is.
            model.address = deviceMemoryModel.byteAlignedBootloaderOffset / 2;
        }
        else
        {
            model.address=deviceMemoryModel.byteAlignedBootloaderOffset;
        }  
        
        
        model.dataPayload = null;
        model.writeLength = 9;
        model.readLengthExpected = 11;            
        model.allocateReadWriteBufferMemory();        
    }
    
    
    @Override
    public int validateLevel2() throws ValidationException 
    {
        int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();

        LOGGER.log(Level.FINE, String.format("Theoretical Checksum: %02X", theroreticalChecksum));
        LOGGER.log(Level.FINE, String.format("Receieved Checksum: %02X %02X", model.dataRead[model.dataRead.length-1], model.dataRead[model.dataRead.length-2]));
        // The reply ends with the checksum low byte first: for 0x1A2B, the second-to-last byte
        // must be 0x2B and the last 0x1A. The byte casts let values above 0x7F compare correctly
        // against Java's signed bytes, and bits above 16 are ignored.
        if(model.dataRead[model.dataRead.length-2] == (byte)(theroreticalChecksum & 0xff) && 
           model.dataRead[model.dataRead.length-1] == (byte)((theroreticalChecksum & 0xff00) >> 8))
        {
            if (model.errorStatus)
            {
                model.errorStatus = false;
                return -1;
            }
            return 0;
        }
        LOGGER.log(Level.SEVERE, "Checksum does not match.");
        throw new ValidationException("Checksum does not match.");
    } 
    
    @Override
    protected void setPacketProcessorToUse()
    {
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload(); 
    }     
}
