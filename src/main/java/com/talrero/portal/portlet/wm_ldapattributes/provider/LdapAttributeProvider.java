/*
 * Serves directory attributes for principals, limited to the names configured on the
 * Ldapattributes portlet bean that shares this provider's thing ID. onInitialize loads the
 * comma-separated names and titles from that bean, fetched as the admin user, and onShutdown
 * clears them. Reads and writes go to the directory service that owns the principal. Any attribute
 * outside the configured list is ignored: reads return null and writes do nothing. The lists must
 * be loaded before getAttribute, setAttribute or getAttributes is used.
 */
package com.talrero.portal.portlet.wm_ldapattributes.provider;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_ldapattributes.Ldapattributes;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LdapAttributeProvider extends DirPrincipalAttributeProvider {
    private List<String> m_attributesNames;
    private List<String> m_attributesTitles;

    public LdapAttributeProvider(IThingID principalAttributeProviderID) {
        super(principalAttributeProviderID);
    }

    protected void onShutdown() {
        if (m_attributesNames != null) {
            m_attributesNames.clear();
            m_attributesNames = null;
        }
        if (m_attributesTitles != null) {
            m_attributesTitles.clear();
            m_attributesTitles = null;
        }
    }

    protected void onInitialize() throws PortalException {
        // Starts with empty lists so a provider with no configured attributes answers with
        // nothing; each list is replaced only when its preference is non-empty.
        m_attributesNames = new ArrayList<String>();
        m_attributesTitles = new ArrayList<String>();
        Ldapattributes ldapattributes = getLdapattributes();

        String attrs = ldapattributes.getLdapAttributes();
        if (!StringTools.isEmpty(attrs)) {
            m_attributesNames = StringTools.getDelimitedList(attrs, ",");
        }

        attrs = ldapattributes.getLdapAttributeTitles();
        if (!StringTools.isEmpty(attrs)) {
            m_attributesTitles = StringTools.getDelimitedList(attrs, ",");
        }
    }

    /**
     * @see com.talrero.portal.service.dir.IPrincipalAttributeProvider#getAttribute(com.talrero.portal.system.IURI, java.lang.String)
     */
    public Object getAttribute(IURI principalURI, String attrName) throws PortalException {
        // With names "mail,cn", for example, asking for "telephoneNumber" returns null without
        // contacting the directory.
        if (!m_attributesNames.contains(attrName))
            return null;

        IDirService dirService = getDirServiceForDirPrincipal(principalURI);
        return dirService.getAttribute(principalURI, attrName);
    }


    /**
     * @see com.talrero.portal.service.dir.IPrincipalAttributeProvider#setAttribute(com.talrero.portal.system.IURI, java.lang.String, java.lang.Object)
     */
    public void setAttribute(IURI principalURI, String attrName, Object attrValue) throws PortalException {
        if (!m_attributesNames.contains(attrName))
            return;

        IDirService dirService = getDirServiceForDirPrincipal(principalURI);
        dirService.setAttribute(principalURI, attrName, attrValue);
    }

    /**
     * The same list object is returned for every principal type and URI, so callers share the
     * provider's own list.
     */
    public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException {
        return m_attributesNames;
    }

    public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException {
        return m_attributesTitles;
    }

    /**
     * @see com.talrero.portal.service.dir.IPrincipalAttributeProvider#getAttributes(com.talrero.portal.system.IURI)
     */
    public Map<String, Object> getAttributes(IURI principalURI) throws PortalException {
        // Every configured name appears as a key, mapped to whatever the directory returns, null
        // included.
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = m_attributesNames.iterator(); it.hasNext();) {
            String attrName = it.next();
            map.put(attrName, getAttribute(principalURI, attrName));
        }
        return map;
    }

    /**
     * Finds the principal in the directory system, then returns the service identified by the
     * principal's directory service thing ID.
     */
    private IDirService getDirServiceForDirPrincipal(IURI principalURI) throws PortalException {
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
        return dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());
    }

    private Ldapattributes getLdapattributes() throws PortalException {
        IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
        // The portlet bean is fetched with the admin user's ID, so the preferences read do not
        // depend on the calling user. The cast assumes the thing ID names an Ldapattributes
        // portlet.
        IPortletBean portletBean = portletProvider.getPortletBean(m_principalAttributeProviderID, m_principalAttributeProviderID.getMetaContext().getUserService().getAdminUserID());
        
        return (Ldapattributes) portletBean;
    }

}
