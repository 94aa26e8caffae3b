/*
 * Unchecked exception, a subtype of IllegalArgumentException; each of its four constructors
 * forwards unchanged to the superclass.
 */
package com.talrero.portal.service.sql.runtime.exception;

public class ThingNotFoundException extends IllegalArgumentException {
	private static final long serialVersionUID = -6731028702899494202L;

	public ThingNotFoundException() {
	}

	public ThingNotFoundException(String msg, Throwable err) {
		super(msg, err);
	}

	public ThingNotFoundException(String msg) {
		super(msg);
	}

	public ThingNotFoundException(Throwable err) {
		super(err);
	}

}
