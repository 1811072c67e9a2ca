/*
 * A stand-in for the native pjsip stack (pjsua), written from its callers: the callback object
 * that pjsua.setCallbackObject installs. Subclasses override the events they care about; pjsua
 * calls them on its own worker thread.
 */
package org.pjsip.pjsua;

public class PjsuaAppCallback {

	public PjsuaAppCallback() {
	}

	/** The stack is up; msg is the local account address. */
	public void onStarted(String msg) {
	}

	/** The stack stopped; restart != 0 means it is restarting. */
	public void onStopped(int restart) {
	}

	/** Registration report: code is the SIP status (200 OK), type 1 registered, 0 unregistered. */
	public void onregstate(int code, int type) {
	}

	/** Call state, numbered as pjsip_inv_state: 1 CALLING, 3 EARLY, 4 CONNECTING, 5 CONFIRMED, 6 DISCONNECTED. */
	public void oncallstate(int state) {
	}
}
