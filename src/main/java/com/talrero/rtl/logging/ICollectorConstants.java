package com.talrero.rtl.logging;

/**
 * A collection of String constants used to build collector property keys.
 */
public interface ICollectorConstants {
	/**
	 * The value of WRAP_CATEGORY_START is the word "category." which starts
	 * a category property key. It must be combined with a class name
	 * appropriate for the collector, plus the WRAP_PRIORITY_END suffix:
	 * category.classPath.priority 
	 */
	public static final String WRAP_CATEGORY_START = "category.";
	
	/**
	 * The value of WRAP_PRIORITY_END is ".priority" which is
	 * appended to the WRAP_CATEGORY_START and a collector category path
	 * in order to store the priority of a specific collector category. 
	 */
	public static final String WRAP_PRIORITY_END = ".priority";
	
	/**
	 * The value of WRAP_APPENDER_START is the word "appender." which is used to
	 * store the logging level the appender allows. It must be combined
	 * with a class name appropriate for the appender, plus the WRAP_THRESHOLD_END 
	 * suffix: appender.classPath.threshold
	 */
	public static final String WRAP_APPENDER_START = "appender.";
	
	/**
	 * The value of WRAP_THRESHOLD_END is ".threshold" which is
	 * appended to the WRAP_APPENDER_START and a classPath string in order
	 * to store the threshold level of that appender. 
	 */
	public static final String WRAP_THRESHOLD_END = ".threshold";
}
