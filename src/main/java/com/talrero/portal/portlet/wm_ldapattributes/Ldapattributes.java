/*
 * Backs an LDAP attribute portlet by reading two comma-separated preferences, attribute names and
 * their display titles, and resolving the configured principal URI. The URI, the principal's
 * directory thing ID and the edit flag are cached until release clears them.
 * getCurrentPrincipalAttributes pairs each title with the name at the same position and fetches
 * its value through the principal attribute provider registered under this portlet's thing ID.
 * EditUser sends each attr_-prefixed controller property to a ModifyPrincipal command.
 */
package com.talrero.portal.portlet.wm_ldapattributes;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Ldapattributes extends JspPortletBean {
	private static final long serialVersionUID = -995358976751043559L;
	public static final String PROPERTY_PRINCIPAL_URI = "principalURI";

	public static final String COMMAND_MODIFY = "ModifyPrincipal";

	/**
	 * Controller property keys starting with this prefix are treated as edits, and the rest of the
	 * key is the attribute name, so attr_mail updates mail.
	 */
	public static final String EDIT_ATTR_PREFIX = "attr_";

	// cached values
	protected Boolean m_canEdit = null;
	/**
	 * Stays null when the property names no URI or the URI's mechanics are not principal
	 * mechanics, and in that case it is resolved again on every call.
	 */
	protected IURI m_principalURI = null;
	protected IThingID m_principalThingID = null;

	/**
	 * Constructor.
	 */
	public Ldapattributes() {
		// do nothing
	}

	/**
	 * Clears the cached principal values before the superclass release, so a reused bean resolves
	 * them afresh.
	 */
	public void release() {
		m_canEdit = null;
		m_principalURI = null;
		m_principalThingID = null;

		super.release();
	}

	public static final String PROPERTY_LDAPATTRIBUTES = "ldapAttributes";
	public static final String PROPERTY_LDAPATTRIBUTETITLES = "ldapAttributeTitles";

	public void setLdapAttributes(String value) {
		setProperty(PROPERTY_LDAPATTRIBUTES, value);
	}

	/**
	 * Returns null rather than an empty string for any value StringTools.isEmpty accepts.
	 */
	public String getLdapAttributes() throws PortalException {
		String strValue = getPropertyAsString(PROPERTY_LDAPATTRIBUTES, null);
		if (StringTools.isEmpty(strValue)) {
			return null;
		}
		return strValue;
	}

	public void setLdapAttributeTitles(String value) {
		setProperty(PROPERTY_LDAPATTRIBUTETITLES, value);
	}

	public String getLdapAttributeTitles() throws PortalException {
		String strValue = getPropertyAsString(PROPERTY_LDAPATTRIBUTETITLES, null);
		if (StringTools.isEmpty(strValue)) {
			return null;
		}
		return strValue;
	}

	public List<Tuple> getCurrentPrincipalAttributes() throws PortalException 
	{
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IThingID ldapPapID = getPortletThingID();
		IURI principalURI = getPrincipalURI();
		// The provider is looked up by this portlet's own thing ID.
		IPrincipalAttributeProvider ldapAttributeProvider = dirSystem.getPrincipalAttributeProvider(ldapPapID);
		List<Tuple> resultList = new ArrayList<Tuple>();

		// Titles drive the loop, so each title takes the name at the same position, there must be
		// at least as many names as titles, and names past the last title are skipped. With titles
		// "Mail,Phone" and names "mail,telephoneNumber", the result holds (mail, Mail, value) and
		// then (telephoneNumber, Phone, value).
		List<String> titles = StringTools.getDelimitedList(getLdapAttributeTitles(), ",");
		List<String> names = StringTools.getDelimitedList(getLdapAttributes(), ",");

		Iterator<String> nit = names.iterator();
		for (Iterator<String> it = titles.iterator(); it.hasNext();) 
		{
			String title = it.next();
			String name = nit.next();
			Object value = ldapAttributeProvider.getAttribute(principalURI, name);
			resultList.add(new Tuple(name, title, value));
		}   
		return resultList;
	}

	public void EditUser() throws PortalException 
	{
		IURI principalUri = getPrincipalURI();
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		// One command is fetched for the principal, and each matching property then becomes its
		// own modifyPrincipal call, carrying this portlet's thing ID as the attribute provider.
		ModifyPrincipal mp = (ModifyPrincipal)cm.getCommand(getPortletContext(),
				COMMAND_MODIFY, 
				principalUri);

		Map<?, ?> properties = getControllerBean().getProperties();

		for(Iterator<?> i = properties.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)i.next();
			// Keys that are not strings cannot carry the prefix, so they are skipped.
			if (!(entry.getKey() instanceof String))
				continue;
			String name = (String)entry.getKey();
			if (name.startsWith(EDIT_ATTR_PREFIX))
			{
				Object value = entry.getValue();
				String attr = name.substring(EDIT_ATTR_PREFIX.length());
				mp.modifyPrincipal(getPortletContext(), principalUri, getPortletThingID(), attr, value);
			}
		}
	}

	/**
	 * Resolves the principalURI preference and keeps it only if its mechanics are
	 * IPrincipalMechanics, so a URI naming a non-principal resource yields null.
	 */
	public IURI getPrincipalURI() throws PortalException {
		if (m_principalURI == null) {
			String uri = getPropertyAsString(PROPERTY_PRINCIPAL_URI);
			m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);

			// verify the user principal can support this portlet
			if (m_principalURI != null) {
				IMechanicsManager mm =
						PortalSystem.getComponentProvider(IMechanicsManager.class);
				IMechanics m = mm.getMechanics(m_principalURI);
				if (!(m instanceof IPrincipalMechanics)) {
					m_principalURI = null;
				}
			}
		}

		return m_principalURI;
	}

	public IThingID getPrincipalThingID() throws PortalException {
		if (m_principalThingID == null) {
			IURI principalUri = getPrincipalURI();

			// Depends on getPrincipalURI having resolved a principal; the lookup result is cast to
			// IDirPrincipal, and its directory principal ID is cached.
			IDirPrincipal principal =
					(IDirPrincipal) PortalSystem.getPortalSystem().lookup(principalUri);

			m_principalThingID = principal.getDirectoryPrincipalID();
		}

		return m_principalThingID;
	}

	/**
	 * Always reports false, because the first call fixes the cached flag to FALSE and nothing here
	 * sets it otherwise.
	 */
	public boolean canEdit() throws PortalException {
		if (m_canEdit == null) {
			m_canEdit = Boolean.FALSE;
		}

		return m_canEdit.booleanValue();
	}

	/**
	 * Tries three lookups in turn: the "principalattribute" mechanics for this portlet's thing ID,
	 * then the mechanics of the thing ID itself, then the default "principalattribute" mechanics.
	 * It returns the first that is IPrincipalAttributeMechanics, and the last one is cast without
	 * a check.
	 */
	protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics() throws PortalException {
		IThingID principalAttributeProviderID = getPortletThingID();
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

		IMechanics mechanics =
				mm.getMechanics("principalattribute", principalAttributeProviderID);
		if (mechanics instanceof IPrincipalAttributeMechanics) {
			return (IPrincipalAttributeMechanics) mechanics;
		}

		mechanics = mm.getMechanics(principalAttributeProviderID);
		if (mechanics instanceof IPrincipalAttributeMechanics) {
			return (IPrincipalAttributeMechanics) mechanics;
		}

		return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
	}


	/**
	 * Holds one row of getCurrentPrincipalAttributes, where value is whatever the provider
	 * returns, null included.
	 */
	public static class Tuple 
	{
		public String name;
		public String title;
		public Object value;

		public Tuple(String name, String title, Object value) 
		{
			this.name = name;
			this.title = title;
			this.value = value;
		}
	}
}
