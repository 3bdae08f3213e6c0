package com.xtremelabs.nyko.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xtremelabs.nyko.TouchControlPaletteActivity;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;

/**
 * Palette icon. Dragging it leaves a non-movable copy in its place and moves the item itself into
 * the root view. Dropping it back over the palette discards it and makes the copy the movable one.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PaletteItem extends ImageView
{
	/**
	 * Width of the palette strip in pixels, used to detect a drop at the screen edge.
	 */
	private static final int PALETTE_WIDTH = 223;
	boolean moveable = true;
	PaletteItem copy;
	BitmapDrawable image_down, image_up;
	boolean firstTime = true;

	int id_down, id_up;
	Context ctx;

	public PaletteItem(Context context)
	{
		super(context);
		ctx = context;
	}
	
	public PaletteItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ctx = context;
	}

	public PaletteItem(Context context, boolean moveable)
	{
		super(context);
		ctx = context;
		this.moveable = moveable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int eventaction = event.getAction();
		final int X = (int)event.getRawX();
		final int Y = (int)event.getRawY();

		// Keeps the touched item above its siblings.
		bringToFront();

		switch (eventaction)
		{
			case MotionEvent.ACTION_DOWN: // touch down
				// ImageView alpha runs from 0 to 255, so 128 marks the item as touched.
				setAlpha(128);
				
				break;
			case MotionEvent.ACTION_MOVE: // touch drag

				View rootView = ActivityHandler.getTouchControlPaletteActivity()
						.getRootView();
				// First move of a movable item still inside the palette: swap it for a copy.
				if(getParent() != rootView && moveable)
				{
						RelativeLayout ll = (RelativeLayout)getParent();
						ll.requestDisallowInterceptTouchEvent(true);
						
						// layout parameters of the button
						RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
	
						// make a copy at that position
						copy = new PaletteItem(ctx, false);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myParams);
	
						// copy params
						int[] ids = myParams.getRules();
						// Copies every RelativeLayout rule so the copy sits exactly where the
						// original was.
						for (int i = 0; i < ids.length; i++)
							params.addRule(i, ids[i]);
	
						copy.setLayoutParams(params);

						BitmapDrawable copyDown = new BitmapDrawable(
								this.image_down.getBitmap());
						BitmapDrawable copyUp = new BitmapDrawable(
								this.image_up.getBitmap());
						copy.setImageDown(copyDown);
						copy.setImageUp(copyUp);
						copy.setImageUpActive();
						copy.setAlpha(100); // copy is transparent
						copy.setIdDown(id_down);
						copy.setIdUp(id_up);
						copy.setMoveable(false);
	
						// Hidden only on the first move. firstTime is cleared at the end of this
						// move.
						if(firstTime)
							setAlpha(0); // current is invisible

						try
						{
							// cut-copy-paste
							ll.removeView(this); // remove from layout
							// The copy takes the original id so sibling rules pointing at it still
							// resolve. The dragged item gets an offset id.
							copy.setId(getId()); // copy the old view id
							setId(getId() + 9999); // give this a new id
							RelativeLayout root = (RelativeLayout) rootView;
							// Plain params without the palette's rules and margins; the dragged
							// item starts at a fixed position in the root, set as translation since
							// its left and top are still those of its palette slot until layout.
							root.addView(this, new RelativeLayout.LayoutParams(myParams.width, myParams.height)); // add to root
							ll.addView(copy); // add copy to layout
							setTranslationX(450);
							setTranslationY(350);
						}
						catch (Exception e)
						{
							// just in case strange ui error
							e.printStackTrace();
						}
					}
					else // already copied, or not moveable
					{
						setAlpha(128); // transparency indicates current is being dragged

						// update x,y positions
						if(moveable)
						{
							// Centres the item on the finger, using raw screen coordinates.
							setX(X - ((this.getWidth()) / 2)); // update view x based
																// on where user
																// touched it
							setY(Y - ((this.getHeight()) / 2)); // update view y based
																// on touch
						}
						}
						
						if(firstTime)
							firstTime = false;

				 
				break;
			case MotionEvent.ACTION_UP: // touch drop, so dropped the view just invert the transparency
				if(moveable)
					setAlpha(255);
				
				// Only a drag that made a copy can be dropped back.
				if(moveable && copy != null)
				{
					TouchControlPaletteActivity paletteActivity = ActivityHandler.getTouchControlPaletteActivity();

					//Check if in palette
					Display disp= paletteActivity.getWindowManager().getDefaultDisplay();
			            
					if(paletteActivity.isPaletteLeft())
					{
						// Palette on the left: a drop at X below 223 px makes the copy the live
						// item and removes the dragged one.
						if(X < PALETTE_WIDTH)
						{
							copy.setAlpha(255);
							copy.setMoveable(true);
				    		copy = null;
				    		((RelativeLayout)getParent()).removeView(this); //Remove from parent
						}
					}
					else
					{
						// Palette on the right: e.g. on a 1280 px wide display, drops past 1057 px
						// count.
						if(X > disp.getWidth() - PALETTE_WIDTH)
						{
							copy.setAlpha(255);
							copy.setMoveable(true);
				    		copy = null;
				    		((RelativeLayout)getParent()).removeView(this); //Remove from parent
				    		}
					}
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				if(moveable)
					setAlpha(255);

				break;
		}
		// Always consumes the event, so the later events of this gesture keep arriving here.
		return true;
	}
	
	public void setMoveable(boolean b)
	{
		moveable = b;
	}
	
	public void setCopy(PaletteItem pi)
	{
		copy = pi;
	}

	public void setImageDown(BitmapDrawable img)
	{
		this.image_down = img;
	}

	public BitmapDrawable getImageDown()
	{
		return image_down;
	}

	public void setImageDownActive()
	{
		if (image_down != null)
		{
			setImageDrawable(image_down);
		}
	}

	public void setImageUp(BitmapDrawable img)
	{
		this.image_up = img;
	}

	public BitmapDrawable getImageUp()
	{
		return image_up;
	}

	public void setImageUpActive()
	{
		if (image_up != null)
		{
			setImageDrawable(image_up);
		}
	}

	public void setIdDown(int id)
	{
		id_down = id;
	}

	public int getIdDown()
	{
		return id_down;
	}

	public void setIdUp(int id)
	{
		id_up = id;
	}

	public int getIdUp()
	{
		return id_up;
	}
}
