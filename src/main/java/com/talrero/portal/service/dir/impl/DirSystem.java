package com.talrero.portal.service.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPrincipalDeleteEvent;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.dir.impl.DirServiceMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirCache;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirServiceThing;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.ISecurityService;
import com.talrero.portal.service.dir.factory.IDirServiceFactory;
import com.talrero.portal.service.dir.factory.IPrincipalAttrProviderFactory;
import com.talrero.portal.service.dir.factory.ISecurityServiceFactory;
import com.talrero.portal.service.dir.impl.role.RoleSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.directory.IGroup;
import com.talrero.portal.service.meta2.directory.IRole;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 *  Implementation of the directory system, manages the directory service and security services.
 * 
 * 
 */

@Component(service = { IDirSystem.class, IComponentProvider.class }, property = "name:String=directory", immediate = true)
public class DirSystem extends BaseProvider implements
		IDirSystem, IDirPrincipalDeleteEvent.ISynchronousListener {
	
	private Logger logger = LoggingUtils.getLogger(getClass(), new String[]{"directory", "service"});

	public interface ISystemView {
		String getUID();
	}

	public interface ISystemRole {
	}

	public interface ISystemPrincipal {
	}

	public DirSystem() {
	}

	private IRoleSystem m_roleSystem = null;

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }

	@Override
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException {
		super.activate(config, true, false);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/** 
	 *  Initializes directory service
	 * 
	 * @param data Provides component specific initialization data
	 * @param phase Phase of initialization
	 * @throws InitializationException Thrown if there is an error during initialization
	 */
	public void init(IComponentData data, String phase)
			throws InitializationException {
		super.init(data, phase);

		// after all items are loaded by base (such as mechanics)
		// get ref to roles system
		m_roleSystem = new RoleSystem(this);
        IDirPrincipalDeleteEvent.SynchronousListeners.add(this);
	}

	/** 
	 *  Completely shutdown this provider. 
	 */
	public void shutdown() {
		// shutdown roles before cache
		if (m_roleSystem != null)
			m_roleSystem.shutdown();
		m_roleSystem = null;

        IDirPrincipalDeleteEvent.SynchronousListeners.remove(this);
		super.shutdown();
	}

	/** 
	 *  Gets the root URI (portal/directory)
	 * 
	 * @return - The directory root URI.
	 */
	public IURI getURI() {
		// The root URI is created on first use and reused afterwards.
		if (m_uri == null) {
			m_uri = new URI("directory");
		}
		return m_uri;
	}

	/**
	 * Internal redirection for the DN:
	 * directory/myDirectory/dnwebMethods/Groups/All%20E-Business%20Team
	 * @param uri the URI
	 * @return the URI
	 * @throws PortalException
	 */
	public IURI acquireURI(String uri) throws PortalException {
		IURI uriObj = super.acquireURI(uri);
		// A fourth segment starting with "dn" carries a URL-encoded distinguished name. The URI is
		// rebuilt from segments 0 to 2 plus the decoded DN and acquired again, e.g.
		// .../dnwebMethods/Groups/All%20E-Business%20Team becomes .../webMethods/Groups/All
		// E-Business Team.
		if (uriObj.getSize() >= 4) {
			final String segment = uriObj.getSegments(3);
			if (segment.startsWith("dn")) {
				// Directory lookup by DN was requested:
				final String dn = segment.substring("dn".length());
				// The recursive call sees a decoded fourth segment; if that segment itself starts
				// with "dn" it is stripped and decoded again.
				uriObj = acquireURI(PathUtil.ensureStartingSlash(uriObj
						.getSegments(0, 2)) + '/' + URLEncoder.encoder().decode(dn));
			}
		}
		return uriObj;
	}

	/** 
	 *  Performs a lookup of a URI.
	 * 
	 * @param objectURI URI to be translated into an object from the portal server
	 * @return IThing associated with this objectURI
	 * @throws PortalException Thrown if there is a problem looking up this object URI
	 */
	public Object lookup(IURI objectURI) throws PortalException {

        // Keeps the caller's URI because objectURI may be replaced below by a principal's
        // directory URI; the warning at the missing-alias branch falls back to this copy when the
        // replaced URI renders as an empty string.
        IURI objectURIorig = objectURI; 
		PerfUtil.actionStart(PERF_LOOKUP);
		try {
			// Thing IDs are mapped to a directory URI first, so the rest of the method only has to
			// handle directory URIs. System principals and system roles return directly and never
			// reach the alias resolution.
			if (objectURI instanceof IThingID) {
				IThingID objectThingID = (IThingID) objectURI;
				IThing thing = objectThingID.getThing();
				if (thing instanceof ISystemPrincipal) {
					// call direct to directory root for system principals ...
					return getSystemDirectoryService()
							.getDirQueryProvider().lookup(objectThingID);
				} else if (thing instanceof ISystemRole) {
					return m_roleSystem.getRoleFromThing(objectThingID);
				} else if (thing.getTypeID() == 5) {
					objectURI = ((IUser) thing).getDirectoryURI();
				} else if (thing.getTypeID() == 6) {
					objectURI = ((IGroup) thing).getDirectoryURI();
				} else if (thing.getTypeID() == 56) {
					objectURI = ((IRole) thing).getDirectoryURI();
				} else {
					if (logger.isDebugEnabled()) {
						String message = PortalSystem.localizeMessage(
								Service.class, "POP.004.0072",
								new String[] { objectURI.toString() }, false);
						logger.debug(message);
					}
					return null;
				}
			}

			// A user, group or role can report a null directory URI, which ends the lookup here
			// with null.
			if (objectURI == null)
				return null;

			int type = DirectoryTools.getType(objectURI);
			// Type 2 URIs are resolved through the role system by DN and never through a directory
			// service alias.
			if (type == 2) {
				String dn = DirectoryTools.getDN(objectURI);
				IThingID roleID = m_roleSystem.findRoleByDN(dn);
				if (roleID == null) {
					return null;
				} else {
					return m_roleSystem.getRoleFromThing(roleID);
				}
			}

			// there should always be an alias segment
			String directory = objectURI.getSegment(1);
			if (directory == null) {
				logger.warn(
						"Directory Lookup failed",
						new PortalException(Service.class,
								"POP.004.0073",
								new Object[] { "".equals(objectURI.toString()) ? objectURIorig : objectURI }));
				return null;
			}

			IThingID dirServiceID = getDirectoryServiceFromName(directory);
			if (dirServiceID == null) {
				// here - just log and return null
				// there may be a case the dir was removed but the user still
				// has a uri of that type to that dir
				// if we throw an exception here - users like this will cause
				// unresolved exceptions on every lookup
				logger.warn(PortalSystem.localizeMessage(Service.class,
						"POP.004.0074", new String[] { objectURI.toString(),
								directory }, true));
				return null;
			}

			IDirService dirService = getDirectoryServiceFromThingID(dirServiceID);
			if (dirService == null) {
				// The system root alias has no directory service object of its own, so this
				// provider itself is returned for it.
				if ("directory.system.root".equals(directory)) {
					return this;
				}
				logger.warn(PortalSystem.localizeMessage(Service.class,
						"POP.004.0074", new String[] { objectURI.toString(),
								directory }, true));
				return null;
			}
			// URIs with fewer than four segments address the directory service itself, e.g.
			// directory/myDirectory; four or more name a principal inside it.
			if (objectURI.getSize() < 4) {
				// in this case just return the directory
				return dirService;
			}

			// cache lookups in the context
			Object obj = null;
			// MUST acquire context ONLY for read (false) so context, if
			// available, doesn't copy stuff ...
			IContext context = ContextFactory.acquireContext(false);
			if (context != null) {
				// Cached entries are keyed by the full URI string in context scope 0; clearCache
				// removes the same key, so both must keep using toString() on the URI.
				obj = context.getAttribute(objectURI.toString(), IContext.SCOPE_REQUEST);
			}
			if (obj == null) {
				obj = dirService.getDirQueryProvider().lookup(objectURI);
			}

			// Null results are never cached, so a failed lookup is retried on the next call
			// instead of sticking for the rest of the context.
			if (context != null && obj != null) {
				context.setAttribute(objectURI.toString(), obj, IContext.SCOPE_REQUEST);
			}
			return obj;
		} finally {
			PerfUtil.actionEnd(PERF_LOOKUP);
		}

	}

	private static boolean USE_EXTERNAL_DIRS_DURING_UPGRADE = false;
	private static boolean USE_EXTERNAL_DIRS = true;

	public static boolean isUseExternalDirsDuringUpgrade() {
		return USE_EXTERNAL_DIRS_DURING_UPGRADE;
	}

	public static void setUseExternalDirsDuringUpgrade(boolean value) {
		USE_EXTERNAL_DIRS_DURING_UPGRADE = value;
	}

	public static boolean isUseExternalDirs() {
		return USE_EXTERNAL_DIRS;
	}

	// The flag is static, so the setting applies to every DirSystem in the JVM.
	public static void setUseExternalDirs(boolean value) {
		final Logger logger = LoggerFactory.getLogger(DirSystem.class);
		logger.debug("Setting UseExternalDirs=" + value);
		USE_EXTERNAL_DIRS = value;
	}

	/** 
	 *  Lists the directory services that a requesting principal can see.
	 * 
	 * @return Container of IThingIDs for directory services
	 * @throws PortalException Thrown if there is a problem getting the list of directory services
	 */
	public IThingIDList getDirectoryServices() throws PortalException {

		return getDirectoryServices(false);
	}

	/** 
	 *  Lists the directory services available to the requesting principal.
	 * 
	 * @param includeDisabled Boolean indicating whether or not disabled services should be included
	 * @return Container of IThingIDs for directory services
	 * @throws PortalException Thrown if there is a problem getting the list of directory services
	 */
	public IThingIDList getDirectoryServices(boolean includeDisabled)
			throws PortalException {
		// During an upgrade the upgrade-specific flag replaces the normal external-directory flag.
		boolean useExternalDirs = isUseExternalDirs();
		if (BuildVersion.isUpgrade())
			useExternalDirs = isUseExternalDirsDuringUpgrade();

        if (logger.isTraceEnabled()) {
            logger.trace("DirSystem.getDirectoryServices(): useExternalDirs=" + useExternalDirs);
        }

        if (useExternalDirs) {
			IThingID rootID = getDirectoryServiceRoot("dir.svc.container");
			return listChildren(rootID, includeDisabled);
		} else {
			IThingID systemDirServiceID = (IThingID) PortalSystem
					.getPortalSystem().acquireURI("system.directory.service");
			ThingIDList result = new ThingIDList();
			result.add(systemDirServiceID);
			return result;
		}
	}

	/** 
	 *  Lists the directory services registered and available on the server.
	 * 
	 * @param userID IThingID for user requesting that services be listed
	 * @return Container of IThingIDs for directory services
	 * @throws PortalException
	 */
	public IThingIDList getDirectoryServices(IThingID userID)
			throws PortalException {
		IThingID rootID = getDirectoryServiceRoot("dir.svc.container");
		return listChildren(rootID, userID);
	}

	/** 
	 *  Lists the directory services available for this principal.
	 * 
	 * @param userID IThingID for user requesting that services be listed
	 * @param filterNonEditable Boolean used to filter out any non-editable services
	 * @return Container of IThingIDs for directory services
	 * @throws PortalException Thrown if there is a problem getting the list of directory services
	 */
	public IThingIDList getDirectoryServices(IThingID userID,
			boolean filterNonEditable) throws PortalException {
		IMechanicsManager mechanicsManager = PortalSystem
				.getComponentProvider(IMechanicsManager.class);

		IThingIDList thingIDList = getDirectoryServices(userID);
		IThingIDList filteredList = new ThingIDList();

		// Every listed service is assumed to have DirServiceMechanics; the cast is unchecked. A
		// service stays only if the user can create principals in it.
		if (filterNonEditable) {
			Iterator<IThingID> iter = thingIDList.getList().iterator();
			while (iter != null && iter.hasNext()) {
				IThingID dirSvcThingID = iter.next();

				DirServiceMechanics mech = (DirServiceMechanics) mechanicsManager
						.getMechanics(dirSvcThingID);

				if (mech.canCreatePrincipal(userID, dirSvcThingID, null))
					filteredList.add(dirSvcThingID);
			}
		} else
			filteredList = thingIDList;

		// The result is sorted and filtered for enabled services even when no editability filter
		// was applied.
		return filterEnabled(sortList(filteredList));
	}

	/** 
	 *  Lists the names of all the directory service types registered on the server.
	 * 
	 * @return Container of IThingIDs for directory service types
	 * @throws PortalException Thrown if there is a problem getting the list of directory service types
	 */
	public IThingIDList getRegisteredDirectoryServiceTypes()
			throws PortalException {
		IThingID rootID = getDirectoryServiceRoot("dir.svc.type.container");
		return listChildren(rootID);
	}

	/** 
	 *  Gets the ID of a particular directory service given its name.
	 * 
	 * @param name String name of the directory service for which the ID is desired
	 * @return IThingID associated with the directory service name
	 * @throws PortalException Thrown if there is a problem getting the directory service
	 */
	public IThingID getDirectoryServiceFromName(String name)
			throws PortalException {
		IThingID rootID = getDirectoryServiceRoot("dir.svc.container");
		return getChildByName(rootID, name);
	}

	/** 
	 *  Gets the directory service object associated with the passed in thing ID.
	 * 
	 * @param thingID IThingID of the directory service object desired
	 * @return IDirService The directory service object associated with the given thing ID
	 * @throws PortalException Thrown if there is a problem getting the directory service
	 */
	public IDirService getDirectoryServiceFromThingID(IThingID thingID)
			throws PortalException {
		return getDirectoryServiceFromThingID(thingID, false);
	}

	/** 
	 *  Gets the directory service object associated with the passed in thing ID.
	 * 
	 * @param thingID IThingID of the directory service object desired
	 * @param includeDisabled Boolean to indicate whether disabled services should be included
	 * @return IDirService The directory service object associated with the given thing ID
	 * @throws PortalException Thrown if there is a problem getting the directory service
	 */
	public IDirService getDirectoryServiceFromThingID(IThingID thingID,
			boolean includeDisabled) throws PortalException {
		// Only things in state 1 can yield a service; null IDs and any other state return null
		// before mechanics are consulted.
		if (thingID == null || thingID.getThing().getState() != 1)
			return null;

		// If this is NOT enabled directory service, ignore the request.
		if (!includeDisabled && !isEnabled(thingID))
			return null;

		IMechanics mechanics = getMechanics(thingID);
		if (!(mechanics instanceof IDirServiceFactory)) {
			return null;
		}
		IDirService dirService = ((IDirServiceFactory) mechanics)
				.getDirServiceInstance(thingID);
		// Locking on the service instance keeps two threads from initializing the same instance at
		// once; initialization is repeated whenever isInitialized reports false for the current
		// portal state.
		synchronized (dirService) {
			if (!dirService.isInitialized(PortalSystem.getState())) {
				initDirComponent(dirService, thingID);
			}
		}
		return dirService;
	}

	/** 
	 *  Gets the system specific implementation of the directory service.
	 * 
	 * @return - The system directory service
	 * @throws PortalException
	 */
	public IDirService getSystemDirectoryService() throws PortalException {

		IThingID thingID = (IThingID) PortalSystem.getPortalSystem()
				.acquireURI("system.directory.service");

		return getDirectoryServiceFromThingID(thingID);
	}

	/** 
	 *  Gets the list of principal attributes known to the system
	 * 
	 * @param type int indicating which types of attributes should be returned (0 for users, 1 for groups, 2 for roles)
	 * @return IThingIDList list of IThingIDs for all principal attribute providers available for user, group or role
	 * @throws PortalException Thrown if there is a problem getting the list of principal attributes
	 */
	public IThingIDList getPrincipalAttributeProviders(int type)
			throws PortalException {
		IThingID rootID = null;
		// Type 0 selects user providers, 1 group providers and 2 role providers; any other value
		// throws IllegalStateException.
		if (0 == type) {
			rootID = getDirectoryServiceRoot("pap.user.type.container");
		} else if (1 == type) {
			rootID = getDirectoryServiceRoot("pap.group.type.container");
		} else if (2 == type) {
			rootID = getDirectoryServiceRoot("pap.role.type.container");
		} else {
			// should not happen!
			throw new IllegalStateException();
		}
		return listChildren(rootID);
	}

	/** 
	 *  Gets an instance of an IPrincipalAttributeProvider given a thing ID.
	 * 
	 * @param thingID - IThingID of the principal attribute provider
	 * @return IPrincipalAttributeProvider instance whose thing ID corresponds to the passed-in IThingID
	 * @throws PortalException Thrown if there is a problem getting the attribute provider from the thing ID
	 */
	public IPrincipalAttributeProvider getPrincipalAttributeProvider(
			IThingID thingID) throws PortalException {

		IMechanics mechanics = getMechanics(thingID);
		if (!(mechanics instanceof IPrincipalAttrProviderFactory)) {
			return null;
		}
		IPrincipalAttributeProvider principalAttributeProvider = ((IPrincipalAttrProviderFactory) mechanics)
				.getPrincipalAttributeProviderInstance(thingID);
		// Same per-instance lock and state-dependent initialization as for directory services.
		synchronized (principalAttributeProvider) {
			if (!principalAttributeProvider.isInitialized(PortalSystem
					.getState()))
				initDirComponent(principalAttributeProvider, thingID);
		}

		return principalAttributeProvider;
	}

	/** 
	 *  Gets the list of security services known to the system
	 * 
	 * @return IThingIDList list of IThingIDs for known security services
	 * @throws PortalException Thrown if there is a problem getting the list of security service IDs
	 */
	public IThingIDList getSecurityServices() throws PortalException {
		IThingID rootID = getDirectoryServiceRoot("security.svc.container");
		return listChildren(rootID);
	}

	/** 
	 *  Gets the list of security services known to the system available for this principal
	 * 
	 * @param userID IThingID of user requesting that list of security services
	 * @return IThingIDList list of IThingIDs for all security services available for this user
	 * @throws PortalException Thrown if there is a problem getting the list of security service IDs
	 */
	public IThingIDList getSecurityServices(IThingID userID)
			throws PortalException {
		IThingID rootID = getDirectoryServiceRoot("security.svc.container");
		return listChildren(rootID, userID);
	}

	/** 
	 *  Gets the thing ID for a security service by name
	 * 
	 * @param name String name of the security service for which the ID is desired
	 * @return IThingID corresponding to this security service name
	 * @throws PortalException - Thrown if there is a problem getting the security service IDs
	 */
	public IThingID getSecurityServiceFromName(String name)
			throws PortalException {
		IThingID rootID = getDirectoryServiceRoot("security.svc.container");
		return getChildByName(rootID, name);
	}

	/** 
	 *  Gets the security service given a thing ID
	 * 
	 * @param thingID IThingID of the security service desired
	 * @return ISecurityService instance whose thing ID corresponds to the passed-in IThingID
	 * @throws PortalException Thrown if there is a problem getting the security service associated with this thing ID
	 */
	public ISecurityService getSecurityServiceFromThingID(IThingID thingID)
			throws PortalException {
		IMechanics mechanics = getMechanics(thingID);
		if (!(mechanics instanceof ISecurityServiceFactory)) {
			return null;
		}
		ISecurityService securityService = ((ISecurityServiceFactory) mechanics)
				.getSecurityServiceInstance(thingID);
		// Same per-instance lock and state-dependent initialization as for directory services.
		synchronized (securityService) {
			if (!securityService.isInitialized(PortalSystem.getState()))
				initDirComponent(securityService, thingID);
		}
		return securityService;
	}

	/** 
	 *  Gets the role system object
	 * 
	 * @return IRoleSystem role system associated with this directory system
	 */
	public IRoleSystem getRoleSystem() {
		return m_roleSystem;
	}

	/** 
	 *  Initializes component
	 * 
	 * @param component IComponent This is the component that is to be initialized
	 * @param thingID Thing ID to use for initialization
	 * @throws InitializationException Thrown if there is an error during initialization
	 */
	public void initDirComponent(IComponent component, IThingID thingID)
			throws InitializationException {

		// The component is initialized with the current portal state as its phase string, then
		// gets this directory system as its provider; the order matches init before provider
		// assignment.
		component.init(new SimpleComponentData(
				InitComponentData.newInstance(thingID), this), String
				.valueOf(PortalSystem.getState()));

		component.setComponentProvider(this);
	}

	/** 
	 *  Gets the mechanics object associated with the passed in thing ID.
	 * 
	 * @param thingID IThingID whose mechanics are desired
	 * @return IMechanics Mechanics associated with the passed-in thing ID object
	 * @throws PortalException  
	 */
	public IMechanics getMechanics(IThingID thingID) throws PortalException {
		IMechanicsManager mechanicsManager = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		return mechanicsManager.getMechanics(thingID);
	}

	private IContainerMechanics getRootMechanics(IThingID rootID)
			throws PortalException {
		IMechanicsManager mechanicsManager = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		// A null or invalid root is reported as a PortalException so callers see a consistent
		// error type rather than a later NullPointerException.
		if (rootID == null || !rootID.isValid())
			throw new PortalException(new IllegalStateException(
					"DirSystem rootID is invalid: " + rootID));
		IMechanics containerMechanics = mechanicsManager.getMechanics(rootID);
		if (containerMechanics == null
				|| !(containerMechanics instanceof IContainerMechanics)) {
			throw new PortalException(new IllegalStateException(
					"DirSystem root is invalid: " + rootID
							+ ". MechanicsManager returned root mechanics as: "
							+ containerMechanics));
		}
		return (IContainerMechanics) containerMechanics;
	}

	/** 
	 *  Lists children of a given thing ID
	 * 
	 * @param rootID IThingID of container whose children are desired
	 * @return IThingIDList List of thing IDs for children associated with this container
	 * @throws PortalException Thrown if there is a problem finding the children for this thing ID
	 */
	public IThingIDList listChildren(IThingID rootID) throws PortalException {
		return listChildren(rootID, false);
	}

	/** 
	 *  Lists children of a given thing ID
	 * 
	 * @param rootID IThingID of container whose children are desired
	 * @param includeDisabled Boolean indicating whether disabled services should also be included
	 * @return IThingIDList List of thing IDs for children associated with this container
	 * @throws PortalException Thrown if there is a problem finding the children for this thing ID
	 */
	public IThingIDList listChildren(IThingID rootID, boolean includeDisabled)
			throws PortalException {
		IThingIDList dirServices = getRootMechanics(rootID).listChildren(rootID);
		dirServices = sortList(dirServices);
		return includeDisabled ? dirServices : filterEnabled(dirServices);
	}

	/** 
	 *  Lists children of a given thing ID for a specified user.
	 * 
	 * @param rootID IThingID of container whose children are desired
	 * @param userID IThingID of user requesting that the list of children be provided
	 * @return IThingIDList List of thing IDs for children associated with this container available for this user
	 * @throws PortalException Thrown if there is a problem finding the children for this thing ID
	 */
	public IThingIDList listChildren(IThingID rootID, IThingID userID)
			throws PortalException {
		return listChildren(rootID, userID, false);
	}

	/** 
	 *  Lists children of a given thing ID for a specified user.
	 * 
	 * @param rootID IThingID of container whose children are desired
	 * @param userID IThingID of user requesting that the list of children be provided
	 * @param includeDisabled Boolean indicating whether disabled services should be included
	 * @return IThingIDList List of thing IDs for children associated with this container available for this user
	 * @throws PortalException Thrown if there is a problem finding the children for this thing ID
	 */
	public IThingIDList listChildren(IThingID rootID, IThingID userID,
			boolean includeDisabled) throws PortalException {
		// Children are listed for the given user starting at index 0; -1 is passed as the count
		// argument.
		IThingIDList dirServices = getRootMechanics(rootID).listChildren(
				rootID, userID, 0, -1);
		dirServices = sortList(dirServices);
		return includeDisabled ? dirServices : filterEnabled(dirServices);
	}

	/** 
	 *  Gets the thing ID object for a directory service root given its alias string.
	 * 
	 * @param alias String Alias to use in resolving the thing ID
	 * @return IThingID associated with this alias
	 * @throws PortalException
	 */
	public IThingID getDirectoryServiceRoot(String alias)
			throws PortalException {
		IURI acquireURI = PortalSystem.getPortalSystem().acquireURI(alias);
		// skip alias cache reload unless the portal is fully started
		if (PortalSystem.getState() != 3)
			return (IThingID) acquireURI;

		// One alias cache reload is attempted when the alias does not resolve to a thing ID; a
		// second failure throws instead of retrying again.
		if (!(acquireURI instanceof IThingID)) {
			IMechanicsManager mechanicsManager = PortalSystem
					.getComponentProvider(IMechanicsManager.class);
			IAliasMechanics am = (IAliasMechanics) mechanicsManager
					.getMechanics("alias");
			logger.warn("Alias cannot be resolved: " + alias + " -> "
					+ acquireURI + ". Reloading alias cache trying to resolve this!");
            am.reloadAliasCache();
			acquireURI = PortalSystem.getPortalSystem().acquireURI(alias);

			if (!(acquireURI instanceof IThingID)) {
				throw new PortalException(
						new IllegalStateException(
								"alias cannot be resolved: "
										+ alias
										+ "Node restart may solve this problem!"));
			} else {
				logger.info("Alias cache reload solved the problem! Alias: "
						+ alias + " -> " + acquireURI);
			}
		}

		return (IThingID) acquireURI;

	}

	public void clearCache(IURI uri) throws PortalException {
        // Drops the context entry stored by lookup for this URI and the request-level role lookup
        // cache, so the next lookup reads from the directory again.
        IContext context = ContextFactory.acquireContext(false);
		if (context != null && uri != null) {
			context.removeAttribute(uri.toString(), IContext.SCOPE_REQUEST);
		}
        HttpServletRequest currentRequest = PortalServlet.getCurrentRequest();
        if(currentRequest != null) {
            currentRequest.removeAttribute("_rolesLookupCache");
        }
	}

	/** 
	 *  Gets a child object that has the specified name
	 * 
	 * @param rootID IThingID of container whose child is to be resolved
	 * @param name String name of child object desired
	 * @return IThingID of child object with the passed-in name
	 * @throws PortalException Thrown if there is a problem getting the object associated with this name
	 */
	private IThingID getChildByName(IThingID rootID, String name)
			throws PortalException {
		IThingID thingID = getRootMechanics(rootID).getPrimaryChild(rootID,
				name);
		return thingID;
	}

	// Returns a new list ordered by the things' sortID property, ascending. Entries whose thing or
	// thing ID is null are dropped, so the result can be shorter than the input. A null inner list
	// gives an empty list.
	private IThingIDList sortList(IThingIDList thingIDList)
			throws PortalException {
		List<IThingID> list = new ArrayList<IThingID>();
		if (thingIDList.getList() != null) {
			int size = thingIDList.getList().size();
			IThing things[] = new IThing[size];

			for (int index = 0; index < size; index++) {
				things[index] = thingIDList.getThingID(index)
						.getThing();
			}

			ObjectUtil.sortObjectArray(things, "sortID", true);

			for (int index = 0; index < size; index++) {
				if (things[index] != null && things[index].getThingID() != null)
					list.add(things[index].getThingID());
			}
		}
		thingIDList = new ThingIDList(list);
		return thingIDList;

	}

    // A missing serviceEnabled property counts as enabled; only a value whose string form equals
    // "false", ignoring case, disables the service.
    private boolean isEnabled(IThingID thingID) throws PortalException {
		Object obj = ObjectUtil.getProperty(thingID.getThing(), "serviceEnabled");
		if (obj == null)
			return true;
		String result = ObjectUtil.convertToType(obj, String.class);
		if ("false".equalsIgnoreCase(result))
			return false;
		else
			return true;
	}

	// Keeps only non-null IDs whose thing is in state 1 and enabled, preserving the incoming
	// order. A null inner list gives an empty list.
	private IThingIDList filterEnabled(IThingIDList thingIDList)
			throws PortalException {
		List<IThingID> list = new ArrayList<IThingID>();
		if (thingIDList.getList() != null) {
			int size = thingIDList.getList().size();
			IThingID thingID;

			for (int index = 0; index < size; index++) {
				thingID = thingIDList.getThingID(index);
				if (thingID != null
						&& thingID.getThing().getState() == 1
						&& isEnabled(thingID))
					list.add(thingID);
			}
		}
		thingIDList = new ThingIDList(list);
		return thingIDList;
	}

	/** 
	 *  Same as the other acquireURI but with the added option of pre-resolving LDAP results
	 * 
	 * @param uri String to use for acquiring the object
	 * @param lookup Boolean indicating whether to perform a lookup
	 * @return IURI of the object associated with the passed-in string
	 * @throws PortalException Thrown if there is a problem finding the object associated with the passed-in string
	 */
	public IURI acquireURI(String uri, boolean lookup) throws PortalException {
		IURI uriObj = super.acquireURI(uri);
		// With lookup set, a URI that resolves to nothing yields null instead of a URI object.
		if (lookup) {
			Object result = lookup(uriObj);
			if (result == null)
				return null;
		}
		// The DN rewrite happens after the optional lookup, so when lookup is true the existence
		// check runs against the undecoded "dn" form of the URI.
		if (uriObj.getSize() >= 4) {
			final String segment = uriObj.getSegments(3);
			if (segment.startsWith("dn")) {
				// Directory lookup by DN was requested:
				final String dn = segment.substring("dn".length());
				uriObj = acquireURI(PathUtil.ensureStartingSlash(uriObj
						.getSegments(0, 2)) + '/' + URLEncoder.encoder().decode(dn));
			}
		}
		return uriObj;
	}

	private static final String PTOKEN_GET_GROUP_MEMBERSHIP = "Get Group Membership";
	private static final String PTOKEN_GET_ROLE_MEMBERSHIP = "Get Role Membership";
	private static final String PTOKEN_LOOKUP = "Directory Lookup";

    public static Object PERF_GET_GROUP_MEMBERSHIP = PerfUtil.actionInit("Directory", PTOKEN_GET_GROUP_MEMBERSHIP);
    public static Object PERF_GET_ROLE_MEMBERSHIP = PerfUtil.actionInit("Directory", PTOKEN_GET_ROLE_MEMBERSHIP);
    public static Object PERF_LOOKUP = PerfUtil.actionInit("Directory", PTOKEN_LOOKUP);
    
    // Exceptions from the refresh are printed and not rethrown, so a failed refresh does not stop
    // the delete event from reaching other listeners.
    public void onSynchronousEvent(IDirPrincipalDeleteEvent ev) {
        try {
            refreshPrincipal(ev);
        } catch (PortalException e) {
            e.printStackTrace();
        }
    }

    // The directory system is fetched from the component registry by the "directory" name rather
    // than using this instance.
    void refreshPrincipal(IDirPrincipalDeleteEvent event) throws PortalException {
        try{
            IDirSystem ds = PortalSystem.getComponentProvider(
				IDirSystem.class, "directory"); 
            IThingID thing = event.getGetDirectoryServiceThingID();
            IDirService dirService = ds.getDirectoryServiceFromThingID(thing);
            // the directory service may be missing or disabled
            if (dirService != null) {
                IDirCache dirCache = dirService.getDirCache();
                String principal = event.getPrincipalDN();
                // The principal is invalidated under each key form it may be cached under: its DN,
                // its directory URI, the URL-decoded form of that URI and its principal URI. The
                // query cache is cleared afterwards.
                dirCache.invalidatePrincipal(principal);
                IURI dirURI = event.getDirectoryURI();
                dirCache.invalidatePrincipal(dirURI);
                String decoded = URLEncoder.encoder().decode(dirURI.toString());
                IURI decodedUri = dirService.getComponentProvider().acquireURI(decoded);
                dirCache.invalidatePrincipal(decodedUri);
                IURI principalURI = event.getPrincipalURI();
                dirCache.invalidatePrincipal(principalURI);
                if (dirCache instanceof IDirCache)
                    dirCache.clearQueryCache();
                }

        } catch (Exception e) {
            throw new PortalException(e);
        }

    }

    /**
     * This returns default values for all the fields supported by a particular
     * Directory
     * 
     * @param dirServiceXType
     *            The XType name of the directory service
     * @param subType
     *            The directory sub type, such as adsi or adam for LDAP
     * @return A map containing all the default field names and values. These
     *         names can be used with ObjectUtil to call setValues etc
     * @throws PortalException
     */
    public Map<String, Object> getDirectoryServiceDefaultValues(String dirServiceXType, String subType) throws PortalException {

        IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext mc = metaManager.getDefaultContext();
        IXType xType = mc.getXTypeService().getXType(dirServiceXType);
        IThingFactory tf = mc.getXTypeService().getXTypeFactory(xType.getID());
        // A fresh, unsaved thing of the given XType supplies the default property values.
        IThing thingLocal = tf.instantiateThing(null);
        Map<String,Object> allFields = ObjectUtil.getProperties(thingLocal);
        Map<String,Object> result = new HashMap<String,Object>();
        // Directory service things report their own property names; for other things all bean
        // properties are returned except "class".
        if (thingLocal instanceof IDirServiceThing) {
            for (String prop: ((IDirServiceThing) thingLocal).readDirServicePropertyNames()) {
                result.put(prop, allFields.get(prop));
            }
        } else {
            result.putAll(allFields);
            result.remove("class");
        }

        //
        // For ADSI and ADAM type LDAP, we are specifying different defaults here.
        //

        if (subType != null && "wm_xt_ldapdirsvc".equals(dirServiceXType) 
				&& (subType.equalsIgnoreCase("adsi") || subType.equalsIgnoreCase("adam"))) {

			result.put("userID", "cn");
			result.put("lastName", "sn");
			result.put("fullName", subType.equalsIgnoreCase("adsi") ? "cn" : "displayName");
			result.put("password", "unicodePwd");
			result.put("groupObjectClass", "group");
			result.put("members", "member");
		}
        return result;
    }

}
