/*
 * Static helpers that find directory users and email addresses for privacy notifications.
 * getPrincipal looks up a URI in the directory system and returns the principal only when its type
 * is 0, and getTargetEmail and getPrincipalUID build on it. The event overloads prefer the email's
 * old value when the event changed it, so the notice goes to the address the user had before the
 * change. The remaining helpers read the admin address from mail properties, find a portlet bean
 * through the mechanics manager, and take the current user's name from the context. Where they
 * fail, they log and return null.
 */
package com.talrero.portal.service.dir.gdpr.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.dir.IDirPrincipalChangedEvent;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.mail.MailUtil;
import com.talrero.rtl.util.obj.DifferenceEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GdprUtil
{
	private static Logger LOGGER = LoggerFactory.getLogger(GdprUtil.class);

	private GdprUtil() {}


	public static String getTargetEmail(IURI principalURI) throws PortalException
	{
		String result = null;

		IDirPrincipal dirPrincipal = getPrincipal(principalURI);
		if (dirPrincipal != null)
			result = dirPrincipal.getEmail();

		return result;
	}

	/**
	 * Starts from the principal's current email and swaps in the old value only when the modified
	 * property is "email" and that old value is non-empty. For example, a change from a@x to b@x
	 * returns a@x. The old value is cast to String, so an email change is expected to carry a
	 * String.
	 */
	public static String getTargetEmail(IDirPrincipalModifyEvent ev) throws PortalException
	{
		String result = getTargetEmail(ev.getPrincipalURI());

		if ("email".equals(ev.getPropertyName()) && !StringTools.isEmpty((String)ev.getPropertyOldValue()))
		{
			result = (String)ev.getPropertyOldValue();
		}
		return result;
	}

	/**
	 * Applies the same rule through the difference map. When there is no "email" entry, or its old
	 * value is empty, the current email from the lookup is kept.
	 */
	public static String getTargetEmail(IDirPrincipalChangedEvent ev) throws PortalException
	{
		String result = getTargetEmail(ev.getPrincipalURI());

		@SuppressWarnings("rawtypes")
		DifferenceEntry mail = ev.getDifferenceMap().get("email");
		if (mail != null && !com.talrero.caf.common.StringTools.isEmptyString(mail.getOldValue())) {
			result = (String) mail.getOldValue();
		}
		return result;
	}

	public static String getAdministratorEmail() throws PortalException {
		return MailUtil.getEmailProperty("admin.email.address");
	}

	/**
	 * Returns null for a null URI or for any principal whose type is not 0. In those cases
	 * getTargetEmail and getPrincipalUID also yield null.
	 */
	public static IDirPrincipal getPrincipal(IURI principalURI) throws PortalException {
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		if (principalURI != null)
		{
			IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
			// type 0 is a user
			if (0 == dirPrincipal.getType()) {
				return dirPrincipal;
			}
		}
		return null;
	}

	public static String getPrincipalUID(IURI principalURI) throws PortalException {
		IDirPrincipal principal = getPrincipal(principalURI);
		return principal != null ? principal.getName() : null;
	}

	/**
	 * Returns null when the URI's mechanics are not portlet mechanics, or when a PortalException
	 * occurs, which is logged. The bean is requested under the admin context's user ID, not the
	 * caller's.
	 */
	public static IPortletBean getPortletBean(String uri) {
		try {
			IURI portletURI = PortalSystem.getPortalSystem().acquireURI(uri);
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IMechanics m = mm.getMechanics(portletURI);
			if (!(m instanceof IPortletMechanics))
				return null;

			IPortletMechanics portletMechanics = (IPortletMechanics)m;
			IPortletBean portletBean =
				portletMechanics.getPortletBean(portletURI, ContextFactory.acquireAdminContext().getUserID());
			return portletBean;
		}
		catch (PortalException e) {
			LOGGER.warn("Could not get portlet bean for uri " + uri, e);
			return null;
		}
	}

	/**
	 * Asks for the context with true and catches any exception. The result is null when there is
	 * no context or the lookup fails.
	 */
	public static String getExecutingUID() {
		String result = null;
		try {
			IContext ctx = ContextFactory.acquireContext(true);
			if (ctx != null)
				result = ctx.getUserName();
		}
		catch (Exception ex) {
			LOGGER.warn("Could not determine executing user ", ex);
		}
		return result;
	}

	/**
	 * Unlike getPrincipal, this checks the type through DirectoryTools without a directory lookup,
	 * so it also works for a deleted principal's ID.
	 */
	public static boolean isUser(IURI principalURI) {
		int type = DirectoryTools.getType(principalURI);
		// type 0 is a user
		if (type == 0)
			return true;

		return false;
	}
}
