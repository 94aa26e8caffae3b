/*
 * Command-line tool that reads wrapper.conf from the directory given by -wrapperdir and writes
 * custom_wrapper.conf beside it. JVM arguments come from named environment variables and are
 * appended as numbered wrapper.java.additional entries. '#'-separated program arguments are
 * appended after the existing wrapper.app.parameter entries, and their count is updated. The
 * constructor parses arguments and loads wrapper.conf; updateProperties then fills
 * customWrapperConf, and saveCustomWrapperConf writes it sorted by key.
 */
package com.zallador.mws.osgi.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

public class WrapperConfigCreator {
	private static final String WRAPPER_CONF_DIR_SWITCH = "-wrapperdir";
	private static final String JVM_ARGS_SWITCH = "-jvmargs";
	private static final String PROG_ARGS_SWITCH = "-progargs";
	
	
	private String wrapperConfDir = "";
	private String jvmArgs = "";
	private String progArgs = "";
	
	
	Properties wrapperConf;
	Properties customWrapperConf;
	
	enum STATE {TOKEN_START, QUOTE}
	
	/**
	 * Splits on the separator except inside double quotes. Quote characters stay in the token, and
	 * empty tokens are dropped. For example, with ' ', the input a "b c"  d gives a, "b c" and d.
	 */
	private String[] getArgs(String arg, char separator) {
		List<String> args = new ArrayList<String>();
		char ch;
		STATE state = STATE.TOKEN_START;
		String value = "";
		int i=0;
		
		while (i<arg.length()) {
			ch = arg.charAt(i++);
			if (separator == ch) {
                if (state == STATE.QUOTE) {
                    value += ch;
                } else {
                    if (value.length() > 0) {
                    	args.add(value);
                    }
                    value = "";
                }
			} else if (ch == '"') {
                if (state == STATE.QUOTE) {
                    value += ch;
                    state = STATE.TOKEN_START;
                } else {
                    value += ch;
                    state = STATE.QUOTE;
                }
			} else {
                value += ch;
            }
		}
		
		if (value.length() > 0) {
        	args.add(value);
        }
		return args.toArray(new String[0]);
	}
	
	private void processArgs(String[] argv) {
		// The loop stops before the last element, so a switch given as the final argument is
		// ignored. ++i skips the value just consumed. Only -jvmargs is matched case-insensitively.
		for (int i=0; i<argv.length - 1; i++) {
			String arg = argv[i];
			if (WRAPPER_CONF_DIR_SWITCH.equals(arg)) {
				wrapperConfDir = argv[++i]; 
			} else if (JVM_ARGS_SWITCH.equalsIgnoreCase(arg)) {
				jvmArgs = obtainEnvironmentValue(argv[++i]);
			} else if (PROG_ARGS_SWITCH.equals(arg)) {
				progArgs = argv[++i];
			} 
		}		
	}
	
	/**
	 * Treats the value as comma-separated environment variable names and joins their values, each
	 * preceded by a space. An unset variable adds the text null. For example, A,B with A=x and B=y
	 * gives " x y".
	 */
	private String obtainEnvironmentValue(String value) {
		String[] envNames = value.split(",");
		String envValue;
		value = "";
		for (String name: envNames) {
            envValue = System.getenv(name);
            value += " " + envValue;
        }
        System.out.println("Parsed Environment value: " + value);
		return value;
	}
	
	/**
	 * Returns the first missing index for property in wrapper.conf, counting from 1. For example,
	 * with .1 and .2 present it returns 3; the scan stops at the first gap.
	 */
	private int getNextSequenceForProperty(String property) {
		int i=1;
		String key;
		boolean found = true;
		while (found) {
			key = property + '.' + i;
			if (wrapperConf.containsKey(key)) {
                found = true;
                i++;
            } else found = false;
		}
		return i;
	}
	
