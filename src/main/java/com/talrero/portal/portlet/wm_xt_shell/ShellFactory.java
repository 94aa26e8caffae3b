/*
 * Creates shell things for the meta storage layer and reports their type ID. instantiateThing
 * builds a ShellThing through the inherited newThing by class name and then assigns the requested
 * ID, while getXType looks up the type ID of ShellThing.DBO_NAME in the context it is given.
 */
package com.talrero.portal.portlet.wm_xt_shell;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * ShellFactory
 * 
 */
public class ShellFactory extends FormFactory
{

  public ShellFactory()
  {
    super();
  }

  /*
   * (non-Javadoc)
   * @see com.talrero.portal.service.meta2.storage.impl.FormFactory#instantiateThing(com.talrero.portal.service.meta2.thing.IThingID)
   */
  public IThing instantiateThing(IThingID thingID)
  {
    ShellThing temp = (ShellThing)newThing(ShellThing.class.getName());
    temp.setThingID(thingID);
    return temp;
  }
  
  public int getXType(IMetaContext mc) {
    return mc.getXTypeService().getXTypeID(ShellThing.DBO_NAME);
  }
}
