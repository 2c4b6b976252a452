/*
 * Copies the bundled asset tree under sd onto external storage in the background.
 * copyAssetsToSdCard starts the recursion at sd. copyAssets lists each asset path, copies it as a
 * file when the listing is empty and otherwise recurses into every child. getSdFile maps an asset
 * path to a file under XaverApplication.externalDir by dropping the sd prefix. Entries whose name
 * is in excludedNames are copied only when their target does not exist yet, and all others are
 * overwritten on each run.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyTask extends AsyncTask
{
  //
  private static final String TAG = AssetCopyTask.class.getSimpleName();
  //
  private String[] excludedNames;
  private AssetManager assets;
  //
  public AssetCopyTask(final Context context, final String[] excludedNames)
  {
    this.excludedNames = excludedNames;
    this.assets = context.getAssets();
  }
  //
  //
  //
  private void copyAssets(final String assetFilePath) throws IOException
  {
    final String[] names = assets.list(assetFilePath);
    //
    if (names.length == 0) // for files
    {
      final File sdFile = AssetCopyTask.getSdFile(assetFilePath);

      //	Verziechniss erstellen wenn es nicht existiert
      sdFile.getParentFile().mkdirs();
      //
      Log.v(TAG, "Kopiere Asset-Datei, assetFilePath=" + assetFilePath + ", sdFile=" + sdFile);
      final InputStream in = this.assets.open(assetFilePath);
      final OutputStream out = new FileOutputStream(sdFile);
      Util.copyStream(in, out, 10);
    }
    else // for dirs
    {
      for (final String name : names)
      {
        // skip excluded entries that already exist on the sd card
        final File file = new File(assetFilePath, name);
        boolean childExists = false;

        // The bare name is compared, so an excluded name matches at every directory level.
        // excludedNames must be non-null once a directory is walked.
        for (final String name1 : this.excludedNames)
        {
          if (name.equals(name1))
          {
            final File sdFile = AssetCopyTask.getSdFile(file.getPath());
            if (sdFile.exists())
            {
              childExists = true;
              break;
            }
          }
        }

        // copy Asset File if child does not exist
        if (!childExists)
        {
          this.copyAssets(file.getPath());
        }
      }
    }
  }
  //
  // returns sd card path similar to storage dir here.
  private static File getSdFile(final String assetFilePath)
  {
    // Example: sd/fonts/a.ttf becomes fonts/a.ttf below externalDir.
    final String path = assetFilePath.replace("sd" + System.getProperty("file.separator"), "");
    return new File(XaverApplication.externalDir.getAbsolutePath(), path);
  }
  //
  //
  public final boolean copyAssetsToSdCard()
  {
    // Returns false on any IOException, which is logged; files copied before the failure stay.
    boolean result = false;
    //
    Log.v(TAG, "Kopiere Assets-Daten zur SD-Karte, storageDir=" + XaverApplication.externalDir.getAbsolutePath());

    XaverApplication.externalDir.mkdirs();

    try
    {
      this.copyAssets("sd");

      result = true;
    }
    catch (final IOException e)
    {
      Log.e(TAG, "Konnte Assets nicht zur SD-Karte kopieren", e);
    }

    return result;
  }
  //
  @Override
  protected Object doInBackground(final Object[] params)
  {
    // The result is a boxed Boolean, and params are ignored.
    return copyAssetsToSdCard();
  }
  //
}
