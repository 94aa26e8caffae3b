/*
 * Registers a JSP property editor for the wm_xt_rule portlet that renders
 * propertyeditor/targetPicker.jsp to pick a rule target. It declares nine parameters. form and
 * uniqueID are required and default to empty. dhtml defaults to true, while readOnly and disabled
 * default to false. There is an optional validation regexp with its message, a style chosen from
 * six choices that defaults to medium, and an onchange string.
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
 * JSP property editor for picking a rule target.
 */
@Component( service = IPropertyEditor.class, property = {
	"name:String=wm_xt_rule/targetPicker",
	"descriptorBundle:String=com.talrero.portal.portlet.wm_xt_rule.resources.RuleResources",
	"intendedPortlets:String=wm_xt_rule",
	"page:String=propertyeditor/targetPicker.jsp",
	"portlet:String=/portlet/wm_xt_rule", 
	"1.PARAMETER.name:String=form",
	"1.PARAMETER.required:Boolean=true",
	"1.PARAMETER.type:String=string",
	"1.PARAMETER.default:String=",
	"2.PARAMETER.name:String=uniqueID",
	"2.PARAMETER.required:Boolean=true",
	"2.PARAMETER.type:String=string",
	"2.PARAMETER.default:String=",
	"3.PARAMETER.name:String=dhtml",
	"3.PARAMETER.required:Boolean=false",
	"3.PARAMETER.type:String=boolean",
	"3.PARAMETER.default:Boolean=true",
	"4.PARAMETER.name:String=readOnly",
	"4.PARAMETER.required:Boolean=false",
	"4.PARAMETER.type:String=boolean",
	"4.PARAMETER.default:Boolean=false",
	"5.PARAMETER.name:String=disabled",
	"5.PARAMETER.type:String=boolean",
	"5.PARAMETER.default:Boolean=false",
	"6.PARAMETER.name:String=validationRegexp",
	"6.PARAMETER.required:Boolean=false",
	"6.PARAMETER.type:String=regexp",
	"6.PARAMETER.default:String=",
	"7.PARAMETER.name:String=validationRegexpMsg",
	"7.PARAMETER.required:Boolean=false",
	"7.PARAMETER.type:String=string",
	"7.PARAMETER.default:String=",
	"8.PARAMETER.name:String=style",
	"8.PARAMETER.required:Boolean=false",
	"8.PARAMETER.type:String=choices",
	"8.PARAMETER.default:String=medium",
	"8.PARAMETER.CHOICE.1:String=none",
	"8.PARAMETER.CHOICE.2:String=number",
	"8.PARAMETER.CHOICE.3:String=login",
	"8.PARAMETER.CHOICE.4:String=small",
	"8.PARAMETER.CHOICE.5:String=medium",
	"8.PARAMETER.CHOICE.6:String=large",
	"9.PARAMETER.name:String=onchange",
	"9.PARAMETER.required:Boolean=false",
	"9.PARAMETER.type:String=string",
	"9.PARAMETER.default:String=" }, 
	immediate=true)
// Above 'ruleResources' is bundle name, not prop editor name 
public class Wm_xt_rule_targetPickerPropertyEditor extends JSPPropertyEditor
{
	
	// Called by the OSGi runtime with the component properties above. Because the component is
	// immediate, this happens as soon as its dependencies are satisfied rather than on first use.
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
		
		// Called after super.activate, so post-initialization runs on an editor that has already
		// taken in its configuration.
		postInitialize();
	}
	
	
	@Deactivate
	protected void deactivate()
	{
		// Only delegates to the base editor's deactivation.
		super.deactivate();
	}
	

}
