// Stand-in for the PDF SDK's com.radaee.pdf.Matrix (page to pixel transformation).
package com.radaee.pdf;

public class Matrix
{
	/**
	 * Keeps no transform; arguments ignored.
	 */
	public Matrix(float sx, float sy, float x0, float y0) {}

	/** destroy */
	public void a() {}
}
