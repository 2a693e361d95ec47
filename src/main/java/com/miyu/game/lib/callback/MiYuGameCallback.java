/*
 * Outcome callback: Util calls success with the server's reply body, or failure, always on the
 * main thread.
 */
package com.miyu.game.lib.callback;

public interface MiYuGameCallback {
	void onMiYuGameSucess(String mestage);

	void onMiYuGameFailure();

	void onMiYuGameCancel();
}
