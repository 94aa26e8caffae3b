/*
 * Renders a property editor by handing a parameter map, the writer and a page location to the
 * presentation handler registered as "nbsp". The page comes from the inherited getPage, which
 * reads the page and portlet settings stored by postInitialize, so that must run before render.
 * Unlike the parent, this path does not change the presentation data or request attributes, so
 * nothing has to be restored afterwards.
 */
package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.framework.propertyeditor.DHTMLRequiredByPropertyEditorException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NBSPPropertyEditor extends JSPPropertyEditor
{
    /**
     * Name of the presentation handler used for rendering.
     */
    public final static String HANDLER_NBSP = "nbsp";

    /**
     * @see com.talrero.portal.framework.propertyeditor.IPropertyEditor#render(IContext, java.io.Writer, String, Object, Map)
     */
	@Override
    public void render(final IContext context, final Writer out, final String name, final Object value, final Map<String, ?> parameters)
	throws IllegalPropertyEditorNameException, IllegalPropertyEditorParameterException, DHTMLRequiredByPropertyEditorException, PortalException, IOException
	{
	    final IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
        final Nbsp nbsp = (Nbsp)webApp.getPresManager().getComponent(HANDLER_NBSP);


        HttpServletRequest request = PortalServlet.getCurrentRequest();
        HttpServletResponse response = PortalServlet.getCurrentResponse();

        // Copies the caller's map so that adding entries leaves it untouched; a null map makes the
        // HashMap constructor throw NullPointerException.
        Map<String, Object> params = new HashMap<String, Object>(parameters);

        // A default is filled in only when the key is absent, so a caller entry that maps to null
        // is kept as null.
        if (!params.containsKey("form"))
            params.put("form", context.getAttribute("IPropertyEditor.CONTEXT_ATTRIBUTE_FORM", IContext.SCOPE_REQUEST));

        if (!params.containsKey("uniqueID"))
            params.put("uniqueID", context.getAttribute("IPropertyEditor.CONTEXT_ATTRIBUTE_UNIQUE_ID", IContext.SCOPE_REQUEST));

        if (!params.containsKey("dhtml"))
            params.put("dhtml", context.getAttribute("IPropertyEditor.CONTEXT_ATTRIBUTE_DHTML", IContext.SCOPE_REQUEST));

        // Validation runs before the five entries below are added, so it sees only the caller's
        // entries and the three defaults.
        this.validateName(name);
        this.validateParameters(params);

        // These entries overwrite any caller entries with the same keys.
        params.put("context", context);
        params.put("request", request);
        params.put("response", response);
        params.put(PROPERTY_NAME, name);
        params.put(PROPERTY_VALUE, value);

        try
        {
            // Because getPage is inside the try, its lookup failures are wrapped as well.
            nbsp.render(this.getPage(context), out, params);
        }
        catch (Exception e)
        {
            // Every failure, including a PortalException, is wrapped in a new PortalException.
            throw new PortalException(e);
        }
	}

} // end of public class NBSPPropertyEditor
