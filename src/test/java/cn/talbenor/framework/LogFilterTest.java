/*
 * Checks the JSON lines the web app prints to standard error: an [HttpIn] line per request with
 * request and response details, a [Biz] line from the controller's business log, and a [Monitor]
 * line. WebApp.call empties the captured log before each request, so logLine only finds lines of
 * the latest request.
 */
package cn.talbenor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.talbenor.framework.controller.AppController;
import cn.talbenor.framework.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Strings;

import java.util.Collections;

import org.junit.Test;

public class LogFilterTest {

	/**
	 * Parses everything after the first occurrence of the marker, so any prefix the logger puts
	 * before it on the line is skipped.
	 */
	private static JSONObject logLine(String marker) throws InterruptedException {
		String line = WebApp.awaitLog(marker);
		assertTrue("no " + marker + " line", line != null);
		return JSON.parseObject(line.substring(line.indexOf(marker) + marker.length()));
	}

	@Test
	public void eachRequestIsLogged() throws Exception {
		try (WebApp app = new WebApp("monitorType", "NO_DB")) {
			app.call("POST", "/echo?a=1", "text/plain", "hello");
			JSONObject log = logLine("[HttpIn]: ");
			assertEquals("/echo", log.getString("requestUri"));
			assertEquals("POST", log.getString("requestMethod"));
			// requestApi names the controller method without the cn.talbenor package prefix.
			assertEquals("framework.AppController.echo(..)", log.getString("requestApi"));
			assertEquals("text/plain", log.getString("requestContentType"));
			// Parameters are logged as an array of values per name, so a=1 shows as ["1"].
			assertEquals("1", log.getJSONObject("requestParameters").getJSONArray("a").getString(0));
			assertEquals("hello", log.getString("requestBody"));
			assertEquals(200, log.getIntValue("responseStatus"));
			assertEquals("hello", log.getString("responseBody"));
			assertTrue(log.containsKey("requestTime") && log.containsKey("responseContentType") && log.containsKey("responseInterval"));

			AppController.failure = new IllegalStateException();
			app.get("/fail");
			log = logLine("[HttpIn]: ");
			assertEquals(500, log.getIntValue("responseStatus"));
			assertEquals(1001, JSON.parseObject(log.getString("responseBody")).getIntValue("code"));

			// For an image/png body, neither the body nor the parameters are logged.
			app.call("POST", "/echo", "image/png", "png");
			log = logLine("[HttpIn]: ");
			assertNull(log.get("requestBody"));
			assertNull(log.get("requestParameters"));
		}
	}

	@Test
	public void logLevelChoosesTheParts() throws Exception {
		// Each row holds a level, then the expected request body and response body; null means
		// that part is left out.
		String[][] levels = { { "REQUEST", "hello", null }, { "RESPONSE", null, "hello" }, { "ABSTRACT", null, null } };
		for (String[] level : levels) {
			try (WebApp app = new WebApp("monitorType", "NO_DB", "logLevel", level[0])) {
				app.call("POST", "/echo", "text/plain", "hello");
				JSONObject log = logLine("[HttpIn]: ");
				assertEquals(level[1], log.getString("requestBody"));
				assertEquals(level[2], log.getString("responseBody"));
			}
		}
		try (WebApp app = new WebApp("monitorType", "NO_DB", "logLevel", "NONE")) {
			app.get("/home");
			// MonitorLog is called statically, once with null and once with a one-entry map, and a
			// Monitor line must still appear at level NONE.
			LogUtil.MonitorLog("done", null);
			LogUtil.MonitorLog("done", Collections.<String, Object> singletonMap("k", "v"));
			logLine("[Monitor]: ");
			// Here awaitLog waits its full time, 50 tries of 100 ms or about five seconds, before
			// returning null.
			assertNull(WebApp.awaitLog("[HttpIn]: "));
		}
	}

	@Test
	public void longPartsAreCut() throws Exception {
		try (WebApp app = new WebApp("monitorType", "NO_DB")) {
			// "a=" plus 40,000 x characters is long enough that both the parsed parameters and the
			// echoed body are replaced by a fixed message.
			app.call("POST", "/echo", "application/x-www-form-urlencoded", "a=" + Strings.repeat("x", 40000));
			JSONObject log = logLine("[HttpIn]: ");
			assertEquals("Content is too long!", log.getString("requestParameters"));
			assertEquals("Content is too long!", log.getString("responseBody"));
		}
	}

	@Test
	public void clientParametersReachTheBusinessLog() throws Exception {
		try (WebApp app = new WebApp("monitorType", "NO_DB")) {
			// p_o, p_i, p_c, p_u, r_i and r_c fill os, innerVersion, cjjId, uid, requestId and
			// requesteChannel in the business log.
			app.call("POST", "/echo?p_o=ios&p_i=7&p_c=c1&p_u=u1&r_i=r1&r_c=app", "text/plain", "hello");
			JSONObject log = logLine("[Biz]: ");
			assertEquals(AppController.class.getName(), log.getString("className"));
			assertEquals("echo", log.getString("businessType"));
			assertEquals("hello", log.getString("logBody"));
			assertEquals("ios", log.getString("os"));
			assertEquals(7, log.getIntValue("innerVersion"));
			assertEquals("c1", log.getString("cjjId"));
			assertEquals("u1", log.getString("uid"));
			assertEquals("r1", log.getString("requestId"));
			assertEquals("app", log.getString("requesteChannel"));

			// A second request without these parameters must not see the earlier uid, which shows
			// the per-thread values are cleared between requests.
			app.call("POST", "/echo", "text/plain", "again");
			assertNull(logLine("[Biz]: ").get("uid"));
		}
	}
}
