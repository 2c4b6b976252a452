// Stand-in for the PDF SDK's com.radaee.reader.PDFLayoutView (view showing an opened document); draws its pages as plain white sheets.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFLayout;

public class PDFLayoutView extends View
{
	/** layout of the attached document, null until attached */
	public PDFLayout a;
	private final Paint paint = new Paint();

	public PDFLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	/** attaches a document */
	public void a(Document doc)
	{
		a = new PDFLayout(doc);
		invalidate();
	}

	/** detaches */
	public void a()
	{
		a = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.LTGRAY);
		if (a == null)
			return;
		float scale = getWidth() / a.document.b(0) * a.j();
		float top = 0;
		for (int i = 0; i < a.document.b && top < getHeight(); i++)
		{
			float h = a.document.c(i) * scale;
			canvas.drawRect(0, top, a.document.b(i) * scale, top + h, paint);
			top += h + 8;
		}
	}
}
