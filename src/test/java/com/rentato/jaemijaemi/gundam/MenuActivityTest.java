package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.jaemijaemi.gundam2.R;
import com.rentato.util.MainLooper;
import com.rentato.util.Rune;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Rule
	public final Board board = new Board();

	private static MenuActivity open(int category) throws InterruptedException {
		return Board.open(MenuActivity.class, new Intent().putExtra("category", category));
	}

	private static ListView list(MenuActivity menu) {
		return (ListView) menu.findViewById(R.id.listItems);
	}

	private static int rows(MenuActivity menu) {
		return list(menu).getAdapter() == null ? 0 : list(menu).getAdapter().getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(MenuActivity menu, int id) throws InterruptedException {
		menu.findViewById(id).performClick();
		MainLooper.runUntil(() -> !Rune.isProgressDialogShow);
	}

	/** The tab shown has its "over" image, the others their plain one. */
	private static void assertTab(MenuActivity menu, int shown) {
		int[] tabs = {R.id.btn_top_sub1, R.id.btn_top_sub2, R.id.btn_top_sub3, R.id.btn_top_sub4, R.id.btn_top_sub5, R.id.btn_top_sub6};
		int[] plain = {R.drawable.btn_top_sub1, R.drawable.btn_top_sub2, R.drawable.btn_top_sub3, R.drawable.btn_top_sub4, R.drawable.btn_top_sub5, R.drawable.btn_top_sub6};
		int[] over = {R.drawable.top_sub_01_over, R.drawable.top_sub_02_over, R.drawable.top_sub_03_over, R.drawable.top_sub_04_over, R.drawable.top_sub_05_over, R.drawable.top_sub_06_over};
		for (int i = 0; i < tabs.length; i++) {
			ImageView tab = (ImageView) menu.findViewById(tabs[i]);
			assertEquals("tab " + (i + 1), i + 1 == shown ? over[i] : plain[i], shadowOf(tab.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void listShowsBoardTwoPostsNewestFirstWithTagsStripped() throws Exception {
		MenuActivity menu = open(2);
		ListView list = list(menu);
		assertEquals(3, rows(menu));
		shadowOf(list).populateItems();

		String[] titles = {"자쿠 II", "건담 Mk-II", "건담 RX-78-2"};
		for (int i = 0; i < titles.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(titles[i], text(row, R.id.listRowTitle));
			int background = ((ColorDrawable) row.findViewById(R.id.listRowLay).getBackground()).getColor();
			assertEquals(Color.parseColor(i % 2 == 0 ? "#edece5" : "#f5f5f1"), background);
		}
		assertEquals("붉은 혜성", text(list.getChildAt(0), R.id.listRowDesc));
		assertEquals("첫 줄\n둘째 줄\n셋째 굵게 & 끝", text(list.getChildAt(2), R.id.listRowDesc));

		ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.listRowImage);
		MainLooper.runUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tabsAndArrowsSwitchCategoryWithoutWrapping() throws Exception {
		MenuActivity menu = open(1);
		assertTab(menu, 1);
		assertEquals(30, rows(menu));

		menu.findViewById(R.id.btn_bot_left).performClick();
		assertFalse("no category before 1", Rune.isProgressDialogShow);
		assertTab(menu, 1);

		click(menu, R.id.btn_top_sub3);
		assertTab(menu, 3);
		assertEquals(1, rows(menu));
		shadowOf(list(menu)).populateItems();
		assertEquals("구프", text(list(menu).getChildAt(0), R.id.listRowTitle));

		click(menu, R.id.btn_bot_right);
		click(menu, R.id.btn_bot_right);
		click(menu, R.id.btn_bot_right);
		assertTab(menu, 6);
		assertEquals("board 2 has no post in category 6", 0, rows(menu));

		menu.findViewById(R.id.btn_bot_right).performClick();
		assertFalse("no category after 6", Rune.isProgressDialogShow);
		assertTab(menu, 6);

		menu.findViewById(R.id.btn_bot_home).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void unreachableServerShowsFailureToast() throws Exception {
		board.stop();
		open(1);
		assertEquals("서버와 통신을 실패하였습니다. 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
	}

	/** Moves the list to its last row and flings there: two scroll state changes before any answer. */
	private static void scrollToEnd(ListView list) throws InterruptedException {
		list.setSelection(list.getAdapter().getCount() - 1);
		MainLooper.runUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void scrollingToLastRowAppendsNextPageUntilAllAreShown() throws Exception {
		MenuActivity menu = open(1);
		ListView list = list(menu);
		assertEquals(30, rows(menu));

		scrollToEnd(list);
		MainLooper.runUntil(() -> rows(menu) == 32 && !Rune.isProgressDialogShow);
		shadowOf(list).populateItems();
		assertEquals("게시물 1", text(list.getChildAt(31), R.id.listRowTitle));

		scrollToEnd(list);
		assertFalse("32 < 2 * 30: no third page", Rune.isProgressDialogShow);
		assertEquals(32, rows(menu));
	}

	@Test
	public void tappingRowOpensDetailWithItsPost() throws Exception {
		MenuActivity menu = open(2);
		ListView list = list(menu);
		shadowOf(list).populateItems();

		assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("42", started.getStringExtra("post_idx"));
	}
}
