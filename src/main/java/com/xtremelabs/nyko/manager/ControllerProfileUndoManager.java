/*
 * Holds one undo step for a quadrant button's text in an eagerly created singleton: addToUndoStack
 * records the button and its previous text, and undo writes that text back once. Each new record
 * replaces the last one, and a second undo without a new record shows a failure toast on
 * ActivityHandler's current activity.
 */
package com.xtremelabs.nyko.manager;

import android.widget.Toast;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.views.NykoQuadrantButton;

/**
 * The Undo Manager - context for undo operations that occur locally. Keeps a
 * single undo step.
 */
public class ControllerProfileUndoManager {
	private static ControllerProfileUndoManager instance = new ControllerProfileUndoManager();

	private NykoQuadrantButton editText;
	private String oldValue;

	boolean canUndo = false;

	private ControllerProfileUndoManager() {
	}

	public static ControllerProfileUndoManager getInstance() {
		return instance;
	}

	public boolean isCanUndo() {
		return canUndo;
	}

	public void undo() {
		if (!canUndo) {
			Toast toast = Toast.makeText(ActivityHandler.getActivity(),
					R.string.undo_fail, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			editText.setText(oldValue);
			canUndo = false;
		}
	}

	public void addToUndoStack(NykoQuadrantButton editText, String oldValue) {
		this.editText = editText;
		this.oldValue = oldValue;
		canUndo = true;
	}

}
