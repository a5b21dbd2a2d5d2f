package com.ixsafen.dznews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;

/**
 * The focus carousel: shows its adapter's pages one at a time and turns them by itself.
 */
public class CarouselLayout extends AdapterViewFlipper {

	/**
	 * Only the XML constructor exists, so the carousel can only be made by layout inflation.
	 */
	public CarouselLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each page stays 4000 ms (four seconds) before the next.
		setFlipInterval(4000);
		// Flipping starts by itself once the view is attached, with no startFlipping call.
		setAutoStart(true);
	}
}
