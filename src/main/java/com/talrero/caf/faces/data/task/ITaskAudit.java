/*
 * Exposes one audit entry through getters only: identity, time, an integer operation code, its
 * source, a property map and whether rollback is allowed.
 */
package com.talrero.caf.faces.data.task;

import java.util.Date;
import java.util.Map;

/**
 * One entry of a task's audit trail.
 */
public interface ITaskAudit {

	public String getAuditID();

	public Date getAuditDate();

	public int getAuditOperation();

	public String getAuditSourceID();

	public String getAuditSourceName();

	public Map<String, Object> getProperties();

	public boolean getRollbackAllowed();
}
