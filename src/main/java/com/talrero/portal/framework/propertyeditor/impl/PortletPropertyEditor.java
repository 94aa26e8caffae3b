package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.propertyeditor.DHTMLRequiredByPropertyEditorException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * This property editor internally executes another portlet and uses its output
 * to render itself. The portlet to be executed must be specified using <code>"portlet"</code>
 * parameter, which must contain the portlet's URI. ie: <pre>local:/portlet/propertyeditor/text</pre>. You can
 * pass custom parameters to the portlet, but your portlet must process them accordingly. Additionally, the
 * standard parameters <code>form</code>, <code>uniqueID</code>, <code>dhtml</code>, <code>name</code> and
 * <code>value</code> are passed to the invoked portlet, which must properly process them in order
 * to render the edit control.
 * 
 * @see IPropertyEditor
 */
public class PortletPropertyEditor extends BasePropertyEditor {
  /**
   * The JSP handler for this type of BasePropertyEditor.
   */
  public static final String HANDLER_JSP = "jsp";
  /**
   * Descriptor attribute for the page property, which is the JSP page to
   * execute.
   */
  public static final String ATTRIBUTE_PAGE = "page";

  /**
   * Name of the parameter holding property name.
   */
  public static final String PROPERTY_NAME = "name";
  /**
   * Name of the parameter holding current property value.
   */
  public static final String PROPERTY_VALUE = "value";

  /**
   * URI text of the portlet to execute, read from the "portlet" property. It is resolved again on
   * every render and never cached as a URI.
   */
  private String m_portlet = null;

  @Override
  public void postInitialize() throws InitializationException {
    // The base initialization runs first so that the component data and name are available to the
    // lookup below.
    super.postInitialize();
    try {
      m_portlet = (String) getComponentData().getProperties().get("portlet");
      // A missing or empty "portlet" property fails initialization, so render can assume the
      // string is present. It may still fail to resolve later.
      if (m_portlet == null || "".equals(m_portlet))
        throw new IllegalPropertyEditorConfigurationAttributeException(
            getComponentName(), "portlet", m_portlet);
    } catch (PortalException e) {
      throw new InitializationException(e, 1);
    }
  }

  @Override
  public void render(IContext context, Writer out, String name, Object value,
      Map<String, ?> parameters) throws IllegalPropertyEditorNameException,
      IllegalPropertyEditorParameterException,
      DHTMLRequiredByPropertyEditorException, PortalException, IOException {
    // The caller's map is copied, so the defaults and name/value entries below never change it.
    Map<String, Object> params = new HashMap<>(parameters);
    // Caller-supplied form, uniqueID and dhtml take precedence. Context attributes only fill in
    // the gaps and may themselves be null.
    if (!params.containsKey("form"))
      params.put("form", (String) context.getAttribute(
          "IPropertyEditor.CONTEXT_ATTRIBUTE_FORM", IContext.SCOPE_REQUEST));
    if (!params.containsKey("uniqueID"))
      params.put("uniqueID", (String) context.getAttribute(
          "IPropertyEditor.CONTEXT_ATTRIBUTE_UNIQUE_ID", IContext.SCOPE_REQUEST));
    if (!params.containsKey("dhtml"))
      params.put("dhtml", (String) context.getAttribute(
          "IPropertyEditor.CONTEXT_ATTRIBUTE_DHTML", IContext.SCOPE_REQUEST));
    // Validation runs after the defaults are filled in but before name and value are added, so it
    // checks only the editor parameters.
    validateName(name);
    validateParameters(params);
    // Name and value are written last and always overwrite any same-named entries the caller
    // passed.
    params.put(PROPERTY_NAME, name);
    params.put(PROPERTY_VALUE, value);
    PortletHelper helper = new PortletHelper();
    PortletData portlet = getPortlet();
    // intelligently initializes bean properties
    IPortletBean bean = helper.getInitializedBean(context, portlet);
    // The portlet receives the full merged map as its properties. This is the only channel for the
    // standard and custom parameters.
    bean.setProperties(params);
    Reader result = helper.renderContent(context, portlet.getUri(), bean, false);
    // A null result writes nothing. The reader is not closed if the copy throws.
    if (result != null) {
      FileUtil.copyWriter(result, out);
      result.close();
    }
  }

  protected PortletData getPortlet() throws PortalException {
    // A URI string that cannot be resolved surfaces at render time as the same configuration
    // exception used in initialization.
    IURI portletUri = PortalSystem.getPortalSystem().acquireURI(m_portlet);
    if (portletUri == null)
      throw new IllegalPropertyEditorConfigurationAttributeException(
          getComponentName(), "portlet", m_portlet);
    return new PortletData(portletUri);
  }
}
