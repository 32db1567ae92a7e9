/*
 * Base for no-payload commands that send one request packet and read one reply, retrying until the
 * retry count runs out. Each pass of process() packs the model into model.data and writes it. It
 * then reads into model.dataRead, unpacks through processReadDataMCU32 and calls validateLevel2().
 * A ValidationException or IOException costs one retry and repeats the whole exchange; at zero it
 * becomes a TransactionFailureException. Subclasses must call setCommandModel before process().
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

public abstract class ACommandBaseExtendedNoDataPayloadMCU32 extends ACommandBase {

    protected CommandModelPIC32 model;
    static private final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedNoDataPayloadMCU32.class.getName());


    public void setCommandModel(CommandModelPIC32 model){
        this.model = model;
    }

    @Override
    public int process() throws TransactionFailureException {

        int lengthReceived;

        setPacketProcessorToUse();

        // If retryCount is already zero, nothing is sent and 0 is returned. The count is
        // decremented in place and never restored, so failures carry over to later calls on this
        // object.
        while(retryCount != 0){
            try {
                commandSpecificPacketProcessor.packPacket(model, timeOut);
                this.bootloaderOutputStream.write(model.data);
                LOGGER.log(Level.FINE, "READ_VER");
                for(byte byteT: model.data){
                    LOGGER.log(Level.FINER, String.format("%02X", byteT));
                }
                LOGGER.log(Level.FINE, "READ_VER_DONE");
                // read may fill less than the buffer, or return -1 at end of stream. That count,
                // not the buffer size, is what unpackPacket receives.
                lengthReceived = this.bootloaderInputStream.read(model.dataRead);
                System.err.println("Length Received:"+lengthReceived+"\n");
                this.processReadDataMCU32.unpackPacket(lengthReceived,
                        model,
                        timeOut);

                if(model.dataRead != null){
                    for(byte byteT: model.dataRead){
                        LOGGER.log(Level.FINER, String.format("%02X", byteT));
                    }
                }

                // Its return value is not checked: a -1 from a cleared errorStatus still counts as
                // success, and only a thrown exception leads to a retry.
                validateLevel2();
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
