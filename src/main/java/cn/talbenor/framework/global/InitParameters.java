/*
 * Static holder filled by InitParameterLoader at startup and read by request-handling code. Fields
 * are plain statics with no locking, and they read as null until the loader has run.
 */
package cn.talbenor.framework.global;

import cn.talbenor.framework.monitor.MonitorType;

public class InitParameters {

    private static String contextPath;
    private static MonitorType monitorType;

    public static String getContextPath() {
        return contextPath;
    }

    public static void setContextPath(String contextPath) {
        InitParameters.contextPath = contextPath;
    }

    public static MonitorType getMonitorType() {
        return monitorType;
    }

    public static void setMonitorType(MonitorType monitorType) {
        InitParameters.monitorType = monitorType;
    }
}
