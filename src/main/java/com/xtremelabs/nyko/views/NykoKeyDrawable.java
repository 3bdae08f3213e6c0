/*
 * Draws a key as a stroked outline in the given colour with white text, both centred on the origin
 * offset by xOffset and yOffset. The canvas must be translated to the key's centre before drawing.
 */
package com.xtremelabs.nyko.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class NykoKeyDrawable extends Drawable {
	
	private String text;
	private Rect rect;

	private Paint textPaint;
	private Paint rectPaint;
	
	private final int strokeWidth = 2;
	
	private int colour;

	public NykoKeyDrawable(String text, int textSize, int colour, int width, int height, int xOffset, int yOffset) 
	{
		this.text = text;
		this.colour = colour;
		// The rect is centred on the offsets and inset by the stroke width; width 100 with offset
		// 0 gives left -48 and right 48.
		rect = new Rect(-width / 2 + strokeWidth + xOffset, -height / 2 + strokeWidth + yOffset, width / 2 - strokeWidth + xOffset, height / 2 - strokeWidth + yOffset);
		textPaint = new Paint();
		rectPaint = new Paint();

		textPaint.setTextSize(textSize); //Set size and color of text
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias( true );

		rectPaint.setColor(this.colour);
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	public void draw(Canvas canvas) 
	{
		canvas.drawRect(rect, rectPaint);
		
		// Text is centred horizontally at x=0. Its baseline sits at half of text size minus
		// descent, which roughly centres the glyphs vertically on y=0.
		if(text != null)
			canvas.drawText(text, -textPaint.measureText(text)/2, (textPaint.getTextSize() - textPaint.descent())/2, textPaint);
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
