/*
 * Fetches a URL with HTTP GET and keeps the whole body as text for getResponse; each fetch first
 * clears ErrorState and the previous response, so after a failure isError() is true and
 * getResponse() returns null.
 */
package braretia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import braretia.support.text.ByteDecoder;

/**
 * HTTP GET through javax.microedition.io; the whole body is kept as UTF-8 text. Failures set
 * ErrorState.
 */
public class HttpClient {

	private String response = null;

	public HttpClient() {
	}

	public void fetch(String url) {
		ErrorState.reset();
		response = null;
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			// A status other than 200 records the status message as the error and leaves the
			// response null.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				ErrorState.setError(-1, connection.getResponseMessage());
			} else {
				in = connection.openInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					buffer.write(b);
				}
				byte[] body = buffer.toByteArray();
				try {
					response = new String(body, "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					response = ByteDecoder.decode(body, 0, body.length);
				}
			}
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
		} finally {
			// Closes the stream before the connection; failures while closing are swallowed so
			// they never replace an earlier error.
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public String getResponse() {
		return response;
	}
}
