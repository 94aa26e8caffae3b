/*
 * Applies a system endorsement, given as one SystemEndorsement object, through the endorsement
 * mechanics. handle takes the endorsement from the bean and passes it to endorseUserBySystem. That
 * method logs the user and keyword ID lists and forwards the object unchanged to the mechanics'
 * endorseUserBySystem. No user name from the context is used, unlike EndorseUser. The command
 * returns no value, and PortalExceptions are rethrown as BizException.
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
import com.talrero.portal.service.socialendorsement.SystemEndorsement;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndorseUserBySystem extends Command {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMAND_NAME = "endorseUserBySystem";
    public static final String ENDORSE_MECHANICS_NAME = "socialEndorsement";
	
	public static class EndorseUserBySystemBean extends CommandBean {
		
		private static final long serialVersionUID = -7334257129980525117L;
		/**
		 * Holds the whole request; the user and keyword lists inside it are read for logging and
		 * then used by the mechanics.
		 */
		protected SystemEndorsement endorsement;
		
		public EndorseUserBySystemBean() {
			super();					
		}

		public SystemEndorsement getEndorsement() {
			return endorsement;
		}

		public void setEndorsement(SystemEndorsement endorsement) {
			this.endorsement = endorsement;
		}		
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return EndorseUserBySystemBean.class.getName(); 
	}

	@Override
	public Class<?> getReturnType() {
		return Void.class;
	}
	
	@Override	
	public Object handle(IContext context, ICommandBean commandBean)throws BizException {
		EndorseUserBySystemBean bean = (EndorseUserBySystemBean)commandBean;
		// The context is passed along but not read by endorseUserBySystem.
		endorseUserBySystem(context,bean.getEndorsement());
		return null;
	}
	
	public void endorseUserBySystem(IContext context, SystemEndorsement endorsement)throws BizException {
		try {
			
    		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    		IEndorsementMechanics mechanics  = (IEndorsementMechanics)mm.getMechanics(ENDORSE_MECHANICS_NAME);
			// The getters are called here before the mechanics run, so a null endorsement fails at
			// this line with a NullPointerException, which is not wrapped in BizException.
			logger.debug("Performing System Endorsement for all users in : " + endorsement.getUserIdsList() + " and for keywords : " + endorsement.getKeywordIdsList());
			mechanics.endorseUserBySystem(endorsement);
		}
		catch (PortalException e) {    			
			throw new BizException(e, "endorseUserBySystem");
		}
	}
				
	@Override
	public String getWebServiceName() throws PortalException  {
		// Same string as COMMAND_NAME.
		return "endorseUserBySystem";
	}
}
