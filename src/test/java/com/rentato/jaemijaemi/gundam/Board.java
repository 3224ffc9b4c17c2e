package com.rentato.jaemijaemi.gundam;

import board.BoardServer;

import java.io.File;
import java.io.IOException;

/** Starts the board stand-in on loopback and points the JVM's HTTP proxy at it. */
final class Board {

	static BoardServer start() throws IOException {
		BoardServer board = new BoardServer(new File("stubs/board/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(board.port()));
		return board;
	}

	static void stop(BoardServer board) {
		board.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
