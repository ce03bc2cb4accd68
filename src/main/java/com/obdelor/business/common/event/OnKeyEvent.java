package com.obdelor.business.common.event;

/**
 * A system key event, handed to each OnKeyEventListener.
 */
public class OnKeyEvent {
}
