/*
 * Supplies the shared state and plumbing for bootloader commands: the streams, memory and
 * bootloader models, timeout and retry settings, and a link to a following command. Callers wire a
 * command with the setters, then call execute or executeChain. execute delegates to the subclass's
 * process, which uses the streams, packet processors and models set beforehand. Commands linked
 * with setNextCommand run one after another under executeChain.
 */
package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.BootloaderModel;
import dalveRo.DeviceArchitecture;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.IPacketProcessor;
import packetprocessor.PacketProcessorReadDataAVR;
import packetprocessor.PacketProcessorReadDataMCU32;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

public abstract class ACommandBase implements ICommandBase
{
    /**
     * Passed unchanged to every packPacket and unpackPacket call made by the subclasses' process
     * loops.
     */
    protected int timeOut = 100;
    /**
     * Retry budget for the subclasses' process loops, which decrement it on each failure and never
     * restore it, so it is spent across a whole command and a repeated process call starts with
     * what is left. At 0 those loops send nothing and return 0.
     */
    protected int retryCount = 5;
    protected PacketProcessorReadDataAVR processReadData;
    protected PacketProcessorReadDataMCU32 processReadDataMCU32;
    protected PacketProcessorReadDataAVR processReadDataAVR;
    protected IPacketProcessor commandSpecificPacketProcessor;
    public BootloaderModel modelBootloader = null;
    public MemoryModel deviceMemoryModel = null;
    public InputStream bootloaderInputStream = null;
    public OutputStream bootloaderOutputStream = null;
    public MCU32MemoryModel mcu32DeviceMemoryModel = null;
    ACommandBase nextCommand;

    public abstract int validateLevel2() throws ValidationException;

    public abstract int process() throws TransactionFailureException;

    protected abstract void setPacketProcessorToUse();

    public void setProcessReadData()
    {
        processReadData = new PacketProcessorReadDataAVR();
    }

    public void setProcessReadDataMCU32()
    {
        processReadDataMCU32 = new PacketProcessorReadDataMCU32();
    }

    public void setProcessReadDataAVR()
    {
        processReadDataAVR = new PacketProcessorReadDataAVR();
    }

    public void setNextCommand(ACommandBase nextCommand)
    {
        this.nextCommand = nextCommand;
    }

    /**
     * Runs this command, then the rest of the chain recursively. The int returned by execute is
     * ignored, and a TransactionFailureException from any command stops the chain, so later
     * commands do not run.
     */
    public void executeChain() throws TransactionFailureException
    {
        this.execute();
        if (nextCommand != null)
        {
            nextCommand.executeChain();
        }
    }

    public void setBootloaderModel(BootloaderModel model)
    {
        modelBootloader = model;
    }

    public void setInputStream(InputStream receiveStream)
    {
        bootloaderInputStream = receiveStream;
    }

    public InputStream getInputStream()
    {
        return bootloaderInputStream;
    }

    public void setOutputStream(OutputStream transmitStream)
    {
        bootloaderOutputStream = transmitStream;
    }

    public OutputStream getOutputStream()
    {
        return bootloaderOutputStream;
    }

    @Override
    public int execute() throws TransactionFailureException
    {
        return process();
    }

    @Override
    public void setMemoryModel(MemoryModel deviceMemoryModel)
    {
        this.deviceMemoryModel = deviceMemoryModel;
    }

    @Override
    public void setDeviceArchitecture(DeviceArchitecture whichDeviceFamily)
    {
        // Writes into the memory model rather than into a field of this command, so setMemoryModel
        // must be called first; deviceMemoryModel starts null.
        this.deviceMemoryModel.deviceFamily = whichDeviceFamily;
    }

    @Override
    public void setTimeout(int timeOut)
    {
        this.timeOut = timeOut;
    }

    @Override
    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }
}
