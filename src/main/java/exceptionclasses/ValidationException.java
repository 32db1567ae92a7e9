package exceptionclasses;

/**
 * Thrown when a packet or a reply fails a check; the commands catch it and retry.
 */
public class ValidationException extends Exception
{
    /** The reason, which the commands carry into their TransactionFailureException. */
    public String whatException;

    public ValidationException(String whatException)
    {
        super(whatException);
        // Holds the same text as getMessage().
        this.whatException = whatException;
    }
}
