/*
 * Receives an ALEvents value together with a payload that depends on the event, as sent through
 * notifyCallback.
 */
package com.ixnoria.user.callback;

import com.ixnoria.user.content.data.ALEvents;

public interface ALEventListener {
	public void handleEvent(ALEvents event, Object data);
}
