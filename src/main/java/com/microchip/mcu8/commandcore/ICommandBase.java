/*
 * Declares what a caller can do with any bootloader command: run it with execute, and set its
 * memory model, device family, timeout and retry count.
 */
package com.microchip.mcu8.commandcore;

import exceptionclasses.TransactionFailureException;

import dalveRo.DeviceArchitecture;

import readFileModel.MemoryModel;

/**
 * What every bootloader command offers its caller.
 */
public interface ICommandBase
{
    int execute() throws TransactionFailureException;

    void setMemoryModel(MemoryModel deviceMemoryModel);

    void setDeviceArchitecture(DeviceArchitecture whichDeviceFamily);

    void setTimeout(int timeOut);

    void setRetryCount(int retryCount);
}
