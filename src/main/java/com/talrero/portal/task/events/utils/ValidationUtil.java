package com.talrero.portal.task.events.utils;

import com.talrero.portal.PortalException;
import com.talrero.portal.task.events.resources.TaskOrchestratorResources;

import java.util.StringTokenizer;
import java.util.Vector;

public class ValidationUtil {
	
	private static final int MIN_PORT = 1;
	private static final int MAX_PORT = 65535;
	private static final int LABEL_LENGHT = 63;
	private static final int IPV4_PART_COUNT = 4;
	
	private ValidationUtil(){
		// no-op
	}

	/**
	 * This method is used to check if the port parameter is a valid one. Valid port could be between {@link #MIN_PORT} and {@link #MAX_PORT}. 
	 * @param portValue the port value
	 * @return {@code true} if the port is valid or {@code false} otherwise
	 */
	public static boolean isValidPort(Object portValue){
		return isValidPort(portValue, MIN_PORT, MAX_PORT);
	}
	
	/**
	 * This method is used to check if the port parameter is a valid one. Valid port could be between minPort and maxPort. 
	 * @param portValue the port value
	 * @return {@code true} if the port is valid or {@code false} otherwise
	 */
	public static boolean isValidPort(Object portValue, int minPort, int maxPort){
		boolean result = true;
		try{
			validatePort(portValue, minPort, maxPort);
		}catch(PortalException pe){
			result = false;
		}
		return result;
	}
	
	/**
	 * This method is used to check if the port parameter is a valid one. 
	 * If not valid it generates a valid exception object {@link PortalException}. 
	 * Valid port could be between{@link #MIN_PORT} and {@link #MAX_PORT}.
	 * @param portValue the port value
	 * @throws PortalException The exception object stating that port is not valid
	 */
	public static void validatePort(Object portValue) throws PortalException {
		validatePort(portValue, MIN_PORT, MAX_PORT);
	}
	
	
	/**
	 * This method is used to check if the port parameter is a valid one. 
	 * If not valid it generates a valid exception object {@link PortalException}. 
	 * Valid port could be between {@code minPort} and {@code maxPort}.
	 * @param portValue the port value
	 * @param minPort the minimum port value that is allowed in this checking
	 * @param maxPort the maximum port value that is allowed in this checking
	 * @throws PortalException The exception object stating that port is not valid
	 */
	public static void validatePort(Object portValue, int minPort, int maxPort) throws PortalException {

		if (portValue == null) {
			throw new PortalException(TaskOrchestratorResources.class,
					"POP.012.0001.wm_task_orchestrator", new Object[] { minPort, maxPort });	
		}

		Integer port = null;
		// An Integer is used directly; any other object is parsed from its trimmed toString, so "
		// 8080 " is accepted.
		if(portValue instanceof Integer){
			port = (Integer) portValue;
		} else {
			try {
				port = Integer.parseInt(portValue.toString().trim());
			} catch(NumberFormatException e){
				// ignore
			}
		}

		// Unparseable input leaves port null and is rejected with the same message as an
		// out-of-range value.
		if(port == null || port < minPort || port > maxPort){
			throw new PortalException(TaskOrchestratorResources.class,
					"POP.012.0001.wm_task_orchestrator", new Object[] { minPort, maxPort });	
		}
	}
	
	/**
	 * This method is used to check if the specified host string is a valid address.
	 * @param host to be checked
	 * @return {@code true} if the address is valid or {@code false} otherwise
	 */
	public static boolean isValidHost(String host){
		boolean result = true;
		try {
			validateHost(host);
		}catch(Exception pe){
			result = false;
		}
		return result;
	}

	/**
	 * This method is used to check if the specified host string is a valid address.
	 * If not valid it generates a valid exception object {@link PortalException}.
	 * @param hostName to be checked
	 * @throws PortalException The exception object stating the host string is not valid
	 */
	public static void validateHost(String hostName) throws PortalException {
		if (hostName == null) {
			throw new PortalException(TaskOrchestratorResources.class, "POP.012.0002.wm_task_orchestrator");
		}

		// A valid dotted-quad address is accepted at once. Digits and dots that fail that parse,
		// like "1.2.3", are rejected here and not treated as a domain name.
		if (parseIpAddress(hostName) != null) {
			return;
		} else if (isInetAddressString(hostName)) {
			throw new PortalException(TaskOrchestratorResources.class, "POP.012.0003.wm_task_orchestrator", new Object[] { hostName });
		}

		// Upper-casing leaves only uppercase letters, so later checks need not handle case.
		String domainName = hostName.toUpperCase();

		// Start checking the domain name
		// checks if the name is blank
		if (domainName.trim().length() == 0) {
			throw new PortalException(TaskOrchestratorResources.class, "POP.012.0002.wm_task_orchestrator");
		}
		// check maximum length of the name
		if (domainName.length() > 255) {
			throw new PortalException(TaskOrchestratorResources.class, "POP.012.0004.wm_task_orchestrator");
		}
		// check beginning of the name
		if (!isLetterOrNumber(domainName.charAt(0))) {
			throw new PortalException(TaskOrchestratorResources.class, "POP.012.0005.wm_task_orchestrator");
		}
		// check end of the name
		if (isDotOrDash(domainName.charAt(domainName.length() - 1))) {
			throw new PortalException(TaskOrchestratorResources.class, "POP.012.0006.wm_task_orchestrator");
		}
		// each label of a domain name must be between 1 and 63 characters long
		StringTokenizer st = new StringTokenizer(domainName, ".");
		String s;
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			if (s.length() < 1 || s.length() > LABEL_LENGHT) {
				throw new PortalException(TaskOrchestratorResources.class, "POP.012.0007.wm_task_orchestrator");
			}
		}

