/*
 * Removes a user's endorsements by passing the user ID to the endorsement mechanics. handle casts
 * the bean, calls deleteEndorsementForUser with its userId and returns null to match the Void
 * return type. The ID is passed on as given, with no parsing or check in this class. A
 * PortalException from fetching the mechanics or from the delete is rethrown as a BizException
 * labelled with the command name.
 */
package com.talrero.portal.bizPolicy.command.socialendorsement;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialendorsement.IEndorsementMechanics;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteEndorsementForUser extends Command {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMAND_NAME = "deleteEndorsementForUser";
    /**
     * Key passed to getMechanics to fetch the endorsement mechanics.
     */
    public static final String ENDORSE_MECHANICS_NAME = "socialEndorsement";
	
	public static class DeleteEndorsementForUserBean extends CommandBean {
		
		private static final long serialVersionUID = -1018920754874648643L;	
		/**
		 * Kept as a string and handed straight to the mechanics, unlike the task IDs elsewhere in
		 * this package, which are parsed to int.
		 */
		protected String userId;		

		public DeleteEndorsementForUserBean() {
			super();				
		}		

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
	
	@Override
	protected String getCommandBeanClassName() {
		// Must name the class handle casts to, or the cast fails.
		return DeleteEndorsementForUserBean.class.getName(); 
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}
	
	@Override	
	public Object handle(IContext context, ICommandBean commandBean)throws BizException {
		DeleteEndorsementForUserBean bean = (DeleteEndorsementForUserBean)commandBean;
		deleteEndorsementForUser(context,bean.getUserId());
		return null;
	}
	
	public void deleteEndorsementForUser(IContext context, String userId) throws BizException {
		try {
    		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    		// The mechanics are looked up again on each call rather than held in a field.
    		IEndorsementMechanics mechanics  = (IEndorsementMechanics)mm.getMechanics(ENDORSE_MECHANICS_NAME);
			logger.debug("Performing Delete Endorsement for userId: "+ userId);			
			mechanics.deleteEndorsementForUser(userId);
		}
		catch (PortalException e) {    			
			throw new BizException(e, "deleteEndorsementForUser");
		}
	}
		
	@Override
	public String getWebServiceName() throws PortalException  {
		// Same string as COMMAND_NAME.
		return "deleteEndorsementForUser";
	}
}
