/*
 * Portlet bean that reads configured attributes of one principal from the principal attribute
 * provider named by the portlet's own thing ID, pairing each attribute name with a display title.
 * The principal URI, its directory principal ID and the current user's edit permission are each
 * resolved lazily and cached in fields that release clears. The principal URI comes from the
 * "principalURI" property and is kept only when its mechanics are principal mechanics. Edit
 * permission is asked of principal attribute mechanics found through a three-step fallback.
 */
package com.talrero.portal.portlet.wm_dbattributes;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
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

/**
 * Portlet bean that shows configured attributes of a principal.
 *
 */
public class Dbattributes extends JspPortletBean
{
	// --------------------------------------------------------------------------
	//	Member Variables
	// --------------------------------------------------------------------------
	
	private static final long serialVersionUID = 6839321192030189197L;
	
	// Portlet properties
	public static final String PROPERTY_ATTRIBUTES = "attributes";
	/**
	 * Comma-separated display titles, matched by position with the names in "attributes".
	 */
	public static final String PROPERTY_ATTRIBUTETITLES = "attributeTitles";
	public static final String PROPERTY_PRINCIPAL_URI = "principalURI";
	
	// Commands
	public static final String COMMAND_MODIFY = "ModifyPrincipal";
	
	// Form Items
	public static final String EDIT_ATTR_PREFIX = "attr_";
	
	/**
	 * Lazy caches; null means not yet computed, and release resets them so a reused bean computes
	 * them again.
	 */
	IThingID m_principalThingID = null;
	Boolean m_canEdit = null;
	IURI m_principalURI = null;
	
	@Override
	public void release()
	{
		super.release();
		
		m_principalThingID = null;
		m_canEdit = null;
		m_principalURI = null;
	}
	
	// --------------------------------------------------------------------------
	//	Public Interface
	// --------------------------------------------------------------------------
	
	// ========================= PORTLET PROPERTIES =============================

	public void setAttributes(String value) {
		setProperty (PROPERTY_ATTRIBUTES, value);
	}
	
	/**
	 * A missing or empty property comes back as null rather than an empty string.
	 */
	public String getAttributes () throws PortalException {
		String strValue = getPropertyAsString (PROPERTY_ATTRIBUTES, null);
		if (StringTools.isEmpty (strValue))
			return null;
		return strValue;
	}
	
	public void setAttributeTitles(String value) {
		setProperty (PROPERTY_ATTRIBUTETITLES, value);
	}
	
	public String getAttributeTitles () throws PortalException {
		String strValue = getPropertyAsString (PROPERTY_ATTRIBUTETITLES, null);
		if (StringTools.isEmpty (strValue))
			return null;
		return strValue;
	}
	
	/**
	 * Builds one Tuple per position pairing a name, its title and the value the portlet's
	 * attribute provider returns for the principal from getPrincipalURI.
	 */
	public List<Tuple> getCurrentPrincipalAttributes() throws PortalException
	{
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IThingID ldapPapID = getPortletThingID();
		IURI principalURI = getPrincipalURI();
		
		IPrincipalAttributeProvider ldapAttributeProvider = dirSystem.getPrincipalAttributeProvider( ldapPapID );
		
		List<Tuple> resultList = new ArrayList<Tuple>();
		
		// Example: attributes "cn,mail,phone" with titles "Name,Email" gives two tuples, (cn,
		// Name) and (mail, Email); "phone" is dropped because the titles run out first.
		List<String> titles = StringTools.getDelimitedList( getAttributeTitles(), "," );
		List<String> names = StringTools.getDelimitedList( getAttributes(), "," );
		
		Iterator<String> nit = names.iterator();
		
		// Pair titles with names; stop when either list runs out
		for(Iterator<String> it = titles.iterator(); it.hasNext() && nit.hasNext(); )
		{
			String title = it.next();
			
			String name = nit.next();
			
			// principalURI is passed as getPrincipalURI returned it, which is null when the
			// property did not resolve to principal mechanics.
			Object value = ldapAttributeProvider.getAttribute(principalURI, name);
			
			resultList.add( new Tuple( name, title, value ) );
		}
		
		return resultList;
	}
	
	// ========================== ACTIONS ======================
		
	public void EditUser () throws PortalException
	{
	}
	
	public IThingID getPrincipalThingID() throws PortalException
	{
		if (m_principalThingID == null)
		{
			IURI principalUri = getPrincipalURI();
			// Looks the URI up through the portal system and casts the result to IDirPrincipal to
			// read its directory ID.
			IDirPrincipal principal = (IDirPrincipal)PortalSystem.getPortalSystem().lookup(principalUri);
			m_principalThingID = principal.getDirectoryPrincipalID();
		}
		
		return m_principalThingID;
	}
	
	/**
	 * Uses a Boolean rather than a boolean so null can mean "not yet asked"; the first result is
	 * cached for the life of the bean.
	 */
	public boolean canEdit() throws PortalException
	{
		if(m_canEdit == null)
		{
			IURI principalUri = getPrincipalURI();
			IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics();
			// Permission depends on three things: the portlet context's user, the target principal
			// and the portlet's provider ID.
			m_canEdit = pam.canModifyPrincipal( getPortletContext().getUserID(), principalUri, getPortletThingID() );
		}
		
		return m_canEdit;
	}
	
	public IURI getPrincipalURI() throws PortalException
	{
		if(m_principalURI == null)
		{
			// A URI that resolves to null is not cached, so later calls resolve it again.
			String uri = getPropertyAsString( PROPERTY_PRINCIPAL_URI );
			m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);
			if(m_principalURI != null)
			{
				// check to see if the URI really refers to an IPrincipalMechanics
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IMechanics m = mm.getMechanics( m_principalURI );
				// Drops a URI whose mechanics are not IPrincipalMechanics, so callers see null
				// instead of a non-principal.
				if( ! (m instanceof IPrincipalMechanics) )
					m_principalURI = null;
			}
		}
		
		return m_principalURI;
	}
	
	/**
	 * Tries mechanics in order: the "principalattribute" mechanics set for this portlet's thing,
	 * then the mechanics of that thing itself, then the default "principalattribute" mechanics.
	 */
	protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics() throws PortalException
	{
		IThingID principalAttributeProviderID = getPortletThingID();
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		
		// Try to get the default pap mechanics set on the portlet
		IMechanics mechanics = mm.getMechanics("principalattribute", principalAttributeProviderID);
		if (mechanics instanceof IPrincipalAttributeMechanics) {
			return (IPrincipalAttributeMechanics)mechanics;
		}
		
		/* No default pap mechanics set on the portlet, so look for the pap
		 * mechanics set on the underlying pap thing
		 */
		mechanics = mm.getMechanics(principalAttributeProviderID);
		if(mechanics instanceof IPrincipalAttributeMechanics)
			return (IPrincipalAttributeMechanics) mechanics;
		
		// No pap mechanics were set on the portlet or directly on the underlying
		// pap, so just get any default mechanics
		return (IPrincipalAttributeMechanics)mm.getMechanics("principalattribute");
	}
	
	/**
	 * Plain holder with public fields, one per attribute row returned by
	 * getCurrentPrincipalAttributes.
	 */
	public static class Tuple
	{
		public String name;
		public String title;
		public Object value;
		
		public Tuple( String name, String title, Object value)
		{
			this.name = name;
			this.title = title;
			this.value = value;
		}
	}

}
