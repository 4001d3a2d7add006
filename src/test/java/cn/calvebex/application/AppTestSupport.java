package cn.calvebex.application;

import java.util.ArrayList;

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
		ctx.weixinPayAppid = null;
		return StubServer.start(StubServer.PORT);
	}
}
