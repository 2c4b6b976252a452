/*
 * Result of one product's update check: the UpdateInfo fields plus display name, update type
 * (default "diff"), file list, any server error and downloaded bytes.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import java.util.ArrayList;
import java.util.List;

import de.belrinor.xaverplayer4android.jusaktuell.data.UpdateInfo;

public final class ProductUpdate extends UpdateInfo {
	public String productName = null;
	public String updateType = "diff";
	public List<UpdateFileInfo> files = new ArrayList<UpdateFileInfo>();
	public UpdateError error = null;
	public long bytesDownloaded = 0;

    public ProductUpdate() {
    }

}
