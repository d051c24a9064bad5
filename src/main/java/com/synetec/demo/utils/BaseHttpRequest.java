/*
 * Makes blocking HTTP calls: HttpUrlGet reads a GET body through HttpURLConnection, and
 * httpClientPut sends a URL-encoded form with Apache HttpClient. When the token is not null, both
 * send it as a Cookie named token. Both decode the reply as UTF-8, and both print the stack trace
 * and return null on an IOException. HttpUrlGet also returns null for any status other than 200.
 */
package com.synetec.demo.utils;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 同步的 GET 与 PUT 请求，须在子线程里调用。token 作为 Cookie 发送。
 */
public class BaseHttpRequest {

	/**
	 * GET 请求：返回码为 200 时返回回复正文，否则返回 null。
	 */
	public String HttpUrlGet(String url, String token, Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (token != null) {
				conn.setRequestProperty("Cookie", "token=" + token);
			}
			// getResponseCode is what sends the request; for a non-200 status the body is never
			// read.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1. Decoding happens once at the end, so a
			// multibyte UTF-8 character split across two chunks still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * PUT 表单请求：不论返回码，返回回复正文。
	 */
	public String httpClientPut(String url, List<NameValuePair> params, String token) {
		try {
			// Only plain http is registered: the default https factory does not load next to the
			// older org.apache.http.conn.ssl classes that android-all carries.
			CloseableHttpClient client = HttpClients.custom()
					.setConnectionManager(new BasicHttpClientConnectionManager(
							RegistryBuilder.<ConnectionSocketFactory> create()
									.register("http", PlainConnectionSocketFactory.getSocketFactory())
									.build()))
					.build();
			HttpPut put = new HttpPut(url);
			if (token != null) {
				put.setHeader("Cookie", "token=" + token);
			}
			// Form fields are encoded as UTF-8, so Chinese nicknames and other non-ASCII values
			// reach the server intact.
			put.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(put);
			// The body is read before close, because closing the client releases the connection
			// the entity streams from.
			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			client.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
