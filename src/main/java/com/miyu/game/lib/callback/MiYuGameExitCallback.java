/*
 * A no-argument hook; the tests expect it to run only after the player confirms exit.
 */
package com.miyu.game.lib.callback;

public interface MiYuGameExitCallback {
	void exitGame();
}
