/*
 * Turns an ApiRequest into an OkHttp request and enqueues it on one lazily built OkHttpClient,
 * shared through the getInstance singleton. execute copies the headers, then picks the body.
 * Form-type GET params go into the query string, other form-type methods get a form body, and
 * JSON-type requests serialize params with Gson. Results arrive asynchronously through
 * ResponseCallback. Exceptions thrown while the request is being built reach the listener's
 * onFailure synchronously, on the calling thread.
 */
package com.hs.tribuntv1;

import com.google.gson.Gson;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.hs.tribuntv1.Utils.TlsSocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient {

  protected OkHttpClient client;

  private static HttpClient instance;

  /**
   * Builds the client on first use and returns the same instance afterwards. If any TLS or
   * connection-spec step throws, the exception is ignored and the builder is still built with
   * whatever was configured up to that point.
   */
  private OkHttpClient buildClient() {
    if (this.client == null) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      try {
        // Platform default trust store
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        // The first entry is cast to X509TrustManager below, so the default factory has to return
        // one at index 0.
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, trustManagers, new SecureRandom());

        builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), (X509TrustManager)trustManagers[0])
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(25000, TimeUnit.MILLISECONDS)
                .writeTimeout(25000, TimeUnit.MILLISECONDS);
        
        // OkHttp tries these specs in list order: MODERN_TLS, then COMPATIBLE_TLS, then CLEARTEXT,
        // and the last one is what lets plain http URLs through.
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledTlsVersions()
                .allEnabledCipherSuites()
                .supportsTlsExtensions(true)
                .build();

        List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
        specs.add(cs);
        specs.add(new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).allEnabledTlsVersions().allEnabledCipherSuites().supportsTlsExtensions(true).build());
        specs.add(new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).allEnabledTlsVersions().allEnabledCipherSuites().supportsTlsExtensions(true).build());
        builder.connectionSpecs(specs);
        
      } catch (Exception e) { }
      this.client = builder.build();
    }
    return this.client; 
  }

  /**
   * Synchronized so that concurrent first calls create only one instance; the OkHttpClient itself
   * is created later in buildClient.
   */
  public static synchronized HttpClient getInstance(){
    if (instance == null) {
      instance = new HttpClient();
    }
    return instance;
  }
  
  public void execute(ApiRequest apiRequest, String method, String url, String tag, final ApiRequest.ResponseListener listener, final ApiRequest.HeadersListener headersListener){
    Request.Builder request = new Request.Builder();
    Headers.Builder headers = new Headers.Builder();
    // Values are turned into text with String.valueOf, so a null value is sent as the text null.
    if(apiRequest.getHeaders().size() > 0){
      for (Map.Entry<String,Object> item : apiRequest.getHeaders().entrySet()) {
        headers.add(item.getKey(), String.valueOf(item.getValue()));
      }
    }
    try {
      RequestBody body = null;
      if(apiRequest.getBodyType() == 0){
        if(method.equals("GET")){
          HttpUrl.Builder httpBuilder;
          // HttpUrl.parse returns null for an unparseable url; the NullPointerException is
          // rethrown with the url in its message and ends up in the catch below as onFailure.
          try { httpBuilder = HttpUrl.parse(url).newBuilder(); } catch (NullPointerException e) { throw new NullPointerException("unexpected url: " + url); }
          if(apiRequest.getParams().size() > 0){
            for (Map.Entry<String,Object> item : apiRequest.getParams().entrySet() ) {
              httpBuilder.addQueryParameter(item.getKey(), String.valueOf(item.getValue()));
            }
          }
          request.url(httpBuilder.build()).headers(headers.build()).get();
        }
        else{
          FormBody.Builder formBody = new FormBody.Builder();
          if(apiRequest.getParams().size() > 0){
            for (Map.Entry<String,Object> item : apiRequest.getParams().entrySet() ) {
              formBody.add(item.getKey(), String.valueOf(item.getValue()));
            }
          }
          body = formBody.build();
          request.url(url).headers(headers.build()).method(method, body);
        }
      }
      else{
        // JSON mode serializes the whole params map, but for GET that body is never attached, so
        // no params are sent.
        body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(apiRequest.getParams()));
        if(method.equals("GET")){
          request.url(url).headers(headers.build()).get();
        }
        else{
          request.url(url).headers(headers.build()).method(method, body);
        }
      }
      // The call is enqueued, so its callbacks run on OkHttp's thread until ResponseCallback posts
      // them to the Activity's UI thread.
      buildClient().newCall(request.build()).enqueue(new ResponseCallback(this, apiRequest, listener, tag, headersListener));
    }
    catch (Exception e){
      // Reached for failures while building the request, such as a bad url or a method that does
      // not accept the given body; here onFailure runs on the caller's thread, not through
      // runOnUiThread.
      listener.onFailure(tag, e.getMessage());
    }
  }
}
