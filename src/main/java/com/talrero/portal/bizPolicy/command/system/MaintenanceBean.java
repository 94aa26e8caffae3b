package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Bean of the maintenanceMode command: whether the server enters or leaves maintenance mode, the
 * reason shown to users, and whether the mode is temporary (cleared by the next start).
 */
public class MaintenanceBean extends CommandBean {

	private static final long serialVersionUID = -3706291853316540721L;

	protected boolean m_maintenanceMode = false;
	protected String m_reason;
	protected boolean m_temporary = false;

	/**
	 * Resets every field to its initial value so a reused bean keeps no earlier mode, reason or
	 * temporary flag.
	 */
	@Override
	public void release() {
		super.release();
		m_maintenanceMode = false;
		m_reason = null;
		m_temporary = false;
	}

	public boolean isMaintenanceMode() {
		return m_maintenanceMode;
	}

	public void setMaintenanceMode(boolean maintenanceMode) {
		m_maintenanceMode = maintenanceMode;
	}

	public String getReason() {
		return m_reason;
	}

	public void setReason(String reason) {
		m_reason = reason;
	}

	public boolean isTemporary() {
		return m_temporary;
	}

	public void setTemporary(boolean temporary) {
		m_temporary = temporary;
	}
}
