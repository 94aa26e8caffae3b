package com.talrero.portal.webapp.mech.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.access.impl.AccessMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.webapp.mech.IWebAppMechanics;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

// For performance reasons webApp will be filtered by viewAccess
public class WebAppAccessMechanics extends AccessMechanics implements IWebAppMechanics
{
	/**
	 * Per-request cache: computed access is stored on the current request per item and user, and
	 * later calls in the same request for the same item and user return it.
	 */
	protected static final String CACHE_KEY = "portal.webApp.accessKey";
	protected static final String CACHE_KEY2 = "portal.webApp.accessKey2";

	/**
	 * @deprecated
	 * @see getAccessEx
	 */
	@Deprecated
	public int getAccess(IThingID itemId, IThingID userId, Map<?, ?> capabilities) throws PortalException
	{
		HttpServletRequest request = PortalServlet.getCurrentRequest();

		String key = CACHE_KEY + "." + itemId + "." + userId;
		Integer accessRights = (Integer)request.getAttribute(key);
		// A cached value is reused only for the same itemId and userId later in the same
		// request.
		if (accessRights != null) return accessRights.intValue();

		int rights = 0;
		// Invalid items yield 0 and nothing is cached, so the next call still queries.
		if (!itemId.isValid()) return rights;
		rights = super.getAccess(itemId, userId, capabilities);
		request.setAttribute(key, new Integer(rights));
		return rights;
	}

	public IRightSet getAccessEx(IThingID itemId, IThingID userId) throws PortalException
	{
		HttpServletRequest request = PortalServlet.getCurrentRequest();

		String key = CACHE_KEY2 + "." + itemId + "." + userId;
		IRightSet accessRights = (IRightSet)request.getAttribute(key);
		if (accessRights != null) return accessRights;

		IRightSet rights = null;
		// Invalid items yield null and nothing is cached.
		if (!itemId.isValid()) return rights;
		rights = super.getAccessEx(itemId, userId);
		request.setAttribute(key, rights);
		return rights;
	}

	/**
	 * @deprecated
	 * @see getAccessEx
	 */
	@Deprecated
	public void checkAccess(IThingID itemId, IThingID userId, int rights, Map<?, ?> capabilities) throws PortalException
	{
		// Only bit 1 of the passed rights is tested; itemId, userId and capabilities serve only
		// the exception message.
		if ((rights & 1) != 1) throw new PortalAccessException(Mech.class, "POP.003.0025", userId, itemId);
	}

	public void checkAccessEx(IThingID itemId, IThingID userId, IRightSet mask) throws PortalException
	{
		// Only right 0 of the mask is checked.
		if (!mask.hasRight(0)) throw new PortalAccessException(Mech.class, "POP.003.0025", userId, itemId);
	}
}
