/*
 * Sets the keywords of a task from one comma-separated string. handle splits the bean's tags
 * string into a list and passes it with the task ID to updateTaskTags. updateTaskTags turns the ID
 * into a URI with the static getURI, which accepts only integer IDs that convert to a thing of one
 * type. It fails with POP.017.0017 otherwise, and otherwise hands the list and URI to the app
 * endorsement mechanics' updateAppKeyword. The command returns no value, and PortalExceptions are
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

public class UpdateTaskTags extends Command {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMAND_NAME = "updateTaskTags";
    /**
     * Key passed to getMechanics to fetch the app endorsement mechanics that store the task's
     * keywords.
     */
    public static final String APP_ENDORSE_MECHANICS_NAME = "socialAppEndorsement";
	
	public static class UpdateTaskTagsBean extends CommandBean {
		
		private static final long serialVersionUID = -602273615275574623L;
		/**
		 * All tags in one string, separated by commas and split in handle.
		 */
		protected String	 tags;
		protected String     taskID;
		
		public UpdateTaskTagsBean() {
			super();					
		}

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
		return UpdateTaskTagsBean.class.getName(); 
	}

	@Override
	public Class<?> getReturnType() {
		// Void matches handle always returning null.
		return Void.class;
	}
	
	@Override	
	public Object handle(IContext context, ICommandBean commandBean)throws BizException {
		UpdateTaskTagsBean bean = (UpdateTaskTagsBean)commandBean;
		logger.debug("UpdateTaskTagsBean Data : taskURI : "+bean.getTaskID()+" : Tags : "+bean.getTags());
		// Overwritten at the Arrays.asList step; this empty list is never used.
		List<String> keywords = new ArrayList<String>();
		String[] tags = null;
		
		// The string is split only when it is non-empty and has a comma after its first character.
		// "java,sql" gives ["java","sql"] and "java" gives ["java"], while ",java" has its comma
		// at index 0 and stays the single tag ",java". Items are not trimmed, so "java, sql"
		// yields " sql". String.split drops trailing empties, so "a,b," gives ["a","b"].
		if(!StringTools.isEmpty(bean.getTags()) && bean.getTags().indexOf(",") > 0 )
			tags = bean.getTags().split(",");
		else{
			// A null or empty tags value also lands here, giving a one-element array that holds
			// that null or empty value.
			tags = new String[]{bean.getTags()};
		}
		
		// Arrays.asList returns a fixed-size list backed by the array, so anything downstream that
		// tries to add or remove items gets UnsupportedOperationException.
		keywords = Arrays.asList(tags);
		this.updateTaskTags(context, keywords, bean.getTaskID());
		return null;
	}		
	
	public void updateTaskTags(IContext context, List<String> keywords, String taskID)throws BizException {
		try {
    		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);    		
    		IAppEndorsementMechanics mechanics  = (IAppEndorsementMechanics)mm.getMechanics(APP_ENDORSE_MECHANICS_NAME);    		
    		
    		logger.debug("Performing updateTaskTags for taskID : "+taskID+" and for keywords : "+keywords);
    		
    		// getURI returns null for a null or non-integer ID and for IDs of any other thing
    		// type, and all of these give the same error.
    		IURI taskURI = getURI(taskID); 
    		if(taskURI == null ){
    			throw new BizException(TaskUi.class, "POP.017.0017", new Object[]{taskID});
    		}
			mechanics.updateAppKeyword(keywords, taskURI);			
		}
		catch (PortalException e) {    			
			throw new BizException(e, "updateTaskTags");
		}
	}
	
	@Override
	public String getWebServiceName() throws PortalException  {
		return "updateTaskTags";
	}
	
	/**
	 * Static and free of instance state, so it can be called without a command instance. A null
	 * from convertToCurrentFormat is passed through as null.
	 */
	public static  IURI  getURI(String id){
		try{
			int intID = Integer.parseInt(id);
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		    IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
		    IThingID  thingID  = thingIDService.convertToCurrentFormat(intID);
		    // only IDs of thing type 57 are accepted
		    if(thingID !=null && thingID.getTypeID() != 57)
		    	thingID = null;
		    // Returned directly as an IURI, which the return type allows only because IThingID is
		    // a subtype of IURI.
		    return thingID;	
		}catch(NumberFormatException nfe){
		    return null;
		}
	}
}
