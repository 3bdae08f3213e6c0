/*
 * Single-line, centred text field whose save step maps its text to a key code and pushes the
 * previous saved string onto the undo stack. On phones the text size is scaled by the zoom level,
 * both at construction and after every layout.
 */
package com.xtremelabs.nyko.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.manager.ControllerProfileUndoManager;
import com.xtremelabs.nyko.ohandlers.ProfileManager;

/**
 * Text field for one quadrant. Its text names a key, and that key's code is written to both codeDown
 * and codeUp of the current profile.
 */
public class NykoQuadrantButton extends EditText {

	/**
	 * Profile slots come from setCodes; colour is only stored and returned.
	 */
	int codeDown, codeUp, colour;
	String savedString;
	Context context;

	public NykoQuadrantButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStyleAttributes(context);
	}

	public NykoQuadrantButton(Context context) {
		super(context);
		initStyleAttributes(context);
	}

	public NykoQuadrantButton(Context context, AttributeSet set) {
		super(context, set);
		initStyleAttributes(context);
	}

	/**
	 * Sets the text and saves in one step; a plain setText does not touch the profile.
	 */
	public void setTextAndSave(CharSequence text) {
		super.setText(text);
		saveButtonProfile();
	}
	
	public void saveButtonProfile()
	{
		// Empty text is replaced by savedString before the lookup, so an empty field keeps the
		// previous key instead of looking up an empty name.
		restoreIfInvalid();
		
		int keyCode = ProfileManager.get().getCurrentProfile().getKeyCode(getText().toString());

		// Pushes savedString, the value before this save, so undo can restore it. savedString
		// itself is not updated here; callers set it through setSavedString.
		ControllerProfileUndoManager.getInstance().addToUndoStack(this, savedString);

		ProfileManager.get().getCurrentProfile().setKeyCode(getCodeDown(), keyCode);
		ProfileManager.get().getCurrentProfile().setKeyCode(getCodeUp(), keyCode);

	}
	
	private void restoreIfInvalid(){
		if(getText().toString().length() == 0)
		{
			setText(getSavedString());//if length of string is 0 then reset to the saved string
		}
		
	}

	private void initStyleAttributes(Context context)
	{
		setMaxLines(1);

		// Tablets keep the size from XML. Phones scale the quadrantTextSize dimension by zoom, so
		// 20 px at zoom 2 becomes 40 px.
		if (!Common.isTablet()) {
			float textSize = context.getResources().getDimension(
					R.dimen.quadrantTextSize);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getZoomLevel() * textSize);
		}
		setGravity(Gravity.CENTER);
		// The context is kept so onLayout can read the dimension again.
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Reapplied after each layout, so a zoom level that changed since construction takes
		// effect.
		if (!Common.isTablet()) {
			float textSize = context.getResources().getDimension(
					R.dimen.quadrantTextSize);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.getZoomLevel() * textSize);
		}
	}

	public void setCodes(int codeDown, int codeUp) {
		this.codeDown = codeDown;
		this.codeUp = codeUp;
	}

	public int getCodeDown() {
		return codeDown;
	}

	public int getCodeUp() {
		return codeUp;
	}

	public String getSavedString() {
		return savedString;
	}

	public void setSavedString(String savedString) {
		this.savedString = savedString;
	}

	public void setColour(int colour) {
		this.colour = colour;
	}

	public int getColour() {
		return colour;
	}

}
