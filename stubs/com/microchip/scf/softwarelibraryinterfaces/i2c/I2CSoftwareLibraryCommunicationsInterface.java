package com.microchip.scf.softwarelibraryinterfaces.i2c;

import java.io.IOException;

/**
 * Stand-in for the interface of the I2C adapter library, which is outside code and not served:
 * only the two members the commands call.
 */
public interface I2CSoftwareLibraryCommunicationsInterface
{
    /** Sends data to the device as one I2C write. */
    void WriteI2cData(byte[] data, int timeOut) throws IOException;

    /** Reads the device's reply into data and returns how many bytes were read. */
    int ReadI2cData(byte[] data, int timeOut) throws IOException;
}
