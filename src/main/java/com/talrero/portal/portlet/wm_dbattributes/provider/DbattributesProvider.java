/*
 * Exposes a configured subset of directory principal attributes. onInitialize reads
 * comma-delimited attribute names and titles from the Dbattributes portlet bean tied to this
 * provider's ID. Reads and writes are then limited to those names and handed to the directory
 * service that owns each principal. onInitialize must run before the accessors, because both lists
 * are null until then and onShutdown sets them back to null.
 */
package com.talrero.portal.portlet.wm_dbattributes.provider;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_dbattributes.Dbattributes;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DbattributesProvider extends DirPrincipalAttributeProvider {
    
    public DbattributesProvider(IThingID principalAttributeProviderID) {
        super(principalAttributeProviderID);
    }

    protected void onShutdown() {
        m_attributesNames = null;
        m_attributesTitles = null;
    }
    
    /**
     * Both lists start empty so that a blank preference leaves an empty list rather than null. A
     * non-blank value is split on commas, so "mail,phone" gives ["mail", "phone"]. Names and
     * titles are parsed independently, and nothing makes their counts match.
     */
    protected void onInitialize() throws PortalException {
        m_attributesNames = new ArrayList<>();
        m_attributesTitles = new ArrayList<>();
        
        Dbattributes ldapattributes = getDbattributes();

        String attrs = ldapattributes.getAttributes();
        if (!StringTools.isEmpty(attrs)) {
            m_attributesNames = StringTools.getDelimitedList(attrs, ",");
        }

        attrs = ldapattributes.getAttributeTitles();
        if (!StringTools.isEmpty(attrs)) {
            m_attributesTitles = StringTools.getDelimitedList(attrs, ",");
        }
        
    }

    @Override
    public Object getAttribute(IURI principalURI, String attrName) throws PortalException {
        // Returns null both for an unconfigured name and for a null URI, so a caller cannot tell
        // either case apart from a stored null value.
        if (m_attributesNames.contains(attrName) && principalURI != null) {
            IDirService dirService = getDirServiceForDirPrincipal(principalURI);
            Object object = dirService.getAttribute(principalURI, attrName);

            return object;
        }

        return null;
    }

    public void setAttribute(IURI principalURI, String attrName, Object attrValue) throws PortalException {
        // Unconfigured names are dropped without an error or any directory call.
        if (!m_attributesNames.contains(attrName)) {
            return;
        }

        IDirService dirService = getDirServiceForDirPrincipal(principalURI);
        dirService.setAttribute(principalURI, attrName, attrValue);
    }

    public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException {
        // principalType and principalURI are ignored; every principal gets the same list object
        // held in the field.
        return m_attributesNames;
    }

    public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException {
        return m_attributesTitles;
    }

    public Map<String, Object> getAttributes(IURI principalURI) throws PortalException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Each configured name triggers its own getAttribute call, and each call resolves the
        // directory service again. The map holds one entry per configured name, and its values may
        // be null.
        for (String attrName : m_attributesNames) {
            map.put(attrName, getAttribute(principalURI, attrName));
        }

        return map;
    }

    /**
     * Looks the principal up by URI, casts the result to IDirPrincipal, and then picks the
     * directory service by that principal's service thing ID.
     */
    private IDirService getDirServiceForDirPrincipal(IURI principalURI) throws PortalException {
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
        return dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());
    }

    /**
     * Fetches the portlet bean registered under the inherited provider ID, passing null as the
     * second argument, and casts it to Dbattributes.
     */
    private Dbattributes getDbattributes() throws PortalException {
        IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
        IPortletBean portletBean = portletProvider.getPortletBean(m_principalAttributeProviderID, null);
        return (Dbattributes)portletBean;
    }

    /**
     * Configured names, in preference order; they gate getAttribute and setAttribute and drive
     * getAttributes.
     */
    private List<String> m_attributesNames;
    private List<String> m_attributesTitles;
}
