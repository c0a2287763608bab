package cn.talbenor.framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs src/main/webapp in Jetty as web.xml joins it, with the given context params (and LogFilter's
 * logLevel) put over those of web.xml, and keeps what the logs print.
 */
public class WebApp implements AutoCloseable {

	private static final ByteArrayOutputStream	log		= new ByteArrayOutputStream();

	static {
		System.setErr(new PrintStream(new TeeOutputStream(System.err, log), true));
	}

	private final Server							server	= new Server(0);

	public int										status;

	public WebApp(final String... contextParams) throws Exception {
		WebAppContext context = new WebAppContext("src/main/webapp", "/") {
			@Override
			protected void startWebapp() throws Exception {
				for (int i = 0; i < contextParams.length; i += 2) {
					if ("logLevel".equals(contextParams[i])) {
						getServletHandler().getFilter("logFilter").setInitParameter("logLevel", contextParams[i + 1]);
					} else {
						getInitParams().put(contextParams[i], contextParams[i + 1]);
					}
				}
				super.startWebapp();
			}
		};
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
	}

	/** Sends the request and returns the answer's body; the status is left in status, the log starts anew. */
	public String call(String method, String pathAndQuery, String contentType, String body) throws Exception {
		log.reset();
		int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:" + port + pathAndQuery).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setRequestProperty("Content-Type", contentType);
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	public String get(String pathAndQuery) throws Exception {
		return call("GET", pathAndQuery, null, null);
	}

	/** Waits a little for the first log line that holds the marker, printed since the last call. */
	public static String awaitLog(String marker) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (String line : new String(log.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
				if (line.contains(marker)) {
					return line;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
