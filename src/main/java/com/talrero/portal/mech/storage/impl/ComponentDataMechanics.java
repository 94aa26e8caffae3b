package com.talrero.portal.mech.storage.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;

/**
 * Component data items mostly use the basic behaviour; only their "type" property is read straight
 * from the component's own properties.
 */
public class ComponentDataMechanics extends BasicMechanics {
   /**
    * Returns the value of a particular property of an object acquired as a list
    * @param container the list where the required object is searched for
    * @param property that property of a selected object which value is requested
    * @throws PortalException for any error condition
    * @return String the property value
    */
	@Override
   public String getListProperty(IView container, String property) throws PortalException {
      //Only single property should be retrieved from component data
      if(container instanceof IThingView && "type".equals(property)){
         // This assumes the thing behind a thing view is an IComponentData; any other kind of
         // thing causes a ClassCastException.
         Object component = ((ThingView)container).getThingID().getThing();
         return (String)((IComponentData)component).getProperties().get(property);
      }
      return super.getListProperty(container, property);
   }
}
