/*
 * Receives the service binding result, which initService relays unchanged.
 */
package com.tools.unicomsdk.callbacks;

public interface BindServiceCallback {
    void bindServiceResult(Boolean result);
}
