// Stand-in for the PDF SDK's com.radaee.pdf.DIB (off-screen pixel buffer that pages render into).
package com.radaee.pdf;

public class DIB
{
	private int[] pixels;
	private int width;
	private int height;

	/** allocate */
	public void a(int w, int h)
	{
		width = w;
		height = h;
		pixels = new int[w * h];
	}

	/** free */
	public void a()
	{
		pixels = null;
		width = height = 0;
	}

	void fill(int color)
	{
		if (pixels != null)
			java.util.Arrays.fill(pixels, color);
	}

	/** copies to a BMP at x, y */
	public void a(BMP bmp, int x, int y)
	{
		a(bmp, x, y, width, height);
	}

	/** copies to a BMP at x, y, scaled to w x h */
	public void a(BMP bmp, int x, int y, int w, int h)
	{
		if (pixels == null || w <= 0 || h <= 0)
			return;
		for (int j = Math.max(0, -y); j < h && y + j < bmp.c; j++)
			for (int i = Math.max(0, -x); i < w && x + i < bmp.b; i++)
				bmp.pixels[(y + j) * bmp.b + x + i] = pixels[(j * height / h) * width + i * width / w];
	}
}
