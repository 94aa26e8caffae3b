/*
 * Carries the exit status for the shutdown command; Shutdown passes it to System.exit, and it is 1
 * unless set.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 *  class to hold parameters for shutdown
 */
public class ShutdownBean extends CommandBean {
	private static final long serialVersionUID = -7127658436487687890L;
	private int m_status = 1;

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		this.m_status = status;
	}
}
