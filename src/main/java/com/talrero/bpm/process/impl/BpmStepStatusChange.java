/*
 * Adapts a portal task, a principal URI and a status code to the step-status-change view used by
 * the process code. Every task-derived value falls back to null, 0 or false when the task is null.
 * The process instance id is normalised into hyphenated UUID text, the step id loses a "PRETDE_"
 * prefix, and the user name falls back from the task's last modifier to the principal.
 */
package com.talrero.bpm.process.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;

import java.util.UUID;

public class BpmStepStatusChange implements IBpmStepStatusChange {

	ITask task;
	IURI principalURI;
	int status;
	
	public BpmStepStatusChange(ITask task, IURI principalURI, int status) throws Exception {
		super();
		this.task = task;
		this.principalURI = principalURI;
		this.status = status;
	}

	@Override
	public String getProcessInstanceID() throws Exception {
		if (task != null) {
			return formatAsUUID(task.getProcessInstanceID());
		}
		return null;
	}

	@Override
	public int getProcessIteration() throws Exception {
		if (task != null) {
			return task.getProcessIteration();
		}
		return 0;
	}

	@Override
	public String getStepID() throws Exception {
		String stepID = null;
		if (task != null) {
			stepID = task.getStepID();
			// Strips the prefix so that the id matches a plain step id, for example "PRETDE_s1"
			// becomes "s1".
			if (stepID.startsWith("PRETDE_")) {
				stepID = stepID.substring("PRETDE_".length());
			}
		}		
		return stepID;
	}

	@Override
	public int getStepIteration() throws Exception {
		if (task != null) {
			return task.getStepIteration();
		}
		return 0;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getUserName() throws Exception {
		String userName = null;
		if (task != null) {
	        // The task helper is looked up as an OSGi service on every call, not cached.
	        Object helper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
	        ITaskHelper taskHelper = (ITaskHelper) helper;
			userName = taskHelper.getDisplayName(task.getLastModifiedBy());
			// The principal is used only when the last modifier's display name is empty and a
			// principal was supplied.
			if (StringTools.isEmpty(userName) && principalURI != null)
				userName = taskHelper.getDisplayName(principalURI);
		}
		return userName;
	}

	public String getServerID() {
		return BpmProcessManager.getCurrentServerID();
	}

	public boolean isTaskAuditEnabled() throws Exception {
		boolean enabled = false;
		if (task != null) {
			Object value = task.getAttributes().get("_taskAuditEnabled");
			// Boolean.valueOf is true only for the text "true" in any case, so "TRUE" enables
			// auditing and "yes" or a missing attribute does not.
			Boolean taskAuditEnabled = value != null ? Boolean.valueOf(value.toString()) : null;
			enabled = taskAuditEnabled != null && taskAuditEnabled.booleanValue(); 
		}
		return enabled;
	}
	
	/**
	 * A value shorter than 36 characters is treated as 32 hex digits and split 8-4-4-4-12, so
	 * "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef". Longer
	 * values are parsed as they are. Both paths go through UUID.fromString, which throws
	 * IllegalArgumentException on malformed text.
	 */
	private String formatAsUUID(String value) {
		if (value.length() < 36) {
			StringBuffer b = new StringBuffer(36);
			b.append(value.substring(0, 8));
			b.append("-");
			b.append(value.substring(8, 12));
			b.append("-");
			b.append(value.substring(12, 16));
			b.append("-");
			b.append(value.substring(16, 20));
			b.append("-");
			b.append(value.substring(20, 32));
			UUID uuid = UUID.fromString(b.toString());
			return uuid.toString();
		} else {
			return UUID.fromString(value).toString();
		}
	}
}
