package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;

import board.BoardServer;

import com.rentato.util.MainLooper;
import com.rentato.util.Rune;

import java.io.File;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** Starts the board stand-in on loopback around each test and points the JVM's HTTP proxy at it. */
final class Board extends ExternalResource {
	private BoardServer server;

	@Override
	protected void before() throws IOException {
		server = new BoardServer(new File("stubs/board/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The proxy is left on the closed port: the server is unreachable. */
	void stop() {
		server.stop();
	}

	/** Starts a screen with the extras that the screen before sent, and runs it until its request is answered. */
	static <T extends Activity> T open(Class<T> screen, Intent extras) throws InterruptedException {
		Intent intent = new Intent(extras).setClassName("com.rentato.jaemijaemi.gundam2", screen.getName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		MainLooper.runUntil(() -> !Rune.isProgressDialogShow);
		return activity;
	}
}
