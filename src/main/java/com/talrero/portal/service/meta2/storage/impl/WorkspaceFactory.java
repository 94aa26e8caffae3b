/*
 * Lets the generic thing machinery build workspaces: instantiateThing creates a Workspace by class
 * name through newThing and assigns the given ID, and getXType returns the type ID that the
 * context's type service holds under "workspace".
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class WorkspaceFactory extends BasicThingFactory {
   @Override
   public IThing instantiateThing(IThingID id) {
      Workspace w = (Workspace)this.newThing(Workspace.class.getName());
      w.setThingID(id);
      return w;
   }

   public int getXType(IMetaContext mc) {
      return mc.getXTypeService().getXTypeID("workspace");
   }
}
