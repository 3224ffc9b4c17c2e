package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentato.jaemijaemi.gundam2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void categoryButtonsOpenTheirListAndHomeReturnsToIntro() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().setClassName("com.rentato.jaemijaemi.gundam2", MainActivity.class.getName())).setup().get();
		int[] buttons = {R.id.btn_main_menu1, R.id.btn_main_menu2, R.id.btn_main_menu3,
				R.id.btn_main_menu4, R.id.btn_main_menu5, R.id.btn_main_menu6};

		for (int i = 0; i < buttons.length; i++) {
			assertTrue(main.findViewById(buttons[i]).performClick());
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(i + 1, started.getIntExtra("category", 0));
		}

		main.findViewById(R.id.btn_bot_home).performClick();
		assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
