/*
 * Holds an update error's code, defaulting to -1, its message and cause.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

public final class UpdateError
{
    public long errorCode = -1;

    public String message;

    public Exception cause;
}
