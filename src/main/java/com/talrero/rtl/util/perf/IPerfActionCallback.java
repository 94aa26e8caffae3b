/*
 * Receives an entry and serializable user data when an action ends.
 */
package com.talrero.rtl.util.perf;

import java.io.Serializable;

public interface IPerfActionCallback {
	public void actionEnd(IPerfEntry pe, Serializable userData);
}
