/*
 * A stand-in for the native pjsip stack (pjsua), written from its callers (VIVOSip, SipTestActivity,
 * SipRegisterServer, DialActivity). It keeps the account, registration and the one call in memory
 * and reports them to the installed PjsuaAppCallback asynchronously, on its own worker thread with
 * short delays, as the native stack does; log lines go to the file set by pjsuaSetLogf.
 */
package org.pjsip.pjsua;

import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class pjsua {

	// pjsip_inv_state numbers
	private static final int CALLING = 1;
	private static final int EARLY = 3;
	private static final int CONNECTING = 4;
	private static final int CONFIRMED = 5;
	private static final int DISCONNECTED = 6;

	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "pjsua");
		t.setDaemon(true);
		return t;
	});

	private static String regHost;
	private static int regPort;
	private static String user;
	private static String password;
	private static PjsuaAppCallback callback;
	private static int logLevel;
	private static String logPath;

	private static boolean started = false;
	private static boolean registered = false;
	private static boolean callActive = false;
	// Raised on every start/destroy and every call/hang-up; an event whose number is no longer
	// current belongs to a session or call that has ended and is dropped.
	private static int session = 0;
	private static int callId = 0;

	public pjsua() {
	}

	public static synchronized void setCallbackObject(PjsuaAppCallback cb) {
		callback = cb;
	}

	public static synchronized void pjsuaSetRegAddr(String host, int port) {
		regHost = host;
		regPort = port;
	}

	public static synchronized void pjsuaSetUser(String name, String pwd) {
		user = name;
		password = pwd;
	}

	public static synchronized void pjsuaSetLogf(int level, String path) {
		logLevel = level;
		logPath = path;
	}

	/** Starts the stack and registers the account; 0 on success. */
	public static synchronized int pjsuaStart() {
		if (regHost == null || regHost.length() == 0 || user == null || user.length() == 0) {
			log(1, "pjsuaStart: no registrar or user set");
			return -1;
		}
		started = true;
		registered = true;
		final int s = ++session;
		final PjsuaAppCallback cb = callback;
		final String address = "sip:" + user + "@" + regHost + ":" + (regPort > 0 ? regPort : 5060);
		log(3, "started " + address);
		fire(50, () -> {
			if (s == currentSession() && cb != null) {
				cb.onStarted(address);
			}
		});
		fire(100, () -> {
			if (s == currentSession()) {
				log(3, "registration 200 " + address);
				if (cb != null) {
					cb.onregstate(200, 1);
				}
			}
		});
		return 0;
	}

	/** Calls the dialled number: CALLING, EARLY, CONNECTING, CONFIRMED; DISCONNECTED when not registered. */
	public static synchronized void pjsuaMakeCall(String number) {
		final PjsuaAppCallback cb = callback;
		if (!registered) {
			log(2, "call to " + number + ": not registered");
			fire(50, () -> callState(cb, DISCONNECTED));
			return;
		}
		if (callActive) {
			log(2, "call to " + number + ": a call is in progress");
			return;
		}
		callActive = true;
		final int c = ++callId;
		log(3, "call to " + number);
		int[] states = {CALLING, EARLY, CONNECTING, CONFIRMED};
		int[] delays = {100, 300, 600, 700};
		for (int i = 0; i < states.length; i++) {
			final int state = states[i];
			fire(delays[i], () -> {
				if (c == currentCall()) {
					callState(cb, state);
				}
			});
		}
	}

	/** Hangs up the call in progress, if any. */
	public static synchronized void pjsuaHangup(boolean all) {
		if (!callActive) {
			return;
		}
		callActive = false;
		callId++;
		log(3, "hang up");
		final PjsuaAppCallback cb = callback;
		fire(50, () -> callState(cb, DISCONNECTED));
	}

	/** Hangs up, unregisters and stops the stack, then forgets the account. */
	public static synchronized void pjsuaDestroy() {
		pjsuaHangup(true);
		final PjsuaAppCallback cb = callback;
		if (registered) {
			log(3, "unregistered");
			fire(50, () -> {
				if (cb != null) {
					cb.onregstate(200, 0);
				}
			});
		}
		if (started) {
			log(3, "stopped");
			fire(100, () -> {
				if (cb != null) {
					cb.onStopped(0);
				}
			});
		}
		session++;
		started = false;
		registered = false;
		regHost = null;
		regPort = 0;
		user = null;
		password = null;
		callback = null;
		logLevel = 0;
		logPath = null;
	}

	private static synchronized int currentSession() {
		return session;
	}

	private static synchronized int currentCall() {
		return callId;
	}

	private static void callState(PjsuaAppCallback cb, int state) {
		log(4, "call state " + state);
		if (cb != null) {
			cb.oncallstate(state);
		}
	}

	private static void fire(long delayMs, Runnable event) {
		worker.schedule(event, delayMs, TimeUnit.MILLISECONDS);
	}

	private static synchronized void log(int level, String line) {
		if (logPath == null || level > logLevel) {
			return;
		}
		try (FileWriter w = new FileWriter(logPath, true)) {
			w.write(System.currentTimeMillis() + " pjsua " + line + "\n");
		} catch (IOException e) {
			// the native stack also carries on when its log file can't be written
		}
	}
}
