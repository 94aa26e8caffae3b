package com.talrero.portal.portlet.wm_ruleroleprovider.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.impl.role.RoleProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ThreadUtil;

/**
 * Decides role membership by evaluating the role's rule against the user through the
 * wm_xt_portalrules mechanics.
 */
public class RuleRoleProvider extends RoleProvider
{
	public RuleRoleProvider(IThingID roleProviderID)
	{
		super(roleProviderID);
	}


	protected void onShutdown()
	{
		// NO OP
	}

	
	protected void onInitialize()
	throws PortalException
	{
		// NO OP
	}
	

	/**
	 * Returns true only for a principal that resolves to a user and a role with a rule ID whose
	 * query evaluates true; groups, unresolved principals and roles without a rule give false.
	 */
	public boolean isMemberOfRole(IURI principalURI, IDirRole dirRole)
	throws PortalException
	{
		// Is this a nested call for the same role on this thread? If so,
		// just return `false` to avoid endless recursion.
		if (null != ThreadUtil.getTLS(getStackGuardKey(dirRole)))
		{
			return false;
		}

		// Put stack guard in TLS
		try
		{
			// The key is set before any lookup so a rule that checks this same role again on this
			// thread hits the guard above.
			ThreadUtil.putTLS(getStackGuardKey(dirRole), Boolean.TRUE);
			
			IMechanicsManager		mmgr	= PortalSystem.getComponentProvider(IMechanicsManager.class);
			IRuleMechanics			rules	= (IRuleMechanics)mmgr.getMechanics("wm_xt_portalrules");
			IDirSystem				dir		= PortalSystem.getComponentProvider(IDirSystem.class);
	
			
			// need resolved URI
			IDirPrincipal	dirPrin	= (IDirPrincipal)dir.lookup(principalURI);
			
			// test the type of dirPrin - I always return false if not a user.
			if (!(dirPrin instanceof IDirUser))
			{
				// This return still runs the finally block, so the guard is cleared on every exit
				// path, exceptions included.
				return false;	
			}
	
			IThingID	userID = dirPrin.getDirectoryPrincipalID();
			
			boolean	userInRole	= false;
			
			// Get the rule ID of this role
			IThingID		ruleID		= getImplementationID(dirRole);

			if (ruleID != null)
			{
				userInRole = rules.evaluateQuery(userID, ruleID);
			}
		
			return userInRole;
		}
		finally
		{
			// Without this removal, later checks of the same role on this thread would always
			// return false.
			ThreadUtil.removeTLS(getStackGuardKey(dirRole));
		}
	}

	/**
	 * Key is per role, built from its database ID, e.g. "rrp:42"; different roles may nest freely,
	 * only the same role is cut off.
	 */
	private String getStackGuardKey(IDirRole dirRole)
	{
		return "rrp:"+dirRole.getThingID().getDbID().intValue();
	}
}
