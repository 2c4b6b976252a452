// Stand-in for the PDF SDK's com.radaee.pdf.BMP (locked pixels of an android Bitmap).
package com.radaee.pdf;

import android.graphics.Bitmap;

public class BMP
{
	/** width */
	public int b;
	/** height */
	public int c;
	int[] pixels;

	/** locks the bitmap's pixels */
	public void a(Bitmap bitmap)
	{
		b = bitmap.getWidth();
		c = bitmap.getHeight();
		pixels = new int[b * c];
		bitmap.getPixels(pixels, 0, b, 0, 0, b, c);
	}

	/** writes the pixels back and unlocks */
	public void b(Bitmap bitmap)
	{
		bitmap.setPixels(pixels, 0, b, 0, 0, b, c);
		pixels = null;
	}

	/** fills a placeholder rectangle */
	public void a(int x, int y, int w, int h)
	{
		for (int j = Math.max(0, y); j < y + h && j < c; j++)
			for (int i = Math.max(0, x); i < x + w && i < b; i++)
				pixels[j * b + i] = 0xffffffff;
	}
}
