/*
 * Sets a static DirSystem flag at initialization so external directories are used during the
 * upgrade; shutdown does nothing and this class never clears the flag.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

public class EnableExternalDirectories implements IInitializable {
    
    @Override
    public void init(IComponentData data, String instanceName) throws InitializationException {
        DirSystem.setUseExternalDirsDuringUpgrade(true);
    }

    @Override
    public void shutdown() {
    }

}
