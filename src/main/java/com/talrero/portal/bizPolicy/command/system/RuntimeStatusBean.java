/*
 * Carries one option for the runtimeStatus command: when structredResult is true,
 * RuntimeTimeStatus returns a StatusInfo object, otherwise the status message text; the default is
 * false.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Command bean for the runtime status 
 */
public class RuntimeStatusBean extends CommandBean {
	
	private static final long serialVersionUID = 1L;
	
	private boolean structredResult = false;

	/** getter */
	public boolean isStructredResult() {
		return structredResult;
	}

	/** setter */
	public void setStructredResult(boolean structredResult) {
		this.structredResult = structredResult;
	}
}
