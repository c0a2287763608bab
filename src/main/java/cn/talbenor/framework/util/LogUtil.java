/*
 * Writes business and monitor entries as single JSON log lines prefixed [Biz] or [Monitor]. The
 * business variants wrap the payload with the class name, the business type and request context
 * taken from ParameterThreadLocal getters. Null payloads produce no output.
 */
package cn.talbenor.framework.util;

import cn.talbenor.framework.filter.LogFilter;
import cn.talbenor.framework.threadlocal.ParameterThreadLocal;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

	/**
	 * Entries go through the logger named after LogFilter, so they follow that logger's
	 * configuration.
	 */
	private static Logger logger = LoggerFactory.getLogger(LogFilter.class);

	/**
	 * 通过objcet类型
	 * 
	 * @param clazz
	 * @param businessType
	 * @param logObj
	 */
	public static void BusinessLog(Class<?> clazz, String businessType, Object logObj) {
		if (logObj != null) {
			Map<String, Object> map = Maps.newHashMap();
			map.put("className", clazz.getName());
			map.put("businessType", businessType);
			map.put("uid", ParameterThreadLocal.getUid());
			map.put("cjjId", ParameterThreadLocal.getCjjId());
			map.put("os", ParameterThreadLocal.getOs());
			map.put("innerVersion", ParameterThreadLocal.getIv());
			map.put("requestId", ParameterThreadLocal.getRequestId());
			map.put("requesteChannel", ParameterThreadLocal.getRequestChannel());
			map.put("logBody", logObj);
			logger.info("[Biz]: " + JSON.toJSONString(map));
		}
	}

	/**
	 * 通过MAP
	 * 
	 * @param className
	 * @param businessType
	 * @param logMap
	 */
	public static void BusinessLog(String className, String businessType, Map<String, Object> logMap) {
		// Same layout as the object variant. The map is nested under logBody rather than merged
		// into the top level.
		if (logMap != null) {
			Map<String, Object> map = Maps.newHashMap();
			map.put("className", className);
			map.put("businessType", businessType);
			map.put("uid", ParameterThreadLocal.getUid());
			map.put("cjjId", ParameterThreadLocal.getCjjId());
			map.put("os", ParameterThreadLocal.getOs());
			map.put("innerVersion", ParameterThreadLocal.getIv());
			map.put("requestId", ParameterThreadLocal.getRequestId());
			map.put("requesteChannel", ParameterThreadLocal.getRequestChannel());
			map.put("logBody", logMap);
			logger.info("[Biz]: " + JSON.toJSONString(map));
		}
	}
	
	/**
	 * Carries only the class name and payload, with no ParameterThreadLocal context.
	 */
	public static void MonitorLog(String className, Map<String, Object> logMap) {
		if (logMap != null) {
			Map<String, Object> map = Maps.newHashMap();
			map.put("className", className);
			map.put("logBody", logMap);
			logger.info("[Monitor]: " + JSON.toJSONString(map));
		}
	}
}
