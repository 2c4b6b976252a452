// Stand-in for the PDF SDK's text finder com.radaee.pdf.c (Page.Finder); finds nothing, as the stand-in page has no text.
package com.radaee.pdf;

public class c
{
	/** hit count */
	public int a()
	{
		return 0;
	}

	/** first character index of a hit */
	public int a(int hit)
	{
		return -1;
	}

	/** close */
	public void b() {}
}
