/*
 * Loads a stored page for a product by name. Page data is read from the page store in 1000000-byte
 * chunks and decrypted if the configuration requires it. When device checking is on, a leading
 * byte is checked. The rest is inflated as UTF-8 HTML, and search terms from the selected search
 * field are highlighted. Along the way the ContentInfo is rebuilt from the page row. Any failure
 * is logged and replaced by a not-found page with a placeholder ContentInfo.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.SearchFieldConfig;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;
import de.belrinor.xaverplayer4android.jusaktuell.data.NoteStore;
import de.belrinor.xaverplayer4android.jusaktuell.data.PageStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class PageContentLoader extends ContentPage {

	public static final String TAG = PageContentLoader.class.getSimpleName();

	/**
	 * Index 1 is the page title and index 2 the id, which becomes the position; addRequiredColumns
	 * may extend this list.
	 */
	public static final String[] COLUMNS = new String[] { "pagename", "pagetitle", "id as _id" };

	public PageContentLoader(final ContentInfo info) {
		super(info);
	}

	private String loadPageHtml(final Context context) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException,
			IllegalAccessException {
		final Cursor c = PageStore.queryPageByName(info.productId, PageStore.addRequiredColumns(COLUMNS), info.guid);
		// The result of moveToFirst is not checked; load verifies that the page exists before
		// calling this method.
		c.moveToFirst();
		final String title = c.getString(1);
		final ContentInfoBuilder builder = new ContentInfoBuilder();
		builder.position = c.getLong(2);
		builder.bookmarkId = NoteStore.findNoteIdByPage(context, info.guid);
		builder.productId = info.productId;
		builder.guid = info.guid;
		builder.anchor = info.anchor;
		builder.title = c.getString(1);
		// Headline and title are both the page title here, unlike articles, which use the product
		// display name as headline.
		builder.headline = title;
		info = builder.build();
		c.close();
		final int length = PageStore.getPageLength(info.productId, info.guid);
		final byte[] backend;
		{
			final byte[] frontend = new byte[length];
			int offset = 0;
			// content is stored in chunks of 1000000 bytes
			while (offset <= length / 1000000) {
				final int start = offset * 1000000;
				// Passes a position one past the chunk's zero-based start, so the store counts
				// from 1.
				final byte[] chunk = PageStore.readContentChunk(start + 1, info.productId, info.guid);
				System.arraycopy(chunk, 0, frontend, start, chunk.length);
				offset++;
			}
			if (XaverApplication.getConfig().settings.deviceCheck.isEncrypted) {
				final Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, XaverApplication.secretKey);
				backend = new byte[cipher.getOutputSize(frontend.length)];
				// update returns how many bytes it already wrote into backend, and doFinal appends
				// the final block after them. backend is sized by getOutputSize, which can be
				// larger than the plain text; any bytes past the written output stay zero.
				cipher.doFinal(backend, cipher.update(frontend, 0, frontend.length, backend));
			} else {
				backend = frontend;
			}
		}
		final int inflaterStart;
		if (XaverApplication.getConfig().settings.deviceCheck.checkDeviceId) {
			// With device checking on, the first byte must equal XaverApplication.screenSize, and
			// it is skipped before inflating; a mismatch aborts the load.
			if (backend[0] != XaverApplication.screenSize) {
				throw new IllegalAccessException("Geräte-ID-Problem");
			}
			inflaterStart = 1;
		} else {
			inflaterStart = 0;
		}
		final int bufferSize = 512;
		final char[] buffer = new char[bufferSize];
		final StringBuilder pageSource = new StringBuilder();
		// The compressed stream starts after the optional leading byte and is read in 512-char
		// steps until end of stream.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(new InflaterInputStream(new ByteArrayInputStream(backend, inflaterStart, backend.length - inflaterStart)), "UTF-8"), bufferSize);
		int readCount;
		while ((readCount = reader.read(buffer)) != -1) {
			pageSource.append(buffer, 0, readCount);
		}
		return pageSource.toString();
	}

	@Override
	protected final void load(final Context context) {
		htmlData = null;
		try {
			// A missing page raises an exception here so it takes the same fallback path as read,
			// decrypt and inflate errors.
			if (PageStore.findPageIdByName(info.productId, info.guid) == -1) {
				throw new FileNotFoundException("Konnte Page nicht finden. ProductId: " + info.productId
						+ ", PageName: " + info.guid);
			}

			final String pageSource = loadPageHtml(context);
			final SearchFieldConfig sq = XaverApplication.getConfig().search.getSelected();
			htmlData = highlightSearch(pageSource, sq, sq.termSplitter);
		} catch (Exception e) {
			Log.w(TAG, "Konnte Artikel nicht laden, productId=" + info.productId + ", pagename=" + info.guid, e);
			htmlData = wrapInHtml(context.getString(R.string.page_load_error_page_not_found_message));
			final ContentInfoBuilder builder = new ContentInfoBuilder();
			builder.position = 0L;
			builder.bookmarkId = 0L;
			builder.productId = info.productId;
			builder.guid = info.guid;
			builder.anchor = info.anchor;
			builder.title = context.getString(R.string.page_load_error_page_not_found_title);
			builder.headline = context.getString(R.string.page_load_error_page_not_found_title);
			info = builder.build();
		}
	}

	/**
	 * Determines whether the page content contains a read view.
	 */
	public final boolean isReadView() {
		// htmlData is null after a load that threw before assigning it, and that case counts as no
		// read view.
		if (htmlData == null) {
			return false;
		}
		return htmlData.contains("id=\"readview\"");
	}

	/**
	 * Determines whether the page content contains a main view.
	 */
	public final boolean isMainView() {
		return htmlData.contains("id=\"mainview\"");
	}

}
