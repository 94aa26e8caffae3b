package com.talrero.portal.service.sql;

import com.talrero.portal.service.meta2.MetaException;

import java.util.ResourceBundle;

/**
 * Raised by script execution when the database reports a deadlock, so callers can treat it apart
 * from other SQL failures.
 */
public class DeadlockException extends MetaException {

	private static final long serialVersionUID = 6208852939562096184L;

	public DeadlockException(Exception e) {
		super(e);
	}

	/**
	 * Preferred constructor: the message comes from the resource bundle by key.
	 */
	public DeadlockException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey) {
      super(resourceBundleClass, messageKey);
	}

	public DeadlockException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
      super(resourceBundleClass, messageKey, messageArgs);
	}
	
	/**
	 * @deprecated Use {@link #DeadlockException(Class, String)} or {@link #DeadlockException(Class, String, Object[])}
	 */
	@Deprecated
	public DeadlockException() {
		
	}
	
	/**
	 * @deprecated Use {@link #DeadlockException(Class, String)} or {@link #DeadlockException(Class, String, Object[])}
	 */
	@Deprecated
	public DeadlockException(String message) {
		// Carries a literal message with no bundle lookup.
		super(message);
	}
}
