// Stand-in for the PDF SDK's com.radaee.pdf.Page (renders a page, its text and text search); renders plain white, holds no text.
package com.radaee.pdf;

import android.graphics.Bitmap;

public class Page
{
	/** close */
	public void a() {}

	/** cancel rendering */
	public void b() {}

	/** load text objects */
	public void d() {}

	/** prepare a DIB for rendering */
	public void a(DIB dib)
	{
		dib.fill(0xffffffff);
	}

	/** render to a DIB */
	public void a(DIB dib, Matrix mat)
	{
		dib.fill(0xffffffff);
	}

	/** render to a Bitmap */
	public void a(Bitmap bmp, Matrix mat)
	{
		bmp.eraseColor(0xffffffff);
	}

	/** open a text finder */
	public c a(String text, boolean matchCase, boolean wholeWord)
	{
		return new c();
	}

	/** rectangle of a character */
	public void a(int index, float[] rect)
	{
		rect[0] = rect[1] = rect[2] = rect[3] = 0;
	}

	/** index of the character at a point, -1 for none */
	public int a(float[] pt)
	{
		return -1;
	}

	/** aligns a character index to a word boundary */
	public int b(int index, int dir)
	{
		// Index returned as given, unlike the SDK's word-boundary alignment.
		return index;
	}

	/** text between two character indexes */
	public String a(int from, int to)
	{
		return "";
	}
}
