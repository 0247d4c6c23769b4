/*
 * Tests FastHttp.ajaxJson against a loopback HttpServer made fresh for each test: /ok records the
 * Cookie header and request body and answers with a JSON reply, while /broken answers 500 with no
 * body. The post helper sends one form field and runs the main looper until the callback has a
 * result. This lets each test check the status, the reply text, the cookie sent and the body's
 * encoding.
 */
package com.ixtato.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** FastHttp: the transport of every data controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastHttpTest {

	private HttpServer server;
	/**
	 * These are atomic holders because the server's handler runs on its own thread and the test
	 * reads them afterwards.
	 */
	private final AtomicReference<String> cookie = new AtomicReference<>();
	private final AtomicReference<String> body = new AtomicReference<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base() reads back the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			cookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
			body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "{\"status\":0,\"data\":\"好\"}".getBytes(StandardCharsets.UTF_8);
			// The length is in bytes, and "好" takes three bytes in UTF-8.
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.createContext("/broken", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ResponseEntity post(String url, InternetConfig config) throws InterruptedException {
		final AtomicReference<ResponseEntity> result = new AtomicReference<>();
		HashMap<String, String> params = new HashMap<>();
		params.put("data", "{\"name\":\"a b&c\"}");
		FastHttp.ajaxJson(url, params, config, new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity res) {
				result.set(res);
			}

			@Override
			public boolean stop() {
				return false;
			}
		}, 2);
		long end = System.currentTimeMillis() + 10000;
		// The callback arrives through the main looper, so the looper is idled between sleeps;
		// after 10 seconds without a result the helper returns null.
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result.get();
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void aSuccessfulReplyGivesStatusZeroWithItsBodyAndTheCookieArrives() throws Exception {
		FastHttp.cookies = "PHPSESSID=abc";
		InternetConfig config = new InternetConfig();
		config.setCookies(true);
		ResponseEntity res = post(base() + "/ok", config);
		assertEquals(0, res.getStatus());
		assertEquals("{\"status\":0,\"data\":\"好\"}", res.getContentAsString());
		assertEquals("PHPSESSID=abc", cookie.get());
		// Form encoding turns '{' into %7B, '"' into %22, ':' into %3A, a space into '+' and '&'
		// into %26.
		assertEquals("data=%7B%22name%22%3A%22a+b%26c%22%7D", body.get());
	}

	@Test
	public void anHttpErrorAndARefusedConnectionGiveStatusTwo() throws Exception {
		assertEquals(2, post(base() + "/broken", new InternetConfig()).getStatus());
		int closedPort;
		// Binding and then closing a socket yields a port with nothing listening, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(2, post("http://127.0.0.1:" + closedPort + "/ok", new InternetConfig()).getStatus());
		// Neither request reached the /ok handler, so no cookie was recorded.
		assertTrue(cookie.get() == null);
	}
}
