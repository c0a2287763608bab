/*
 * Monitoring hook that HomeService calls through customizedMonitor.
 */
package cn.talbenor.framework.monitor;

public interface Monitor {

	void monitor();
}
