/*
 * Adds keyword tags to a task through the app endorsement mechanics. A call arrives either through
 * handle, which reads a comma-separated tags string and a task ID from the command bean, or
 * directly through addTagsToTask from the biz policy, and both reach the same method. That method
 * looks up the mechanics, converts the numeric task ID to a thing ID with getURI and passes the
 * keyword list and that ID to addKeywordToApp. PortalException from the lookup or the mechanics is
 * rethrown as BizException.
 */
package com.talrero.portal.bizPolicy.command.socialappendorsement;

import com.talrero.caf.common.StringTools;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command Class : AddTagsToTask Command Name : addTagsToTask
 */
public class AddTagsToTask extends Command {
    
    private Logger logger = LoggerFactory.getLogger(getClass());

	public static final String COMMAND_NAME = "addTagsToTask";

    /**
     * Name passed to getMechanics; the result is cast to IAppEndorsementMechanics.
     */
    public static final String APP_ENDORSE_MECHANICS_NAME = "socialAppEndorsement";

	public static class AddTagsToTaskBean extends CommandBean {

		private static final long serialVersionUID = 1883314552058547945L;

		protected String tags;
		protected String taskID;

		public String getTags() {
			return tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public String getTaskID() {
			return taskID;
		}

		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return AddTagsToTaskBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {

		AddTagsToTaskBean bean = (AddTagsToTaskBean) commandBean;
        logger.debug("AddTagsToTaskBean Data : taskURI : "+bean.getTaskID()+" : Tags : "+bean.getTags());
        List<String> keywords = new ArrayList<String>();
        String[] tags = null;
        // Splits only when a comma appears after the first character: "java,sql" gives [java,
        // sql], while ",java" or "java" stay one tag. Pieces are not trimmed, so "java, sql"
        // yields " sql", and String.split drops trailing empty pieces, so "java,sql," gives [java,
        // sql].
        if(!StringTools.isEmpty(bean.getTags()) && bean.getTags().indexOf(",")>0){
            tags = bean.getTags().split(",");
        }else{
            tags = new String[] {bean.getTags()};
        }
        // Arrays.asList returns a fixed-size list backed by the array, so the mechanics receive a
        // list that cannot grow or shrink.
        keywords = Arrays.asList(tags);
		addTagsToTask(context,keywords, bean.getTaskID());

		return null;
	}

	public void addTagsToTask(IContext context, List<String> keywords, String taskID)
			throws BizException {
		try {
			IMechanicsManager mm = PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			IAppEndorsementMechanics mechanics = (IAppEndorsementMechanics) mm
					.getMechanics(APP_ENDORSE_MECHANICS_NAME);

            logger.debug("Performing addTagsToTask for taskID : " + taskID + " and for keywords : " + keywords);
            
            IURI taskURI = getURI(taskID) ;
            // A task ID that is not numeric, does not convert to a thing ID, or has the wrong
            // thing type is rejected here, before the mechanics are called.
            if(taskURI == null){
                throw new BizException(TaskUi.class, "POP.017.0017",
                        new Object[] {taskID});
            }
			mechanics.addKeywordToApp(keywords, taskURI);
		} catch (PortalException e) {
			throw new BizException(e, "addTagsToTask");
		}
	}

	@Override
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}

	/**
	 * Parses the ID as an int and converts it through the default meta context's thing ID service;
	 * a null or non-numeric ID makes Integer.parseInt throw NumberFormatException, which becomes a
	 * null result.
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
