package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the addPrincipalToRole command. COMMAND_NAME must match the name property.
 */
@Component(service = ICommand.class, 
property = { "name:String=addPrincipalToRole", "category:String=dir", "securityRealm:String=securityrealm.command.directory",
		"axsrft:Boolean=true" }, immediate = true)
public class AddPrincipalToRole extends Command
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	public static final String COMMAND_NAME = "addPrincipalToRole";

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	public static class AddPrincipalToRoleBean extends CommandBean
	{
		private static final long serialVersionUID = 2574696603678399115L;

		protected IURI m_principalURI;
		protected IURI m_roleURI;

		public IURI getPrincipalURI()
		{
			return m_principalURI;
		}

		public void setPrincipalURI(IURI newPrincipalURI)
		{
			this.m_principalURI = newPrincipalURI;
		}

		public IURI getRoleURI()
		{
			return m_roleURI;
		}

		public void setRoleURI(IURI newRoleURI)
		{
			this.m_roleURI = newRoleURI;
		}
	}

	@Override
	protected String getCommandBeanClassName()
	{
		return AddPrincipalToRoleBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return void.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException 
	{
		AddPrincipalToRoleBean bean = (AddPrincipalToRoleBean) commandBean;
		IURI principalURI = null;
		IURI roleURI = null;
		try
		{
			// The typed bean fields take precedence. Only when a field is null is the URI built
			// from the string property of the same name.
			if (bean.getPrincipalURI() == null)
	        {
	        	principalURI = PortalSystem.getPortalSystem().acquireURI(bean.getProperty("principalURI").toString()) ;
	        }
			else
			{
				principalURI = bean.getPrincipalURI();
			}
			
			if (bean.getRoleURI() == null)
	        {
	        	roleURI = PortalSystem.getPortalSystem().acquireURI(bean.getProperty("roleURI").toString()) ;
	        }
			else
			{
				roleURI = bean.getRoleURI();
			}
		}
		catch (PortalException e1)
		{
			// Only a warning is logged. The call below still runs, and the URI that could not be
			// built is passed as null.
			logger.warn(e1.getMessage(), e1);
		}
		addPrincipalToRole(context, principalURI, roleURI);
		return null;
	}

	/**
	 * Adds the user specified by <i>principalURI</i> to the list of
	 * members for the role specified by <i>roleURI</i>.
	 * 
	 * @param context The IContext object for this transaction.
	 * @param principalURI The URI of the principal to add to the role.
	 * @param roleURI The URI of the role to which the principal will be
	 *        added.
	 * @exception BizException Thrown when an exception occurs in the policy.
	 */
	public void addPrincipalToRole(IContext context, IURI principalURI, IURI roleURI) throws BizException
	{
		try
		{			
			IDirServiceMechanics mechanics = (IDirServiceMechanics) getMechanics("directoryservice");
			// verify that the principal is not already a member of the role
			principalURI = DirectoryTools.getPrincipalDirectoryURI(principalURI);
			
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirRole dirRole = (IDirRole)dirSystem.lookup(roleURI);
			IRoleProvider roleProvider = geRoleProvider(dirRole.getRoleProviderID());
			// An existing member returns quietly. This happens before the access check, so no
			// change is made, no access is checked and no events are fired.
			if(roleProvider.isMemberOfRole(principalURI, dirRole))
			{
				return;
			}
			// Only the right to change the role's members is checked. Unlike addPrincipalToGroup,
			// the principal's own membership is not checked.
			checkAccess(context, mechanics, principalURI, roleURI);
			IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			// The principal mechanics of the role's directory are taken before the change. A
			// failure here leaves the role unchanged.
			IPrincipalMechanics dirPrincipalMechanics = (IPrincipalMechanics)mechanicsManager.getMechanics("principal", dirRole.getDirectoryURI());
			_addPrincipalToRole(context, mechanics, principalURI, roleURI);
			IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
			// The original list is empty and the new list holds only the added principal, so the
			// event reports just this addition.
			IDirPrincipalList origList = new DirPrincipalListView();
			IDirPrincipalList newList = new DirPrincipalListView();
			newList.add(dirPrincipal);
			fireEvents(context, mechanics, principalURI, roleURI);
			fireRoleMembershipEvent(context, dirPrincipalMechanics, roleURI, origList, newList);
		}
		catch (PortalException ex)
		{
			throw new BizException(ex, COMMAND_NAME);
		}
	}

	/**
	 * Performs access checking for this policy.
	 * 
	 * @param context The context object for policy initialization
	 * @param mechanics The directory service mechanics.
	 * @param principalURI The principal being added.
	 * @param roleURI The role being modified.
	 * @exception PortalException Thrown when the access check fails.
	 */
	protected void checkAccess(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI roleURI) throws PortalException, PortalAccessException
	{
		ITraits traits = context.getTraits();
		if (traits.hasAccess())
		{
			mechanics.checkModifyRoleMembers(context.getUserID(), roleURI);
		}
	}

	protected void _addPrincipalToRole(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI roleURI)
			throws PortalException
	{
		// true means add, as in the event fired below.
		mechanics.modifyRoleMembership(roleURI, principalURI, true);
	}

	protected void fireEvents(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI roleURI) throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			mechanics.fireModifyRoleMembershipEvent(roleURI, principalURI, true);
		}
	}

	/**
	 * This method will fire the necessary <code>role membership change</code>
	 * events.
	 * 
	 * @param context The context object for policy initialization
	 * @param mechanics The principal mechanics used to fire the event.
	 * @param principalURI The URI the event is fired for.
	 * @param origPrincipalList The original list of principals
	 * @param newPrincipalList The new list of principals
	 * @exception PortalException Thrown when an exception occurs in the policy.
	 */
	protected void fireRoleMembershipEvent(IContext context, IPrincipalMechanics mechanics, IURI principalURI,
			IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList) throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Event fired from addPrincipalToRole for " + principalURI + " DirRoleMembershipChangeEvent");
				logger.debug("origPrincipalList :: " + origPrincipalList.size() + " newPrincipalList :: "+newPrincipalList.size());
			}
			mechanics.fireRoleMembershipEvent(context.getUserID(), principalURI, origPrincipalList, newPrincipalList, 1);
		}
	}
	
	// Resolves the provider that owns the role, which is used for the membership test.
	private IRoleProvider geRoleProvider(IThingID roleProviderID) throws PortalException
	{
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		return dirSystem.getRoleSystem().getRoleProviderFromThing(roleProviderID);
	}
}
