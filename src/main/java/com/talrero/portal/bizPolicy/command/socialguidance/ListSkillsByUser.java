/*
 * Returns the skills recorded for one user by delegating to the mechanics registered as
 * socialGuidance. handle reads the user id from the bean, calls listSkillsByUser and copies the
 * returned list into an Endorsement array to match getReturnType.
 */
package com.talrero.portal.bizPolicy.command.socialguidance;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.socialguidance.IGuidanceMechanics;
import com.talrero.portal.service.socialendorsement.Endorsement;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListSkillsByUser extends Command {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    public static final String COMMAND_NAME = "listSkillsByUser";
	public static final String GUIDANCE_MECHANICS_NAME = "socialGuidance";
	
	public static class ListSkillsByUserBean extends CommandBean {
	    
	    private static final long serialVersionUID = 1444670498514541167L;
		protected String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
	
	@Override
    protected String getCommandBeanClassName() {
        return ListSkillsByUserBean.class.getName();
    }	
	
	@Override
    public Class<?> getReturnType() {
       return Endorsement[].class;
    }
	
	@Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        ListSkillsByUserBean bean = (ListSkillsByUserBean) commandBean;
        // The user id is passed through unchanged, including null; this class only logs it before
        // the lookup.
        List<Endorsement> list = listSkillsByUser(context, bean.getUserId());
        return list.toArray(new Endorsement[list.size()]);
    }
	
	public List<Endorsement> listSkillsByUser(IContext context, String userId) throws BizException {
		try {
            final IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            // The cast requires the mechanics registered under this name to implement
            // IGuidanceMechanics. Otherwise a ClassCastException escapes, since only
            // PortalException is caught below.
            IGuidanceMechanics mechanics = (IGuidanceMechanics) mm.getMechanics(GUIDANCE_MECHANICS_NAME);
            logger.debug("Getting Skills for the userId: " + userId);
            return mechanics.listSkillsByUser(userId);
        }
        catch (PortalException e) {
            // A PortalException from the lookup or the mechanics is wrapped in a BizException
            // tagged with the operation name, so callers see a single exception type.
            throw new BizException(e, "listSkillsByUser");
        }
	}
	
	public String getWebServiceName() throws PortalException {
		return COMMAND_NAME;
	}
}
