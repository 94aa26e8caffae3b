package com.talrero.portal.mech.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IURI;

import java.io.File;
import java.io.InputStream;

/**
 * Provider Mechanics.
 * 
 */
public interface IPortletProviderMechanics extends IMechanics
{
    /**
     * 
     * use getPortletInfo instead. fetches the descriptor for the given portlet instance.
     * 
     * @return the descriptor for the portlet.
     * 
     * @exception PortalException
     *  
     */
    @Deprecated
    public String getPortletDesriptors(IThingID userID, IThingID resourceID)
    throws PortalException;

    /**
     * gets the portlet Type name for the given portlet.
     * 
     * @return Portlet type name for ResourceId.
     * 
     * @exception PortalException
     * 
     */
    public String getPortletTypeName(IURI portletURI)
    throws PortalException;

    /**
     * gets the portlet Type ID for the given portlet Type name.
     * 
     * @return Portlet type ID for Portlet type name.
     * 
     * @exception PortalException
     * 
     */
    public IThingID getPortletTypeID(String portletTypeName)
    throws PortalException;

    /**
     * gets the XType ID for the given for the given portlet Type name.
     * 
     * @return XType ID for Portlet type name.
     * 
     * @exception PortalException
     *  
     */
    public IThingID getPortletXTypeID(String portletTypeName)
    throws PortalException;

    /**
     * gets the optimization Info for the given portlet Type name.
     * 
     * @return Optimization Info for Portlet type name.
     * 
     * @exception PortalException
     *  
     */
    public IPortletInfo getPortletInfo(String typeName)
    throws PortalException;

    /**
     * gets the Optimization Info of a portlet.
     * 
     * @return Optimization Info of ResourceId.
     * 
     * @exception PortalException
     * 
     */
    public IPortletInfo getPortletInfo(IURI portletLocator)
    throws PortalException;

    /**
     * gets the Optimization Info for a portlet Descriptor.
     * The default implementation returns <code>null</code>.
     * @param portletDescriptorStream stream containing the portlet descriptor 
     * @param wmPortletDescriptorStream stream containing wm-portlet descriptor 
     * 
     * @return Optimization Info of ResourceId.
     * 
     * @exception PortalException
     * 
     */
    public default IPortletInfo getPortletInfo(InputStream portletDescriptorStream, InputStream wmPortletDescriptorStream)
        throws PortalException
    {
        // The default returns null without reading or closing either stream. Callers must handle a
        // null result, and implementations that parse descriptors must override this method.
        return null;
    }
    
    /**
     * gets the Optimization Info for a portlet Descriptor.
     * @param portletDescriptorFile file containing portlet descriptor 
     * @param wmPortletDescriptorFile file containing wm-portlet descriptor 
     * 
     * @return Optimization Info of ResourceId.
     * 
     * @exception PortalException
     * 
     */
    public IPortletInfo getPortletInfo(File portletDescriptorFile, File wmPortletDescriptorFile)
    throws PortalException;
}
