/*
 * Registers install mechanics under the service name "war_lp". All install behaviour is inherited
 * from BasicInstallMechanics. The class only supplies the OSGi lifecycle hooks and the name, which
 * matches the "name" property in @Component.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = {IInstallMechanics.class, IMechanics.class},
        property = {"name:String=war_lp","category:String=install"},
        immediate = true
)
public class WarLpInstallMechanics extends BasicInstallMechanics
{
    public static final String SERVICE_WAR_LP = "war_lp";

    @Override
    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        // The activate and deactivate overrides only delegate to the base class, so that the OSGi
        // lifecycle annotations apply to this component.
        super.activate(properties);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public String getInstallServiceName()
    {
        return SERVICE_WAR_LP;
    }
}
