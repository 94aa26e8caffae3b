package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A static factory for contexts.  Every method delegates to the
 * <code>IContextProvider</code> component.
 */
public class ContextFactory {

	/**
	 * Returns a Context for the given <code>HttpSession</code>.
	 *
	 * @param httpSession The HttpSession
	 * @return IContext
	 * @throws PortalException
	 */
	public static IContext acquireContext(HttpSession httpSession) throws PortalException {
		// The provider component is looked up again on every call, never cached, so each call uses
		// whatever provider PortalSystem currently returns.
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(httpSession);
	}

	/**
	 * Get a <code>Context</code> that is authenticated as an administrator.
	 *
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireAdminContext() throws PortalException {
		// Every acquireAdminContext and acquireContext overload in this class forwards straight to
		// the IContextProvider component. How contexts are pooled, registered and released is left
		// entirely to that provider.
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireAdminContext();
	}

	/**
	 * Get a <code>Context</code> that is authenticated as an administrator.
	 *
	 * @param createUserFolders  true if user folders are to be created
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireAdminContext(boolean createUserFolders) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireAdminContext(createUserFolders);
	}

	/**
	 * Gets a <code>Context</code> for the user specified by the userDN.
	 *
	 * @param userDN
	 * @param createUserFolders
	 * @param initialize
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireContextByDN(String userDN, boolean createUserFolders, boolean initialize) throws PortalException {
		// The DN, folder-creation and initialize flags are handed on to the provider unchanged,
		// and this class adds no checks of its own.
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContextByDN(userDN, createUserFolders, initialize);
	}

	/**
	 * Gets a <code>Context</code> for the user specified by the userAlias.
	 *
	 * @param userAlias
	 * @param createUserFolders
	 * @param initialize
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireContextByAlias(String userAlias, boolean createUserFolders, boolean initialize) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContextByAlias(userAlias, createUserFolders, initialize);
	}

	/**
	 * Gets a <code>Context</code> for the user specified by the userID.
	 *
	 * @param userID
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireContext(String userID) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(userID);
	}

	/**
	 * Gets a <code>Context</code> for the user specified by the userID.
	 *
	 * @param userID
	 * @param createUserFolders
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireContext(String userID, boolean createUserFolders) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(userID, createUserFolders);
	}

	/**
	 * Gets a <code>Context</code> for the user specified by the userID.
	 *
	 * @param userID
	 * @param createUserFolders
	 * @param initialize
	 * @return IContext
	 * @throws PortalException 
	 */
	public static IContext acquireContext(String userID, boolean createUserFolders, boolean initialize) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(userID, createUserFolders, initialize);
	}

	/**
	 * Gets a <code>Context</code> with data from the passed Map.
	 *
	 * @param properties A Map containing session properties
	 * @return IContext The Context with session properties
	 * @throws PortalException
	 */
	public static IContext acquireContext(Map<?, ?> properties) throws PortalException {
		// The properties map is passed on unchanged, so any null or unexpected entries are handled
		// only by the provider.
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(properties);
	}

	/**
	 * Get a <code>Context</code> for the given request.
	 *
	 * @param request The HttpServletRequest
	 * @return IContext
	 */
	public static IContext acquireContext(HttpServletRequest request) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(request);
	}

	/**
	 * Get a <code>Context</code>, creating one if asked to.
	 *
	 * @param shouldCreate
	 * @return IContext
	 */
	public static IContext acquireContext(boolean shouldCreate) throws PortalException {
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		// Whether a context is created, and what comes back when shouldCreate is false, is left to
		// the provider.
		return cp.acquireContext(shouldCreate);
	}

}
