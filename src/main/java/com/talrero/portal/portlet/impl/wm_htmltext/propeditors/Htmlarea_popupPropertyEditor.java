/*
 * Registers the "htmlarea-popup" property editor as an OSGi service. It uses the same resource
 * bundle and portlet key as the htmlarea editor but has its own page, icon, preview image and test
 * page. Its ten parameters drop rows, cols and height, and add an onchange string and a required
 * integer, preview, whose declared default is 30. Like the inline editor, activation runs the
 * inherited setup and then postInitialize.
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
 * Parameters 1 to 8 repeat the inline editor's list with the same types and defaults. Most of them
 * here also spell out their required flag, and disabled is the only one without it. Entries are
 * grouped by their number prefix.
 */
@Component(service = { IPropertyEditor.class }, property = {
        "name:String=htmlarea-popup",
        "descriptorBundle:String=com.talrero.portal.portlet.wm_htmltext.resources.HTMLAreaResources",
        "icon:String=images/htmlarea-popup.gif",
        "page:String=propertyeditor/htmlarea-popup.nbsp",
        "portlet:String=portlet.htmltext",
        "preview:String=images/htmlarea-popup_preview.gif",
        "test:String=propertyeditor/test/htmlarea-popup.jsp",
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
        "9.PARAMETER.default:String=",
        "10.PARAMETER.name:String=preview",
        "10.PARAMETER.required:Boolean=true",
        "10.PARAMETER.type:String=integer",
        "10.PARAMETER.default:String=30"
}, immediate = true)
public class Htmlarea_popupPropertyEditor extends NBSPPropertyEditor {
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
