// Stand-in for the PDF SDK's com.radaee.pdf.Document (opens a PDF file, page count and page sizes).
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document
{
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	/** page count */
	public int b;
	private float width = 595;
	private float height = 842;
	private boolean opened;

	/**
	 * Opens a file: 0 ok, -3 damaged or not a PDF, -10 no access or bad path.
	 */
	public int a(String path)
	{
		File file = new File(path);
		if (!file.isFile() || !file.canRead())
			return -10;
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file))
		{
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
		}
		catch (IOException | SecurityException e)
		{
			return -10;
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF"))
			return -3;
		int count = 0;
		Matcher m = PAGE.matcher(text);
		while (m.find())
			count++;
		if (count == 0)
			return -3;
		Matcher box = MEDIA_BOX.matcher(text);
		if (box.find())
		{
			width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
			height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
		}
		b = count;
		opened = true;
		return 0;
	}

	/** Closes; safe when never opened. */
	public void a()
	{
		opened = false;
		b = 0;
	}

	/** page width */
	public float b(int page)
	{
		// Ignores the page: all pages share the first /MediaBox size, unlike the SDK, which gives
		// each page its own.
		return width;
	}

	/** page height */
	public float c(int page)
	{
		return height;
	}

	/** Opens a page. */
	public Page a(int page)
	{
		return opened && page >= 0 && page < b ? new Page() : null;
	}
}
