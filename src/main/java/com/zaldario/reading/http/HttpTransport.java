/*
 * Executes HTTP requests on a supplied HttpClient and returns the response body as a String. The
 * public post and get choose between a direct path and a proxy path. The direct paths share one
 * static HttpContext holding a cookie store, so cookies from one response go out with later
 * requests from any HttpTransport. Direct POSTs also ask for gzip and carry session headers taken
 * from YangSession. On any status other than 200, the entity is consumed and an IOException is
 * thrown.
 */
package com.zaldario.reading.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpTransport {

	private final HttpClient _client;

	public HttpTransport(HttpClient client) {
		_client = client;
	}

	public String post(boolean useProxy, String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		// With useProxy set, the request goes through a fixed proxy with no cookie context, no gzip
		// header and no session headers.
		return useProxy ? postByCMCCProxy(url, params) : post(URI.create(url),
				params);
	}

	public String get(boolean useProxy, String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		// With useProxy set, a GET is sent as a POST with the parameters as a form body.
		return useProxy ? postByCMCCProxy(url, params) : get(URI.create(url),
				params);
	}

	private String get(URI uri, List<NameValuePair> params)
			throws ClientProtocolException, IOException {

		HttpGet request = new HttpGet(uri);

		// GET 请求不发送参数
		if (params != null && params.size() > 0) {
		}

		// The shared context is used here so that cookies set by earlier POSTs are also sent with
		// this GET.
		HttpContext httpContext = HttpTransport.getHttpContext();

		final HttpResponse response = _client.execute(request, httpContext);

		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() != HttpStatus.SC_OK) {
			// Consuming the entity releases the connection back to the pool before the exception
			// is thrown.
			EntityUtils.consume(response.getEntity());
			String message = "HTTP Response code: " + status.getStatusCode()
					+ " - " + status.getReasonPhrase();
			throw new IOException(message);
		}

		// No Accept-Encoding header is set on GET, so the body is read without any gzip handling.
		return inputStream2String(response.getEntity().getContent());
	}

	/**
	 * 采用中国移动的代理地址
	 */
	private String postByCMCCProxy(String url, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		HttpHost proxy = new HttpHost("10.0.0.172", 80);
		// DEFAULT_PROXY is set on the client's own params, so every later request through this
		// same HttpClient also goes via this proxy, including the direct paths.
		_client.getParams().setParameter(
				org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY,
				proxy);
		
		HttpPost post = new HttpPost(url);
		if (params != null && params.size() > 0) {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		// Executed without the shared context, so no cookies are sent or stored on this path.
		final HttpResponse response = _client.execute(post);
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			// Unlike the direct paths, this exception carries no status code or message.
			throw new IOException();
		}
		return inputStream2String(response.getEntity().getContent());
	}

	private String post(URI uri, List<NameValuePair> params)
			throws ClientProtocolException, IOException {

		HttpPost post = new HttpPost(uri);
		post.setHeader("Accept-Encoding", "gzip");
		if (params != null && params.size() > 0) {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		// The seven headers are rebuilt on every request from session values, which YangSession
		// caches after their first lookup.
		for (NameValuePair nv : this.getHeader()) {
			post.addHeader(nv.getName(), nv.getValue());
		}

		HttpContext httpContext = HttpTransport.getHttpContext();

		// Attempt to establish connection
		final HttpResponse response = _client.execute(post, httpContext);

		// Only status 200 counts as success
		StatusLine status = response.getStatusLine();
		if (status.getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			String message = "HTTP Response code: " + status.getStatusCode()
					+ " - " + status.getReasonPhrase();
			throw new IOException(message);
		}

		// Attempt to get content from returning entity
		final HttpEntity entity = response.getEntity();
		InputStream inputStream = entity.getContent();
		// Example: a Content-Encoding of "gzip" wraps the stream in GZIPInputStream, while a
		// missing header leaves the raw stream as it is.
		if(entity.getContentEncoding()!=null&&entity.getContentEncoding().getValue().contains("gzip"))
			inputStream = new GZIPInputStream(inputStream);
		return inputStream2String(inputStream);
	}
	
	/**
	 * Created lazily, once, and shared by every HttpTransport.
	 */
	private static BasicHttpContext httpContext;

	/* Save the cookie */
	public static synchronized BasicHttpContext getHttpContext() {
		// synchronized makes concurrent first calls create just one context and one cookie store.
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
			CookieStore cookieStore = new BasicCookieStore();
			httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}

		return httpContext;
	}

	private String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until read returns -1, collecting the whole body in memory.
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			// The whole body is decoded at once with the platform default charset. The stream is
			// not closed here.
			out.write(b, 0, n);	
		}
		return out.toString();
	}

	private List<NameValuePair> getHeader() {
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();
		// Passing null reuses the existing singleton; if none exists yet, one is created with a
		// null Context, which the lazy getters then pass on to Utils and UserPreference.
		YangSession session=YangSession.getYangSession(null);
		nvs.add(new BasicNameValuePair("username", session.getUserName()));
		nvs.add(new BasicNameValuePair("userkey", session.getUserKey()));
		nvs.add(new BasicNameValuePair("vername", session.getVerName()));
		nvs.add(new BasicNameValuePair("model", session.getModel()));
		nvs.add(new BasicNameValuePair("os", session.getOs()));
		nvs.add(new BasicNameValuePair("imea", session.getImea()));
		nvs.add(new BasicNameValuePair("source", session.getSource()));
		return nvs;
	}
}
