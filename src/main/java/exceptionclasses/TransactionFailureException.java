package exceptionclasses;

/**
 * Thrown by a command once its retries are used up.
 */
public class TransactionFailureException extends Exception
{
    /**
     * The message carries the reason, such as "Out-Of-Range" or a ValidationException's text.
     */
    public TransactionFailureException(String message)
    {
        super(message);
    }
}
