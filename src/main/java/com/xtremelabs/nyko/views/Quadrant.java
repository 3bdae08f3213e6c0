/*
 * Draws a group of up to five key-mapping buttons inflated from a layout resource and keeps their
 * look and input behaviour in step with the controller's mode. setConfig must run first: it
 * inflates the layout, packs the visible buttons into a fixed array and wires their touch, click
 * and focus listeners. The other methods act only on that array. Focus changes write each button's
 * new key into the current profile, while setButtonBackgroundByCode and clearMapping post their
 * changes to the activity's UI thread. mainColour, read once in the constructor, supplies the
 * outline and press colour.
 */
package com.xtremelabs.nyko.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.layouts.ControllerLayout;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.profile.NykoProfile;

public class Quadrant extends FrameLayout {

	public static final int BOTTOM = 1;
	public static final int RIGHT = 2;
	public static final int LEFT = 3;
	public static final int TOP = 4;
	public static final int CENTER = 5;

	private View buttonView;
	private Context ctx;
	private int layoutResId;
	private boolean buttonsInEditMode = false;
	/**
	 * Holds the visible buttons in layout order, packed from slot 0. Unused slots stay null, so
	 * every loop over it skips nulls, and only five visible buttons fit.
	 */
	private NykoQuadrantButton[] buttons = new NykoQuadrantButton[5];
	private boolean isEditDialogShown = false;
	private boolean showCenter;
	private int mainColour;
	
	private String id;

	public Quadrant(final Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.ctx = ctx;
		
			// getId returns the id the super constructor read from the XML attributes, so both the
			// string id and the colour depend on this view having an id in its layout.
			id = MappingManager.quadrantIntIdToObjectStrId.get(this.getId());
				
			// If the colour lookup fails, the exception is dropped and mainColour stays 0, and
			// outlines and presses are drawn with that value.
			try
			{
				int cid = ControllerLayout.ButtonLayoutParams.getButtonParamsByLayoutId(this.getId()).colorId;
				mainColour = ctx.getResources().getColor(cid);
			}
			catch(Exception e)
			{
				
			}
	}
	
	public String getStrId()
	{
		return id;
	}

	public void setConfig(int layoutResId, boolean showCenterButton) {
		this.layoutResId = layoutResId;
		showCenter = showCenterButton;
		initQuadrants();
	}
	
	public void setConfig(int layoutResId) {
		setConfig(layoutResId,false);
	}

	public void setCodes(int id, int codeDown, int codeUp) {
		NykoQuadrantButton button = (NykoQuadrantButton) findViewById(id);
		button.setCodes(codeDown, codeUp);
	}

	public void hideCenterButton() {
		findViewById(R.id.center).setVisibility(View.INVISIBLE);
	}
	
	public void showCenterButton() {
		findViewById(R.id.center).setVisibility(View.VISIBLE);
	}
	

