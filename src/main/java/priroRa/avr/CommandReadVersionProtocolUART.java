/*
 * Builds and runs the read-version request over a byte-stream link and stores the reply as the
 * bootloader version text. The constructor sets up the streams, memory model and read-data
 * handler. It then fills a fresh write model with zero command, length and address, no payload, a
 * 10-byte write and a 26-byte expected reply. process() lets the inherited transaction run, then
 * copies the reply into modelBootloader. validateLevel2() only checks the first reply byte.
 */
package priroRa.avr;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import priroRa.mcu8.ACommandBaseExtendedNoDataPayload;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayloadUART;

import readFileModel.MemoryModel;

public class CommandReadVersionProtocolUART extends ACommandBaseExtendedNoDataPayload {

    private static final Logger LOGGER = Logger.getLogger(CommandReadVersionProtocolUART.class.getName());

    public CommandReadVersionProtocolUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();

        setCommandModel(new CommandModelWrite());

        this.model.command = 0;
        this.model.length = 0;
        this.model.address = 0;
        this.model.dataPayload = null;
        this.model.writeLength = 10;
        this.model.readLengthExpected = 26;

        this.model.allocateReadWriteBufferMemory();
    }

    @Override
    public int process() throws TransactionFailureException {
        super.process();
        // Transfer version to ModelBootloader
        this.modelBootloader.setVersion(new String(model.dataRead, Charset.forName("ISO-8859-1")));
        return 0;
    }

    @Override
    public int validateLevel2() throws ValidationException {
        // Only the first reply byte is checked here, with no length check. A missing 'U' throws,
        // while a set errorStatus is cleared and reported as -1 without throwing.
        if (model.dataRead[0] != 'U') {
            LOGGER.log(Level.SEVERE, "Bootloader Version format not correct");
            throw new ValidationException("Bootloader Version format not correct");
        }

        if (this.model.errorStatus) {
            // Reset to continue
            this.model.errorStatus = false;
            return -1;
        }

        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        this.commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
    }
}
