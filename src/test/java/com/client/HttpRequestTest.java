/*
 * Runs HttpRequest against a local JDK HTTP server and checks that ResizableByteArrayOutputStream
 * truncates. The server echoes a POST body, answers "hello" to anything else, and returns 404 for
 * /missing, so the test can see what was sent and how failures come back.
 */
package com.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	@Test
	public void requestsGiveTheBodyOrNothing() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", e -> {
			byte[] body = e.getRequestMethod().equals("POST") ? e.getRequestBody().readAllBytes()
					: "hello".getBytes();
			e.sendResponseHeaders(e.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = e.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		HttpRequest http = new HttpRequest();
		try {
			assertEquals("hello", http.doGet(url + "/ok"));
			assertEquals("", http.doGet(url + "/missing"));
			// The expected echo shows the pairs sent form-encoded, with the space in "x y" turned
			// into "+".
			assertEquals("a=1&b=x+y", http.doPost(url + "/form",
					List.of(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"))));
		} finally {
			server.stop(0);
		}
		// With the server stopped the connection fails, and both calls are expected to return an
		// empty string rather than throw.
		assertEquals("", http.doGet(url + "/ok"));
		assertEquals("", http.doPost(url + "/form", List.of()));
	}

	@Test
	public void resizeKeepsOnlyTheFirstBytes() {
		ResizableByteArrayOutputStream out = new ResizableByteArrayOutputStream();
		out.write(new byte[] { 1, 2, 3, 4, 5 }, 0, 5);
		// After keeping two of the five bytes, the next write lands at index 2, not after the
		// dropped bytes.
		out.resize(2);
		out.write(9);
		assertArrayEquals(new byte[] { 1, 2, 9 }, out.toByteArray());
	}
}
