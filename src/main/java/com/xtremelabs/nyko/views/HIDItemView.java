/*
 * RelativeLayout that sets the public m_hasMoved flag once a touch drags more than 50 px from
 * where it went down; the flag and the start point clear on release.
 */
package com.xtremelabs.nyko.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class HIDItemView extends RelativeLayout {


	PointF touch = null;
	public boolean m_hasMoved = false; 
	public HIDItemView(Context c, AttributeSet attrs) {
		super(c,attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touch = new PointF(event.getRawX(),event.getRawY());
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(touch != null)
			{
				PointF current = new PointF(event.getRawX(),event.getRawY());
				// Distance in raw screen pixels; a move of 30 by 40 is exactly 50 and does not
				// count.
				if(Math.sqrt(
						(current.x - touch.x) * (current.x - touch.x) + 
						(current.y - touch.y) * (current.y - touch.y)
						) > 50)
				{
						m_hasMoved = true;
				}
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			m_hasMoved = false;
			touch = null;
		}
		// The event still goes through RelativeLayout's normal handling.
		return super.onTouchEvent(event);
		
		
	}
}
