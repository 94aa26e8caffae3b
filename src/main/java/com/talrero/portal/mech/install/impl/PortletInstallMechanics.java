/*
 * Registers the install mechanics for portlet components (service name "pdp") and fills in their
 * metadata from portlet descriptors. getComponentProperties calls loadPortletInfo, which first
 * converts a widget.tldx into portlet.xml and wm-portlet.xml with XSLT when no portlet.xml exists,
 * then asks the "portletprovider" mechanics to parse the descriptors. The portlet's type name,
 * title and version replace the base values, and its required components are merged ahead of the
 * install dependencies. installComponent runs the base install inside a freshly acquired thread
 * context that carries the component properties, and restores the previous context afterwards.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.portlet.IPortletProviderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = {IInstallMechanics.class, IMechanics.class},
        property = {"name:String=pdp","category:String=install"},
        immediate = true
)
public class PortletInstallMechanics extends BasicInstallMechanics
{
    // Descriptor paths are relative to the component's install location and are resolved through
    // InstallContext.getFile in loadPortletInfo.
    public static final String WIDGET_TLDX_DESCRIPTOR_PATH = "WEB-INF/tlds/widget.tldx";
    public static final String PORTLET_DESCRIPTOR_PATH = "WEB-INF/portlet.xml";
    public static final String WM_PORTLET_DESCRIPTOR_PATH = "WEB-INF/wm-portlet.xml";

    // Returned by getInstallServiceName and equal to the "name" property declared in @Component.
    public static final String SERVICE_PDP = "pdp";

    @Override
    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        // The activate and deactivate overrides only delegate to BasicInstallMechanics, so that
        // the OSGi lifecycle annotations apply to this component.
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
        return SERVICE_PDP;
    }

    @Override
    public Map<String,Object> getComponentProperties(String componentLocation) throws PortalException 
    {
        // When no portlet info can be loaded (null), the base properties are returned unchanged.
        Map<String,Object> properties = super.getComponentProperties(componentLocation);

        // Cannot use the default on PDP: instead of the xtype, the portlet type name should be used
        IPortletInfo portletInfo = loadPortletInfo(componentLocation);
        if (portletInfo != null)
        {
            properties.put("xtype", portletInfo.getTypeName());
            properties.put("description", portletInfo.getTitle());
            properties.put("version", portletInfo.getVersion());
            // merge the two dependencies lists: the portlet's own required components first, then the install dependencies
            String[] installDep = (String[]) properties.get("required");
            // With no install dependencies, the portlet's list is stored as it is, which may be
            // null.
            if (installDep == null || installDep.length <= 0)
            {
                properties.put("required", portletInfo.getRequiredComponents());
            }
            else
            {
                String[] portletDep = portletInfo.getRequiredComponents();
                // A null portlet list is treated as empty, so the arraycopy below does not throw.
                // Example: portlet {a} plus install {b, c} gives {a, b, c}.
                if (portletDep == null) portletDep = new String[0];
                String[] newDep = new String[portletDep.length + installDep.length];
                System.arraycopy(portletDep, 0, newDep, 0, portletDep.length);
                System.arraycopy(installDep, 0, newDep, portletDep.length, installDep.length);
                properties.put("required", newDep);
            }   
        }
        return properties;
    }

    @Override
    public void installComponent(String componentLocation, IThingID userId, Map<String,Object> properties) throws PortalException
    {
        IContextProvider provider = PortalSystem.getComponentProvider(IContextProvider.class);

        // The caller's context is captured before a new one is acquired, so the finally block can
        // put it back.
        IContext oldContext = provider.getCurrentContextForThread();
        IContext context = provider.acquireContext(true);

        // make the component properties available through the new context
        context.setAttribute("componentProperties", properties, IContext.SCOPE_REQUEST);

        try
        {
            // flip context for the thread
            provider.setCurrentContext(context);

            super.installComponent(componentLocation,userId,properties);
        }
        finally
        {
            // This runs even when the install throws, so the thread never keeps the install
            // context or the properties after this call. The attribute is removed before the old
            // context is restored.
            context.removeAttribute("componentProperties", IContext.SCOPE_REQUEST);
            provider.setCurrentContext(oldContext);
        }
    }

    // Returns the portlet info for the component, or null when an IOException occurs. XSLT
    // failures are rethrown as PortalException.
    protected IPortletInfo loadPortletInfo(String componentLocation) throws PortalException
    {
        IPortletInfo result = null;
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        // The cast assumes that the mechanics registered as "portletprovider" implement
        // IPortletProviderMechanics.
        IPortletProviderMechanics portletProviderMechanics = (IPortletProviderMechanics) mm.getMechanics("portletprovider");
        InstallContext ic = InstallContext.getInstance(componentLocation);
        try
        {
            File widgetTldxFile = ic.getFile(WIDGET_TLDX_DESCRIPTOR_PATH);
            File portletXmlFile = ic.getFile(PORTLET_DESCRIPTOR_PATH);
            File wmPortletXmlFile = ic.getFile(WM_PORTLET_DESCRIPTOR_PATH);
            // Conversion happens only when portlet.xml is missing and widget.tldx is present, so
            // an existing portlet.xml is never regenerated.
            if (!portletXmlFile.exists() && widgetTldxFile.exists()) 
            {
                // Convert the widget.tldx to portlet.xml and wm-portlet.xml
                String portletXML = XMLUtil.transformXSLtoStr(new StreamSource(widgetTldxFile),
                        new InputStreamReader(FileUtil.getInputStream("config:/upgrade/6.1.5.0/widget_to_portlet.xslt")));
                // The generated descriptors are written into the component location, so later
                // calls find portlet.xml and skip the conversion.
                FileUtil.writeString(portletXmlFile.getAbsolutePath(),portletXML);
                
                String wmPortletXML = XMLUtil.transformXSLtoStr(new StreamSource(widgetTldxFile),
                        new InputStreamReader(FileUtil.getInputStream("config:/upgrade/6.1.5.0/widget_to_wm-portlet.xslt")));
                FileUtil.writeString(wmPortletXmlFile.getAbsolutePath(),wmPortletXML);
            }
            // Both descriptor files are passed whether they were converted or already existed.
            result = portletProviderMechanics.getPortletInfo(portletXmlFile, wmPortletXmlFile);
        }
        catch (IOException ioe)
        {
        }
        catch (TransformerException tfe)
        {
            throw new PortalException(tfe);
        }
        return result;
    }
}
