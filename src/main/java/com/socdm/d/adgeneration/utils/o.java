/*
 * Timer helpers. cancel ignores null, so a() accepts a timer that was never created and still
 * returns a new one.
 */
package com.socdm.d.adgeneration.utils;

import java.util.Timer;

public class o {

	/**
	 * 既存のTimerを解除して、新しいTimerを生成する
	 * @param timer 既存のTimer
	 * @return 新しいTimer
	 */
	public static Timer a(Timer timer){
		o.cancel(timer);
		return new Timer();
	}
	
	public static void cancel(Timer timer){
		if (timer != null) {
			timer.cancel();
		}
	}
	
}
