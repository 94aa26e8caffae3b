package com.talrero.portal.widget.impl.wm_emailagent;

/**
 * Defines those constants used to specify portlet properties.
 */
interface EmailAgentConstants {
	
	/** Portlet name. */
	String PORTLET_NAME = "wm_emailagent";

	/** Name of property that indicates the size of the pool of DbWorker 
	 * threads this portlet uses.
	 */
	String PROPERTY_DB_WORKER_POOL_SIZE = "dbWorkerPoolSize";

	/** Name of property that indicates the size of the pool of workflow 
	 * worker threads this portlet uses.
	 */
	String PROPERTY_WF_WORKER_POOL_SIZE = "wfWorkerPoolSize";

	/** Name of property that indicates the size of the pool of smtp 
	 * threads this portlet uses.
	 */
	String PROPERTY_SMTP_WORKER_POOL_SIZE = "smtpWorkerPoolSize";
    
    /** Name of property that indicates max recipients per email.
     */
    String PROPERTY_MAX_RECIPIENTS_PER_EMAIL = "maxRecipientsPerEmail";

	/** Name of property that indicates the name of req queue used for general email notifications.
	 */
	String PROPERTY_GENERAL_REQUISITION_QUEUE = "generalEmailRequisitionQueue" ;
}
