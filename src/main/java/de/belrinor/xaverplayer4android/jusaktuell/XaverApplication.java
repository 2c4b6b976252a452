/*
 * Sets up process-wide state when the application starts and exposes it through static fields and
 * helpers. initialize runs from onCreate and again on a language change. It opens the shared
 * preferences, picks an external storage directory and creates the document folders. It also reads
 * the version code, fonts, feed templates, the XML config, an optional key and the search
 * highlighter. Most static helpers read prefs, the directories or appConfig, so they need
 * initialize to have run first. copyAssetsIfNeeded copies the bundled databases and documents,
 * adds columns to the account database according to the stored framework version, and records the
 * version it copied for.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.radaee.pdf.Global;

import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserDatabaseHolder;
import de.belrinor.xaverplayer4android.jusaktuell.data.DatabaseManager;
import de.belrinor.xaverplayer4android.jusaktuell.data.Lexicon;
import de.belrinor.xaverplayer4android.jusaktuell.data.UserData;
import de.belrinor.xaverplayer4android.jusaktuell.dialogs.Util;
import de.belrinor.xaverplayer4android.jusaktuell.search.SearchHighlighter;
import de.belrinor.xaverplayer4android.jusaktuell.update.UpdateManagerService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class XaverApplication extends Application
{

	public static SecretKey secretKey;
	/**
	 * Set from Util.getDeviceIdByte during initialize.
	 */
	public static byte screenSize = 0;
	public static boolean isTablet = false;
	public static String feedTemplate = null;
	public static String feedTemplateEmail = null;
	/**
	 * Stays 1 until initialize reads the real versionCode from the package info.
	 */
	public static int appVersionCode = 1;
	public static Typeface robotoRegular, robotoBold, robotoItalic, robotoBoldItalic;
	public static SharedPreferences prefs;
	private static String preferencesName = "MobileXaverPreferences";

	/**
	 * All but externalDir stay null when no external directory could be chosen.
	 */
	public static File externalDir, documentsDir, cssDir, cacheDir, tmpDir, videosDir, productIconsDir, staticDir;

	private static AppConfig appConfig;
	private static SearchHighlighter pageHighlighter;

	/**
	 * notifyMainActivity posts a reload to it only while it is non-null.
	 */
	public MainActivity mainActivity = null;
	/**
	 * Set once by LoginSplashActivity.openMainActivity so the kiosk download is started only once
	 * per process.
	 */
	Thread kioskDownloadThread = null;
	public boolean hasPendingUpdate = false;

	private Locale defaultLocale;

	/**
	 * Throws instead of returning null, so callers never test for null; it fails before initialize
	 * or after a config load error.
	 */
	public static AppConfig getConfig()
	{
		if ( appConfig == null )
		{
			throw new RuntimeException("Konfiguration ist nicht geladen oder null");
		}
		return appConfig;
	}

	/**
	 * For example pos 3 looks up the string resource "PublicationType3Display" and returns that
	 * name itself if no such resource exists.
	 */
	public static String getPublicationTypeDisplay(final Context context, final int pos)
	{
		return XaverApplication.getStringByName(context, "PublicationType" + pos + "Display");
	}

	// Returns the string resource with the given name, or the name itself if there is none
	public static String getStringByName(final Context context, String name)
	{
		if ( name != null )
		{
			// getIdentifier returns 0 for an unknown name, which leaves the name unchanged; a null
			// name is returned as null.
			final int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if ( resId != 0 )
			{
				name = context.getResources().getString(resId);
			}
		}
		return name;
	}

	/**
	 * Returns the language-specific variant when the asset folder lists it. For example
	 * "feedTemplate.html" under a German locale becomes "feedTemplate_de.html". Otherwise, or on
	 * an IOException, the given name is returned.
	 */
	private String resolveLocalizedAsset(String assetFolder, String file)
	{
		try
		{
			final List<String> files = Arrays.asList(getResources().getAssets().list(assetFolder));
			final String f = localizedFileName(file);
			if ( files.contains(f) )
			{
				file = f;
			}
		} 
		catch( final IOException e)
		{
			e.printStackTrace();
		}
		return file;
	}

	void notifyMainActivity()
	{
		if ( mainActivity != null )
		{
			mainActivity.runOnUiThread(new ReloadContentRunnable(this));
		}
	}

	public static ArrayList<String> getDeletedProductIds()
	{
		// The ids are stored as one comma-joined string. TextUtils.split gives an empty array for
		// "", so nothing stored yields an empty list.
		final String deletedProductIds = prefs.getString("deletedProductIds", "");
		final String[] deletedProductIdParts = TextUtils.split(deletedProductIds, ",");
		
		final ArrayList<String> deletedProductIdsList = new ArrayList<String>();
		
		for ( final String deletedIdPart : deletedProductIdParts )
		{
			deletedProductIdsList.add(deletedIdPart);
		}
		return deletedProductIdsList;
	}

	public static void removeDeletedProductId(final String productId)
	{
		final ArrayList<String> deletedProductIds = getDeletedProductIds();
		
		// List.remove drops only the first match, so a duplicated id keeps its other copies.
		deletedProductIds.remove(productId);
		saveDeletedProductIds(deletedProductIds);
	}

	/**
	 * Does nothing unless the account database file exists. An ALTER on a column or table that
	 * already exists, or does not exist, throws and is caught, so migrations can be repeated. The
	 * database is closed after each column.
	 */
	private static void addIntegerColumn(final String tableName, final String columnName, final int defaultValue)
	{
		final File accountFile = (File) DatabaseHolder.getInstance().databaseFiles.get("account");
		
		if ( accountFile.exists() )
		{
			final SQLiteDatabase database = DatabaseHolder.getInstance().getAccountDatabase();
			
			new StringBuilder()
			.append("Erweitere ").append(tableName).append("-Tabelle um das Integer-Feld ")
			.append(columnName);
			
			try 
			{
				// For ("products", "position", 1) this gives "ALTER TABLE products ADD COLUMN
				// position INTEGER NOT NULL DEFAULT '1';". SQLite needs the default to add a NOT
				// NULL column to rows that already exist.
				String addColumnSQL = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " INTEGER NOT NULL DEFAULT '" + defaultValue + "';";
				
				database.execSQL(addColumnSQL);
			} 
			catch( final SQLiteException e) 
			{
				new StringBuilder()
				.append("Konnte Spalte nicht hinzufügen, column=")
				.append(columnName)
				.append(", exception=")
				.append(e);
			}
			
			database.close();
		}
	}

	public static void saveDeletedProductIds(final List<String> deletedProductIds)
	{
		final String productIds = TextUtils.join(",", deletedProductIds);
		// commit writes synchronously, so the change is on disk when this returns.
		prefs.edit().putString("deletedProductIds", productIds).commit();
	}

	public static boolean needsLogin(final Context context)
	{
		// True when authentication is disabled or the session has not yet expired.
		return !getConfig().isAuthenticationEnabled() || !UserData.isSessionExpired(context);
	}

	public static SearchHighlighter getPageHighlighter()
	{
		if ( pageHighlighter == null )
		{
			throw new RuntimeException("PageHighLighter wurde nicht intialisiert");
		}
		return pageHighlighter;
	}

	/**
	 * For example "help/index.html" under English becomes staticDir/help/index_en.html if that
	 * file exists; otherwise the unlocalized file is returned, whether or not it exists.
	 */
	public static File resolveLocalizedFile(final String fileName)
	{
		final File defaultAsset = new File(staticDir, fileName);
		final File localizedAsset = new File(defaultAsset.getParentFile(), localizedFileName(defaultAsset.getName()));
		return localizedAsset.exists() ? localizedAsset : defaultAsset;
	}

	public static void resetApplication(final Context context)
	{

		// Databases are closed before their files are deleted. Likewise the user database helper
		// is closed before deleteDatabase, then the whole documents tree is removed.
		final DatabaseManager databaseHolder = DatabaseHolder.getInstance();

		databaseHolder.closeAll();
		prefs.edit().clear().commit();

		final Collection<File> databaseFiles = databaseHolder.databaseFiles.values();
		
		for (final File databaseFile : databaseFiles)
		{
			new StringBuilder()
			.append("Lösche Datenbank, name=")
			.append(databaseFile.getName());
			databaseFile.delete();
		}

		final SQLiteOpenHelper userDbHelper = UserDatabaseHolder.getInstance(context);
		userDbHelper.close();
		context.deleteDatabase("user.sqlite");
		
		Util.deleteRecursively(documentsDir);
	}

	public static void clearTmpFiles()
	{
		if ( tmpDir.exists() ) 
		{
			Util.deleteRecursively(tmpDir);
		}
	}

	/**
	 * A non-empty useConfigForDebugging names another asset that is loaded recursively and
	 * replaces appConfig. Any failure is swallowed, which can leave appConfig null so that
	 * getConfig throws later.
	 */
	private void loadConfig(final String configFile)
	{
		try
		{
			appConfig = AppConfig.parse(this, getAssets().open(configFile));

			if (!TextUtils.isEmpty(appConfig.general.useConfigForDebugging))
			{
				loadConfig(appConfig.general.useConfigForDebugging);
			}
		}
		catch (final Exception e) 
		{
		}
	}

	public static boolean copyAssetsIfNeeded(final Context context)
	{
		// 0 means assets were never copied, as on a fresh install or after the preferences were
		// cleared.
		final int savedVersionCode = getSavedVersionCode();
		
		if (savedVersionCode > 0) 
		{
			new StringBuilder()
			.append("Update der Anwendung liegt vor, Asset-Daten werden neu kopiert, savedVersionCode=")
			.append(savedVersionCode)
			.append(", appVersionCode=")
			.append(appVersionCode);
		}

		if (savedVersionCode != appVersionCode)
		{
			UserData.resetLastLogin();
		}
		
		// "documents" is listed only when copyDocumentsEachStart is false.
		final String[] assetFiles =
			{
			"account.sqlite",
			"products.sqlite",
			XaverApplication.getConfig().settings.debugging.copyDocumentsEachStart ? null : "documents"
			};

		final AssetCopyTask assetCopyTask = new AssetCopyTask(context, assetFiles);
		final boolean copyAssetsToSdCard = assetCopyTask.copyAssetsToSdCard();
		
		if ( copyAssetsToSdCard )
		{
			// 0 on a fresh install or an unparsable stored value; 2.7 matches exactly because the
			// stored "2.7" parses to the same double as the literal.
			final double frameworkVersion = getFrameworkVersion();
			
			if ( frameworkVersion == 0 ) 
			{
				XaverApplication.addTextColumn("iconurl");
				XaverApplication.addTextColumn("type");
				XaverApplication.addTextColumn("subdisplay");
				XaverApplication.addIntegerColumn("products", "position", 1);
				UserData.resetLastLogin();
			}
			else if ( frameworkVersion == 2.7 )
			{
				XaverApplication.addTextColumn("descriptionlink");
				XaverApplication.addTextColumn("category");
				XaverApplication.addIntegerColumn("products", "categorysort", 0);
				XaverApplication.addTextColumn("classification");
			}
			
			// Columns that already exist are skipped by the failing ALTER TABLE
			XaverApplication.addTextColumn("descriptionlink");
			XaverApplication.addTextColumn("category");
			XaverApplication.addIntegerColumn("products", "categorysort", 0);
			XaverApplication.addTextColumn("classification");
			
			// On a fresh database the updates table is missing, so this ALTER fails and is caught;
			// the CREATE below then builds the table with updateStatus included.
			XaverApplication.addIntegerColumn("updates", "updateStatus", -1);
			
			final SQLiteDatabase accountDb = DatabaseHolder.getInstance().getAccountDatabase();
			
			final String createTableStatement = 
				"CREATE TABLE IF NOT EXISTS updates (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, productid TEXT NOT NULL, newversion INTEGER, newversiondisplay TEXT, filesizetransfer INTEGER, filesizeneeded INTEGER, updateStatus INTEGER NOT NULL DEFAULT -1)";
			
			accountDb.execSQL(createTableStatement);

			DatabaseHolder.getInstance().getProductsDatabase().execSQL("CREATE TABLE IF NOT EXISTS ww_lexikon(word TEXT PRIMARY KEY)");

			DatabaseHolder.getInstance().createTables();

			// The lexicon is built only on a first copy, when no version code was saved.
			if ( savedVersionCode == 0 ) 
			{
				Lexicon.startBuild(false);
			}
			
			final SharedPreferences.Editor editor = prefs.edit();
			// Recording the copied version makes hasVersionChanged return false from then on.
			editor.putInt("filesCopiedForVersion", appVersionCode);
			editor.commit();

			saveFrameworkVersion();
		}
		
		return copyAssetsToSdCard;
	}

	private static double getFrameworkVersion()
	{
		try
		{
			// Kept as a string under its own key and parsed here; "0.0" is the default when
			// nothing is stored.
			final String frameworkVersion = prefs.getString("frameworkVersionDouble", "0.0");
			return Double.valueOf(frameworkVersion);
		} 
		catch (final NumberFormatException e)
		{
			return 0;
		}
	}

	public static void saveFrameworkVersion()
	{
		final SharedPreferences.Editor editor = prefs.edit();
		// Fixed values, so the next copy sees 2.8 and runs only the unconditional column
		// additions.
		editor.putString("frameworkVersionString", "2.8.0.0");
		editor.putString("frameworkVersionDouble", "2.8");
		editor.commit();
	}

	/**
	 * Always alters the products table of the account database; errors such as an existing column
	 * are caught and the database is closed either way.
	 */
	private static void addTextColumn(final String column)
	{
		final File accountFile = (File) DatabaseHolder.getInstance().databaseFiles.get("account");
		
		if ( accountFile.exists() )
		{
			final SQLiteDatabase database = DatabaseHolder.getInstance().getAccountDatabase();
			new StringBuilder()
			.append("Erweitere ").append("products").append("-Tabelle um das TEXT-Feld ")
			.append(column);
			
			try 
			{
				final String queryStatement = "ALTER TABLE products ADD COLUMN " + column + " TEXT;";
				database.execSQL(queryStatement);
			}
			catch (final SQLException e) 
			{
				new StringBuilder()
				.append("Konnte Spalte nicht hinzufügen, column=")
				.append(column)
				.append(", exception=")
				.append(e);
			}
			database.close();
		}
	}

	public static boolean isUpdateServiceRunning(final Context context)
	{
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean hasServiceData = false;

		// Asks for all running services and stops at the first one whose class name is
		// UpdateManagerService.
		for ( final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE) )
		{
			if ( UpdateManagerService.class.getName().equals(service.service.getClassName()) )
			{
				hasServiceData = true;
				break;
			}
		}

		return hasServiceData;
	}

	private static String localizedFileName(final String fileName)
	{
		// Splits at the last dot, so "a.b.html" becomes "a.b_de.html" under German; a name without
		// a dot is returned unchanged.
		final int dotPos = fileName.lastIndexOf(".");
		if ( dotPos != -1 )
		{
			final String name = fileName.substring(0, dotPos);
			final String extension = fileName.substring(dotPos + 1, fileName.length());
			return name + "_" + Locale.getDefault().getLanguage() + "." + extension;
		}
		return fileName;
	}

	public static boolean hasVersionChanged()
	{
		int savedVersionCode = XaverApplication.getSavedVersionCode();
		// True on a first run too, since the saved code is then 0.
		if ( savedVersionCode != XaverApplication.appVersionCode )
			return true;
		else
			return false;
	}

	private void initialize()
	{
		Global.a(this, "radaee", "radaee_com@yahoo.cn", "XXXXXX-XXXXXX-XXXXXX-XXXXXX-XXXXXX-XXXXXX");

		// Remembered so onConfigurationChanged can tell whether the language really changed.
		this.defaultLocale = Locale.getDefault();

		isTablet = this.getResources().getBoolean(R.bool.isTablet);
		// prefs must be opened before the directory choice below, because that step may clear
		// them.
		prefs = this.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);


		File[] externalFilesDirs;

		final Context applicationContext = this.getApplicationContext();

		// From KitKat every external files directory is offered, including removable storage.
		// Older versions get one directory; before Froyo the path
		// Android/data/<package>/files/.xpa/ is built by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			externalFilesDirs = applicationContext.getExternalFilesDirs(".xpa/");
		}
		else
		{
			File externalFilesDir;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				externalFilesDir = applicationContext.getExternalFilesDir(".xpa/");
			}
			else
			{
				externalFilesDir = Environment.getExternalStorageDirectory();

				final String[] pathParts = { "Android", "data", applicationContext.getPackageName(), "files", ".xpa/" };
				for (String part : pathParts)
				{
					if (externalFilesDir == null)
					{
						externalFilesDir = new File(part);
					} 
					else if (part != null)
					{
						externalFilesDir = new File(externalFilesDir, part);
					}
				}
			}

			externalFilesDirs = new File[] { externalFilesDir };
		}

		// Prefer a directory that already holds data, otherwise the one with the most free space
		File selectedDir = this.getExternalFilesDir(".xpa/");
		boolean hasExistingData = false;

		// The first directory holding any file wins at once; otherwise the one with most free
		// space is kept. For two empty dirs with 2 GB and 10 GB free, the 10 GB one is chosen.
		for (final File dir : externalFilesDirs)
		{
			if (dir != null)
			{
				final File[] files = dir.listFiles();
				if (files != null && files.length > 0)
				{
					selectedDir = dir;
					hasExistingData = true;
					break;
				}
				else if (selectedDir == null || selectedDir.getFreeSpace() < dir.getFreeSpace())
				{
					selectedDir = dir;
				}
			}
		}

		// With no existing data anywhere the preferences are wiped, so filesCopiedForVersion
		// returns to 0 and the assets are copied again.
		if (!hasExistingData)
		{
			prefs.edit().clear().commit();
		}

		externalDir = selectedDir;

		if ( externalDir != null )
		{
			documentsDir = new File(externalDir, "documents");

			staticDir = new File(documentsDir, "static");

			cacheDir = new File(documentsDir, "cache");

			tmpDir = new File(documentsDir, "tmp");

			XaverApplication.cssDir = new File(documentsDir, "css");

			videosDir = new File(documentsDir, "videos");

			productIconsDir = new File(documentsDir, "product_icons");

			// mkdir creates one level only, so documentsDir comes first in the array and must
			// exist before its subfolders are made.
			final File[] directories =
				{
				documentsDir,
				cssDir,
				cacheDir,
				tmpDir,
				videosDir,
				productIconsDir,
				staticDir
				};
			
			for (final File directory : directories)
			{
				if ( !directory.exists() )
				{
					directory.mkdir();
				}
			}

			// Temporary files are left in place while the update service is running.
			if ( !XaverApplication.isUpdateServiceRunning(this) )
			{
				clearTmpFiles();
			}
		}

		try 
		{
			final PackageManager packageManager = this.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);

			appVersionCode = packageInfo.versionCode;
		}
		catch (final PackageManager.NameNotFoundException e) 
		{
		}

		// The save-login default of true is written only when no value exists, so a stored choice
		// is kept.
		if ( !prefs.contains("pref_save_logindata") )
		{
			prefs.edit().putBoolean("pref_save_logindata", true).commit();
		}

		prefs.edit().putBoolean("showPDFView", true).commit();

		screenSize = Util.getDeviceIdByte(this);

		// If any font fails to load, all four fall back to system typefaces.
		try
		{
			robotoRegular = Typeface.createFromAsset(getAssets(), "font/Roboto-Regular.ttf");
			robotoBold = Typeface.createFromAsset(getAssets(), "font/Roboto-Bold.ttf");
			robotoItalic = Typeface.createFromAsset(getAssets(), "font/Roboto-Italic.ttf");
			robotoBoldItalic = Typeface.createFromAsset(getAssets(), "font/Roboto-BoldItalic.ttf");
		} 
		catch (final Exception e)
		{
			robotoRegular = Typeface.DEFAULT;
			robotoBold = Typeface.DEFAULT_BOLD;
			robotoItalic = Typeface.create(robotoRegular, Typeface.ITALIC);
			robotoBoldItalic = Typeface.create(robotoRegular, Typeface.BOLD_ITALIC);
		}

		// On an IOException the templates keep their previous values, which are null on first
		// start.
		try
		{
			feedTemplate = Util.readStream(getAssets().open(resolveLocalizedAsset("", "feedTemplate.html"))).toString();
			feedTemplateEmail = Util.readStream(getAssets().open(resolveLocalizedAsset("", "feedTemplateEmail.html"))).toString();
		} 
		catch (final IOException e)
		{
		}

		// Must run before the getConfig call below, which throws if no config could be loaded.
		loadConfig("XaverPlayerConfig.xml");

		try
		{
			// secretKey is only assigned when the device check is marked encrypted; otherwise it
			// keeps its previous value.
			if ( getConfig().settings.deviceCheck.isEncrypted )
			{
				final byte[] encodedKey = "CHANGEME".getBytes("UTF-8");
				final SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, "DES");
				secretKey = secretKeySpec;
			}
		} 
		catch (final UnsupportedEncodingException e)
		{
		}

		pageHighlighter = new SearchHighlighter();
	}

	private static int getSavedVersionCode()
	{
		// 0 when no copy has been recorded yet.
		return prefs.getInt("filesCopiedForVersion", 0);
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration)
	{
		super.onConfigurationChanged(configuration);

		// Only a language change re-runs initialize, which reloads the localized templates and
		// config and updates defaultLocale.
		if (!configuration.locale.getLanguage().equals(this.defaultLocale.getLanguage()))
		{
			initialize();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		initialize();
	}
}
