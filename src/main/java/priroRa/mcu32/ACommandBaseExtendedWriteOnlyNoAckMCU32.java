/*
 * Base for commands that only send a request and expect no reply. process() picks the packet
 * processor, packs the model into model.data, writes it and then calls validateLevel2() without
 * reading anything. A ValidationException or IOException uses up one retry and sends again. The
 * last failure becomes a TransactionFailureException.
 */
package priroRa.mcu32;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

public abstract class ACommandBaseExtendedWriteOnlyNoAckMCU32 extends ACommandBase {

    protected CommandModelPIC32 model;
    static private final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedWriteOnlyNoAckMCU32.class.getName());


    public void setCommandModel(CommandModelPIC32 model){
        this.model = model;
    }

    @Override
    public int process() throws TransactionFailureException {

        setPacketProcessorToUse();

        // With zero retries left on entry, nothing is written and 0 is returned. The count is
        // never restored afterwards.
        while(retryCount != 0){
            try {
                commandSpecificPacketProcessor.packPacket(model, timeOut);
                this.bootloaderOutputStream.write(model.data);
                LOGGER.log(Level.FINE, "READ_VER");
                for(byte byteT: model.data){
                    LOGGER.log(Level.FINER, String.format("%02X", byteT));
                }
                LOGGER.log(Level.FINE, "READ_VER_DONE");
                // No ACK is expected from the bootloader, so nothing is read back
                validateLevel2();
                // Leaving the loop here returns 0 after the first write that gets past
                // validateLevel2.
                break;//Succeeded
            } catch (ValidationException ex) {
                retryCount--;
                if(retryCount == 0){
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                retryCount--;
                if(retryCount == 0){
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        this.commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
    }

}
