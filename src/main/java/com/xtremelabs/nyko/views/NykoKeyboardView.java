/*
 * KeyboardView subclass that only passes both inflation constructors through to the framework
 * view.
 */
package com.xtremelabs.nyko.views;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class NykoKeyboardView extends KeyboardView
{
	public NykoKeyboardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NykoKeyboardView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
