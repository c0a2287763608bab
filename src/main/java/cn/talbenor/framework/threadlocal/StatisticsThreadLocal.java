package cn.talbenor.framework.threadlocal;

/**
 * The API name of the request on this thread, set by ApiNameAspect and logged by LogFilter.
 */
public class StatisticsThreadLocal {

	private static final ThreadLocal<String>	apiName	= new ThreadLocal<String>();

	public static String getApiName() {
		return apiName.get();
	}

	public static void setApiName(String name) {
		apiName.set(name);
	}

	public static void clear() {
		apiName.remove();
	}
}
