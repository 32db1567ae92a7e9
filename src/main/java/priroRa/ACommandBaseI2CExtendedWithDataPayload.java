package priroRa;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

/**
 * _ACommandBaseI2CExtendedWithDataPayload_
 *
 * This class contain basic implementation which is common for commands which use extended command method, have a data payload and is intended to
 * be used for I2C communications.
 *
 */
public abstract class ACommandBaseI2CExtendedWithDataPayload extends ACommandBaseI2C
{

    /**
     * Wait in milliseconds before each I2C read, to give the bootloader time to prepare its
     * response.
     */
    private static final int READ_WAIT_TIME = 200;
    protected CommandModelWrite model; //object that is manipulated for each command request
    IGetNextChunk addressIterator; //gets the next chunk of raw data to be sent to bootloader

    //enumerates the state of each command request
    protected enum State
    {
        INIT, //for any initializations required starting for each command
        READ, //data read when retrieve request is made
        WRITE,
        VALIDATE, //validate read data
        ITERATE //to get the next chunk data which is then written to bootloader again
    };

    /**
     * Kept across calls; process resumes from this state rather than restarting.
     */
    State state = State.INIT; //set state from init algorithm
    protected static final Logger LOGGER = Logger.getLogger(ACommandBaseI2CExtendedWithDataPayload.class.getName());

    protected abstract void setEraseChunckIterator();

    //set the input model to this class
    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    /**
     * Process algorithm for sending commands to bootloader and validating their corresponding responses
     * @throws TransactionFailureException
     */
    @Override
    public synchronized int process() throws TransactionFailureException
    {
        int lengthReceived = 0;

        setEraseChunckIterator();
        setPacketProcessorToUse();

        // Each pass of the loop handles one state; the state only advances after a step succeeds.
        while (retryCount != 0)
        {
            try
            {
                //branches into the different states of the command
                switch (state)
                {
                    case INIT:
                    {
                        // A null chunk on the first call causes a NullPointerException here.
                        DataChunk chunck = addressIterator.getData(); //get the chunk of data to be sent to the bootloader

                        // PIC16 addresses are halved, so a chunk address of 0x200 is sent as
                        // 0x100.
                        if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
                        {
                            model.address = chunck.address / 2; //set the address of the command
                        }
                        else
                        {
                            model.address = chunck.address;
                        }
                        model.length = chunck.length; //set the length of the command
                        model.dataPayload = chunck.data; //set the data payload of the command

                        LOGGER.log(Level.FINE,
                                String.format("Chunk Address: " + chunck.address + ", Chunk Length: " + chunck.length
                                        + ", Chunk Data: " + Arrays.toString(chunck.data) + ", Chunk No Data: " + chunck.noData));

                        //change state to write command to bootloader
                        state = State.WRITE;
                    }
                    break;
                    case WRITE:
                    {
                        //pack command into a packet to be sent
                        commandSpecificPacketProcessor.packPacket(model, timeOut);

                        LOGGER.log(Level.FINE, "WRITE");
                        if (LOGGER.isLoggable(Level.FINER))
                        {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : model.data)
                            {
                                sb.append(String.format("%02X", b));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");

                        //send the packet to the bootloader
                        i2cInterface.WriteI2cData(model.data, timeOut);

                        //change state to trigger retrieving bootloader response
                        state = State.READ;

                        LOGGER.log(Level.FINE, "WRITE");
                        if (LOGGER.isLoggable(Level.FINER))
                        {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : model.data)
                            {
                                sb.append(String.format("%02X", b));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");
                    }
                    break;
                    case READ:
                    {
                        try
                        {
                            // Lets go of the monitor for up to READ_WAIT_TIME milliseconds; a
                            // notify on this object would end the wait early.
                            wait(READ_WAIT_TIME);
                            //retrieve the response of the bootloader
                            lengthReceived = i2cInterface.ReadI2cData(model.dataRead, timeOut);
                            modelBootloader.setConsoleText(new String(model.dataRead));

                            //change state to trigger response validation
                            state = State.VALIDATE;

                            LOGGER.log(Level.FINE, "READ");
                            if (LOGGER.isLoggable(Level.FINER))
                            {
                                StringBuilder sb = new StringBuilder();
                                for (byte b : model.dataRead)
                                {
                                    sb.append(String.format("%02X", b));
                                }
                                LOGGER.log(Level.FINER, sb.toString());
                            }
                            LOGGER.log(Level.FINE, "READ_DONE, lengthReceived: {0}", lengthReceived);
                        }
                        catch (InterruptedException ex)
                        {
                            // Keeps the interrupt visible to the caller and ends the command,
                            // since with the flag set every later wait would throw at once.
                            Thread.currentThread().interrupt(); //restore interrupted status
                            LOGGER.log(Level.SEVERE, "Interrupted" + ex.toString(), ex);
                            throw new TransactionFailureException("Transaction Failed." + ex);
                        }

                    }
                    break;
                    case VALIDATE:
                    {
                        //unpack the packet and determine if the correspondings response is valid
                        processReadData.unpackPacket(lengthReceived, model, timeOut);
                        validateLevel2();

                        //iterate to the next data chunk
                        state = State.ITERATE;
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                    }
                    break;
                    case ITERATE:
                    {
                        DataChunk chunck = addressIterator.getData(); //get the next chunk of data
                        if (chunck != null)
                        {
                            if (deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
                            {
                                model.address = chunck.address / 2;
                            }
                            else
                            {
                                model.address = chunck.address;
                            }
                            model.length = chunck.length;
                            model.dataPayload = chunck.data;

                            LOGGER.log(Level.FINE,
                                    String.format("Chunk Address: " + chunck.address + ", Chunk Length: " + chunck.length
                                            + ", Chunk Data: " + Arrays.toString(chunck.data) + ", Chunk No Data: " + chunck.noData));

                            //send next chunk to bootloader
                            state = State.WRITE;
                        }
                        else
                        {
                            //no more chunks of data to be processed, validation is successful
                            LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                            return 0;
                        }
                    }
                    break;
                }
            }
            catch (ValidationException ex)
            {
                // The retry budget is shared by all chunks and all states; it is never reset after
                // a success. A failed validation sends the same chunk again.
                retryCount--;
                state = State.WRITE;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            }
            catch (IOException ex)
            {
                retryCount--;
                if (retryCount == 0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }
        // Reached only when retryCount is 0 on entry, in which case nothing is sent.
        return 0;
    }
}
