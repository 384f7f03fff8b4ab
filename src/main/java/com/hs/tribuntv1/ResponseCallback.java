/*
 * Bridges OkHttp's background callbacks to the caller. It reads the response body on the network
 * thread, then posts a SuccessRunnable or FailureRunnable to the request's Activity, so the
 * listeners run on the UI thread.
 */
package com.hs.tribuntv1;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ResponseCallback implements Callback {
    final ApiRequest apiRequest;
    final ApiRequest.ResponseListener listener;
    final String tag;
    final ApiRequest.HeadersListener headersListener;
    
    ResponseCallback(HttpClient httpClient, ApiRequest apiRequest, final ApiRequest.ResponseListener listener, String tag, final ApiRequest.HeadersListener headersListener){
      this.apiRequest = apiRequest;
      this.listener = listener;
      this.tag = tag;
      this.headersListener = headersListener;
    }
    
    @Override
    public void onFailure(Call call, final IOException e){
      apiRequest.getActivity().runOnUiThread(new FailureRunnable(this, e));
    }
    @Override
    public void onResponse(Call call, final Response response) throws IOException {
      // The body is read and trimmed here, off the UI thread. No status code is checked, so HTTP
      // error responses are also delivered as success.
      final String responseText = response.body().string().trim();
      apiRequest.getActivity().runOnUiThread(new SuccessRunnable(this, response, responseText));
    }
}
