package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class
, property = { "name:String="+CreatePrincipal.COMMAND_NAME
		, "category:String=dir"
		, "securityRealm:String=securityrealm.command.directory"
		, "axsrft:Boolean=true" 
		}
		, immediate = true)
public class CreatePrincipal extends Command 
{
	public static final String COMMAND_NAME = "createPrincipal";
	
	public static class CreatePrincipalBean extends CommandBean
	{
		private static final long serialVersionUID = -4014019404336104488L;

		@NotNull
		public IThingID getDirServiceID() { return m_dirServiceID; }

		public void setDirServiceID(IThingID v) { m_dirServiceID = v; } 
		protected IThingID m_dirServiceID;

		@Min(0) @Max(2)
		public int getType() { return m_type; }
		public void setType(int v) { m_type = v; }
		protected int m_type;

		@NotNull
		public String getUid() { return m_uid; }
		public void setUid(String v) { m_uid = v; }
		protected String m_uid;
		
		@NotNull
		public Map<String, Object> getPrincipalProps() { return m_principalProps; }
		public void setPrincipalProps(Map<String, Object> v) { m_principalProps = v; }
		protected Map<String, Object> m_principalProps;
	}
	
	@Override
	protected String getCommandBeanClassName()
	{
		return CreatePrincipalBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType()
	{
		return IDirPrincipal.class;
	}

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException 
	{
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		CreatePrincipalBean cb = (CreatePrincipalBean)commandBean;
		// Bean properties are copied first and the principal props are laid over them, so on a
		// shared key the principal props value wins. The copy keeps the bean's own map unchanged.
		Map<String, Object> props = new HashMap<String, Object>(cb.getProperties());
		props.putAll(cb.getPrincipalProps());
		return createPrincipal(context, cb.getDirServiceID(), cb.getType(), cb.getUid(), props);
	}
	
	/**
	 * create a new principal
	 * 
	 * @param context
	 * @param dirServiceID the directory service that this principle is associated with
	 * @param type see IDirPrincipal
	 * @param uid the unique name for this principle in this directory
	 * @param props a Map of additional typed Objects associated with this principle
	 * 
	 * @return {@link IDirPrincipal}
	 * 
	 * @throws BizException
	 */
	public IDirPrincipal createPrincipal(IContext context, IThingID dirServiceID, int type, String uid, Map<String, ? extends Object> props)
		throws BizException 
	{
		try
		{
			IThingID dirSvcMechanicsID = dirServiceID;
			// Type 2 is treated as a role here. A role is built with the mechanics of
			// "system.directory.service" rather than the given service, but it is still created in
			// dirServiceID.
			if (2 == type) // if creating a role, role lookup uses "system.directory.service", so mechanics should also
			{									// get "system.directory.service" mechanics to invalidate lookup cache
				dirSvcMechanicsID = (IThingID) PortalSystem.getPortalSystem().acquireURI("system.directory.service");
				HttpServletRequest request = PortalServlet.getCurrentRequest();
                           Map                roleLookupCache = null;

				if (request != null)
				{
					// The per-request role lookup cache holds entries keyed "name:" + uid. The
					// entry for this uid is dropped so a later lookup in the same request finds
					// the new role. With no current request, or no cache attribute, nothing is
					// removed.
					roleLookupCache = (Map)request.getAttribute("_rolesLookupCache");	 //$NON-NLS-1$
					if (roleLookupCache != null)
					{
						String roleLookupKey = "name:" + uid; //$NON-NLS-1$
						roleLookupCache.remove(roleLookupKey);
					}
				}
			}
			
			IDirServiceMechanics dirSvcMechanics = (IDirServiceMechanics)getMechanics(dirSvcMechanicsID);
	
			// check prereqs
			checkAccess(context, dirSvcMechanics, dirSvcMechanicsID, type, uid, props);
	
			// The access check above runs first. It throws before anything is created when access
			// is denied, and it only runs when the context traits have access checks enabled.
			IDirPrincipal dirPrincipal = _createPrincipal(context, dirSvcMechanics, dirServiceID, type, uid, props);
	
			// handle events	
			fireEvents(context, dirSvcMechanics, dirPrincipal);
			
			// if it's a role - fire ModifyRoleMembershipEvents
			if(dirPrincipal instanceof IDirRole)
			{
				
				IDirRole dirRole = (IDirRole)dirPrincipal;
				IRoleProvider roleProvider = geRoleProvider(dirRole.getRoleProviderID());
		        IDirPrincipalList pList= roleProvider.getRoleMembership(dirRole);
				for(Iterator<IDirPrincipal> iterator=pList.iterator(); iterator.hasNext();)
				{
					IDirPrincipal user = iterator.next();
					fireModifyRoleMembershipEvents(context,dirSvcMechanics,user.getURI(), dirRole.getURI());
				}
				
			}
	
			return dirPrincipal;
		}
		catch (PortalException e)
		{
			// Every PortalException is wrapped, including access failures from checkAccess, so
			// callers only ever see BizException.
			throw new BizException(e, "createPrincipal"); //$NON-NLS-1$
		}
	}

	/**
	 * fire a modify role membership event for the given role and member
	 * @param context
	 * @param dirSvcMechanics
	 * @param memberThingID - the member added to the role
	 * @param roleThingID - the role
	 * @throws PortalException
	 */
	protected void fireModifyRoleMembershipEvents(IContext context, IDirServiceMechanics dirSvcMechanics, IURI memberThingID, IURI roleThingID)
		throws PortalException 
	{
		ITraits traits = context.getTraits();
		
		if (traits.hasEvents())
		{
			// The final true marks the member as added to the role. Nothing is fired when the
			// context traits have events turned off.
			dirSvcMechanics.fireModifyRoleMembershipEvent(roleThingID, memberThingID, true);
		}
	}
	
	// This looks up the role provider named by the role's provider thing through the directory
	// system's role system.
	private IRoleProvider geRoleProvider(IThingID roleProviderID) throws PortalException
	{
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		return dirSystem.getRoleSystem().getRoleProviderFromThing(roleProviderID);
	}
	
	/**
	 * check to ensure that access is allowed
	 * 
	 * @param context
	 * @param dirSvcMechanics
	 * @param dirSvcThingID the directory service that this principle is associated with
	 * @param type see IDirPrincipal
	 * @param uid the unique name for this principle in this directory
	 * @param props a Map of additional typed Objects associated with this principle
	 * 
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IDirServiceMechanics dirSvcMechanics, IThingID dirSvcThingID, int type, String uid, 
			Map<String, ? extends Object> props)
		throws PortalException, PortalAccessException
	{
		ITraits traits = context.getTraits();
		
		if (traits.hasAccess())
		{
			// The check is done against the mechanics' thing ID. For a role that is the system
			// directory service, not the caller's dirServiceID. type and props are not used in the
			// check.
			dirSvcMechanics.checkCreatePrincipal(context.getUserID(), dirSvcThingID, uid);
		}
	}
	
	/**
	 * create a new principal
	 * 
	 * @param context
	 * @param dirSvcMechanics
	 * @param dirSvcThingID the directory service that this principle is associated with
	 * @param type see IDirPrincipal
	 * @param uid the unique name for this principle in this directory
	 * @param props a Map of additional typed Objects associated with this principle
	 * 
	 * @return {@link IDirPrincipal}
	 * 
	 * @throws PortalException
	 */
	protected IDirPrincipal _createPrincipal(IContext context, IDirServiceMechanics dirSvcMechanics, IThingID dirSvcThingID, int type, String uid, 
			Map<String, ? extends Object> props)
		throws PortalException
	{
		return dirSvcMechanics.createPrincipal(context.getUserID(), dirSvcThingID, type, uid, props);
	}

	/**
	 * fire createPrincipal events
	 * 
	 * @param context
	 * @param dirSvcMechanics
	 * @param principal
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IDirServiceMechanics dirSvcMechanics, IDirPrincipal principal)
		throws PortalException
	{
		ITraits traits = context.getTraits();		
		if (traits.hasEvents())
		{
			dirSvcMechanics.fireCreatePrincipalEvent(principal);
		}
	}

}
