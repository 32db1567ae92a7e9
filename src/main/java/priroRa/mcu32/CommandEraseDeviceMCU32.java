/*
 * Sends command code 2 with no payload, using a 5-byte write and a 5-byte expected reply, through
 * the inherited single-exchange process(). validateLevel2() inspects no reply bytes. It only
 * clears a set errorStatus and returns -1, which the base process() does not check, so reply
 * content never triggers a retry.
 */
package priroRa.mcu32;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorResetMCU32;

import readFileModel.MCU32MemoryModel;

public class CommandEraseDeviceMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {

    public CommandEraseDeviceMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel) {
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.mcu32DeviceMemoryModel = deviceMemoryModel;

        setProcessReadDataMCU32();

        setCommandModel(new CommandModelPIC32());

        this.model.command = 2;
        this.model.dataPayload = null;
        this.model.writeLength = 5;
        this.model.readLengthExpected = 5;
        this.model.allocateReadWriteBufferMemory();
    }

    @Override
    public int validateLevel2() {
        if (this.model.errorStatus) {
            // Reset to continue
            this.model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        this.commandSpecificPacketProcessor = new PacketProcessorResetMCU32();
    }

}
