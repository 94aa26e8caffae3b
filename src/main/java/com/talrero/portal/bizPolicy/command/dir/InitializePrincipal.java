/*
 * Initializes a directory principal named by a URI and returns its thing ID, running as an OSGi
 * command. initializePrincipal fetches the directory-service and directory-system mechanics by
 * name and fires a pre-initialize event with the URI. It then runs _initializePrincipal and fires
 * a post-initialize event with the resulting ID, and the context traits gate both events.
 * _initializePrincipal either reuses an initialized system-directory principal or asks the service
 * mechanics to initialize one. It then invalidates cached access entries when group or role
 * membership changed, and marks the session as admin for users holding the admin role. Any
 * PortalException along the way surfaces as a BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.init.IInitializablePrincipal;
import com.talrero.portal.service.dir.init.impl.InitializableUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as an ICommand under the initializePrincipal name, in the dir category and the public
 * command security realm; immediate activation creates the instance as soon as the component is
 * satisfied.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=" + InitializePrincipal.COMMAND_NAME,
				"category:String=dir",
				"securityRealm:String=securityrealm.command.public"
		},
		immediate = true
)
public class InitializePrincipal extends Command
{
	public static final String COMMAND_NAME = "initializePrincipal";

	public InitializePrincipal()
	{
	}

	@Override
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// --------------------------------------------------
	// Command Bean
	// --------------------------------------------------
	public static class InitializePrincipalBean extends CommandBean
	{
		private static final long serialVersionUID = 620612612842379746L;

		/**
		 * URI of the principal to initialize; it reaches the command unchecked, so a caller must
		 * set it before the bean is handled.
		 */
		protected IURI m_principalURI;

		public InitializePrincipalBean()
		{
		}

		public IURI getPrincipalURI()
		{
			return m_principalURI;
		}

		public void setPrincipalURI(IURI principalURI)
		{
			m_principalURI = principalURI;
		}


	};	// InitializePrincipalBean

	// --------------------------------------------------
	// Command Implementation
	// --------------------------------------------------
	@Override
	protected String getCommandBeanClassName()
	{
		return InitializePrincipalBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return IThingID.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// The cast expects the bean class named by getCommandBeanClassName; a bean of any other
		// class fails here with a ClassCastException.
		InitializePrincipalBean bean = (InitializePrincipalBean)commandBean;

		return initializePrincipal(context, bean.getPrincipalURI());
	}

	public IThingID initializePrincipal(IContext context, IURI principalURI) throws BizException
	{
		try
		{
			IDirServiceMechanics dirServiceMechanics = (IDirServiceMechanics)getMechanics("directoryservice");
			IDirSystemMechanics dirSystemMechanics = (IDirSystemMechanics)getMechanics("directorysystem");

			// --- Fire pre-initialize events ---
			firePreIntializeEvent(context, dirServiceMechanics, principalURI);

			// --- Initialize principal ---
			IThingID thingID = _initializePrincipal(context, dirServiceMechanics, dirSystemMechanics, principalURI);

			// --- Fire post-initialize events ---
			fireEvents(context, dirServiceMechanics, thingID);

			return thingID;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}

	protected IThingID _initializePrincipal(
		IContext context,
		IDirServiceMechanics dirServiceMechanics,
		IDirSystemMechanics dirSystemMechanics,
		IURI principalURI
		)
		throws PortalException
	{
		IInitializablePrincipal initializablePrincipal = null;
		IDirService dirService = DirectoryTools.getDirectoryService(principalURI);

		// --- Already initialized system directory user? ---
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		// The principal from this system-wide lookup decides both the reuse path below and the
		// admin check at the end, while the URI's own directory service only supplies
		// isSystemDirectory.
		IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
		if (
			(dirPrincipal.getType() == 0)
				&& dirService.isSystemDirectory()
			&& dirPrincipal.isInitialized()
			)
		{
			// --- Existing initialized system user ---
			initializablePrincipal = new InitializableUser(dirPrincipal, dirService, true);

			// An already initialized system-directory principal of type 0 keeps its existing
			// directory ID instead of going through the service mechanics again; the user
			// service still brings its groups and roles up to date.
			IThingID thingID = dirPrincipal.getDirectoryPrincipalID();
			initializablePrincipal.setThingID(thingID);
			DirMechanicsUtils.getUserService().initializeUser((InitializableUser) initializablePrincipal);
		}
		else
		{
			// --- New user or group ---
			initializablePrincipal = dirServiceMechanics.initializePrincipal(principalURI);
		}

		// --- New membership? ---
		if (initializablePrincipal.hasNewGroups() || initializablePrincipal.hasNewRoles())
		{
			// --- Invalidate principal ACEs ---
			IThingID principalID = initializablePrincipal.getThingID();
			// Membership changes alter what the principal may access, so access entries cached
			// under its ID are invalidated and entries computed from the old membership are not
			// reused.
			IAccessMechanics accessMech = (IAccessMechanics)getMechanics("access");
			accessMech.invalidateAcesForUser(principalID);
		}

		// --- Setup admin context ---
		if (dirPrincipal instanceof IDirUser)
		{
			// The admin check uses the principal from the system lookup, not the initialized one,
			// and only ever raises the flag; a session already marked admin is not cleared here.
			boolean admin = dirSystemMechanics.hasAdminRole(dirPrincipal);
			if (admin)
			{
				context.setIsAdminSession(true);
			}
		}

		// On the reuse path this is the existing directory principal ID set above; otherwise it is
		// whatever ID the service mechanics assigned.
		return initializablePrincipal.getThingID();
	}

	protected void firePreIntializeEvent(
		IContext context,
		IDirServiceMechanics mechanics,
		IURI principalURI
		)
		throws PortalException
	{
		ITraits traits = context.getTraits();
		// Pre-initialize listeners receive only the URI, because the thing ID is produced only
		// afterwards.
		if (traits.hasEvents())
		{
			mechanics.firePreInitializePrincipalEvent(principalURI);
		}
	}

	protected void fireEvents(
		IContext context,
		IDirServiceMechanics mechanics,
		IThingID thingID
		)
		throws PortalException
	{
		ITraits traits = context.getTraits();
		// Post-initialize listeners get the final thing ID, so they run only once initialization
		// succeeded; a PortalException earlier skips them.
		if (traits.hasEvents())
		{
			mechanics.fireInitializePrincipalEvent(thingID);
		}
	}


}	// InitializePrincipal
