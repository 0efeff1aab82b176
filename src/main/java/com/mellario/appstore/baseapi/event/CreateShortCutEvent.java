/*
 * Carries a shortcut type, MY_GAMES (0) or MP_GAME_MAIN (1); the constructor replaces the MY_GAMES
 * default with any int given.
 */
package com.mellario.appstore.baseapi.event;

public class CreateShortCutEvent {

	public static final int MY_GAMES = 0;

	public static final int MP_GAME_MAIN = 1;

	public int type = MY_GAMES;

	public CreateShortCutEvent(int type) {
		this.type = type;
	}
}
