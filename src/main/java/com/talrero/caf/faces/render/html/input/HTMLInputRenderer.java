package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.render.util.HTMLUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renders a rich text (HTML) input as a textarea that the client-side editor takes over. The
 * spell checking dictionaries offered by the editor come from the installed
 * {@link HTMLInputHelper}, written as JSON into the data-dictionaries attribute.
 */
public class HTMLInputRenderer extends Renderer
{
    public static final String STYLE_CLASS = "caf-html-input";

    /**
     * Supplies server-side information to the editor.
     */
    public interface HTMLInputHelper
    {
        /**
         * Spell checking dictionaries: ID to display name.
         */
        public Map<String, String> listDictionaries();
    }

    private static volatile HTMLInputHelper s_helper;

    public static void setHTMLInputHelper(HTMLInputHelper helper)
    {
        s_helper = helper;
    }

    public static HTMLInputHelper getHTMLInputHelper()
    {
        return s_helper;
    }

    @Override
    public void decode(FacesContext context, UIComponent component)
    {
        if (!(component instanceof EditableValueHolder))
            return;
        String clientId = component.getClientId(context);
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        if (params.containsKey(clientId))
            ((EditableValueHolder)component).setSubmittedValue(params.get(clientId));
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        String clientId = component.getClientId(context);
        writer.startElement("textarea", component);
        writer.writeAttribute("id", clientId, "id");
        writer.writeAttribute("name", clientId, null);
        Object styleClass = component.getAttributes().get("styleClass");
        writer.writeAttribute("class", styleClass != null ? STYLE_CLASS + " " + styleClass : STYLE_CLASS, "styleClass");
        HTMLInputHelper helper = s_helper;
        if (helper != null)
        {
            Map<String, String> dictionaries = helper.listDictionaries();
            if (dictionaries != null && !dictionaries.isEmpty())
            {
                StringWriter json = new StringWriter();
                new JSUtils.JSONSerializer().serialize(dictionaries, json);
                writer.writeAttribute("data-dictionaries", json.toString(), null);
            }
        }
        Object value = null;
        if (component instanceof EditableValueHolder && ((EditableValueHolder)component).getSubmittedValue() != null)
            value = ((EditableValueHolder)component).getSubmittedValue();
        else if (component instanceof ValueHolder)
            value = ((ValueHolder)component).getValue();
        if (value != null)
            writer.write(HTMLUtils.quote(value.toString()));
        writer.endElement("textarea");
    }
}
