/*
 * Fills the choices of a select property editor with the password complexity policies that are
 * registered as OSGi services when the editor renders. On each render it asks this bundle's
 * context for ISystemPasswordComplexityPolicy references and gathers their component names after a
 * leading empty choice. It then writes them as CSV into the "values" parameter and passes
 * rendering to the select editor it stands in for.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.propeditor;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.propertyeditor.DHTMLRequiredByPropertyEditorException;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.framework.propertyeditor.impl.SurrogatePropertyEditor;
import com.talrero.portal.service.dir.ISystemPasswordComplexityPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Surrogate for the "select" property editor. Populates the "values" parameter with the component names of the
 * registered password complexity policies and delegates the rendering to the select property editor.
 */
@SuppressWarnings("rawtypes")
@Component(
    service = IPropertyEditor.class,
    property = {
        "name:String=system-pwd-complexity-select",
        "descriptorBundle:String=com.talrero.portal.portlet.wm_xt_sysdirsvc.resources.Xt_sysdirsvcResources",
        "category:String=wm_xt_sysdirsvc",
        "target:String=select",
        "intendedPortlets=wm_xt_sysdirsvc",
        "1.PARAMETER.name:String=other",
        "1.PARAMETER.required:Boolean=false",
        "1.PARAMETER.type:String=boolean",
        "1.PARAMETER.default:Boolean=true",
    }
    ,immediate=true 
)
public class SystemPasswordComplexitySelect extends SurrogatePropertyEditor {

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
    	super.activate(config);
    	// Runs only after super.activate, so any set-up it does can use the base class's
    	// configuration.
    	postInitialize();
    }
    
    @Deactivate
    protected void deactivate() {        
        super.deactivate();
    }

    // Builds a new set on each call, so a caller that changes the result does not affect later
    // calls.
    protected Set<String> getHiddenTargetParams() {
        HashSet<String> set = new HashSet<String>();
        set.add("values");
        set.add("styles");
        set.add("size");
        set.add("titles");
        return set;
    }

    @Override
    public void render(IContext context, Writer out, String name, Object value, Map parameters) throws IllegalPropertyEditorNameException,
            IllegalPropertyEditorParameterException, DHTMLRequiredByPropertyEditorException, PortalException, IOException {
        // The empty first entry stays even when no policies are registered, so the list always has
        // at least one choice.
        List<String> componentNameList = new ArrayList<String>();
        // empty entry allows selecting no password complexity policy
        componentNameList.add("");
        // Service lookups go through the context of the bundle that loaded this class.
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        try {
            // A null filter matches every reference of that type, and the lookup runs again on
            // each render, so added or removed policies show up the next time the editor is drawn.
            Collection<ServiceReference<ISystemPasswordComplexityPolicy>> serviceReferences = bundleContext
                    .getServiceReferences(ISystemPasswordComplexityPolicy.class, null);

            if (serviceReferences != null) {
                for (ServiceReference<ISystemPasswordComplexityPolicy> serviceReference : serviceReferences) {
                    Object componentName = serviceReference.getProperty("component.name");
                    // Names that are not Strings or are empty are skipped; for example, policies
                    // named "a.Strong" and "b.Basic" give the list "", "a.Strong", "b.Basic".
                    if ((componentName instanceof String) && StringTools.notEmpty((String) componentName)) {
                        componentNameList.add((String) componentName);
                    }
                }
            }
        } catch (InvalidSyntaxException e) {
            // A filter syntax failure is reported to callers as a PortalException.
            throw PortalException.reuseOrWrapException(e);
        }

        // Writes into the caller's map, replacing any "values" it already held.
        parameters.put("values", StringTools.toCsv(componentNameList));
        super.render(context, out, name, value, parameters);
    }
   
}
