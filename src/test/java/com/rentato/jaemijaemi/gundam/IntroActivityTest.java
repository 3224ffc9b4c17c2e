package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.rentato.jaemijaemi.conf.GlobalVar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the manifest's launcher intent, as Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void launcherShowsIntroThenOpensMainAfterIntroTime() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rentato.jaemijaemi.gundam2");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		assertEquals(IntroActivity.class, screen);

		long created = SystemClock.uptimeMillis();
		Activity intro = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("started " + screen.getSimpleName());

		// Showing the screen draws a frame, which moves the clock on: count from its creation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + GlobalVar.INTRO_TIME - 1 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(intro.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		System.out.println("after " + GlobalVar.INTRO_TIME + " ms: opened " + MainActivity.class.getSimpleName() + ", intro finished");
	}
}
