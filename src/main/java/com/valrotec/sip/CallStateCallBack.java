/*
 * Stores a call-state code and declares the listener through which call-state codes are delivered.
 */
package com.valrotec.sip;

@SuppressWarnings("unused")
public class CallStateCallBack {
	
	public void setCallStateCode(int code){
		this.code = code;
	}

	

	// 定义监听器接口
    public interface CallStateCallBackInterface
    {
        public abstract void onCallStateCallBack(int code);
    }

    private int code;
}
