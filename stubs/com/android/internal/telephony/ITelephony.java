/*
 * A stand-in for the hidden framework interface com.android.internal.telephony.ITelephony, written
 * from its callers (CallWaitActivity, NewCallWaitActivity): the two members they call on the object
 * that TelephonyManager.getITelephony() returns, which older Android versions had and the Android 15
 * jar lacks. Only the compiler sees it: at run time the framework's own ITelephony is loaded, on
 * which a call to either member throws NoSuchMethodError.
 */
package com.android.internal.telephony;

public interface ITelephony {

	/** Ends the call in progress; true if a call was ended. */
	boolean endCall();

	/** Answers the ringing call. */
	void answerRingingCall();
}
