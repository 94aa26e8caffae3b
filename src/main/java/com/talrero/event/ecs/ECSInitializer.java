/*
 * Installs a new MWSEventSupport as the global event container support when the portal initializes
 * this component; shutdown leaves that registration in place.
 */
package com.talrero.event.ecs;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.ECS;

public class ECSInitializer implements IInitializable {

    @Override
    public void init(IComponentData parent, String componentID) throws InitializationException {
        ECS.setECS(new MWSEventSupport());
    }

    @Override
    public void shutdown() {
        // do nothing
    }

}
