/*
 * Draws a tabbed key around the origin: a stroked outline, centred text in a fixed colour, then a
 * half-transparent cell bitmap stretched over the same rect. As with NykoKeyDrawable, the canvas
 * must be translated to the key's centre first.
 */
package com.xtremelabs.nyko.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;

public class NykoTabbedKeyDrawable extends Drawable 
{
	private String text;
	private Rect rect;

	private Paint textPaint;
	private Paint rectPaint;
	
	private final int strokeWidth = 2;

	public NykoTabbedKeyDrawable(String text, int textSize, int width, int height, int xOffset, int yOffset) 
	{
		this.text = text;
		// Same inset rect as NykoKeyDrawable; width 60 with xOffset 10 spans x from -18 to 38.
		rect = new Rect(-width / 2 + strokeWidth + xOffset, -height / 2 + strokeWidth + yOffset, width / 2 - strokeWidth + xOffset, height / 2 - strokeWidth + yOffset);
		textPaint = new Paint();
		rectPaint = new Paint();

		textPaint.setTextSize(textSize); //Set size and color of text
		textPaint.setColor(0xFFFF0945);
		textPaint.setAntiAlias( true );

		// No colour is set, so the outline uses Paint's default colour, black.
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setStrokeWidth(strokeWidth);
		
	}

	@Override
	public void draw(Canvas canvas) 
	{
		canvas.drawRect(rect, rectPaint);
		
		if(text != null)
			canvas.drawText(text, -textPaint.measureText(text)/2, (textPaint.getTextSize() - textPaint.descent())/2, textPaint);
		
		// The bitmap is decoded from resources again on every draw call.
		Bitmap bg = BitmapFactory.decodeResource(ActivityHandler.getResources(), R.drawable.cell_black);
		Paint paint = new Paint();
		paint.setColor(0x7F7F7F7F);
		// Drawn last, so the bitmap covers the outline and text; the paint's 0x7F alpha draws it
		// at about half strength so they show through.
		canvas.drawBitmap(bg, null, rect, paint);
	}

	@Override
	public void setAlpha(int alpha) 
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf) 
	{
	}

	@Override
	public int getOpacity() 
	{
		return PixelFormat.OPAQUE;
	}
}
