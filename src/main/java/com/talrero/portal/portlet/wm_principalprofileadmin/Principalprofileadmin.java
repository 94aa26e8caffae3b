/*
 * Portlet bean holding three string properties that list attribute providers for users, groups and
 * roles. generateContent asks the portlet mechanics whether the current user may update this
 * portlet's properties. It renders either the normal JSP content or a localized error box.
 * updateConfig runs the bean's updateProperties command.
 */
package com.talrero.portal.portlet.wm_principalprofileadmin;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.portlet.wm_principalprofileadmin.resources.PrincipalprofileadminResources;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * <p>
 * The Portlet Bean Principal Profile Admin Portlet.
 * 
 */
public class Principalprofileadmin extends JspPortletBean
{

    /**
     * Property names shared by the setters and getters below; each property holds a single string
     * value.
     */
    public static final String PROPERTY_USERATTRIBUTEPROVIDERS = "userAttributeProviders";
    public static final String PROPERTY_GROUPATTRIBUTEPROVIDERS = "groupAttributeProviders";
    public static final String PROPERTY_ROLEATTRIBUTEPROVIDERS = "roleAttributeProviders";
    
    // Only users who may update the portlet's properties get its content; others get an error message.
    protected Reader generateContent() throws IOException, PortalException
    {
        IPortletMechanics portletMechanics = this.getPortletMechanics();
        IThingID portletThingID = this.getPortletThingID();
        IThingID userID = getPortletContext().getUserID();

        // The check pairs the portlet's own ThingID with the user ID from the portlet context, so
        // the answer is per portlet instance and per user.
        boolean canModify = portletMechanics.canUpdateProperties(portletThingID, userID);

        if (!canModify)
        {
            // The message text is looked up by key in PrincipalprofileadminResources and placed in
            // an h3 inside a div with the portlet-msg-error class; the JSP content is not produced
            // in this case.
            return new StringReader(
                String.format(
                    "<div class=\"portlet-msg-error\"><h3>%s</h3></div>",
                    localizeMessage(PrincipalprofileadminResources.class, "POP.012.0001.wm_principalprofileadmin", null, false)));
        }
        else
        {
            return super.generateContent();
        }
    }
    
    public Principalprofileadmin() {}

    public void updateConfig() throws PortalException
    {
        // The command is named by a string literal, so renaming that command breaks this call
        // without a compile error.
        this.executeCommand("updateProperties");
    }

    /**
     * Set the attribute providers used for users.
     */
    public void setUserAttributeProviders(String value)
    {
        this.setProperty(PROPERTY_USERATTRIBUTEPROVIDERS, value);
    }

    public String getUserAttributeProviders() throws PortalException
    {
        // Unlike the getters in Portalruleeditingcontext, an empty stored value is returned as is
        // instead of being turned into null.
        return this.getPropertyAsString(PROPERTY_USERATTRIBUTEPROVIDERS, null);
    }

    /**
     * Set the attribute providers used for groups.
     */
    public void setGroupAttributeProviders(String value)
    {
        this.setProperty(PROPERTY_GROUPATTRIBUTEPROVIDERS, value);
    }

    public String getGroupAttributeProviders() throws PortalException
    {
        return this.getPropertyAsString(PROPERTY_GROUPATTRIBUTEPROVIDERS, null);
    }

    /**
     * Set the attribute providers used for roles.
     */
    public void setRoleAttributeProviders(String value)
    {
        this.setProperty(PROPERTY_ROLEATTRIBUTEPROVIDERS, value);
    }

    public String getRoleAttributeProviders() throws PortalException
    {
        return this.getPropertyAsString(PROPERTY_ROLEATTRIBUTEPROVIDERS, null);
    }
}
