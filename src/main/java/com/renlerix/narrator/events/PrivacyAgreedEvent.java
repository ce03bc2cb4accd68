package com.renlerix.narrator.events;

/**
 * EventBus事件
 */
public class PrivacyAgreedEvent {
}
