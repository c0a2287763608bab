/*
 * Lists the log detail settings ALL, REQUEST, RESPONSE, ABSTRACT and NONE.
 */
package cn.talbenor.framework.util;

public enum LogLevel {
	
	ALL,
	
	REQUEST,
	
	RESPONSE,
	
	ABSTRACT,
	
	NONE;

}
