/*
 * Home screen with six category buttons, each of which opens MenuActivity with an int "category"
 * extra from 1 to 6. The bottom home button starts IntroActivity and finishes this activity.
 * initScreen sets immersive full-screen mode and loads a banner AdView, and the lifecycle
 * callbacks pause, resume and destroy that ad. onWindowFocusChanged hides the system bars again
 * whenever the window regains focus.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rentato.jaemijaemi.gundam2.R;

public class MainActivity extends Activity {
	/**
	 * Root view that receives the system UI visibility flags; it is null-checked before each use.
	 */
	private FrameLayout layoutMain;

	private AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initScreen();
	}

	private void initScreen() {
		layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
		hideSystemUI();
		initAd();

	}

	/**
	 * Loads only a banner; unlike DetailActivity, no interstitial is created here.
	 */
	private void initAd() {
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onPause() {
		 // The ad is paused before super.onPause, resumed after super.onResume and destroyed
		 // before super.onDestroy.
		 if (adView != null) {
		      adView.pause();
		    }
		super.onPause();
	}

	@Override
	public void onResume() {
		   super.onResume();
		    if (adView != null) {
		      adView.resume();
		    }
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
		      adView.destroy();
		    }
		super.onDestroy();
	}

	/**
	 * Maps each button id to the category with the same number; for example, btn_main_menu3 starts
	 * MenuActivity with category 3. An id that matches no button does nothing.
	 */
	public void mainMenuClick(View v) {

		if (v.getId() == R.id.btn_main_menu1) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			// The value is stored as an int extra, so it must be read back as an int, not as a
			// string.
			intent.putExtra("category", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_main_menu2) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			intent.putExtra("category", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_main_menu3) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			intent.putExtra("category", 3);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_main_menu4) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			intent.putExtra("category", 4);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_main_menu5) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			intent.putExtra("category", 5);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_main_menu6) {
			Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			intent.putExtra("category", 6);
			startActivity(intent);
		}
	}

	/**
	 * Only the home id is handled; finish() removes this activity, so going back does not return
	 * to it.
	 */
	public void botMenuClick(View v) {

		if (v.getId() == R.id.btn_bot_home) {
			Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Called from initScreen after layoutMain has been assigned, so the null check passes whenever
	 * the layout contains that view.
	 */
	private void hideSystemUI() {
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		
		if (layoutMain != null)
			layoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);

	}

	// Shows the system bars by removing all the flags
	// except for the ones that make the content appear under the system bars.
	private void showSystemUI() {
		if (layoutMain != null)
			layoutMain
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

	}

	/**
	 * Applies the sticky immersive flags again on each focus gain, so the system bars revealed
	 * while focus was elsewhere are hidden once more.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && layoutMain != null)
			layoutMain.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

	}
}
