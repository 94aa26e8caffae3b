/*
 * Registers the "htmlarea" property editor as an OSGi service. Its component properties give the
 * resource bundle, the portlet key, the icon, preview image, page and test page, and eleven
 * parameters a caller may pass. form and uniqueID are required. dhtml defaults to true, while
 * readOnly and disabled default to false. style is one of six choices and defaults to medium. rows
 * and cols are integers, and height is a string. Activation runs the inherited setup and then
 * postInitialize.
 */
package com.talrero.portal.portlet.impl.wm_htmltext.propeditors;

import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.impl.NBSPPropertyEditor;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * All entries that share a number prefix describe one parameter, and the style choices are listed
 * under CHOICE.1 to CHOICE.6, so a new parameter needs a new prefix.
 */
@Component(service = { IPropertyEditor.class }, property = {
        "name:String=htmlarea",
        "descriptorBundle:String=com.talrero.portal.portlet.wm_htmltext.resources.HTMLAreaResources",
        "portlet:String=portlet.htmltext",
        "icon:String=images/htmlarea.gif",
        "preview:String=images/htmlarea_preview.gif",
        "page:String=propertyeditor/htmlarea.nbsp",
        "test:String=propertyeditor/test/htmlarea.jsp",

        "1.PARAMETER.name:String=form",
        "1.PARAMETER.required:Boolean=true",
        "1.PARAMETER.type:String=string",

        "2.PARAMETER.name:String=uniqueID",
        "2.PARAMETER.required:Boolean=true",
        "2.PARAMETER.type:String=string",

        "3.PARAMETER.name:String=dhtml",
        "3.PARAMETER.type:String=boolean",
        "3.PARAMETER.default:Boolean=true",

        "4.PARAMETER.name:String=readOnly",
        "4.PARAMETER.type:String=boolean",
        "4.PARAMETER.default:Boolean=false",

        "5.PARAMETER.name:String=disabled",
        "5.PARAMETER.type:String=boolean",
        "5.PARAMETER.default:Boolean=false",

        "6.PARAMETER.name:String=validationRegexp",
        "6.PARAMETER.type:String=regexp",

        "7.PARAMETER.name:String=validationRegexpMsg",
        "7.PARAMETER.type:String=string",

        "8.PARAMETER.name:String=style",
        "8.PARAMETER.type:String=choices",
        "8.PARAMETER.default:String=medium",
        "8.PARAMETER.CHOICE.1:String=none",
        "8.PARAMETER.CHOICE.2:String=number",
        "8.PARAMETER.CHOICE.3:String=login",
        "8.PARAMETER.CHOICE.4:String=small",
        "8.PARAMETER.CHOICE.5:String=medium",
        "8.PARAMETER.CHOICE.6:String=large",

        "9.PARAMETER.name:String=rows",
        "9.PARAMETER.type:String=integer",

        "10.PARAMETER.name:String=cols",
        "10.PARAMETER.type:String=integer",

        "11.PARAMETER.name:String=height",
        "11.PARAMETER.type:String=string"
}, immediate = true)
public class HtmlareaPropertyEditor extends NBSPPropertyEditor {
	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException
	{
		super.activate(properties);
		// This line is reached only if super.activate returns without throwing
		// InitializationException, so a failed base activation skips postInitialize.
		postInitialize();
	}

	@Override
	@Deactivate	
	protected void deactivate()
	{
		// Deactivation does nothing beyond the base class.
		super.deactivate();
	}
}
