/*
 * Receives a request's response text or an error message from Network.
 */
package com.welvador.net;

public interface INetworkCallback {
  void onResponse(String response);
  void onFailure(String errorMsg);
}
