/*
 * UpdateFileWriter reports per-chunk byte counts and, after verification, completion here.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

public interface UpdateListener {
    void onProgress(long progress);
    void onComplete();
}
