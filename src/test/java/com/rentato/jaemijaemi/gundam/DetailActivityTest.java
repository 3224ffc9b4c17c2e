package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.rentato.jaemijaemi.gundam2.R;
import com.rentato.util.MainLooper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	@Rule
	public final Board board = new Board();

	private static DetailActivity open(String postIdx) throws InterruptedException {
		return Board.open(DetailActivity.class, new Intent().putExtra("post_idx", postIdx));
	}

	/** The stand-in's images are 40, 50 and 60 pixels wide; 0 while none shows. */
	private static int shownWidth(ImageView image) {
		Drawable drawable = image.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	private static void pageTo(DetailActivity detail, int button, int width) throws InterruptedException {
		ImageView image = (ImageView) detail.findViewById(R.id.imgDetail);
		detail.findViewById(button).performClick();
		MainLooper.runUntil(() -> shownWidth(image) == width);
	}

	@Test
	public void firstImageShowsAndArrowsPageToEitherEnd() throws Exception {
		DetailActivity detail = open("40");
		ImageView image = (ImageView) detail.findViewById(R.id.imgDetail);
		MainLooper.runUntil(() -> shownWidth(image) == 40);

		detail.findViewById(R.id.btn_bot_left).performClick();
		assertEquals("첫번째 이미지 입니다.", ShadowToast.getTextOfLatestToast());

		pageTo(detail, R.id.btn_bot_right, 50);
		pageTo(detail, R.id.btn_bot_right, 60);
		detail.findViewById(R.id.btn_bot_right).performClick();
		assertEquals("마지막 이미지 입니다.", ShadowToast.getTextOfLatestToast());
		pageTo(detail, R.id.btn_bot_left, 50);

		detail.findViewById(R.id.btn_bot_home).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unreachableServerShowsFailureToast() throws Exception {
		board.stop();
		open("40");
		assertEquals("서버와 통신을 실패하였습니다. 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prepareImageFileShowsDownloadedFile() throws Exception {
		DetailActivity detail = open("41");
		ImageView image = (ImageView) detail.findViewById(R.id.imgDetail);
		assertNull("post 41 has no images", image.getDrawable());

		detail.prepareImageFile("http://backend.example/files/image3.png");
		MainLooper.runUntil(() -> shownWidth(image) == 60);
	}
}
