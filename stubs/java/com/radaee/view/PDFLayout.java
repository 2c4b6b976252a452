// Stand-in for the PDF SDK's com.radaee.view.PDFLayout (page layout of a PDFLayoutView, holds the zoom).
package com.radaee.view;

import com.radaee.pdf.Document;

public class PDFLayout
{
	public final Document document;

	public PDFLayout(Document doc)
	{
		document = doc;
	}

	/** zoom factor, 1.0 = fit width */
	public float j()
	{
		// Fixed here; never changes with zoom.
		return 1.0f;
	}
}
