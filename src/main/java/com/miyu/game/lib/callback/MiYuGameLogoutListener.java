/*
 * An empty marker interface: it declares no methods, so implementing it costs nothing.
 */
package com.miyu.game.lib.callback;

public interface MiYuGameLogoutListener {
}
