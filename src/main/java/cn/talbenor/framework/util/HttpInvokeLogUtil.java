/*
 * Helpers for request and response logging. One decides which content types to skip; the other
 * shrinks an oversized log line by replacing its large fields with a marker.
 */
package cn.talbenor.framework.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class HttpInvokeLogUtil {

	private static final Integer	MAX_LENGTH	= 60000;
	private static final String	TOO_LONG	= "Content is too long!";

	/**
	 * 过滤ContentType
	 * 
	 * @param contentType
	 */
	public static boolean filterByContentType(String contentType) {
		// Matches case-insensitive substrings, so image/png, multipart/form-data,
		// application/javascript and text/css all return true. Null returns false.
		if (contentType == null)
			return false;
		return contentType.toLowerCase().contains("image") || contentType.toLowerCase().contains("multipart") || contentType.toLowerCase().contains("javascript") || contentType.toLowerCase().contains("css");
	}

	/**
	 * 过滤日志超长字符串
	 * 
	 * @param logMap
	 * @param log
	 * @return the line to write
	 */
	public static String filterByLength(Map<String, Object> logMap, String log) {
		// Acts only when the line exceeds 60000 bytes. Then requestParameters, requestBody and
		// responseBody are each replaced in logMap with the marker if they exceed 30000 bytes. The
		// line is re-serialized only if something was replaced, so a 75000-byte line made of three
		// 25000-byte fields comes back unchanged.
		if (log.getBytes().length > MAX_LENGTH) {
			boolean cutLog = false;
			Object requestParameters = logMap.get("requestParameters");
			String requestParameterString = null;
			if (requestParameters != null) {
				requestParameterString = JSON.toJSONString(requestParameters);
				if (requestParameterString.getBytes().length > MAX_LENGTH / 2) {
					logMap.put("requestParameters", TOO_LONG);
					cutLog = true;
				}
			}

			String requestBody = (String) logMap.get("requestBody");
			if (requestBody != null && requestBody.getBytes().length > MAX_LENGTH / 2) {
				logMap.put("requestBody", TOO_LONG);
				cutLog = true;
			}

			String responseBody = (String) logMap.get("responseBody");
			if (responseBody != null && responseBody.getBytes().length > MAX_LENGTH / 2) {
				logMap.put("responseBody", TOO_LONG);
				cutLog = true;
			}

			if (cutLog)
				log = JSON.toJSONString(logMap);
		}
		return log;
	}
}
