/*
 * Sends JSON requests with the Apache HTTP client and parses each response body into a JSONObject.
 * Every public request method ends in execute, which builds a fresh client for each call, runs the
 * request and closes the client. The verbs that carry a body first pass through executeWithBody,
 * which attaches the JSON as the entity. Several public methods only forward to getRequest or
 * postRequest.
 */
package com.alvalix.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;

/**
 * Sends the app's HTTP requests and reads each response body as a JSON object. The client uses the
 * JVM's system settings, so HTTPS trusts the default trust store.
 */
public class ConnectionHelper {

	/**
	 * Plain string concatenation, so any slash between the base and the path must already be in
	 * one of them.
	 */
	public static String getCompleteUrl(String path) {
		return ServerConstants.BASE_URL + path;
	}

	public static JSONObject getRequest(String url) throws IOException, JSONException {
		return execute(new HttpGet(url));
	}

	public static JSONObject getRequestForHttps(String url) throws IOException, JSONException {
		return getRequest(url);
	}

	public static JSONObject postRequest(String url, JSONObject json) throws IOException, JSONException {
		return executeWithBody(new HttpPost(url), json);
	}

	public static JSONObject postHttpRequest(String url, JSONObject json) throws IOException, JSONException {
		return postRequest(url, json);
	}

	public static JSONObject simplePostRequest(String url, JSONObject json) throws IOException, JSONException {
		return postRequest(url, json);
	}

	public static JSONObject putRequest(String url, JSONObject json) throws IOException, JSONException {
		return executeWithBody(new HttpPut(url), json);
	}

	public static JSONObject deleteRequest(String url, JSONObject json) throws IOException, JSONException {
		// HttpDelete in this client takes no body, so an anonymous entity-enclosing request that
		// reports DELETE as its method carries the JSON.
		HttpEntityEnclosingRequestBase delete = new HttpEntityEnclosingRequestBase() {
			@Override
			public String getMethod() {
				return "DELETE";
			}
		};
		// Unlike HttpGet and HttpPost, this base class has no URL constructor, so the URI is set
		// here. URI.create throws IllegalArgumentException on a malformed string.
		delete.setURI(URI.create(url));
		return executeWithBody(delete, json);
	}

	public static JSONObject processResponse(HttpResponse response) throws IOException, JSONException {
		// The body is decoded as UTF-8 and must be a JSON object. A JSON array or an empty body
		// makes the JSONObject constructor throw JSONException.
		return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}

	private static JSONObject executeWithBody(HttpEntityEnclosingRequestBase request, JSONObject json)
			throws IOException, JSONException {
		request.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
		return execute(request);
	}

	private static JSONObject execute(HttpUriRequest request) throws IOException, JSONException {
		CloseableHttpClient client = HttpClients.createSystem();
		try {
			return processResponse(client.execute(request));
		} finally {
			// Runs in finally so the client is closed whether the request or the JSON parse
			// succeeds or throws. The body has already been read fully by processResponse.
			client.close();
		}
	}
}
