/*
 * Returns the names of the tags attached to a task, given the task's numeric ID as a string.
 * handle casts the incoming bean, passes its task ID to listTagsByTask and turns the resulting
 * list into the String[] that getReturnType declares. listTagsByTask resolves the ID to a URI
 * through getURI, fails with error POP.017.0017 when that gives null, then asks the guidance
 * mechanics for the task's keywords and keeps only each keyword's name. Any PortalException from
 * the lookups is rethrown as a BizException labelled with the command name.
 */
package com.talrero.portal.bizPolicy.command.socialappendorsement;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialguidance.IGuidanceMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.socialkeyword.Keyword;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListTagsByTask extends Command {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMAND_NAME = "listTagsByTask";
    public static final String APP_ENDORSE_MECHANICS_NAME = "socialAppEndorsement";
    /**
     * Key passed to getMechanics to fetch the guidance mechanics, whose listTagsByApp supplies the
     * keywords.
     */
    public static final String GUIDANCE_MECHANICS_NAME = "socialGuidance";

	
	/**
	 * Request bean. The task ID arrives as a string and is only parsed to an int later, in getURI.
	 */
	public static class ListTagsByTaskBean extends CommandBean {
		
		private static final long serialVersionUID = -5007306958882904269L;
		protected String	 taskID;
		
		public ListTagsByTaskBean() {
			super();				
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
		// Must name the same class that handle casts the bean to, or that cast fails with a
		// ClassCastException.
		return ListTagsByTaskBean.class.getName(); 
	}

	@Override
	public Class<?> getReturnType() {
		// Matches the String[] that handle builds from the name list.
		return String[].class;
	}
	
	@Override	
	public Object handle(IContext context, ICommandBean commandBean)throws BizException {
		ListTagsByTaskBean bean = (ListTagsByTaskBean)commandBean;
		logger.info("ListTagsByTaskBean Data : taskID : "+bean.getTaskID());
		List<String> list = this.listTagsByTask(context, bean.getTaskID());
		// The presized array keeps the order of the list, which is the order the keywords came
		// back in.
		return list.toArray(new String[list.size()]);
	}		
	
	public List<String> listTagsByTask(IContext context, String taskID)throws BizException {
		try {
    		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);     		
			IGuidanceMechanics guidancemechanics  = (IGuidanceMechanics)mm.getMechanics(GUIDANCE_MECHANICS_NAME);
			
			// A null URI means the ID was not a parseable int, so the request stops here with the
			// raw ID in the error arguments.
			IURI taskURI = getURI(taskID); 
			if(taskURI == null ){
				throw new BizException(TaskUi.class, "POP.017.0017", new Object[]{taskID});
			}
			
			List<Keyword> keywords = new ArrayList<Keyword>();			
			// The empty list made on the line above is discarded; the list returned by
			// listTagsByApp is used directly.
			keywords = guidancemechanics.listTagsByApp(taskURI);
			logger.debug("Tags for appURI : "+keywords);
			List<String> keywordIdList = new ArrayList<String>();
			// Names are copied in the returned order, and a name that occurs twice is kept twice.
			for(Keyword keyword:keywords){
				keywordIdList.add(keyword.getKeywordName());
			}
			return keywordIdList;			
		}
		catch (PortalException e) {    			
			throw new BizException(e, "listTagsByTask");
		}
	}
	
	@Override
	public String getWebServiceName() throws PortalException  {
		// Same string as COMMAND_NAME.
		return "listTagsByTask";
	}
	
	protected IURI getURI(String id){
		try{
			// Integer.parseInt throws NumberFormatException for null, for text such as "12a" and
			// for values outside int range such as "3000000000". Each of these ends in the warning
			// below and a null result.
			int intID = Integer.parseInt(id);
			IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		    IThingIDService thingIDService = mm.getDefaultContext().getThingIDService();
		    IThingID thingID  = thingIDService.convertToCurrentFormat(intID);
		    // The cast only widens the type: IThingID is a subtype of IURI, as the direct return
		    // in UpdateTaskTags.getURI shows.
		    return ((IURI)thingID);
		}
		catch(NumberFormatException nfe){		
			logger.warn(" NumberFormatException : "+nfe.getMessage());
			return null;
		}
	}
}
