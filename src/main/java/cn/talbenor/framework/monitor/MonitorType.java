/*
 * Lists the three monitor kinds NO_DB, SINGLE_DB and CUSTOMIZE.
 */
package cn.talbenor.framework.monitor;

public enum MonitorType {
	
	NO_DB,
	SINGLE_DB,
	CUSTOMIZE;
}
