package cn.calvebex.application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import stub.server.StubServer;

/**
 * Starts the stand-in server with its seed data and clears what AppContext, a process-wide
 * singleton, kept from an earlier test, as a fresh start of the app would.
 */
public final class AppTestSupport {

	public static StubServer start() throws Exception {
		AppContext ctx = AppContext.getInstance();
		ctx.accountid = null;
		ctx.location = null;
		ctx.coordinate = null;
		ctx.areaCodes = new ArrayList<>();
		ctx.httpExecutor = null;
		ctx.imageLoader = null;
		ctx.jsonDiskCacher = null;
		ctx.executerQueue = null;
		ctx.weixinPayAppid = null;
		return StubServer.start(StubServer.PORT);
	}

	/** Posts a form to the stand-in server, as another client of it would, and returns the answer. */
	public static JSONObject post(String name, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) out.write(b);
			return new JSONObject(out.toString("UTF-8"));
		}
	}
}
