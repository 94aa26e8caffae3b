/*
 * Web service entry that sets the instances of a task type to a new status on behalf of a named
 * user. handle resolves the user's principal, acquires a context for that user, and checks both
 * the principal and the status. It then calls the inherited setInstancesStatus with the type id,
 * status, logging flag and batch size, and returns its String array.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.SetInstancesStatus;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Set the status of the task instances of a task type to the new status.
 */
public class SetInstancesStatusWS extends SetInstancesStatus implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String COMMAND_NAME = "setInstancesStatus_ws";  
	
	@XmlRootElement
	public static class SetInstancesStatusCommandBean extends CommandBean {
		private static final long serialVersionUID = 1L;
		
        /** Name of the user on whose behalf the status is set. */
        private String user;
        /** Id of the Type Definition. */
        private String taskTypeId;
        /** New status for the task instances. */
        private String status;
        /** Flag indicating if processed instances should be logged in a file or not. */
        private boolean logInFile;
        /** Batch size used when retrieving task instances. */
        private int batchSize;
        
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}
		public String getTaskTypeId() {
			return taskTypeId;
		}
		public void setTaskTypeId(String taskTypeId) {
			this.taskTypeId = taskTypeId;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public boolean isLogInFile() {
			return logInFile;
		}
		public void setLogInFile(boolean logInFile) {
			this.logInFile = logInFile;
		}
		public int getBatchSize() {
			return batchSize;
		}
		public void setBatchSize(int batchSize) {
			this.batchSize = batchSize;
		}
	}
	  
	
	@Override
	protected String getCommandBeanClassName() {
		return SetInstancesStatusCommandBean.class.getName();
	}
	
	public String getWebServiceName() throws PortalException {
		return "setInstancesStatus";
	}
	
	@Override
	public Class<?> getReturnType() {
		return String[].class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		String[] proccesedInstances = null;
		try {
			SetInstancesStatusCommandBean bean = (SetInstancesStatusCommandBean) commandBean;
			IURI principalURI = getPrincipal(context, bean.getUser());
			
		    // The context is acquired for the named user before the principal check, and this
		    // context, not the caller's, is the one passed to setInstancesStatus.
		    IContext userContext = ContextFactory.acquireContext(bean.getUser());

            // An unresolved user is rejected, with the user name as the message argument.
            if (principalURI == null) {
				throw new BizException(TaskUi.class, "POP.017.0018", new Object [] {bean.getUser()});
			}
			
            String taskStatus = bean.getStatus();

			// A null or empty status is rejected before setInstancesStatus is called; a blank
			// string such as " " passes this check.
			if (taskStatus == null || taskStatus.equals("")) {
				throw new BizException(TaskUi.class, "POP.017.0200",
						new Object[] { "New status cannot be null or empty", taskStatus});
			}
			
			proccesedInstances = setInstancesStatus(userContext, bean.getTaskTypeId(), bean.getStatus(), bean.isLogInFile(), bean.getBatchSize());
		} catch (Exception e) {
			// The BizExceptions raised above are caught here as well and wrapped in a new
			// BizException under this command's name.
			throw new BizException(e, false, COMMAND_NAME);
		}
		// Holds whatever setInstancesStatus returned; every failure path throws before this point.
		return proccesedInstances;
	}
}
