/*
 * ImageView that measures itself at 65% of the available height, with the width scaled to keep the
 * drawable's aspect ratio.
 */
package com.xtremelabs.nyko.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BackgroundImage extends ImageView {

	public BackgroundImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackgroundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackgroundImage(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		try {
			// Example: a 200x100 drawable with 1000 px of height available gives a ratio of 2.0,
			// so the view is measured at 1300 by 650.
			double asepctRatio = (1.0 * this.getDrawable()
					.getIntrinsicWidth())
					/ this.getDrawable().getIntrinsicHeight();

			int widthSpec = View.MeasureSpec
					.makeMeasureSpec((int) (availableHeight * 0.65
							* asepctRatio), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(
					(int) (availableHeight * 0.65), View.MeasureSpec.EXACTLY);

			super.onMeasure(widthSpec, heightSpec);
		} catch (Exception e) {
			// A null drawable throws above, so the incoming specs are used unchanged.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
