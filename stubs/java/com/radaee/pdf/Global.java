// Stand-in for the PDF SDK's com.radaee.pdf.Global (library init and licence activation, global settings).
package com.radaee.pdf;

import android.content.Context;

public class Global
{
	/** selection colour (ARGB) */
	public static int d_3 = 0x400000C0;

	/** Licence activation and library init; the stand-in activates no licence and refuses every serial. */
	public static boolean a(Context context, String company, String mail, String serial)
	{
		return false;
	}
}
