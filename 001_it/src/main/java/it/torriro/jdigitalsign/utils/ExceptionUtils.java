/*
 * Walks the cause chain of a throwable to find either its deepest cause or the first link of a
 * given type, and rethrows a LocalizedException found anywhere in that chain.
 */
package it.torriro.jdigitalsign.utils;

public abstract class ExceptionUtils {
    public static Throwable getRootCause(Throwable t) {
        Throwable cause = t;
        // Stops when getCause returns null, so t ends as the last non-null link; a throwable
        // without a cause is returned itself.
        while ((cause = cause.getCause()) != null)
            t = cause;
        return t;
    }

    public static <T extends Throwable> T findExceptionChain(Throwable t, Class<T> tClass) {
        for (Throwable current = t; current != null; current = current.getCause())
            if (tClass.isInstance(current))
                return (T)current;
        return null;
    }

    public static void checkThrowLocalizedException(Throwable t) throws LocalizedException {
        LocalizedException e = findExceptionChain(t, LocalizedException.class);
        // Returns normally when no link is a LocalizedException; what is thrown is the found link
        // itself, not a wrapper.
        if (e != null) throw e;
    }

}
