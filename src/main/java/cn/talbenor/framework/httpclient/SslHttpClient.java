/*
 * Sends GET requests over HTTPS through one commons-httpclient instance backed by a
 * multi-threaded, pooled connection manager. The constructor registers an https Protocol on port
 * 443 and sizes the pool and timeouts. doGet builds the query string and runs the request against
 * a host configuration that uses that protocol. It then hands the method to getEntityString, which
 * returns the body or throws HttpClientException. The pooled connection is released after every
 * call, whatever the outcome.
 */
package cn.talbenor.framework.httpclient;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

public class SslHttpClient {

	private Protocol	https		= null;
	private HttpClient	httpClient	= null;

	public SslHttpClient(int maxTotal, int defaultMaxPerRoute, int connectionTimeout, int socketTimeout) {
		ProtocolSocketFactory sslProtocolSocketFactory = new SSLProtocolSocketFactory();
		https = new Protocol("https", sslProtocolSocketFactory, 443);
		// Protocol.registerProtocol writes to a static registry, so every HttpClient in the JVM
		// that resolves "https" gets this factory.
		Protocol.registerProtocol("https", https);

		HttpConnectionManager cm = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		params.setConnectionTimeout(connectionTimeout);
		params.setSoTimeout(socketTimeout);
		params.setDefaultMaxConnectionsPerHost(defaultMaxPerRoute);
		params.setMaxTotalConnections(maxTotal);
		cm.setParams(params);

		this.httpClient = new HttpClient(cm);
	}

	public String doGet(String uri, Map<String, String> parameters, String charset, String host, int port, boolean encode) {
		HostConfiguration hc = new HostConfiguration();
		hc.setHost(host, port, https);
		
		GetMethod getMethod = new GetMethod(uri);
		getMethod.getParams().setContentCharset(charset);
		if (parameters != null && parameters.size() > 0) {
			// When encode is true, the library URL-encodes each pair. Otherwise keys and values
			// are joined raw in map iteration order, so {a=1, b=2} becomes a=1&b=2.
			if (encode) {
				NameValuePair[] nameValuePairs = new NameValuePair[parameters.size()];
				int i = 0;
				for (String key : parameters.keySet()) {
					nameValuePairs[i] = new NameValuePair(key, parameters.get(key));
					i++;
				}
				getMethod.setQueryString(nameValuePairs);
			} else {
				String params = "";
				int i = 0;
				for (String key : parameters.keySet()) {
					params += key + "=" + parameters.get(key);
					if (i != parameters.size() - 1) {
						params += "&";
					}
					i++;
				}
				getMethod.setQueryString(params);
			}
		}
		try {
			this.httpClient.executeMethod(hc, getMethod);
			getMethod.getStatusCode();
			return getEntityString(getMethod);
		} catch (IOException e) {
			throw new HttpClientException("Http client call error.", e);
		} finally {
			// Returns the connection to the pool; a call that skips this holds a slot against the
			// per-host and total limits.
			getMethod.releaseConnection();
		}

	}
	
	private String getEntityString(HttpMethodBase httpMethod) throws IOException {
		int statusCode = httpMethod.getStatusCode();
		// Codes 200 to 399 count as success. Any other code, such as 404, becomes an
		// HttpClientException with that status and no body, which the global handler maps to a
		// 500.
		if (statusCode >= 200 && statusCode < 400)
			return httpMethod.getResponseBodyAsString();
		else
			throw new HttpClientException(statusCode, null);
	}

}
