/*
 * Runs HttpRequestExecutor against a local HttpServer that echoes the request method and form body
 * inside a JSON reply. It checks the success path (form encoding, JSON parsed into Typer maps, raw
 * text kept) and the offline failure path. request records the outcome in answer, and await runs
 * the main looper until either callback has fired. Both callbacks also note whether they ran on
 * the main looper.
 */
package apk.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import apk.lib.coder.Typer;
import apk.lib.http.listener.JsonResponseListener;
import cn.calvebex.Wait;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestExecutorTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Slot 0 holds the parsed map, slot 1 the exception and slot 2 whether the callback ran on the
	 * main looper. JUnit makes a fresh instance per test, so the slots start empty.
	 */
	private final Object[] answer = new Object[3];

	private HttpRequestExecutor request(String url) {
		HttpPost post = new HttpPost(url);
		// The value mixes non-ASCII characters, a space and an ampersand, so the echoed body below
		// checks the encoding of each.
		post.addRequestParameter("name", "茶 & 水");
		HttpRequestExecutor executor = new HttpRequestExecutor(context);
		executor.doRequest(post, new JsonResponseListener() {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> result) {
				answer[0] = result;
				answer[2] = Looper.myLooper() == Looper.getMainLooper();
			}

			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				answer[1] = e;
				answer[2] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		return executor;
	}

	private void await() throws Exception {
		// Wait.until steps the main looper 10 ms at a time for up to 30 s, which lets callbacks
		// posted to the main thread run.
		Wait.until(() -> answer[0] != null || answer[1] != null);
	}

	@Test
	public void postSendsTheFormAndParsesTheJsonOnTheMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads the whole request body byte by byte until read returns -1.
			for (int b; (b = in.read()) >= 0; ) body.write(b);
			String json = "{\"body\":\"" + body.toString("UTF-8") + "\",\"method\":\"" + ex.getRequestMethod()
					+ "\",\"account\":{\"name\":\"alice\"},\"list\":[{\"n\":1},{\"n\":2}]}";
			byte[] bytes = json.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			// The declared length is the UTF-8 byte count, not the character count of the JSON.
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		try {
			request("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
			await();
		} finally {
			// Stopping in finally shuts the server even when the wait times out.
			server.stop(0);
		}
		assertNull(answer[1]);
		@SuppressWarnings("unchecked")
		ArrayMap<String, Typer> map = (ArrayMap<String, Typer>) answer[0];
		assertEquals("POST", map.get("method").getString());
		// Worked example: each space becomes +, & becomes %26, and each of the two Chinese
		// characters becomes its three UTF-8 bytes in %XX form.
		assertEquals("name=%E8%8C%B6+%26+%E6%B0%B4", map.get("body").getString());
		assertEquals("alice", map.get("account").getSignleResult().get("name").getString());
		assertEquals(2, map.get("list").getList().size());
		assertEquals(Integer.valueOf(2), map.get("list").getList().get(1).get("n").getInt(0));
		// Besides the parsed fields, the map carries the raw response text under src_json.
		assertTrue(map.get("src_json").getString().startsWith("{\"body\""));
		assertEquals(Boolean.TRUE, answer[2]);
	}

	@Test
	public void offlineRequestFailsWithIOException() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the request is expected to reach fail with an IOException, still
		// on the main looper.
		shadowOf(cm).setActiveNetworkInfo(null);
		request("http://127.0.0.1:9/never");
		await();
		assertNull(answer[0]);
		assertTrue(answer[1] instanceof IOException);
		assertEquals(Boolean.TRUE, answer[2]);
	}
}
