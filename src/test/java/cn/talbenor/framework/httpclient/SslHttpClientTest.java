/*
 * Runs SslHttpClient against a local HTTPS server that echoes the raw query followed by a fixed
 * non-ASCII word, so the body shows both how parameters were encoded and that the answer was
 * decoded as UTF-8. The server's key store doubles as the JVM trust store, which lets the client
 * accept its self-signed certificate. Failures are checked as HttpClientException, for an error
 * status and for a connection that cannot be made.
 */
package cn.talbenor.framework.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SslHttpClientTest {

	private static final String	KEY_STORE	= "src/test/resources/localhost.p12";

	private static HttpsServer	server;

	/**
	 * JUnit makes a new instance for each test, so each test gets its own client.
	 */
	private final SslHttpClient	client		= new SslHttpClient(4, 2, 2000, 2000);

	/** A local HTTPS server with a self-signed certificate for localhost: it answers with the query, or 404 under /missing. */
	@BeforeClass
	public static void startServer() throws Exception {
		// The default SSL context reads these properties when it is first created, so they are set
		// here before any test runs.
		System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(KEY_STORE), "changeit".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getRawQuery() + " grüße").getBytes(StandardCharsets.UTF_8);
			// The length is the byte count, not the character count, since ü and ß take two bytes
			// each in UTF-8.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void getsTheBodyWithTheParameters() {
		Map<String, String> parameters = new TreeMap<String, String>();
		parameters.put("a", "x y&z");
		parameters.put("b", "1");
		int port = server.getAddress().getPort();
		// With the last argument true, values are URL-encoded: the space becomes + and & becomes
		// %26; the TreeMap keeps a before b.
		assertEquals("a=x+y%26z&b=1 grüße", client.doGet("/search", parameters, "UTF-8", "localhost", port, true));
		parameters.put("a", "x%20y");
		// With false, values go out as given, so an already encoded %20 stays as it is.
		assertEquals("a=x%20y&b=1 grüße", client.doGet("/search", parameters, "UTF-8", "localhost", port, false));
	}

	@Test
	public void failuresThrowHttpClientException() {
		try {
			client.doGet("/missing", null, "UTF-8", "localhost", server.getAddress().getPort(), true);
			fail();
		} catch (HttpClientException e) {
			assertEquals(Integer.valueOf(404), e.getHttpStatusCode());
			// The 404 keeps its status but carries no parsed error response.
			assertNull(e.getErrorResponse());
		}
		try {
			// Nothing listens on port 1, so the connection fails and the cause is kept under a
			// fixed message.
			client.doGet("/search", null, "UTF-8", "localhost", 1, true);
			fail();
		} catch (HttpClientException e) {
			assertEquals("Http client call error.", e.getMessage());
			assertTrue(e.getCause() != null);
		}
	}
}
