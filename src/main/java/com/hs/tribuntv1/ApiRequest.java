/*
 * Holds one request's headers, parameters and body-type flag, then hands itself to the shared
 * HttpClient singleton. HttpClient builds and enqueues the call and later reports back through
 * ResponseListener and the optional HeadersListener. The stored Activity is what ResponseCallback
 * uses to post those callbacks onto the UI thread, so it must not be null when a response arrives.
 */
package com.hs.tribuntv1;

import android.app.Activity;

import java.util.HashMap;

import okhttp3.Headers;

public class ApiRequest {

    private Activity activity;
    private HashMap<String,Object> params = new HashMap<String,Object>();
    private HashMap<String,Object> headers = new HashMap<String , Object>();
    /**
     * HttpClient.execute compares this only with 0: 0 sends params as a query string for GET or as
     * a form body otherwise, and any other value serializes them to JSON.
     */
    private int bodyType = 0; /* 0: form data, 1: json */

    public ApiRequest(Activity activity){
        this.activity = activity;
    }

    public Activity getActivity(){
        return activity;
    }
    public void send(String method, String url, String tag, final ResponseListener listener){
        HttpClient.getInstance().execute(this, method, url, tag, listener, null);
    }
    public void send(String method, String url, String tag, final ResponseListener listener, final HeadersListener headersListener){
        HttpClient.getInstance().execute(this, method, url, tag, listener, headersListener);
    }
    public void setHeaders(HashMap<String,Object> headers){
        this.headers = headers;
    }
    public void setParams(HashMap<String,Object> params, int bodyType){
        this.params = params;
        this.bodyType = bodyType;
    }
    public HashMap<String,Object> getHeaders(){
        return headers;
    }
    public HashMap<String,Object> getParams(){
        return params;
    }
    public int getBodyType(){
        return bodyType;
    }

    public interface ResponseListener {
        void onSuccess(String tag ,String response);
        void onFailure(String tag, String exception);
    }  
    public interface HeadersListener {
        void onHeaders(Headers headers);
    }  
}
