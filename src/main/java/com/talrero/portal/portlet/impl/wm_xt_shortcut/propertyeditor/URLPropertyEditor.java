/*
 * Registers a property editor for shortcut URLs, with nine declared parameters such as form,
 * uniqueID, style and onchange, and passes all rendering on to another editor. When the value is a
 * non-empty string that begins with the cluster's context path, render strips that prefix first.
 * It then asks getTarget for the editor registered under TARGET and calls its render with the same
 * context, writer, name and parameters. Activation runs the base class's activate and then
 * postInitialize, in that order.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut.propertyeditor;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.propertyeditor.DHTMLRequiredByPropertyEditorException;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.framework.propertyeditor.impl.BasePropertyEditor;
import com.talrero.portal.framework.propertyeditor.impl.MissingPropertyEditorException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * wm_xt_shortcut PropertyEditor
 */
@Component(
	service = IPropertyEditor.class,
	property = {
		"name:String=wm_xt_shortcut/url" ,		
		"intendedPortlets:String=wm_xt_shortcut" ,
		"portlet:String=/xtype/wm_xt_shortcut",
		"descriptorBundle:String=com.talrero.portal.portlet.wm_xt_shortcut.resources.ShortcutResources",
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
	},
	immediate = true
)
public class URLPropertyEditor
	extends BasePropertyEditor
{
	// Component key used to look up the editor that does the actual rendering.
	public static final String TARGET = "thing-popup";

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
		// Runs only after the base class has taken the component configuration.
		postInitialize();
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	
    public void render(IContext context,Writer out,String name,Object value,Map<String,?>  parameters) 
    	throws IllegalPropertyEditorNameException, IllegalPropertyEditorParameterException, DHTMLRequiredByPropertyEditorException, PortalException, IOException
    {
        // Only non-empty strings are rewritten; null, empty and non-string values go to the target
        // editor unchanged.
        if( (value instanceof String) && (((String)value).length()>0) )
        {
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
            String servletPath = cp.getContextPath();
            String stringValue = (String) value;
            // A null or empty context path leaves the value as it is.
            if( (servletPath!=null) && (servletPath.length()>0) )
            {
                if(stringValue.startsWith(servletPath))
                {
                    // Example: with context path "/portal" and value "/portal/docs/a", the target
                    // editor receives "/docs/a".
                    value = stringValue.substring(servletPath.length());
                }
            }
        }
        // getTarget throws MissingPropertyEditorException when no editor is registered, so nothing
        // is written in that case.
        getTarget().render(context, out, name, value, parameters);
    }
    
    public IPropertyEditor getTarget() throws PortalException, MissingPropertyEditorException
	{
    	// The target is looked up again on every call rather than kept in a field.
    	IPropertyEditor editor = (IPropertyEditor) getComponentProvider().getComponent(TARGET);
		// A missing component is turned into an exception, so callers never get null.
		if (editor == null)
		{
			throw new MissingPropertyEditorException(TARGET);
		}
		return editor;
	}
	
}
