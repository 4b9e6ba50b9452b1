/*
 * Unexpected verification failure; ValidationsBuilder attaches its stack trace as debug info.
 */
package it.torriro.jdigitalsign.crypt2.verify;

public class UnexpectedVerifyException extends VerifyException
{

    public UnexpectedVerifyException(String message, Throwable cause,
            Object... args)
    {
        super(message, cause, args);
    }

    /**
     * The cause must not be null: its localized message is passed as the only format argument.
     */
    public static UnexpectedVerifyException make(String message, Throwable cause) {
        return new UnexpectedVerifyException(message, cause, cause.getLocalizedMessage());
    }
}
