/*
 * Registers a JSP-based property editor as an OSGi IPropertyEditor service for the wm_listoflinks
 * portlet. The component properties name its resource bundle, icon, preview image and JSP page,
 * and declare its parameters. Because the component is immediate, it is activated as soon as it is
 * registered, not on first use.
 */
package com.talrero.portal.portlet.impl.wm_listoflinks.propeditors;

import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.impl.JSPPropertyEditor;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The parameters are numbered 1 to 3, and each has a name, a required flag, a type and a default.
 * Parameter 3 is an optional choices list whose default, medium, is CHOICE.5 of its six numbered
 * choices.
 */
@Component(service = IPropertyEditor.class, property = {
		"name:String=wm_listoflinks_sortorder",
		"descriptorBundle:String=com.talrero.portal.portlet.wm_listoflinks.resources.ListoflinksResources",
		"icon:String=images/propertyEditors/wm_listoflinks_sortorder.gif",
		"intendedPortlets:String=wm_listoflinks",
		"page:String=propertyEditors/wm_listoflinks_sortorder.jsp",
		"portlet:String=/portlet/wm_listoflinks",
		"preview:String=images/propertyEditors/wm_listoflinks_sortorder_preview.gif",
		"1.PARAMETER.name:String=form",
		"1.PARAMETER.required:Boolean=true",
		"1.PARAMETER.type:String=string",
		"1.PARAMETER.default:String=",
		"2.PARAMETER.name:String=uniqueID",
		"2.PARAMETER.required:Boolean=true",
		"2.PARAMETER.type:String=string",
		"2.PARAMETER.default:String=",
		"3.PARAMETER.name:String=style",
		"3.PARAMETER.required:Boolean=false",
		"3.PARAMETER.type:String=choices",
		"3.PARAMETER.default:String=medium",
		"3.PARAMETER.CHOICE.1:String=none",
		"3.PARAMETER.CHOICE.2:String=number",
		"3.PARAMETER.CHOICE.3:String=login",
		"3.PARAMETER.CHOICE.4:String=small",
		"3.PARAMETER.CHOICE.5:String=medium",
		"3.PARAMETER.CHOICE.6:String=large" },
		immediate = true)
public class Wm_listoflinks_sortorderPropertyEditor extends JSPPropertyEditor {
	@Activate
	protected void activate(final Map<String, Object> config) throws InitializationException {
		// The base class receives the component configuration before postInitialize runs, so that
		// step sees the settings already applied.
		super.activate(config);
		postInitialize();
	}

	@Deactivate
	@Override
	protected void deactivate() {
		// Nothing is released here beyond the base class's own cleanup.
		super.deactivate();
	}
}
