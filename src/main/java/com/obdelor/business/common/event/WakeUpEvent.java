package com.obdelor.business.common.event;

/**
 * A screen saver event. WakeUpStyle is 0 when the screen saver ends and 1 when it starts; times
 * are those carried by the message.
 */
public class WakeUpEvent {
	public int WakeUpStyle;
	public long ScreenStartTime;
	public long ScreenEndTime;
	public long ScreenTotalTime;
}
