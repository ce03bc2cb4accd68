package com.obdelor.business.common.event;

/**
 * A system update event, handed to each OnSystemUpdateListener.
 */
public class SystemUpdateEvent {
}
