/*
 * Logs one JSON line per HTTP request describing the request and its response. doFilter clears the
 * per-thread statistics, then wraps the request and response so that bytes read from the request
 * body and written to the response stream are copied into in-memory buffers. It times the rest of
 * the chain, then printLog reads those buffers, the API name stored on the thread during the call,
 * and the tracked status. The log level set in init decides which bodies are captured and whether
 * anything is written.
 */
package cn.talbenor.framework.filter;

import cn.talbenor.framework.global.InitParameters;
import cn.talbenor.framework.threadlocal.StatisticsThreadLocal;
import cn.talbenor.framework.util.HttpInvokeLogUtil;
import cn.talbenor.framework.util.LogLevel;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.input.TeeInputStream;
import org.apache.commons.io.output.TeeOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFilter implements Filter {

    private static Logger logger = LoggerFactory.getLogger(LogFilter.class);

    private static final String LOG_LEVEL_PARAM = "logLevel";

    /**
     * Set once in init and only read afterwards, so every request sees the same level.
     */
    private LogLevel logLevel = null;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // A missing parameter means ALL; a name that matches no LogLevel constant makes valueOf
        // throw IllegalArgumentException and the filter fails to initialise.
        String logLevelStr = filterConfig.getInitParameter(LOG_LEVEL_PARAM);
        if (logLevelStr == null) {
            logLevel = LogLevel.ALL;
        } else {
            logLevel = LogLevel.valueOf(logLevelStr);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Clearing first keeps an API name left on a reused thread from being logged for this
        // request.
        StatisticsThreadLocal.clear();
        RequestWrapper requestWrapper = new RequestWrapper((HttpServletRequest)request);
        ResponseWrapper responseWrapper = new ResponseWrapper((HttpServletResponse)response);
        long requestTime = System.currentTimeMillis();
        // If the chain throws, the exception propagates past printLog and no line is logged for
        // the request.
        chain.doFilter(requestWrapper, responseWrapper);
        // Elapsed wall-clock milliseconds for the whole downstream chain, including any handler
        // work.
        long interval = System.currentTimeMillis() - requestTime;
        printLog(requestWrapper, responseWrapper, requestTime, interval);
    }

    @Override
    public void destroy() {

    }

    private void printLog(RequestWrapper httpRequest, ResponseWrapper httpResponse, long requestTime, long interval) throws IOException {

        Map<String, Object> logMap = new LinkedHashMap<>();
        logMap.put("requestUri", httpRequest.getRequestURI());
        logMap.put("requestMethod", httpRequest.getMethod());
        String apiName = StatisticsThreadLocal.getApiName();
        if (StringUtils.isEmpty(apiName)) {
            apiName = "defaultApi";
        }
        // With context path "demo" and no API name recorded, this gives "demo.defaultApi"; a null
        // context path becomes the text "null".
        logMap.put("requestApi", InitParameters.getContextPath() + "." + apiName);
        String requestContentType = httpRequest.getContentType();
        logMap.put("requestContentType", requestContentType);
        // The request body holds only the bytes downstream code actually read through
        // getInputStream, so an unread body logs as an empty string.
        if ((logLevel == LogLevel.ALL || logLevel == LogLevel.REQUEST) && !HttpInvokeLogUtil.filterByContentType(requestContentType)) {
            logMap.put("requestParameters", httpRequest.getParameterMap());
            logMap.put("requestBody", outputStreamToString(httpRequest.getLogOutputStream()));
        }
        logMap.put("requestTime", new Date(requestTime));
        logMap.put("responseStatus", httpResponse.getStatus());
        String responseContentType = httpResponse.getContentType();
        logMap.put("responseContentType", responseContentType);
        if ((logLevel == LogLevel.ALL || logLevel == LogLevel.RESPONSE) && !HttpInvokeLogUtil.filterByContentType(responseContentType)) {
            // Only bytes written through getOutputStream appear here; getWriter is not overridden,
            // so text written with it is not captured.
            logMap.put("responseBody", outputStreamToString(httpResponse.getOutputStream4ServletOutputStream()));
        }
        logMap.put("responseInterval", interval);

        // With NONE the map is still built, but nothing is serialised or logged.
        if (logLevel != LogLevel.NONE) {
            String log = JSON.toJSONString(logMap);
            // The serialised line goes through HttpInvokeLogUtil.filterByLength along with the map
            // before it is logged.
            log = HttpInvokeLogUtil.filterByLength(logMap, log);
            logger.info("[HttpIn]: " + log);
        }
    }

    private String outputStreamToString(ByteArrayOutputStream outputStream) throws IOException {
        String str = null;
        try {
            // Decodes the captured bytes as UTF-8 whatever the charset declared in the content
            // type.
            str = outputStream.toString("UTF-8");
        } finally {
            outputStream.close();
        }
        return str;
    }

    class RequestWrapper extends HttpServletRequestWrapper {

        private ByteArrayOutputStream logOutputStream = new ByteArrayOutputStream();

        private HttpServletRequest request;

        public RequestWrapper(HttpServletRequest request) {
            super(request);
            this.request = request;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            // Each call opens a new tee over the container stream, and every tee appends to the
            // same buffer, so repeated calls keep adding to one capture.
            return new LogServletInputStream(new TeeInputStream(request.getInputStream(), logOutputStream));
        }

        public ByteArrayOutputStream getLogOutputStream() {
            return logOutputStream;
        }
    }

    /**
     * Copies response bytes into a buffer and remembers the last status set through this wrapper,
     * so printLog can read the status after the chain has finished.
     */
    class ResponseWrapper extends HttpServletResponseWrapper {

        private ByteArrayOutputStream outputStream4ServletOutputStream = new ByteArrayOutputStream();
        private HttpServletResponse response;
        // the container's default status until one is set explicitly
        private int statusCode = HttpServletResponse.SC_OK;

        public ResponseWrapper(HttpServletResponse response) {
            super(response);
            this.response = response;
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            return new LogServletOutputStream(new TeeOutputStream(response.getOutputStream(), this.outputStream4ServletOutputStream));
        }

        public ByteArrayOutputStream getOutputStream4ServletOutputStream() {
            return outputStream4ServletOutputStream;
        }

        @Override
        public void sendError(int sc, String msg) throws IOException {
            statusCode = sc;
            super.sendError(sc, msg);
        }

        @Override
        public void sendError(int sc) throws IOException {
            statusCode = sc;
            super.sendError(sc);
        }

        /**
         * A redirect is recorded as 302, the status that sendRedirect produces.
         */
        @Override
        public void sendRedirect(String location) throws IOException {
            statusCode = HttpServletResponse.SC_FOUND;
            super.sendRedirect(location);
        }

        @Override
        public void setStatus(int sc) {
            statusCode = sc;
            super.setStatus(sc);
        }

        @Override
        public void setStatus(int sc, String sm) {
            statusCode = sc;
            super.setStatus(sc, sm);
        }

        /**
         * Returns only what passed through the overrides above, so a status set on the underlying
         * response some other way is not seen here.
         */
        public int getStatus() {
            return statusCode;
        }
    }

    /**
     * Adapts the tee stream to ServletInputStream by delegating single-byte read, so each byte the
     * application consumes is also written to the log buffer.
     */
    class LogServletInputStream extends ServletInputStream {

        private InputStream inputStream;

        public LogServletInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public int read() throws IOException {
            return inputStream.read();
        }
    }

    /**
     * Adapts the tee stream to ServletOutputStream, so each byte written reaches both the real
     * response and the capture buffer.
     */
    class LogServletOutputStream extends ServletOutputStream {

        private OutputStream outputStream;

        public LogServletOutputStream(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public void write(int b) throws IOException {
            outputStream.write(b);
        }
    }

}
