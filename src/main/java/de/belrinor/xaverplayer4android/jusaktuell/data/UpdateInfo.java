/*
 * Holds one row of the updates table: the constants name the table and its columns, and the public
 * fields carry one row's values.
 */
package de.belrinor.xaverplayer4android.jusaktuell.data;

public class UpdateInfo {
	public static final String TABLE_NAME = "updates";
	public static final String PRODUCTSID = "productid";
	public static final String NEWVERSIONDISPLAY = "newversiondisplay";
	public static final String NEWVERSION = "newversion";
	public static final String FILESIZETRANSFER = "filesizetransfer";
	public static final String FILESIZENEEDED = "filesizeneeded";
	public static final String UPDATESTATUS = "updateStatus";
	
	public int id = 0;
	public String productId;
	public String newVersionDisplay;
	public int newVersion = 0;
	public long fileSizeTransfer = 0;
	public long fileSizeNeeded = 0;
	/**
	 * Stays -1 unless a status is set or read from a row.
	 */
	public int updateStatus = -1;
}
