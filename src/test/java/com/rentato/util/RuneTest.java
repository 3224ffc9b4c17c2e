package com.rentato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RuneTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void toastsLogAndDebugScreenJoinNonNullMessages() {
		Rune.showToast(context, "a", null, 3);
		assertEquals("a, 3", ShadowToast.getTextOfLatestToast());
		Rune.showErrorApi(context);
		assertEquals("데이터 로딩에 실패하였습니다.", ShadowToast.getTextOfLatestToast());

		Rune.log("b", null, 4);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("rune");
		assertEquals("b, 4", logs.get(logs.size() - 1).msg);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout lay = new LinearLayout(activity);
		lay.setId(1);
		TextView first = new TextView(activity);
		first.setId(2);
		TextView second = new TextView(activity);
		second.setId(3);
		lay.addView(first);
		lay.addView(second);
		activity.setContentView(lay);

		Rune.setDebugScreen(activity, 1, 2, 3);
		Rune.debug(1, "x", null, 2.5);
		assertEquals("x, 2.5", second.getText().toString());
		Rune.debug(0, (Object) null);
		assertEquals("", first.getText().toString());
		Rune.hideDebugScreen();
		assertEquals(View.INVISIBLE, lay.getVisibility());
		Rune.showDebugScreen();
		assertEquals(View.VISIBLE, lay.getVisibility());
	}

	@Test
	public void progressDialogShowsOneAtATime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Rune.showProgressDialog(activity, "first");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertFalse("not cancelable by default", shadowOf(shown).isCancelable());

		Rune.showProgressDialog(activity, "second");
		assertSame("no second dialog while one is up", shown, ShadowDialog.getLatestDialog());

		Rune.hideProgressDialog();
		assertFalse(shown.isShowing());
		Rune.showProgressDialog(activity);
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		Rune.hideProgressDialog();
	}

	@Test
	public void saveDataAndLoadDataUseTheRunePreferences() {
		Rune.saveData(context, "key", "value");
		assertEquals("value", Rune.loadData(context, "key"));
		assertEquals("value", context.getSharedPreferences("rune", 0).getString("key", null));
		assertEquals("", Rune.loadData(context, "missing"));
	}

	@Test
	public void onlyTheLatestMessageOfOneWhatFiresAtItsDelay() {
		List<Integer> fired = new ArrayList<>();
		Rune.setOnHandlerListener(msg -> fired.add(msg.what));

		Rune.sendHandlerMessage(7, 500);
		Rune.sendHandlerMessage(8, 200);
		Rune.sendHandlerMessage(7, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(List.of(8), fired);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(List.of(8, 7), fired);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(List.of(8, 7), fired);
	}

	@Test
	public void cacheFilesOlderThanSevenDaysAndAppDataGo() throws Exception {
		long day = 24 * 60 * 60 * 1000L;
		File cache = context.getCacheDir();
		File old = new File(cache, "old");
		File recent = new File(cache, "recent");
		assertTrue(old.createNewFile() && recent.createNewFile());
		old.setLastModified(System.currentTimeMillis() - 8 * day);
		recent.setLastModified(System.currentTimeMillis() - 6 * day);
		Rune.clearCacheFile(cache.getPath());
		assertFalse(old.exists());
		assertTrue(recent.exists());

		File appDir = cache.getParentFile();
		File lib = new File(appDir, "lib");
		File nested = new File(appDir, "files/a/b");
		assertTrue(lib.mkdirs() && nested.mkdirs());
		Rune.clearApplicationCacheData(context);
		assertTrue("lib stays", lib.exists());
		assertFalse(new File(appDir, "files").exists());
		assertFalse(cache.exists());
	}

	@Test
	public void getDateCutsDateTimeToTheDate() {
		assertEquals("2026-12-15", Rune.getDate("2026-12-15 23:26"));
		assertEquals("not a date", Rune.getDate("not a date"));
		assertEquals("", Rune.getDate(""));
		assertNull(Rune.getDate(null));
	}
}
