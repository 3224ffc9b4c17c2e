/*
 * Shows the images of one post one at a time, in immersive full-screen mode, with a banner ad and
 * an interstitial ad. onCreate reads "post_idx" from the intent, sets up the views and ads, then
 * selectPostImage sends a WebApi GET request. onCompleteWebApi tells results apart by their
 * sequence name; for the image query it stores the "items" list and loads the first image. The
 * bottom buttons move idxImage through that list and load each entry's "image" value through
 * ImageDownloader. prepareImageFile fetches raw bytes over POST, and its completion writes them to
 * a cache temp file that imgDetail then displays.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rentato.jaemijaemi.conf.GlobalVar;
import com.rentato.jaemijaemi.gundam2.R;
import com.rentato.util.ImageDownloader;
import com.rentato.util.Rune;
import com.rentato.util.WebApi;
import com.rentato.util.bean.TaskResultData;
import com.rentato.util.bean.TaskSequenceData;
import com.rentato.util.bean.WebApiResultData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetailActivity extends Activity implements WebApi.WebApiListener {
	/**
	 * Root view that receives the system UI visibility flags; every use is null-checked.
	 */
	private FrameLayout layoutMain;
	/**
	 * Replaced in onCreate by getStringExtra, which yields null when the extra is absent; the
	 * value is sent as where_val.
	 */
	String post_idx = "";
	private ImageView imgDetail;
	/**
	 * Result holder that WebApi fills for the "selectPostImage" sequence; it is read only in
	 * onCompleteWebApi.
	 */
	WebApiResultData imageItem;
	/**
	 * Index into imageItems of the image on screen; the checks in botMenuClick keep it between 0
	 * and size-1.
	 */
	private int idxImage;
	/**
	 * Stays null until a response with count of at least 1 arrives; the right button checks for
	 * null, and the left button stops at index 0 before it ever dereferences the list.
	 */
	ArrayList<HashMap<String, String>> imageItems = null;
	private InterstitialAd interstitial;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		Intent intent = getIntent();
		post_idx = intent.getStringExtra("post_idx");

		// initScreen must run first so imgDetail is assigned before the asynchronous response
		// tries to load into it.
		initScreen();

		selectPostImage();
	}

	private void initScreen() {
		layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
		hideSystemUI();
		initAd();

		idxImage = 0;
		imgDetail = (ImageView) findViewById(R.id.imgDetail);
		imageDownloader = new ImageDownloader();

	}

	private void initAd() {
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The interstitial is requested up front so it may be ready when the home button is
		// pressed.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest2 = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest2);

	}

	public void displayInterstitial() {
		// If the ad has not finished loading, nothing is shown and no retry is made.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onPause() {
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
	 * Dispatches on the clicked view's id: home, previous image or next image.
	 */
	public void botMenuClick(View v) {

		if (v.getId() == R.id.btn_bot_home) {
			displayInterstitial();
			finish();
		} else if (v.getId() == R.id.btn_bot_left) {
			// At index 0 the user only gets a "first image" toast, and the index does not go below
			// zero.
			if (idxImage < 1) {
				Rune.showToast(getApplicationContext(), "첫번째 이미지 입니다.");
			} else {
				idxImage--;
				ImageDownloader.download(
						imageItems.get(idxImage).get("image"), imgDetail);
			}
		} else if (v.getId() == R.id.btn_bot_right) {
			// The index must stay at or below size-2 to advance. For example, with 3 items the
			// index goes 0→1→2; at 2, the test 2 > 1 shows the "last image" toast. This branch
			// also shows that toast before any list has loaded.
			if (imageItems == null || idxImage > (imageItems.size() - 2)) {
				Rune.showToast(getApplicationContext(), "마지막 이미지 입니다.");
			} else {
				idxImage++;
				ImageDownloader.download(
						imageItems.get(idxImage).get("image"), imgDetail);
			}
		}
	}

	private void selectPostImage() {
		// This dialog is hidden either in onCompleteWebApi for this sequence or in onErrorWebApi.
		Rune.showProgressDialog(this);
		WebApi webApi = new WebApi();
		webApi.setWebApiListener(this);

		imageItem = new WebApiResultData(WebApiResultData.REQUEST_TYPE_GET, WebApiResultData.RESULT_TYPE_JSON);
		// This name must match the string tested in onCompleteWebApi, or the result is ignored.
		String sequenceName = "selectPostImage";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// These three parameters ask the backend for the images whose post_idx equals the post
		// passed in.
		params.add(new BasicNameValuePair("api_action", "select.post.image"));
		params.add(new BasicNameValuePair("where_key", "post_idx"));
		params.add(new BasicNameValuePair("where_val", post_idx));

		webApi.addTaskSequenceData(new TaskSequenceData(sequenceName,
				GlobalVar.APTAP_API_PATH, params, imageItem));

		webApi.startTask();

	}

	private ImageDownloader imageDownloader;
	private WebApiResultData prepareImageFileData;

	/**
	 * POSTs with no parameters to pathImage, so the response arrives as raw bytes in
	 * prepareImageFileData rather than as JSON.
	 */
	public void prepareImageFile(String pathImage) {

		WebApi webApi = new WebApi();
		webApi.setWebApiListener(this);

		prepareImageFileData = new WebApiResultData(WebApiResultData.REQUEST_TYPE_POST, WebApiResultData.RESULT_TYPE_FILE);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		webApi.addTaskSequenceData(new TaskSequenceData("prepare_image_file",
				pathImage, params, prepareImageFileData));

		Rune.log(pathImage);

		webApi.startTask();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCompleteWebApi(TaskResultData result) {

		// The two sequence checks are independent, and each result matches at most one name.
		if (result.sequenceName.equals("selectPostImage")) {
			Rune.hideProgressDialog();

			// If count is missing or cannot be parsed, it stays 0, and the method returns without
			// touching imageItems or the image.
			String countTxt = imageItem.getString("count");
			int count = 0;
			try {
				count = Integer.parseInt(countTxt);
			} catch (Exception e) {
			}

			if (count < 1) {
				return;
			}

			// Each entry is a map whose "image" value is handed to ImageDownloader.
			imageItems = imageItem.getArrayList("items");

			idxImage = 0;

			ImageDownloader.download(imageItems.get(idxImage).get("image"),
					imgDetail);

		}

		if (result.sequenceName.equals("prepare_image_file")) {

			try {

				// Creates a temp file in the cache directory with the prefix "img" and the default
				// suffix; deleteOnExit asks the JVM to remove it when the JVM exits.
				File tempFile = File.createTempFile("img", "",
						this.getCacheDir());
				tempFile.deleteOnExit();

				// try-with-resources closes the stream, so every byte is flushed before the file
				// is shown.
				try (FileOutputStream fos = new FileOutputStream(tempFile)) {
					fos.write(prepareImageFileData.arrByteData);
				}

				// The absolute file path is parsed as a Uri and passed to the ImageView.
				imgDetail.setImageURI(Uri.parse(tempFile.getAbsolutePath()));

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	@Override
	public void onErrorWebApi(TaskResultData result) {
		Rune.hideProgressDialog();
		Rune.showToast(this, "서버와 통신을 실패하였습니다. 다시 시도해주세요.");
		Rune.log(result.statusMessage);
	}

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
	 * Applies IMMERSIVE_STICKY each time focus returns, so the bars hide again, and bars the user
	 * swipes into view hide on their own.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && layoutMain != null)
			layoutMain
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

	}
}
