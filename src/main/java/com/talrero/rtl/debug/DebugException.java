package com.talrero.rtl.debug;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DebugException extends RuntimeException {

	private static final long serialVersionUID = -5921502318869022707L;

	protected Throwable target;
	
	protected DebugException() {
	}
	
	public DebugException(String message) {
		super(message);
	}
	
	public DebugException(String message, Throwable target) {
		super(message);
		this.target = target;
	}
	
	/**
	 * Retrieves any exception that may have caused this exception.
	 * <br/>
	 * Returns null if no exception is available
	 * @return exception that caused the failure
	 */
	public Throwable getTargetException() {
		return target;
	}

	/**
	 * With a wrapped cause, the cause's message takes the place of this exception's own message.
	 */
	public String getMessage() {
		if (target == null)
			return super.getMessage();
		else
			return target.getMessage();
	}
	
	/**
	 * Prints only the cause's trace when one exists, so this wrapper's own frames never show up.
	 */
	public void printStackTrace(PrintWriter s) {
		if (target != null)
			target.printStackTrace(s);
		else
			super.printStackTrace(s);
	}
	
	public void printStackTrace(PrintStream s) {
		if (target != null)
			target.printStackTrace(s);
		else
			super.printStackTrace(s);
	}
}
