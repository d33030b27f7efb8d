/*
 * Static HTTP helpers that share one pooled client built in the static block. httpGet and httpPost
 * return the body as a String, and httpGetBytes(HttpGet) returns it as bytes; all three go through
 * execute. The ranged httpGetBytes sends a Range header, accepts 206 or 200, and trims a 200 body
 * itself. httpGetInputStream wraps that ranged result in a stream.
 */
package com.evrovan.map.mobile.utils.android.utils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具。Text bodies are decoded with the charset of the response's Content-Type, else GBK.
 * Any status other than 2xx is an HttpException; a ranged GET answered 404 is a FileNotFoundException.
 */
public class HttpUtils {
	public static final String DEFAULT_CHARSET = "GBK";

	// Every URL of the app is plain http; registering only "http" also keeps the builder off the SSL
	// classes, whose android.jar versions differ from HttpClient 4.5's.
	private static final HttpClient client;
	static {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// Allows at most 40 pooled connections in total and 20 per route.
		manager.setMaxTotal(40);
		manager.setDefaultMaxPerRoute(20);
		// Every request uses a 10 s connect timeout and a 30 s socket read timeout.
		client = HttpClientBuilder.create().setConnectionManager(manager)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(30000).build())
				.build();
	}

	public static String httpGet(String url) throws HttpException {
		return execute(new HttpGet(url), false);
	}

	public static String httpPost(String url, HttpEntity entity) throws HttpException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post, false);
	}

	public static byte[] httpGetBytes(HttpGet request) throws HttpException {
		return execute(request, true);
	}

	/**
	 * 按字节范围下载 [offset, offset + length)。
	 */
	public static byte[] httpGetBytes(String url, int offset, int length) throws HttpException, FileNotFoundException {
		HttpGet get = new HttpGet(url);
		// The Range end is inclusive, so offset 100 with length 50 sends bytes=100-149.
		get.setHeader("Range", "bytes=" + offset + "-" + (offset + length - 1));
		try {
			HttpResponse response = client.execute(get);
			try {
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_NOT_FOUND) {
					throw new FileNotFoundException(url);
				}
				if (code != HttpStatus.SC_PARTIAL_CONTENT && code != HttpStatus.SC_OK) {
					throw new HttpException("HTTP " + code + " " + url);
				}
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				// A server that ignores Range answers 200 with the whole file.
				if (code == HttpStatus.SC_OK && data != null && data.length > length) {
					// Cuts a whole-file 200 body down to [offset, offset + length), clipped at the
					// body's end. A 1000-byte body with offset 100 and length 50 keeps bytes
					// 100..149.
					data = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + length));
				}
				return data;
			} finally {
				// Consuming the entity in finally returns the connection to the pool even when a
				// status check throws.
				EntityUtils.consumeQuietly(response.getEntity());
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so it is rethrown here to keep the catch
			// below from wrapping it in HttpException.
			throw e;
		} catch (IOException e) {
			// abort drops the connection instead of returning it to the pool after a failed
			// exchange.
			get.abort();
			throw new HttpException(e.toString(), e);
		}
	}

	public static InputStream httpGetInputStream(String url, int offset, int length) throws HttpException, FileNotFoundException {
		byte[] data = httpGetBytes(url, offset, length);
		// A null byte array gives null rather than an empty stream.
		return data == null ? null : new ByteArrayInputStream(data);
	}

	private static <T> T execute(HttpUriRequest request, boolean bytes) throws HttpException {
		try {
			HttpResponse response = client.execute(request);
			try {
				int code = response.getStatusLine().getStatusCode();
				// Any code outside 200..299 fails, redirect codes included.
				if (code < 200 || code >= 300) {
					throw new HttpException("HTTP " + code + " " + request.getURI());
				}
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return null;
				}
				@SuppressWarnings("unchecked")
				T result = (T) (bytes ? EntityUtils.toByteArray(entity) : EntityUtils.toString(entity, DEFAULT_CHARSET));
				return result;
			} finally {
				EntityUtils.consumeQuietly(response.getEntity());
			}
		} catch (IOException e) {
			// Any I/O failure aborts the request and is rethrown as HttpException with the
			// original as its cause.
			request.abort();
			throw new HttpException(e.toString(), e);
		}
	}
}