	/**
	 * Removes consecutive entries from startSequenceNum upward and stops at the first missing one.
	 * Only customWrapperConf is changed.
	 */
	private void clearCustomWrapperProperties(String property, int startSequenceNum) {
		int i=startSequenceNum;
		String key;
		boolean found = true;
		while (found) {
			key = property + '.' + i;
			if (customWrapperConf.containsKey(key)) {
                found = true;
                customWrapperConf.remove(key);
                i++;
            } else found = false;
		}		
	}
	
	private void addCustomWrapperProperty(String key, String value) {
		customWrapperConf.put(key, value);		
	}
	
	private int processForCustomWrapper(String property, String line, char separator, int passedSequenceNum) {
		int sequenceNum = passedSequenceNum;
		String[] args = getArgs(line, separator);
		for (String arg: args) {
			addCustomWrapperProperty(property + "." + sequenceNum, arg);
			sequenceNum ++;
		}
		return sequenceNum;
	}
	
	private int processForCustomWrapper(String property, String line, char separator) {
		int sequenceNum = getNextSequenceForProperty(property);
		return processForCustomWrapper(property, line, separator, sequenceNum);
	}
	

	private void processJVMArgs() {
		processForCustomWrapper("wrapper.java.additional", jvmArgs, ' ');
	}
	
	private void processProgArgs() {
		String property = "wrapper.app.parameter";
		//wrapper.app.parameter.2 holds the parameter count; the custom parameters
		//start after the existing ones, which are cleared first
		String appParamsCountProperty = property + ".2"; 
		String value = wrapperConf.getProperty(appParamsCountProperty);
		// The count must be present and numeric, or parsing throws. With a count of 4, custom
		// parameters start at index 7. Two tokens go to 7 and 8, the call returns 9, and the new
		// count is 9 - 3 = 6.
		int sequenceNum = Integer.parseInt(value) + 3;
		clearCustomWrapperProperties("wrapper.app.parameter", sequenceNum);
		sequenceNum = processForCustomWrapper(property, progArgs, '#', sequenceNum);
		//now we need to modify the "count" property
		addCustomWrapperProperty(appParamsCountProperty, String.valueOf(sequenceNum - 3));
	}
	
	private Properties getProperties(File propertyFile) throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(propertyFile));
		return props;
	}
	
	/**
	 * Arguments are parsed first because the location of wrapper.conf depends on -wrapperdir. A
	 * missing file makes the constructor throw.
	 */
	private WrapperConfigCreator(String[] argv) throws Exception {
		processArgs(argv);
		File dir = new File(wrapperConfDir);
		File wrapperConfFile = new File(dir, "wrapper.conf");
		wrapperConf = getProperties(wrapperConfFile);
		customWrapperConf = new Properties();
	}
	
	private void saveCustomWrapperConf() throws IOException {
		FileOutputStream fos = new FileOutputStream(new File(wrapperConfDir, "custom_wrapper.conf"));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
		writer.write("#encoding=UTF-8");
		writer.newLine();
		// These entries are put in at save time, so they overwrite any earlier value for the same
		// keys.
		customWrapperConf.put("wrapper.java.initmemory", "0");
		customWrapperConf.put("wrapper.java.maxmemory", "0");
        // The TreeMap writes entries in key order. Keys sort as strings, so for example .10 comes
        // before .2.
        TreeMap<Object, Object> sortedMap = new TreeMap<Object, Object>(customWrapperConf);
        Iterator<Object> iter = sortedMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) sortedMap.get(key);
            writer.write(key + "=" + value);
            writer.newLine();
            writer.flush();
        }			
		fos.close();
	}
	
	
	
	private void updateProperties() {
		addCustomWrapperProperty("wrapper.on_exit.42", "RESTART");
		processJVMArgs();
		processProgArgs();
	}
	
	public static void main(String[] args) throws Exception {
		WrapperConfigCreator configCreator = new WrapperConfigCreator(args);
		configCreator.updateProperties();
		configCreator.saveCustomWrapperConf();
		System.exit(0);
	}

}