		// check the name overall
		for (int i = 0; i < domainName.length(); i++) {
			if (!isAlphaNumericOrDotDash(domainName.charAt(i))) {
				throw new PortalException(TaskOrchestratorResources.class, "POP.012.0008.wm_task_orchestrator");
			}
		}

	}
	
	
	/**
	 * This method is used to parse the ipString as an IPv4 address.
	 * @param ipString ip address to be parsed
	 * @return the address bytes if the string is a valid ip address or {@code null} otherwise
	 */
	public static byte[] parseIpAddress(String ipString) {
		// address starts or ends with a dot?
		if (ipString.startsWith(".") || ipString.endsWith(".")) {
			return null;
		}

		StringTokenizer st = new StringTokenizer(ipString, ".");
		Vector<String> address = new Vector<String>();
		while (st.hasMoreTokens()) {
			address.addElement(st.nextToken());
		}

		if (address.size() != IPV4_PART_COUNT) {
			return null;
		}

		try {
			byte[] bytes = new byte[IPV4_PART_COUNT];
			for (int i = 0; i < bytes.length; i++) {
				int piece = Integer.parseInt(address.elementAt(i));
				if (piece < 0 || piece > 255) {
					return null;
				}
				// Leading zeros are rejected, e.g. "01" fails while "0" passes, so octal-looking
				// forms are not accepted.
				if (address.elementAt(i).startsWith("0") && !(address.elementAt(i).length() == 1)) {
					return null;
				}
				// Octets above 127 wrap to negative byte values, e.g. 200 becomes -56.
				bytes[i] = (byte) piece;
			}
			return bytes;
		} catch (NumberFormatException ex) {
			return null;
		}
	}
	
	/**
	 * Checks if the specified host string looks like an ip address, i.e. consists of digits and dots only
	 * (but not of digits only) and does not start or end with a dot.
	 * @param hostName string to be checked
	 * @return {@code true} if the string looks like an ip address or {@code false} otherwise
	 */
	private static boolean isInetAddressString(String hostName) {
		if (hostName.startsWith(".") || hostName.endsWith(".")) {
			return false;
		}

		// A name of digits alone, like "12345", is left to the domain-name checks instead of being
		// reported as a bad address.
		if (hasOnlyDigit(hostName)) {
			return false;
		}

		for (int i = 0; i < hostName.toString().length(); i++) {
			if (!isDotOrNumber(hostName.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * This method is used to check if the input string is a numeric one.
	 * @param str string to be checked
	 * @return {@code true} if the string is numeric or {@code false} otherwise
	 */
	public static boolean isNumeric(String str) {
		try {
			// Anything Double accepts passes, including "NaN", "1e5" and "Infinity"; null throws
			// NullPointerException rather than returning false.
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static boolean isLetterOrNumber(int c) {
		return isLetter(c) || isNumber(c);
	}

	public static boolean isLetter(int c) {
		return isUpperCaseLetter(c) || isLowerCaseLetter(c);
	}

	public static boolean isUpperCaseLetter(int c) {
		return c >= 'A' && c <= 'Z';
	}

	public static boolean isLowerCaseLetter(int c) {
		return c >= 'a' && c <= 'z';
	}

	public static boolean isNumber(int c) {
		return c >= '0' && c <= '9';
	}

	public static boolean isDot(int c) {
		return c == '.';
	}

	public static boolean isDash(int c) {
		return c == '-';
	}

	public static boolean isDotOrDash(int c) {
		return isDot(c) || isDash(c);
	}

	public static boolean isDotOrNumber(int c) {
		return isDot(c) || isNumber(c);
	}

	public static boolean isAlphaNumericOrDotDash(int c) {
		return isLetterOrNumber(c) || isDotOrDash(c);
	}

	public static boolean isDigit(char ch) {
		// Character.isDigit also accepts non-ASCII digits, unlike isNumber, which only accepts '0'
		// to '9'.
		return Character.isDigit(ch);
	}

	public static boolean hasOnlyDigit(String str) {
		// An empty string returns true.
		for (int i = 0; i < str.length(); i++) {
			if (!isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
