/*
 * Builds a new HttpClient that uses HTTP/1.1, a UTF-8 content charset and the given connect
 * timeout. It registers plain http on port 80 and https on port 443, backed by a thread-safe
 * pooled connection manager.
 */
package com.zaldario.reading.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {

	public static HttpClient newInstance(int connectionTimeoutMillis) {

		final HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(httpParams,
				connectionTimeoutMillis);
		// False leaves Nagle's algorithm enabled, so small writes may be batched.
		HttpConnectionParams.setTcpNoDelay(httpParams, false);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The pool allows 20 connections in total and, through AndhatConnPerRoute's default, 20
		// per route, so a single host can use the whole pool.
		ConnManagerParams.setMaxTotalConnections(httpParams, 20);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new AndhatConnPerRoute());
		// This is the wait for a free pooled connection, 120 000 ms, separate from the connect
		// timeout set above.
		ConnManagerParams.setTimeout(httpParams, 2 * 60 * 1000);
		final ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		return new DefaultHttpClient(connectionManager, httpParams);
	}
}
