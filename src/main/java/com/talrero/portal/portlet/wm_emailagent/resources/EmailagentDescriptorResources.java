/*
 * Supplies the e-mail agent portlet's descriptor strings as a fixed key/value table, served by key
 * through the standard ListResourceBundle lookup. Each preference is a group of five keys: display
 * name, description, default value, validation pattern and validation message. The preferences
 * cover the DB, WF and SMTP worker pool sizes, the recipient limit per e-mail, and two queue
 * names.
 */
package com.talrero.portal.portlet.wm_emailagent.resources;

import java.util.ListResourceBundle;

/**
 * Holds no state; every lookup is answered from the array built in getContents.
 */
public class EmailagentDescriptorResources extends ListResourceBundle 
{
	@Override
    protected Object[][] getContents()
    {
		// Each row is a {key, value} pair that the superclass indexes for lookup. Numeric defaults
		// such as "2" for dbWorkerPoolSize and "100" for maxRecipientsPerEmail are stored as text,
		// not numbers.
		return new Object[][]
       		{
			{"javax.portlet.title","Processes all portal e-mail notifications."},
			{"javax.portlet.short-title","E-Mail Delivery Agent"},
			{"javax.portlet.category","System"},
			{"javax.portlet.description","E-Mail Delivery Agent: Processes all portal e-mail notifications."},
			{"javax.portlet.preference.name.dbWorkerPoolSize","Number of threads in the DB worker pool"},
			{"javax.portlet.preference.description.dbWorkerPoolSize",""},
			{"javax.portlet.preference.value.dbWorkerPoolSize","2"},
			{"javax.portlet.preference.propertyeditor.param.dbWorkerPoolSize.validationRegexp",""},
			{"javax.portlet.preference.propertyeditor.param.dbWorkerPoolSize.validationRegexpMsg",""},
			
			{"javax.portlet.preference.name.wfWorkerPoolSize","Number of threads in the WF worker pool"},
			{"javax.portlet.preference.description.wfWorkerPoolSize",""},
			{"javax.portlet.preference.value.wfWorkerPoolSize","1"},
			{"javax.portlet.preference.propertyeditor.param.wfWorkerPoolSize.validationRegexp",""},
			{"javax.portlet.preference.propertyeditor.param.wfWorkerPoolSize.validationRegexpMsg",""},
					
			{"javax.portlet.preference.name.smtpWorkerPoolSize","Number of threads in the SMTP worker pool"},
			{"javax.portlet.preference.description.smtpWorkerPoolSize",""},
			{"javax.portlet.preference.value.smtpWorkerPoolSize","6"},
			{"javax.portlet.preference.propertyeditor.param.smtpWorkerPoolSize.validationRegexp",""},
			{"javax.portlet.preference.propertyeditor.param.smtpWorkerPoolSize.validationRegexpMsg",""},
					
			{"javax.portlet.preference.name.maxRecipientsPerEmail","Maximum Recipients Per E-mail"},
			{"javax.portlet.preference.description.maxRecipientsPerEmail",""},
			{"javax.portlet.preference.value.maxRecipientsPerEmail","100"},
			{"javax.portlet.preference.propertyeditor.param.maxRecipientsPerEmail.validationRegexp",""},
			{"javax.portlet.preference.propertyeditor.param.maxRecipientsPerEmail.validationRegexpMsg",""},
					
			{"javax.portlet.preference.name.queue","Event queue name"},
			{"javax.portlet.preference.description.queue",""},
			{"javax.portlet.preference.value.queue","com.talrero.portal.notification.email.msg.queue.messages"},
			{"javax.portlet.preference.propertyeditor.param.queue.validationRegexp",""},
			{"javax.portlet.preference.propertyeditor.param.queue.validationRegexpMsg",""},

			{"javax.portlet.preference.name.generalEmailRequisitionQueue","General E-mail requisition queue name"},
			{"javax.portlet.preference.description.generalEmailRequisitionQueue",""},
			{"javax.portlet.preference.value.generalEmailRequisitionQueue","com.talrero.portal.notification.email.requisition"},
			{"javax.portlet.preference.propertyeditor.param.generalEmailRequisitionQueue.validationRegexp",""},
			{"javax.portlet.preference.propertyeditor.param.generalEmailRequisitionQueue.validationRegexpMsg",""}
       		};
    }
}
