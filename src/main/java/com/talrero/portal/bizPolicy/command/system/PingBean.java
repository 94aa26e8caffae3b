/*
 * Holds the ping command's only option: false, the default, asks for the text status, and true
 * asks for the structured PingInfo result.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

public class PingBean extends CommandBean {

	private static final long serialVersionUID = 1L;
	// use caf mechanics to serialize the result
	private boolean structredResult=false;
	public boolean isStructredResult() {
		return structredResult;
	}
	public void setStructredResult(boolean structredResult) {
		this.structredResult = structredResult;
	}

}
