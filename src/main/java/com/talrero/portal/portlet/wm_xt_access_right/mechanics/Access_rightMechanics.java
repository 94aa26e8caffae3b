/*
 * Registers the wm_xt_access_right mechanics as an immediate OSGi component that provides both
 * IBasicMechanics and IMechanics, with name and category properties set to the portlet name.
 * Activation and deactivation pass straight through to BasicMechanics.
 */
package com.talrero.portal.portlet.wm_xt_access_right.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Mechanics for portlet:wm_xt_access_right
 */
@Component(
        service = { IBasicMechanics.class, IMechanics.class },
        property = { "name:String=wm_xt_access_right", "category:String=wm_xt_access_right" },
        immediate = true
)
public class Access_rightMechanics extends BasicMechanics {

    @Override
    @Activate
    protected void activate( Map<String, Object> config ) throws InitializationException {
        // config holds the component properties, including name and category; an
        // InitializationException from the base class propagates and fails activation.
        super.activate( config );
    }
    
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
}
