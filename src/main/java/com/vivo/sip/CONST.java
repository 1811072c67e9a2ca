package com.vivo.sip;

/**
 * LIB_FILENAME is passed to System.loadLibrary, which adds prefix and suffix.
 */
class CONST {
	
	/** pjsip 对象是使用一个共享库 当点击取消或退出程序时 我们可以选择把进程杀掉 以达到完全的退出**/
	public final Boolean AUTOKILL_ON_FINISH = Boolean.valueOf(true);
	
	/** 线程消息常量**/
	public enum MSG_TYPE
	{
		STR_DEBUG,STR_INFO,STR_ERROR,CLI_STOP,CLI_RESTART,QUIT;
	}
	/** 应用程序使用到得共享库 不需要添加后缀**/
	public static final  String LIB_FILENAME = "pjsua";
}
