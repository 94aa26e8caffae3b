/*
 * Removes the keyword tags of a task through the app endorsement mechanics. handle reads the task
 * ID from the command bean and calls deleteTagsFromTask, which the biz policy can also call
 * directly. That method looks up the mechanics, resolves the task ID with getURI and calls
 * deleteKeywordFromApp with that ID alone, with no keyword list. PortalException from the lookup
 * or the mechanics is rethrown as BizException.
 */
package com.talrero.portal.bizPolicy.command.socialappendorsement;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialbpm.app.IAppEndorsementMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Class : DeleteTagsFromTask Command Name : deleteTagsFromTask
 * 
 */
public class DeleteTagsFromTask extends Command {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
	public static final String COMMAND_NAME = "deleteTagsFromTask";

	/**
	 * Name passed to getMechanics; the result is cast to IAppEndorsementMechanics, the same name
	 * and type that AddTagsToTask uses.
	 */
	public static final String APP_ENDORSE_MECHANICS_NAME = "socialAppEndorsement";

	public static class DeleteTagsFromTaskBean extends CommandBean {

		private static final long serialVersionUID = 1039727650370913962L;

		protected String taskID;

		public String getTaskID() {
			return taskID;
		}

		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return DeleteTagsFromTaskBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		// The command produces no value: handle always returns null once the delete has finished.
		return Void.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {

		DeleteTagsFromTaskBean bean = (DeleteTagsFromTaskBean) commandBean;
        logger.debug("DeleteTagsFromTaskBean Data : taskID : "+bean.getTaskID());
		deleteTagsFromTask(context, bean.getTaskID());

		return null;
	}

	public void deleteTagsFromTask(IContext context, String taskID)
			throws BizException {
		try {
			IMechanicsManager mm = PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			IAppEndorsementMechanics mechanics = (IAppEndorsementMechanics) mm
					.getMechanics(APP_ENDORSE_MECHANICS_NAME);

			IURI taskURI = getURI(taskID) ;
            // Rejects a task ID that is not numeric, does not convert to a thing ID, or has a type
            // ID other than 57, with the same error key and argument that AddTagsToTask uses.
            if(taskURI == null){
                throw new BizException(TaskUi.class, "POP.017.0017",
                        new Object[] {taskID});
            }
			mechanics.deleteKeywordFromApp(taskURI);
		} catch (PortalException e) {
			throw new BizException(e, "deleteTagsFromTask");
		}
	}

	@Override
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}

	/**
	 * A separate static copy of AddTagsToTask.getURI; a change to the accepted thing type has to
	 * be made in both.
	 */
	public static IURI getURI(String id) {
		try {
			int intID = Integer.parseInt(id);

			IMetaManager mm = PortalSystem
					.getComponentProvider(IMetaManager.class);
			IThingIDService thingIDService = (mm.getDefaultContext())
					.getThingIDService();
			IThingID thingID = thingIDService.convertToCurrentFormat(intID);
			// IDs of any thing type other than 57 are rejected
			if (thingID != null) {
				if (thingID.getTypeID() != 57) {
					thingID = null;
				}
			}
			return thingID;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
