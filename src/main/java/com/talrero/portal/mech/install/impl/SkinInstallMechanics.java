/*
 * Registers the install mechanics for portal skins (service name "skin"). The skin metadata comes
 * from the root element of the skinDeploy.xml file in the component's install location, and every
 * skin is given a fixed dependency on one component.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;

@Component(
        service = {IInstallMechanics.class, IMechanics.class},
        property = {"name:String=skin","category:String=install"},
        immediate = true
)
public class SkinInstallMechanics extends BasicInstallMechanics
{
    // A single shared array instance is put into every property map this class returns.
    private static final String INSTALL_DEPENDENCY[] = new String[] { "wm_xt_skin.pdp" };

    public static final String SERVICE_SKIN = "skin";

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
        return SERVICE_SKIN;
    }

    @Override
    public Map<String,Object> getComponentProperties(String componentLocation) throws PortalException
    {
        Map<String,Object> properties = super.getComponentProperties(componentLocation);
        try 
        {
            InstallContext ic = InstallContext.getInstance(componentLocation);
            // By the DOM standard, getAttribute returns an empty string for a missing attribute,
            // so absent attributes become "" rather than null.
            Element docElement = XMLUtil.loadDocumentFromInputStream(new FileInputStream(ic.getFile("skinDeploy.xml"))).getDocumentElement();
            // Example: name="blue" with component name "x" gives "blue.x".
            properties.put("name", docElement.getAttribute("name") + "." + getComponentName());
            properties.put("description", docElement.getAttribute("description"));
            properties.put("version", docElement.getAttribute("version"));
            // Add a component dependency from the portal skin to the xt_skin component
            properties.put("required", INSTALL_DEPENDENCY);
        } catch (IOException e) {
            // Do nothing
        }
        // If skinDeploy.xml cannot be opened or read, none of the skin entries are added, because
        // every put comes after the load.
        return properties;
    }
}
