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
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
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
 * Registered as the addPrincipalToGroup command. COMMAND_NAME must match the name property,
 * because failures are wrapped under it.
 */
@Component(service = ICommand.class, 
property = { "name:String=addPrincipalToGroup", "category:String=dir", "securityRealm:String=securityrealm.command.directory",
		"axsrft:Boolean=true" }, immediate = true)
public class AddPrincipalToGroup extends Command
{
	// Uses getClass, so a subclass logs under its own class name.
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	public static final String COMMAND_NAME = "addPrincipalToGroup";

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

	public static class AddPrincipalToGroupBean extends CommandBean
	{
		private static final long serialVersionUID = 3626408427383572219L;

		protected IURI m_principalURI;
		protected IURI m_groupURI;

		public IURI getPrincipalURI()
		{
			return m_principalURI;
		}

		public void setPrincipalURI(IURI newPrincipalURI)
		{
			this.m_principalURI = newPrincipalURI;
		}

		public IURI getGroupURI()
		{
			return m_groupURI;
		}

		public void setGroupURI(IURI newGroupURI)
		{
			this.m_groupURI = newGroupURI;
		}
	}

	@Override
	protected String getCommandBeanClassName()
	{
		return AddPrincipalToGroupBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return void.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException 
	{
		AddPrincipalToGroupBean bean = (AddPrincipalToGroupBean) commandBean;
		addPrincipalToGroup(context, bean.getPrincipalURI(), bean.getGroupURI());
		return null;
	}

	/**
	 * Adds the user specified by <i>principalURI</i> to the list of group
	 * members for the group specified by <i>groupURI</i>.
	 * 
	 * @param context The IContext object for this transaction.
	 * @param principalURI The URI of the principal to add to the group.
	 * @param groupURI The URI of the group to which the principal will
	 *        be added.
	 * @exception BizException Thrown when an exception occurs in the policy.
	 */
	public void addPrincipalToGroup(IContext context, IURI principalURI, IURI groupURI) throws BizException
	{
		try
		{
			IDirServiceMechanics mechanics = (IDirServiceMechanics) getMechanics("directoryservice");
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

			// The access check runs before the membership is changed. A denied caller changes
			// nothing and fires no events.
			checkAccess(context, mechanics, principalURI, groupURI);
			_addPrincipalToGroup(context, mechanics, principalURI, groupURI);

			// The lookups happen after the change. If a lookup fails, the principal is already in
			// the group but no events have been fired.
			IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
			IDirGroup dirGroup = (IDirGroup) dirSystem.lookup(groupURI);
			IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
			// The principal mechanics are those of the group's directory, not the principal's.
			IPrincipalMechanics dirPrincipalMechanics = (IPrincipalMechanics) mechanicsManager.getMechanics(
					"principal", dirGroup.getDirectoryURI());

			// The original list is left empty and the new list holds only the added principal. The
			// event therefore describes this one addition, not the group's full membership.
			IDirPrincipalList origList = new DirPrincipalListView();
			IDirPrincipalList newList = new DirPrincipalListView();
			newList.add(dirPrincipal);

			fireEvents(context, mechanics, principalURI, groupURI);
			fireGroupMembershipEvent(context, dirPrincipalMechanics, groupURI, origList, newList);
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
	 * @param groupURI The group being modified.
	 * @exception PortalException Thrown when the access check fails.
	 */
	protected void checkAccess(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI groupURI) throws PortalException,
			PortalAccessException
	{
		ITraits traits = context.getTraits();
		if (traits.hasAccess())
		{
			// The caller must be allowed to change both the group's members and the principal's
			// memberships. Either check throws on refusal.
			mechanics.checkModifyGroupMembers(context.getUserID(), groupURI);
			mechanics.checkModifyPrincipalMembership(context.getUserID(), principalURI);
		}
	}

	protected void _addPrincipalToGroup(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI groupURI)
			throws PortalException
	{
		// true means add. The event calls below pass the same flag.
		mechanics.modifyGroupMembership(groupURI, principalURI, true);
	}

	protected void fireEvents(IContext context, IDirServiceMechanics mechanics, IURI principalURI, IURI groupURI) throws PortalException
	{
		ITraits traits = context.getTraits();
		// Each event method checks the events trait on its own, so both events are skipped
		// together when the trait is off.
		if (traits.hasEvents())
		{
			mechanics.fireModifyGroupMembershipEvent(groupURI, principalURI, true);
		}
	}
	
	/**
	 * This method will fire the necessary <code>group membership change</code>
	 * events.
	 * 
	 * @param context The context object for policy initialization
	 * @param mechanics The principal mechanics used to fire the event.
	 * @param principalURI The URI the event is fired for.
	 * @param origPrincipalList The original list of principals
	 * @param newPrincipalList The new list of principals
	 * @exception PortalException Thrown when an exception occurs in the policy.
	 */
	protected void fireGroupMembershipEvent(IContext context, IPrincipalMechanics mechanics, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList)
			throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
			// The guard avoids building the log strings when debug output is off.
			if (logger.isDebugEnabled())
			{
				logger.debug("Event fired from addPrincipalToGroup for " + principalURI + " DirGroupMembershipChangeEvent");
				logger.debug("origPrincipalList :: " + origPrincipalList.size() + " newPrincipalList :: " + newPrincipalList.size());
			}
			mechanics.fireGroupMembershipEvent(context.getUserID(), principalURI, origPrincipalList, newPrincipalList, 1);
		}
	}

}
