/*
 * ScrollView that runs every touch through its own scroll handling but never claims or intercepts
 * it, so the inner views still receive touches. It keeps focus out of its children and measures
 * its single child at a zoomed height. It also remembers the last full-screen size, so the child
 * keeps that height while the view is shrunk.
 */
package com.xtremelabs.nyko.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.xtremelabs.nyko.common.Common;

import java.util.ArrayList;

public class ControllerScrollView extends ScrollView
{
	int fullScreenWidth = 0;
	/**
	 * Child height used when the view is measured small before any full-screen pass has recorded a
	 * size.
	 */
	int fullScreenHeight = 800;

	public ControllerScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		handleUI();
	}
	
	public ControllerScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handleUI();
	}

	public ControllerScrollView(Context context) 
	{
		super(context);
		handleUI();
	}

	private void handleUI() 
	{
	}
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		//Forward the event to get to the inner views!
		onTouchEvent(ev);
		
	    // Returning false leaves the event to the children, so both the scroll and the inner views
	    // see it.
	    return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // The event is reported as unhandled even after the scroll has processed it.
        return false;
    }
    
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
    	//Do not allow focus on the inner views
    	return true;
    }
    
    @Override
    public ArrayList<View> getFocusables(int direction)
    {
    	//Do not allow focus on the inner views
    	return new ArrayList<View>();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {   
    	int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

		//Check if we're in full screen...
		
		int heightForChildren = availableHeight; 

		// A height over 60% of the screen counts as full screen. For example, 700 of 1000 px
		// records 700, and a later 400 px pass makes the child use the stored 700.
		if((double)availableHeight/Common.screenHeight > .6)
		{
			//Full screen!
			fullScreenWidth = availableWidth;
			fullScreenHeight = availableHeight;
		}
		else
		{
			//Not in full screen!
			heightForChildren = fullScreenHeight;
		}
		
		int widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
		// The child height is the chosen height times the zoom level, so zoom 2 on 700 px measures
		// the child at 1400 px and leaves room to scroll.
		int heightSpec = MeasureSpec.makeMeasureSpec(Common.getZoomLevel() * heightForChildren, MeasureSpec.EXACTLY);
		// Assumes a single child; with none, getChildAt(0) returns null.
		getChildAt(0).measure(widthSpec, heightSpec);
    	// The scroll view itself always takes the full available size.
    	setMeasuredDimension(availableWidth, availableHeight);
    }

}
