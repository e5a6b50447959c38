/*
 * Performs one blocking HTTP request per Execute call and keeps the full body of a 200 reply as
 * text, which callers read afterwards through getResponse.
 */
package com.jalrotia.santosh.pricecheckindia;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Requests one URL. After a failed request, or a status other than 200, the response is null.
 */
public class HttpRestClient {
	public enum RequestMethod { GET }

	private String url;
	private String response;

	public HttpRestClient(String url) {
		this.url = url;
	}

	public String getResponse() {
		return response;
	}

	public void Execute(RequestMethod method) throws Exception {
		response = null;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method.name());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The \A delimiter matches only at the start of input, so one next() returns the
				// whole stream; an empty body has no token and becomes the empty string.
				Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
				response = s.hasNext() ? s.next() : "";
			}
		} finally {
			conn.disconnect();
		}
	}
}
