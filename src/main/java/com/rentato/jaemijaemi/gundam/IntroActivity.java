package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.rentato.jaemijaemi.conf.GlobalVar;
import com.rentato.jaemijaemi.gundam2.R;
import com.rentato.util.Rune;

/**
 * Launcher screen: shows the intro for GlobalVar.INTRO_TIME ms, then opens MainActivity and
 * finishes.
 */
public class IntroActivity extends Activity {
	private static final int MSG_INTRO_END = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		Rune.setOnHandlerListener(new Rune.HandlerListener() {
			@Override
			public void onHandleMessage(Message msg) {
				if (msg.what == MSG_INTRO_END) {
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					finish();
				}
			}
		});
		Rune.sendHandlerMessage(MSG_INTRO_END, GlobalVar.INTRO_TIME);
	}
}
