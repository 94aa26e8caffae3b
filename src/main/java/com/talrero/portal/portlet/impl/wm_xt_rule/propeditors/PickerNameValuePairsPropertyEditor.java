/*
 * Registers a JSP property editor for the wm_xt_rule portlet that renders
 * picker_namevaluepairs.jsp. It takes two required string parameters, form and uniqueID, and draws
 * its descriptors from the RuleResources bundle.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule.propeditors;

import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.impl.JSPPropertyEditor;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * JSP property editor for picking name/value pairs.
 */
@Component( service = IPropertyEditor.class, property = {
	"name:String=picker_namevaluepairs.jsp",
	"descriptorBundle:String=com.talrero.portal.portlet.wm_xt_rule.resources.RuleResources",
	"portlet:String=/portlet/wm_xt_rule", 
	"page:String=picker_namevaluepairs.jsp",
	"intendedPortlets:String=wm_xt_rule",
	"1.PARAMETER.name:String=form",
	"1.PARAMETER.required:Boolean=true",
	"1.PARAMETER.type:String=string",
	"2.PARAMETER.name:String=uniqueID",
	"2.PARAMETER.required:Boolean=true",
	"2.PARAMETER.type:String=string" }, 
	immediate=true)
// Above 'ruleResources' is bundle name, not prop editor name 
public class PickerNameValuePairsPropertyEditor extends JSPPropertyEditor
{

	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
		
		// Runs only after super.activate has taken in the component configuration, so
		// post-initialization works on an already configured editor.
		postInitialize();
	}
	
	
	@Deactivate
	protected void deactivate()
	{
		// Only delegates to the base editor's deactivation.
		super.deactivate();
	}
	

}
