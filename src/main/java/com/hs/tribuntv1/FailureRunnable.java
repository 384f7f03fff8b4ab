/*
 * Posted to the UI thread by ResponseCallback when a call fails, it passes the request tag and the
 * exception message to the caller's ResponseListener.
 */
package com.hs.tribuntv1;

import java.io.IOException;

class FailureRunnable implements Runnable {

  final ResponseCallback callback;
  final IOException exception;

  FailureRunnable(ResponseCallback callback, IOException exception) {
    this.callback = callback;
    this.exception = exception;
  }

  @Override
  public void run() {
    this.callback.listener.onFailure(this.callback.tag, exception.getMessage());
  }
}
