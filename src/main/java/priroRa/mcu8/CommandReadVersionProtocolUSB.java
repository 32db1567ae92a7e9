/*
 * Reads the bootloader's version string over an I2C interface. The constructor sets command 0 with
 * a zero address and length, a 9-byte request and a 25-byte expected reply. process runs the
 * inherited transaction and then stores the decoded read buffer as the version in the bootloader
 * model. validateLevel2 only reports a pending error flag.
 */
package priroRa.mcu8;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import dalveRo.CommandModelWrite;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import readFileModel.MemoryModel;

/**
 * Controller Command for readVersionProtocol
 */
public class CommandReadVersionProtocolUSB 
        extends ACommandBaseI2CExtendedNoDataPayload {
    
    
    private static final Logger LOGGER =
            Logger.getLogger(CommandReadVersionProtocolUSB.class.getName());
    
    public CommandReadVersionProtocolUSB(
            I2CSoftwareLibraryCommunicationsInterface commsInterface,
            MemoryModel deviceMemoryModel) {
        i2cInterface = commsInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());

        model.command = 0;
        // Update From MemoryModel
        model.length = 0x00;
        model.address = 0x00;
        model.dataPayload = null;
        // 0x08 + 0x01 gives 9 bytes written; 0x18 + 0x01 gives 25 bytes expected back.
        model.writeLength = 0x08 + 0x01;
        model.readLengthExpected = 0x18 + 0x01;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    public int process() 
            throws TransactionFailureException {
        // The result of super.process() is ignored, so this method returns 0 whenever the
        // transaction does not throw.
        super.process();
        // ISO-8859-1 maps each byte to exactly one character, so all 25 buffer bytes become the
        // version string without trimming.
        modelBootloader.setVersion(
                new String(model.dataRead, Charset.forName("ISO-8859-1")));
        
        return 0;
    }    
    
    @Override
    public int validateLevel2() {
        if (model.errorStatus == true) {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }
}
