/*
 * Mechanics for portlet xtypes, registered as an OSGi component under both IXTypeMechanics and
 * IMechanics with name xtype and category portlet. It splits JSR 168 portlet type names into
 * application and portlet parts, routes property updates by locale, allows clipboard cut and copy
 * only for references, and refuses copy and move outright. Other behaviour comes from
 * PortletMechanics.
 */
package com.talrero.portal.mech.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.portlet.IXTypeMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Portlet xtype mechanics class.
 */
@Component(service = {IXTypeMechanics.class, IMechanics.class},
           property = {
             "name:String=xtype",
             "category:String=portlet"
           },
           immediate = true)
public class XTypeMechanics extends PortletMechanics implements IXTypeMechanics {

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    @Activate
    protected void activate( Map<String,Object> config ) throws InitializationException
    {
        // Declared here so the OSGi runtime calls it for this component; the work is done by the
        // superclass.
        super.activate( config );
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    /**
     * @see com.talrero.portal.mech.portlet.IXTypeMechanics#getPortletApplicationName(IURI)
     */
    public String getPortletApplicationName( IURI portletUri ) throws PortalException {
        // For JSR 168 portlets the type name joins application and portlet names with "___"; the
        // part before the first separator is returned, so "news___ticker" gives "news". Other
        // portlets return the whole type name.
        IPortletInfo pi = getPortletInfo( portletUri );
        if (pi.isJSR168()) {
            String typeName = pi.getTypeName();
            int i = typeName.indexOf( "___");
            return typeName.substring( 0, i );
        }
        return pi.getTypeName();
    }

    /**
     * @see com.talrero.portal.mech.portlet.IXTypeMechanics#getPortletName(IURI)
     */
    public String getPortletName( IURI portletUri ) throws PortalException {
        IPortletInfo pi = getPortletInfo( portletUri );
        if (pi.isJSR168()) {
            String typeName = pi.getTypeName();
            // Returns everything after the first "___", so "news___ticker" gives "ticker", while
            // "a___b___c" gives "b___c".
            int i = typeName.indexOf( "___");
            int n = "___".length();
            return typeName.substring( i+n );
        }
        return pi.getTypeName();
    }
    
    /**
     * Override it for processing portlet categorization issues.
     * @see com.talrero.portal.mech.IMechanics#updateProperties(IThingID, IThingID, Map, Locale)
     */
    public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String, ? extends Object> properties, Locale locale) throws PortalException {
        IGlobalProvider gp = PortalSystem.getComponentProvider( IGlobalProvider.class );
        // Name and description edits in a locale other than the portal system locale go to the
        // superclass update with the whole map; every other update, including any in the system
        // locale, goes to updatePortletProperties.
        if (!gp.getPortalSystemLocale().equals (locale)) {
            // process name and description updatings
            if (properties.containsKey ("name") || properties.containsKey ("description")) {
                return super.updateProperties (itemId, userId, properties, locale);
            }
        }
        // The HashMap copy gives updatePortletProperties a Map of String to Object built from the
        // wildcard-typed input, leaving the caller's map untouched.
        return updatePortletProperties (itemId, userId, new HashMap<String, Object>(properties));
    }
    /**
     * Allow cut only for references.
     * 
     * @see com.talrero.portal.mech.IMechanics#canCutToClipboard(IURI, IThingID, IURI, boolean)
     */
    public boolean canCutToClipboard(IURI itemId, IThingID userId, IURI containerId, boolean isReference) throws PortalException {
        // Non-references are refused at once; for references the superclass rules decide.
        if (!isReference) return false;
        return super.canCutToClipboard (itemId, userId, containerId, isReference);
    }

    public boolean canCopyToClipboard(IURI itemId, IThingID userId, IURI containerId, boolean isReference) throws PortalException {
        // Same rule as cut: only references can be copied to the clipboard, subject to the
        // superclass check.
        if (!isReference) return false;
        return super.canCopyToClipboard (itemId, userId, containerId, isReference);
    }
    
    /**
     * Disable copying of portlets.
     * 
     * @see com.talrero.portal.mech.IMechanics#copy(IThingID, IThingID, IThingID)
     */
    public IThingID copy(IThingID containerId, IThingID userId, IThingID childId) throws PortalException {
        // Always throws, whatever the arguments; the key names a message in the Mech resources.
        throw new PortalException(Mech.class, "POP.003.0123");
    }
    
    /**
     * Disable move of portlets.
     * 
     * @see com.talrero.portal.mech.IMechanics#move(IThingID, IThingID)
     */
    public void move(IThingID containerId, IThingID childId) throws PortalException {
        throw new PortalException(Mech.class, "POP.003.0093");
    }
}
