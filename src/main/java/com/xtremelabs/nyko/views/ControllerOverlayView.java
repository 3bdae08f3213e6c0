/*
 * Overlay view that lets its ControllerLayout parent paint custom components through this view's
 * onDraw, and dismisses the input-method keyboard when tapped. Every constructor runs handleUI to
 * set this up.
 */
package com.xtremelabs.nyko.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.layouts.ControllerLayout;

public class ControllerOverlayView extends View {

	public ControllerOverlayView(Context context) 
	{
		super(context);
		handleUI();
	}
	
    public ControllerOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handleUI();
    }
    
    public ControllerOverlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handleUI();
	}

	private void handleUI() 
	{
		// A plain View skips onDraw by default; clearing this flag makes onDraw run so the parent
		// can paint.
		setWillNotDraw(false);
		
		setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						NykoInputMethodHelper.dismissKeyboard();
					}
				});
	}
	
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	// The parent's drawCustomComponents then paints onto this view's canvas; a parent of any
    	// other type would throw ClassCastException.
    	super.onDraw(canvas);

    	((ControllerLayout)getParent()).drawCustomComponents(canvas); //Parent of overlay view is always ControllerLayout
    }
}