	/**
	 * Labels each button with the profile's character for its up code. It replaces the touch
	 * listener from initNykoButton with one that behaves the same, so it only reaches buttons once
	 * setConfig has run.
	 */
	public void setProfile(NykoProfile profile) {
		if (buttons == null || buttons.length == 0) return;
		for (NykoQuadrantButton b : buttons) {
			if (b == null) continue;
			b.setText(""+profile.getKeyCharacter(b.getCodeUp()));
			b.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
						// In edit, new or duplicate mode, a press is consumed unless the
						// input-method helper returns true, in which case it is passed on. Outside
						// these modes every event is passed on.
						if(ControllerActivityHandler.isControllerInEditMode()
								|| ControllerActivityHandler.isControllerInNewMode()
								|| ControllerActivityHandler.isControllerInDuplicateMode())
							if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
								if(NykoInputMethodHelper.handleInputMethodWithPrompt()){
									return false;
								}

								return true;
							}
						return false;
				}
			});
			
		}
	}
        
	/**
	 * Buttons stay enabled in both modes. Edit mode makes them clickable and focusable, so the
	 * focus listener can change their key, and draws the colour outline; the other mode removes
	 * both and draws the disabled look.
	 */
	public void setButtonsInEditMode(boolean editMode) {
		if (buttons == null || buttons.length == 0) return;
		buttonsInEditMode = editMode;

		for (NykoQuadrantButton b : buttons) {
			if (b == null) continue;
			b.setEnabled(true);
			if (editMode) {
				b.setClickable(true);
				b.setFocusable(true);
				b.setFocusableInTouchMode(true);
				editModeLook(b);
			} else {
				b.setClickable(false);
				b.setFocusable(false);
				b.setFocusableInTouchMode(false);
				defaultButtonLook(b);
			}
		}
	}
	
	/**
	 * Only a true argument acts; false leaves every button as it is.
	 */
	public void setInSystemMode(boolean bool) {
		
		for(NykoQuadrantButton b : buttons) {
			if(bool && b != null) {
				b.setEnabled(true);
				editModeLook(b);
			}
		}
	}
	
	
	/* Makes the button mapped to the given key code appear pressed or released */
	public void setButtonBackgroundByCode(int key, final int action) {
		// Only the first button whose up or down code matches is updated, because the loop returns
		// after posting. The change runs later on the controller activity's UI thread and is
		// skipped if the activity reference is null by then.
		if (buttons == null || buttons.length == 0) return;

		for (final NykoQuadrantButton b : buttons) {
			if (b == null) continue;
			if (key == b.getCodeUp() || key == b.getCodeDown()) {
				ActivityHandler.getControllerActivity().runOnUiThread(new Runnable() {

				 public void run() {
					// Check for null activity reference 
					if (ActivityHandler.getActivity() != null) {
						// ACTION_DOWN draws the pressed look; any other action restores the look
						// for the mode last set by setButtonsInEditMode.
						if (action == MotionEvent.ACTION_DOWN) {
							pressButton(b);
						} else {
							depressButton(b);
						}
					}
				}
			});
				return;
			}
		}
	}

	private void initQuadrants() {
		this.setWillNotDraw(false);

		// Inflation happens once, so a later setConfig with a different layout id keeps the first
		// layout while the buttons are collected again.
		if(buttonView == null) {
			buttonView = View.inflate(this.ctx, this.layoutResId, null);
			this.addView(buttonView);
		}

		// A false showCenter does not hide the center button; it keeps whatever visibility it
		// already had.
		if(showCenter)
			findViewById(R.id.center).setVisibility(View.VISIBLE);
		
		// Cleared first so a repeated setConfig keeps no buttons from an earlier pass.
		for(int i = 0; i < this.buttons.length; i++)
			this.buttons[i] = null;

		int index = 0;

		// The layout must be either a LinearLayout whose children are LinearLayout rows of
		// buttons, or a single button; any other child type fails the cast.
		if(buttonView instanceof LinearLayout) {
		    LinearLayout linearView = (LinearLayout)buttonView;
		    for(int i = 0; i < linearView.getChildCount(); i++) {
		        LinearLayout row = (LinearLayout)linearView.getChildAt(i);
		        for(int j = 0; j < row.getChildCount(); j++) {
		            NykoQuadrantButton button = (NykoQuadrantButton)row.getChildAt(j);
		            index = initNykoButton(index, button);
		        }
		    }
		} else {
		    NykoQuadrantButton button = (NykoQuadrantButton)buttonView;
		    index = initNykoButton(index, button);
		}
	}

	/**
	 * Numbers a button and, if it is visible, stores it at the next free slot and wires its
	 * listeners, returning the next free index. The label uses the index before the visibility
	 * check, so a hidden button shares the next number. For example, visible, gone, visible are
	 * labelled "1", "2", "2", and only the first and third land in slots 0 and 1.
	 */
	private int initNykoButton(int index, NykoQuadrantButton button) {
		button.setText(""+(index + 1));
		if(button.getVisibility() == View.VISIBLE){
			buttons[index++] = button;
			setButtonAttributes(button,mainColour,Color.BLACK);      // Initialize buttons with active appearance (not just when entering edit mode)
		} else {
			return index;
		}
		

		button.setColour(mainColour);
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
					if(ControllerActivityHandler.isControllerInEditMode()
							|| ControllerActivityHandler.isControllerInNewMode()
							|| ControllerActivityHandler.isControllerInDuplicateMode())
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							if(NykoInputMethodHelper.handleInputMethodWithPrompt()){
								return false;
							}

							return true;
						}
					return false;
			}
		});
		/* Edit dialog for when we're not in edit mode on the touched button
		   selection leads into edit mode*/
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This flag stops a second prompt from stacking while one is open. It is set when
				// the prompt shows and reset only by the prompt's buttons.
				if(!isEditDialogShown) {
					// The prompt appears only outside edit mode. Choosing edit starts edit mode on
					// the controller activity and switches to the edit look before the flag is
					// cleared.
					if (!ActivityHandler.getControllerActivity().isInEditMode()) {
						isEditDialogShown = true;
						KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
						builder.setMessage(R.string.quadrant_switch_to_edit_mode).setCancelable(false)
							.setPositiveButton(R.string.editProfile, new DialogInterface.OnClickListener() {

	   						    public void onClick(DialogInterface dialog, int id) {

	   						    	ActivityHandler.getControllerActivity().beginEditMode();
	   						    	ControllerActivityHandler.useEditLook();
	   						    	isEditDialogShown = false; 
						        }})
	   					    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	   				           public void onClick(DialogInterface dialog, int id) {
	   				                // only reset the dialog flag when it's canceled
	   				        	   isEditDialogShown = false; 
	   				           }});

	   					AlertDialog alert = builder.create();
	   					alert.show();
					}
				}
			}
		});

		button.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				NykoQuadrantButton b = (NykoQuadrantButton) v;
				// On gaining focus, the label is saved and cleared, and the button is registered
				// as the selected one in preferences.
				if (hasFocus) {
					b.setSavedString(b.getText().toString());
					b.setText("");
					NykoPreferences.setSelectedQuadrantButton(b);
				} else {
					// On losing focus, an empty label gets its saved text back and the button
					// saves its profile. The key code for the label is then written to the current
					// profile under both the down and up codes, so both events map to the same
					// key.
					if (b.getText().toString().length() == 0) {
						b.setText(b.getSavedString());
					}
					
					b.saveButtonProfile();
					
					int code = ProfileManager.get().getCurrentProfile().getKeyCode(b.getText().toString());
					ProfileManager.get().getCurrentProfile().setKeyCode(b.getCodeDown(), code);
					ProfileManager.get().getCurrentProfile().setKeyCode(b.getCodeUp(), code);
				
				}
			}
		});

		return index;
	}

	private void defaultButtonLook(NykoQuadrantButton b) {
		setButtonAttributes(b, Common.getColour(R.color.button_disabed), Color.BLACK);
	}

	private void editModeLook(NykoQuadrantButton b) {
		setButtonAttributes(b, mainColour, Color.BLACK);
	}

	/**
	 * Releasing returns to the look for the current mode, which buttonsInEditMode tracks.
	 */
	private void depressButton(NykoQuadrantButton b) {
		if (buttonsInEditMode) {
			editModeLook(b);
		} else {
			defaultButtonLook(b);
		}
	}

	public void pressButton(NykoQuadrantButton b) {
		// A pressed button uses mainColour for both fill and outline, while the other looks fill
		// black.
		setButtonAttributes(b, mainColour, mainColour);
	}

	private void setButtonAttributes(NykoQuadrantButton b, int strokeColour,int fillColour) {
		b.setBackgroundDrawable(getButtonGlow(strokeColour,fillColour));
		b.setTextColor(Color.WHITE);
	}


	private Drawable getButtonGlow(int strokeColour,int fillColour)
	{
		// The eight radii give each of the four corners a 12-pixel x and y radius.
		float[] outerR = new float[] {12, 12, 12, 12, 12,12,12,12};
		
		ShapeDrawable sd1 = new ShapeDrawable(new RoundRectShape(outerR, null,
				null));
		sd1.getPaint().setColor(strokeColour);
		sd1.getPaint().setStyle(Paint.Style.STROKE);
		sd1.getPaint().setStrokeWidth(2);

		ShapeDrawable sd2 = new ShapeDrawable(new RoundRectShape(outerR, null,
				null));
		sd2.getPaint().setColor(fillColour);
		sd2.getPaint().setStyle(Paint.Style.FILL);

		// The fill layer comes first, so the 2-pixel outline is drawn over it.
		Drawable[] layers = { sd2, sd1 };

		return new LayerDrawable(layers);
	}

	public int getOnMeasureHeight()
	{
		return this.onMeasureHeight;
	}


	public int getOnMeasureWidth()
	{
		return this.onMeasureWidth;
	}


	public int getResourceLayoutId()
	{
		return layoutResId;
	}


	int onMeasureHeight;
	int onMeasureWidth;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Records only the size part of each spec, whatever its mode; the getters return 0 until
		// the first measure.
		this.onMeasureHeight	=	MeasureSpec.getSize(heightMeasureSpec);
		this.onMeasureWidth		=	MeasureSpec.getSize(widthMeasureSpec);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * Posts to the activity's UI thread and sets every stored button to "NONE" through
	 * setTextAndSave. Hidden buttons, which are not in the array, are left as they are.
	 */
	public void clearMapping() {
		ActivityHandler.getActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				for(int i = 0;i < buttons.length;i++) {
					if(buttons[i] != null) {
						buttons[i].setTextAndSave("NONE");
					}
				}
			}
		});
	}

}
