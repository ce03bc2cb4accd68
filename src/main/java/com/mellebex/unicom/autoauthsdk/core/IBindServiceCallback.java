package com.mellebex.unicom.autoauthsdk.core;

/**
 * Receives whether the card service could be bound.
 */
public interface IBindServiceCallback {
    void bindServiceResult(Boolean result);
}
