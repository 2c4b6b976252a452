/*
 * Streams one zlib-compressed download into a file under XaverApplication.tmpDir, inflating it as
 * it is written while hashing the raw compressed bytes with MD5. fileInfo must be set before
 * onContent runs; with null, nothing is written. onContent refuses paths that escape tmpDir and
 * reports each chunk to the UpdateListener. Once the stream ends, it compares the compressed byte
 * count with expectedSize and the upper-cased digest with checksum. outputFile is set only when
 * both checks pass.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Md5Hasher;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.ResponseHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

public class UpdateFileWriter extends ResponseHandler {
    private static final String logTag = UpdateFileWriter.class.getSimpleName();


    /**
     * Package-private so the caller can assign the file to write before each response.
     */
    UpdateFileInfo fileInfo;
    public long bytesWritten = 0;
    public File outputFile = null;
    private UpdateListener listener;

    public UpdateFileWriter(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onContent(InputStream stream) throws Throwable {
        // Reset first, so any failure or skipped call leaves outputFile null instead of pointing
        // at the previous file.
        outputFile = null;
        bytesWritten = 0;
        if (fileInfo == null) return;

        File file = new File(XaverApplication.tmpDir, fileInfo.fileName);
        File baseDir = new File(XaverApplication.tmpDir, ".");
        // Example: with tmpDir /d/tmp, a fileName of ../x canonicalizes to /d/x and is refused
        // before any directory is created.
        if (!isInside(baseDir, file)) {
            throw new IOException("Ungültiger Dateiname: " + fileInfo.fileName);
        }
        file.getParentFile().mkdirs();
        BufferedInputStream in = new BufferedInputStream(stream, 65536);
        Inflater inflater = new Inflater();
        // Input is inflated on the fly through a 3 MiB inflater buffer into a 1 MiB buffered file
        // stream.
        InflaterOutputStream out = new InflaterOutputStream(new BufferedOutputStream(new FileOutputStream(file), 0x100000), inflater, 0x300000);
        byte[] buffer = new byte[65536];
        Md5Hasher hasher = new Md5Hasher();
        MessageDigest digest = hasher.digest;
        int num;

        try {
            while ((num = in.read(buffer)) >= 0) {
                // The digest and bytesWritten cover the compressed bytes as received, not the
                // inflated file contents.
                digest.update(buffer, 0, num);
                out.write(buffer, 0, num);
                bytesWritten += num;
                listener.onProgress(num);
            }

            out.flush();
        } finally {
            out.close();
            // The inflater is passed in, so closing the stream does not end it.
            inflater.end();
        }


        // expectedSize is therefore the compressed transfer size; on a mismatch outputFile stays
        // null.
        if (fileInfo.expectedSize != bytesWritten)
            throw new IOException("Dateigröße stimmt nicht überrein, erwartet=" + fileInfo.expectedSize +
                    ", heruntergeladen=" + bytesWritten);

        // Only the computed value is upper-cased, so the stored checksum must already be upper
        // case to match.
        String hashValue = Md5Hasher.hash(hasher.digest.digest()).toUpperCase();
        if (!fileInfo.checksum.equals(hashValue)) {
            throw new IOException("checksum invalid: "+ fileInfo.checksum +" - " + hasher);
        }
        listener.onComplete();
        // Assigned after onComplete, so a listener reading outputFile inside that callback still
        // sees null.
        outputFile = file;

    }

    /**
     * Appending the separator stops a sibling such as /d/tmpX from matching base /d/tmp; the base
     * itself (fileName ".") also fails, because its canonical path lacks the trailing separator.
     */
    private static boolean isInside(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
}
