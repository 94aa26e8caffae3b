/*
 * Declares a portal component contract for reading all gadget definitions, finding gadget type
 * names for an app, mapping a user's accessible gadgets to Boolean flags, and reading or marking
 * the container's modification time; every method can throw PortalException.
 */
package com.talrero.portal.service.bcgadget;

import com.talrero.portal.PortalException;
import com.talrero.portal.schema.bcgadget.GadgetDefinition;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentProvider;

import java.util.List;
import java.util.Map;

public interface IBCGadgetProvider extends IComponentProvider 
{
    List<GadgetDefinition> getAllGadgetDefinitions() throws PortalException;
    List<String> getGadgetTypeNamesByAppName(String appNames) throws PortalException;
    Map<String, Boolean> getAccessibleGadgets(IThingID userThing) throws PortalException;
    long getConatinerModifiedDate() throws PortalException;
    void setContainerModified() throws PortalException;
}
