/*
 * Runs on the UI thread after a response arrives. It first passes the headers to the optional
 * HeadersListener, then passes the trimmed body and the request tag to ResponseListener.onSuccess.
 */
package com.hs.tribuntv1;

import okhttp3.Response;

class SuccessRunnable implements Runnable {

  final ResponseCallback callback;
  final Response response;
  final String body;

  SuccessRunnable(ResponseCallback callback, Response response, String body) {
    this.callback = callback;
    this.response = response;
    this.body = body;
  }

  @Override
  public void run() {
    if(this.callback.headersListener != null){
      this.callback.headersListener.onHeaders(response.headers());
    }
    this.callback.listener.onSuccess(this.callback.tag, this.body);
  }
}
