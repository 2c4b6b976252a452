package de.belrinor.xaverplayer4android.jusaktuell.update;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Aggregate result of an update query: one ProductUpdate per entry in productUpdates, plus overall sizes
 * and an optional error.
 */
public final class UpdateResult
{
    public List<ProductUpdate> productUpdates = new ArrayList<ProductUpdate>();

    public long transferSize;

    public long neededSize;

    public UpdateError error = null;

    /**
     * Sums bytesDownloaded of every entry; an empty list yields 0.
     */
    public final long getTotalDownloaded()
    {
        Iterator iter = productUpdates.iterator();
        long size = 0;
        while (iter.hasNext())
        {
            size += ((ProductUpdate) iter.next()).bytesDownloaded;
        }
        return size;
    }

    /**
     * Sums fileSizeTransfer of every entry, e.g. 100 and 250 give 350; empty yields 0.
     */
    public final long getTotalTransfer()
    {
        Iterator iter = productUpdates.iterator();
        long size = 0;
        while (iter.hasNext())
        {
            size += ((ProductUpdate) iter.next()).fileSizeTransfer;
        }
        return size;
    }

    /**
     * Gibt die IDs aller zu aktualisierenden Artikel zurück.
     *
     * @return die IDs alls zu aktualisierenden Artikel als Set von Strings
     */
    public final Set getProductIds()
    {
        Set result = new HashSet();
        Iterator iter = productUpdates.iterator();
        while (iter.hasNext())
        {
            ProductUpdate pu = (ProductUpdate) iter.next();
            // Duplicate product IDs collapse into one entry.
            result.add(pu.productId);
        }
        return result;
    }

    /**
     * Only the first entry's status counts; with no entries the result is -1.
     */
    public final int getUpdateStatus()
    {
        Iterator iter = productUpdates.iterator();
        return iter.hasNext() ? ((ProductUpdate) iter.next()).updateStatus : -1;
    }
}
