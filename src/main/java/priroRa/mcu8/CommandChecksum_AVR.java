/*
 * Sends a CRC/checksum request to an AVR bootloader over an I2C interface and interprets the
 * reply. The constructor configures command 0x08 with the address and length of the region above
 * the bootloader and sizes a 9-byte request and a 10-byte reply. validateLevel2 requires the reply
 * to echo the command byte at index 0. It then passes the status byte at index 9 to handleCrc,
 * which either logs, accepts or throws, and finally reports a pending error flag.
 */
package priroRa.mcu8;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.util.logging.Level;

import readFileModel.MemoryModel;

/**
 * Controller Command for checksum_fw.
 */
public class CommandChecksum_AVR 
        extends ACommandBaseI2CExtendedNoDataPayload {

    
    private static final byte CRC_CKSUM_CMD = 0x08;
    private static final int CMD_BYTE_POS = 0;

    /**
     * Status codes arrive as a signed byte, so the values from 0xfd to 0xff only match after the
     * byte casts in handleCrc.
     */
    private static final int CMD_INVALID = 0xff;
    private static final int CMD_UNSUPPORTED = 0xfe;
    private static final int CMD_OUT_OF_RANGE = 0xfd;
    private static final int CRC_OK = 0x02;
    private static final int CRC_BUSY = 0x01;

    /**
     * The request is 9 bytes and the reply is one longer, so index 9 is the final byte of the
     * 10-byte read buffer.
     */
    private static final int CMD_LENGTH = 0x09;
    private static final int STATUS_BYTE_POS = 0x09;

    public CommandChecksum_AVR(
            I2CSoftwareLibraryCommunicationsInterface commsInterface,
            MemoryModel deviceMemoryModel) {
        i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        
        model.command = CRC_CKSUM_CMD;
        // Update From MemoryModel
        model.length = (deviceMemoryModel.byteAlignedProgramMemorySize
                - deviceMemoryModel.byteAlignedBootloaderOffset);
        model.address = deviceMemoryModel.byteAlignedBootloaderOffset;
        model.dataPayload = null;
        model.writeLength = CMD_LENGTH;
        model.readLengthExpected = model.writeLength + 1;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2()
            throws ValidationException {
      
        // A reply whose first byte is not 0x08 throws before its status is examined.
        if (CRC_CKSUM_CMD != model.dataRead[CMD_BYTE_POS])
        {
            LOGGER.log(Level.SEVERE, "Bootloader CRC/CheckSum Command INCORRECT");
            throw new ValidationException("Malformed: Format not correct");
        }

        // If handleCrc returns instead of throwing, a set error flag is cleared and reported as -1
        // once.
        handleCrc(model.dataRead[STATUS_BYTE_POS]);
        if (model.errorStatus == true) {
            model.errorStatus = false;
            return -1;
        }
       
        return 0;
    }

    // status is the signed response byte, so the codes are compared as bytes
    private void handleCrc(int status) throws ValidationException {
        // A raw byte 0xff widens to int -1, which equals (byte) 0xff. CRC_OK, CRC_BUSY and the
        // three command-issue codes do not throw, so validation goes on to return 0 or -1. Any
        // other status, including zero, throws.
        switch (status) {
            case (byte) CMD_INVALID:
                logResponseIssue("CRC Command Invalid.");
                break;
            case (byte) CMD_UNSUPPORTED:
                logResponseIssue("CRC Command Invalid.");
                break;
            case (byte) CMD_OUT_OF_RANGE:
                logResponseIssue("CRC Command Out of Range.");
                break;
            case CRC_OK:
                break;
            case CRC_BUSY:
                logError("CRC returned BUSY.");
                break;
            default:
                logError("CRC returned FAILURE.");
                throw new ValidationException("CRC returned FAILURE.");
        }
    }
    
    private void logResponseIssue(String message) {
        logError("CRC Command Response had issue.");
        logError(message);
    }
    
    private void logError(String message) {
        LOGGER.log(Level.SEVERE, message);
    }
}
