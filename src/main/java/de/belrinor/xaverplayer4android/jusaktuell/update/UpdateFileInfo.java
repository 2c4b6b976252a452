/*
 * Describes one downloadable update file, whose fileName, expectedSize and checksum
 * UpdateFileWriter checks.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

public final class UpdateFileInfo {
    public String fileName;
    public String checksum;
    public long expectedSize;
    public long uncompressedSize;
    public long fileVersion;
    public String versionDisplay;
}
