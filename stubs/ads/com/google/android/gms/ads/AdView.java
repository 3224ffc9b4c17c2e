/*
 * Stand-in for the Google Mobile Ads banner view: an empty view the layouts can hold. There is no
 * ad service here, so loadAd loads nothing; the lifecycle calls have nothing to pause or free.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
