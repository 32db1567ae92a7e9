package com.microchip.mcu8.commandcore;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

/**
 * Base for commands that talk to the bootloader through an I2C adapter instead of the streams.
 */
public abstract class ACommandBaseI2C extends ACommandBase
{
    /**
     * The subclasses' link to the bootloader, used in place of the input and output streams.
     */
    protected I2CSoftwareLibraryCommunicationsInterface i2cInterface;
}
