package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

/**
 * Service interface which caches and stores task audit information in the
 * Process Audit schema.
 */
public interface ITaskProcessAuditService extends ITaskComponent
{
	/**
	 * Audit status codes 0x8100 to 0x8102 sit in a separate range from the small bit-like values.
	 * Each constant is a fixed wire value shared with the Process Audit schema and must not be
	 * renumbered.
	 */
	int		TASK_ENGINE_SYSTEM			= 2;

	// task status definitions from process audit
	public static final int	STATUS_UNDEFINED	= 0;

	public static final int	STATUS_STARTED		= 1;

	public static final int	STATUS_ENDED		= 2;

	public static final int	STATUS_QUEUED		= 0x8100;

	public static final int	STATUS_ACCEPTED		= 0x8101;

	public static final int	STATUS_COMPLETED	= 0x8102;

	public static final int	STATUS_SUSPENDED	= 0x0008;

	public static final int	STATUS_RESUMED		= 2048;

	public static final int	STATUS_CANCELLED	= 1024;

	public static final int	STATUS_FAILED		= 0x0004;

	public static final int	STATUS_EXPIRED		= 0x0040;

	/**
	 * Initialize the ProcessAudit DB pool explicitly.
	 * 
	 * @throws PortalException
	 */
	void initProcessAuditPool()
		throws PortalException;

	/**
	 * Tells whether the audit DB pool has been initialized or not.
	 * 
	 * @return true if the pool has been initialized, false otherwise.
	 */
	boolean isProcessAuditPoolInitialized();

	/**
	 * Returns the name of the audit DB pool.
	 */
	String getProcessAuditPoolName();

	/**
	 * Log a task audit into the Process Audit DB. The audit status is transformed
	 * to Process Audit flags.
	 * 
	 * @param taskURI task URI
	 * @param task task object
	 * @param auditStatus audit status
	 */
	void logTaskAudit(IURI taskURI, ITask task, int auditStatus)
		throws PortalException;

	/**
	 * The instance ID is given as a string.
	 */
	boolean isProcessArchived(String processInstanceID) 
		throws PortalException;
}
