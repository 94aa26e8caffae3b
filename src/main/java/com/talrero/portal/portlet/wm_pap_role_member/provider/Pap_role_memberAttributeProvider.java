/*
 * Principal attribute provider. Names in Pap_role_memberThing's property key list are read from
 * and written to the principal's internal storage thing, and every other name is treated as a role
 * member attribute through the helper. Attribute name lists, full attribute maps and typed lookups
 * all come from the helper. m_attributeNames is set in onInitialize and cleared in onShutdown, so
 * getAttribute and setAttribute work only while the provider is initialized.
 */
package com.talrero.portal.portlet.wm_pap_role_member.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_pap_role_member.Pap_role_memberHelper;
import com.talrero.portal.portlet.wm_pap_role_member.Pap_role_memberThing;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Pap_role_memberAttributeProvider extends DirPrincipalAttributeProvider
{
    private List<String> m_attributeNames = null;
    protected Locale m_attributeTitlesLocale = null;
    protected Class<?> m_portletDescriptorClass = null;

    public Pap_role_memberAttributeProvider(IThingID thingID)
    {
        super(thingID);
    }

    protected void onShutdown()
    {
        m_attributeNames = null;
        m_attributeTitlesLocale = null;
    }

    /**
     * Arrays.asList wraps the shared key array as a fixed-size list without copying it.
     */
    protected void onInitialize() throws PortalException
    {
        // Initialize the attribute names
        m_attributeNames = Arrays.asList(Pap_role_memberThing.getPropertyKeys());
    }

    @Override
    public Object getAttribute(IURI uri, String name) throws PortalException
    {
        Object retObject = null;

        // Matching uses equals, so names are case-sensitive: "roleList" is stored locally but
        // "rolelist" goes to the helper.
        if (m_attributeNames.contains(name))
        {
            IThingID thingID = Pap_role_memberHelper.getInternalStorageForPrincipal(uri);
            retObject = ObjectUtil.getProperty(thingID.getThing(), name);
            
            // If roleList is blank, return the URIs of this Principal's Roles instead
            if ((("".equals(retObject)) || retObject == null) && Pap_role_memberThing.PROPERTY_ROLELIST.equals(name))
            {
                // Only roleList falls back to the role URI list; a blank attribList is returned as
                // stored.
                retObject = Pap_role_memberHelper.getRoleUriCsv(uri);
            }
            return retObject;
        }
        else
        {
            // Otherwise, look the name up among the Role member attributes.
            return Pap_role_memberHelper.getRoleMemberAttribute(uri, name);
        }
    }

    public void setAttribute(IURI uri, String name, Object value) throws PortalException
    {
        if (m_attributeNames.contains(name))
        {
            // If this matches one of our attributes, set the value on our internal storage
            IThingID thingID = Pap_role_memberHelper.getInternalStorageForPrincipal(uri);
            // Writes the value to the principal's storage thing, found from the URI in the same
            // way getAttribute finds it.
            ObjectUtil.setProperty(thingID.getThing(), name, value);
        }
        else
        {
            // Otherwise, set the attribute override using the helper class.
            Pap_role_memberHelper.setRoleAttributeOverride(uri, name, value);
        }
    }

    public List<String> getAttributeNames(int principalType, IURI uri) throws PortalException
    {
        // Get the attribute names of all Roles
        List<String> attribList = Pap_role_memberHelper.getAllRolesAttributeNames();
        // Sorts the list returned by the helper in place, so that list must be modifiable;
        // principalType and uri are not used.
        Collections.sort(attribList);
        return attribList;
    }

    public List<String> getAttributeTitles(int principalType, IURI uri, Locale currentLocale) throws PortalException
    {
        // Get the attribute names of all Roles
        List<String> attribList = Pap_role_memberHelper.getAllRolesAttributeNames();
        // Titles are the same sorted names; the locale is not used.
        Collections.sort(attribList);
        return attribList;
    }

    public Map<String, Object> getAttributes(IURI uri) throws PortalException
    {
        return Pap_role_memberHelper.getRoleMemberAttributes(uri);
    }

    public TypedAttribute getTypedAttribute(IURI uri, String name) throws PortalException
    {
        TypedAttribute typedAttr = null;
        Map<String, TypedAttribute> typedAttrMap = Pap_role_memberHelper.getRoleMemberAttributeMap(uri);
        // If the helper returns no map, the result is null rather than an error.
        if (typedAttrMap != null)
        {
            typedAttr = typedAttrMap.get(name);
        }
        return typedAttr;
    }

    public Map<String, TypedAttribute> getTypedAttributes(IURI uri) throws PortalException
    {
        return Pap_role_memberHelper.getRoleMemberAttributeMap(uri);
    }
}
