/*
 * Starts the web application in an embedded server for each case, with different context params,
 * and checks what /home and /fail answer. Before every test the JDBC system properties point at an
 * in-memory H2 database; some tests then override them to reach a database that cannot answer.
 * Error answers come back as JSON with httpStatus, code and message, which assertError compares
 * against the status of the response.
 */
package cn.talbenor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.talbenor.framework.controller.AppController;
import cn.talbenor.framework.exceptions.CjjClientException;
import cn.talbenor.framework.exceptions.CjjServerException;
import cn.talbenor.framework.httpclient.HttpClientException;
import cn.talbenor.framework.monitor.AppMonitor;
import cn.talbenor.framework.springext.exceptionhandler.ErrorResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;

public class HomeTest {

	@Before
	public void inMemoryDatabase() {
		// Reset before each test, so a test that overrides these properties, as the database-down
		// tests do, does not carry its values into the next one.
		System.setProperty("jdbc.driver", "org.h2.Driver");
		System.setProperty("jdbc.url", "jdbc:h2:mem:framework");
		System.setProperty("jdbc.username", "sa");
		System.setProperty("jdbc.password", "");
	}

	@Test
	public void singleDbRunsTheHealthQuery() throws Exception {
		// The empty monitor type must give the same healthy answer as SINGLE_DB.
		for (String monitorType : new String[] { "SINGLE_DB", "" }) {
			// The contextPath param set to api shows up in the body, so /home answers "api OK"
			// rather than the "framework OK" seen in the other tests.
			try (WebApp app = new WebApp("contextPath", "api", "monitorType", monitorType)) {
				assertEquals("api OK", app.get("/home"));
				assertEquals(200, app.status);
			}
		}
	}

	@Test
	public void singleDbAnswersAnErrorWhenTheDatabaseIsDown() throws Exception {
		System.setProperty("jdbc.driver", "org.mariadb.jdbc.Driver");
		// Nothing listens on port 1 of localhost, so the health query fails and /home answers
		// status 500 with code 1001.
		System.setProperty("jdbc.url", "jdbc:mariadb://localhost:1/framework");
		try (WebApp app = new WebApp()) {
			assertError(app.get("/home"), app, 500, 1001);
		}
	}

	@Test
	public void noDbAnswersWithoutTheDatabase() throws Exception {
		// IFEXISTS=TRUE stops H2 from creating the database, so any connection would fail; the OK
		// answer shows NO_DB never touches it.
		System.setProperty("jdbc.url", "jdbc:h2:mem:framework;IFEXISTS=TRUE");
		try (WebApp app = new WebApp("monitorType", "NO_DB")) {
			assertEquals("framework OK", app.get("/home"));
		}
	}

	@Test
	public void customizeCallsTheApplicationsMonitor() throws Exception {
		try (WebApp app = new WebApp("monitorType", "CUSTOMIZE", "spring.profiles.active", "appMonitor")) {
			// calls is a static counter shared across starts, so its value is taken before the
			// request and must grow by exactly one.
			int calls = AppMonitor.calls;
			assertEquals("framework OK", app.get("/home"));
			assertEquals(calls + 1, AppMonitor.calls);
		}
		// Without the appMonitor profile no Monitor bean exists, and CUSTOMIZE then answers 500
		// with code 1001.
		try (WebApp app = new WebApp("monitorType", "CUSTOMIZE")) {
			assertError(app.get("/home"), app, 500, 1001);
		}
	}

	@Test
	public void anUnknownMonitorTypeFailsTheStart() throws Exception {
		try (WebApp app = new WebApp("monitorType", "BOGUS")) {
			app.get("/home");
			// A start that fails leaves the server running but the context unavailable, so Jetty
			// answers 503.
			assertEquals(503, app.status);
		}
	}

	@Test
	public void exceptionsAnswerAsJson() throws Exception {
		// One object error, whose message must reach developerMessage followed by "; ".
		BeanPropertyBindingResult invalid = new BeanPropertyBindingResult("", "name");
		invalid.addError(new ObjectError("name", "must not be empty"));
		try (WebApp app = new WebApp("monitorType", "NO_DB")) {
			assertError(fail(app, new CjjServerException(1005, "m", "dev")), app, 500, 1005);
			assertError(fail(app, new CjjClientException()), app, 400, 1002);
			assertError(fail(app, new HttpClientException(404, new ErrorResponse(404, 2001, "m", "dev"))), app, 404, 2001);
			// A null error response falls back to status 500 and code 1004, the same answer as an
			// exception built from a message alone.
			assertError(fail(app, new HttpClientException(404, null)), app, 500, 1004);
			assertError(fail(app, new HttpClientException("Http client call error.")), app, 500, 1004);
			// An unreadable body is treated like CjjClientException: 400 with code 1002.
			assertError(fail(app, new HttpMessageNotReadableException("unreadable")), app, 400, 1002);
			JSONObject error = assertError(fail(app, new MethodArgumentNotValidException(null, invalid)), app, 400, 1002);
			assertEquals("must not be empty; ", error.getString("developerMessage"));
			// Any other exception ends as 500 with code 1001.
			assertError(fail(app, new IllegalStateException()), app, 500, 1001);
		}
	}

	/**
	 * Puts the exception in the controller's static field, then requests /fail, which throws it;
	 * the shared field means these calls must run one at a time.
	 */
	private static String fail(WebApp app, Exception failure) throws Exception {
		AppController.failure = failure;
		return app.get("/fail");
	}

	/**
	 * The status is checked both on the connection and inside the body, so the two must agree.
	 */
	private static JSONObject assertError(String body, WebApp app, int status, int code) {
		JSONObject error = JSON.parseObject(body);
		assertEquals(status, app.status);
		assertEquals(status, error.getIntValue("httpStatus"));
		assertEquals(code, error.getIntValue("code"));
		assertTrue(error.containsKey("message"));
		return error;
	}
}
