package com.talrero.portal.webapp.config.impl;

import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.ICafPortalAppUserAttribute;
import com.talrero.portal.webapp.config.ICafPortletAppConfig;
import com.talrero.portal.webapp.config.ICafWebAppConfig;
import com.talrero.portal.webapp.config.TypedValue;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementation of the SAX DefaultHandler, which uses a CafAppConfig 
 * implementation to store the parsed XML data.
 */
public class WmAppConfigHandler extends DefaultHandler
{
  // Elements of the config structure

  protected static final String ELEMENT_CONFIG = "config";
  protected static final String ELEMENT_PORTLET_APP = "portlet-app";
  protected static final String ELEMENT_USER_ATTRIBUTE = "user-attribute";
  protected static final String ELEMENT_LOGICAL_ATTRIBUTE_NAME = "logical-attribute-name";
  protected static final String ELEMENT_PORTAL_ATTRIBUTE_PROVIDER_URI = "portal-attribute-provider-uri";
  protected static final String ELEMENT_PORTAL_ATTRIBUTE_NAME = "portal-attribute-name";
  
  protected static final String ELEMENT_WEB_APP = "web-app";
  protected static final String ELEMENT_ROLE = "role";
  protected static final String ELEMENT_LOGICAL_ROLE_NAME = "logical-role-name";
  protected static final String ELEMENT_PORTAL_ROLE_URI = "portal-role-uri";
  protected static final String ELEMENT_CONTEXT_PARAM = "context-param";
  protected static final String ELEMENT_PARAM_NAME = "param-name";
  protected static final String ELEMENT_PARAM_VALUE = "param-value";
  protected static final String ELEMENT_ENV_ENTRY = "env-entry";
  protected static final String ELEMENT_ENV_ENTRY_NAME = "env-entry-name";
  protected static final String ELEMENT_ENV_ENTRY_VALUE = "env-entry-value";
  protected static final String ELEMENT_ENV_ENTRY_TYPE = "env-entry-type";
  protected static final String ELEMENT_RESOURCE_REF = "resource-ref";
  protected static final String ELEMENT_RESOURCE_REF_NAME = "resource-ref-name";
  protected static final String ELEMENT_RESOURCE_REF_VALUE = "resource-ref-value";
  protected static final String ELEMENT_RESOURCE_REF_TYPE = "resource-ref-type";
  protected static final String ELEMENT_RESOURCE_ENV_REF = "resource-env-ref";
  protected static final String ELEMENT_RESOURCE_ENV_REF_NAME = "resource-env-ref-name";
  protected static final String ELEMENT_RESOURCE_ENV_REF_TYPE = "resource-env-ref-type";
  protected static final String ELEMENT_RESOURCE_ENV_REF_VALUE = "resource-env-ref-value";
  
  // Instance variables
  private ICafAppConfig fCafAppConfig;
  /**
   * Applies to every merge point in endElement: when false, a key already in a map keeps its value
   * and the XML entry is dropped.
   */
  private boolean overwrite = true;
  
  /**
   * Holds the objects being built, innermost element on top. For example, inside
   * config/web-app/role the stack is the app config, then the web-app config, then a RoleInfo.
   * Each container pushed in startElement is popped in the matching endElement, which then peeks
   * at its parent to merge the result.
   */
  protected Stack<Object> stack = new Stack<Object>();
  /**
   * Collects text for the current leaf element. It is cleared only when a known leaf element
   * starts, so any text between elements is discarded at that point.
   */
  protected StringBuffer bodyTextBuffer = new StringBuffer();

  /**
   * Creates a new <code>WmAppConfigHandler</code> instance based on the specified 
   * <code>ICafAppConfig</code> object.  If an object with the same name/key
   * already exists in a map in the target <code>ICafAppConfig</code>, then 
   * it will be overwritten by data defined in the XML file.
   * 
   * @see WmAppConfigHandler#WmAppConfigHandler(ICafAppConfig, boolean)
   */
  public WmAppConfigHandler(ICafAppConfig cafAppConfig)
  {
    this (cafAppConfig, true);
  }
    
  /**
   * Creates a new <code>WmAppConfigHandler</code> instance based on the specified 
   * <code>ICafAppConfig</code> object.
   * 
   * @param cafAppConfig Object containing all application configuration data, 
   *                     decoded from an XML configuration file.
   * @param overwriteExistingSettings if <b><code>true</code></b>, any data
   *                                  from the XML configuration file will
   *                                  overwrite existing settings, if present.
   *                                  If <b><code>false</code></b>, XML 
   *                                  configuration data will only be stored 
   *                                  in maps if the corresponding key does not
   *                                  yet exist in the map.
   */
  public WmAppConfigHandler(ICafAppConfig cafAppConfig, boolean overwriteExistingSettings)
  {
    fCafAppConfig = cafAppConfig;
    overwrite = overwriteExistingSettings;
  }


  /**
   * @see DefaultHandler#startElement(String, String, String, Attributes)
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes)
                     throws SAXException
  {
    if (ELEMENT_CONFIG.equals(qName))
    {
      // Every other branch expects this object at the bottom of the stack, so config must be the
      // outermost element.
      stack.push(fCafAppConfig);
    }
    else if (ELEMENT_PORTLET_APP.equals(qName))
    {
      // An existing portlet-app config is reused, so several files parsed into the same target
      // merge their entries instead of replacing them.
      ICafPortletAppConfig cafPortletAppConfig = fCafAppConfig.getCafPortletAppConfig();
      if (cafPortletAppConfig == null)
      {
        cafPortletAppConfig = new CafPortletAppConfig();
      }
      stack.push(cafPortletAppConfig);
    }
    else if (ELEMENT_USER_ATTRIBUTE.equals(qName))
    {
      // A new attribute object is created for each element and is only stored in the map when the
      // element ends.
      stack.push(new CafPortalAppUserAttribute());
    }
    else if (ELEMENT_LOGICAL_ATTRIBUTE_NAME.equals(qName) 
             || ELEMENT_PORTAL_ATTRIBUTE_PROVIDER_URI.equals(qName)
             || ELEMENT_PORTAL_ATTRIBUTE_NAME.equals(qName))
    {
      // These elements are all contained in, and parsed along with,
      // the ELEMENT_USER_ATTRIBUTE case. No new object needs to be 
      // pushed onto the stack; we just need to reset the body text
      // buffer.
      bodyTextBuffer.setLength(0);
    }
    else if (ELEMENT_WEB_APP.equals(qName))
    {
      // An existing web-app config is reused for the same reason, so settings from earlier parses
      // are kept and merged.
      ICafWebAppConfig cafWebAppConfig = fCafAppConfig.getCafWebAppConfig();
      if (cafWebAppConfig == null)
      {
        cafWebAppConfig = new CafWebAppConfig();
      }
      stack.push(cafWebAppConfig);
    }
    else if (ELEMENT_ROLE.equals(qName))
    {
      stack.push(new RoleInfo());
    }
    else if (ELEMENT_LOGICAL_ROLE_NAME.equals(qName) 
             || ELEMENT_PORTAL_ROLE_URI.equals(qName))
    {
      // These elements are all contained in, and parsed along with,
      // the ELEMENT_ROLE case. No new object needs to be pushed 
      // onto the stack; we just need to reset the body text buffer.
      bodyTextBuffer.setLength(0);
    }
    else if (ELEMENT_CONTEXT_PARAM.equals(qName))
    {
      stack.push(new ContextParamInfo());
    }
    else if (ELEMENT_PARAM_NAME.equals(qName) 
             || ELEMENT_PARAM_VALUE.equals(qName))
    {
      // These elements are all contained in, and parsed along with,
      // the ELEMENT_CONTEXT_PARAM case. No new object needs to be pushed 
      // onto the stack; we just need to reset the body text buffer.
      bodyTextBuffer.setLength(0);
    }
    else if (ELEMENT_ENV_ENTRY.equals(qName))
    {
      stack.push(new EnvEntryInfo());
    }
    else if (ELEMENT_ENV_ENTRY_NAME.equals(qName) 
          || ELEMENT_ENV_ENTRY_VALUE.equals(qName)
          || ELEMENT_ENV_ENTRY_TYPE.equals(qName))
    {
      // These elements are all contained in, and parsed along with,
      // the ELEMENT_ENV_ENTRY case. No new object needs to be pushed 
      // onto the stack; we just need to reset the body text buffer.
      bodyTextBuffer.setLength(0);
    }
    else if (ELEMENT_RESOURCE_REF.equals(qName))
    {
      stack.push(new ResourceRefInfo());
    }
    else if (ELEMENT_RESOURCE_REF_NAME.equals(qName) 
          || ELEMENT_RESOURCE_REF_TYPE.equals(qName)
          || ELEMENT_RESOURCE_REF_VALUE.equals(qName))
    {
      // These elements are all contained in, and parsed along with,
      // the ELEMENT_RESOURCE_REF case. No new object needs to be pushed 
      // onto the stack; we just need to reset the body text buffer.
      bodyTextBuffer.setLength(0);
    }
    else if (ELEMENT_RESOURCE_ENV_REF.equals(qName))
    {
      stack.push(new ResourceEnvRefInfo());
    }
    else if (ELEMENT_RESOURCE_ENV_REF_NAME.equals(qName) 
          || ELEMENT_RESOURCE_ENV_REF_TYPE.equals(qName)
          || ELEMENT_RESOURCE_ENV_REF_VALUE.equals(qName))
    {
      // These elements are all contained in, and parsed along with,
      // the ELEMENT_RESOURCE_ENV_REF case. No new object needs to be pushed 
      // onto the stack; we just need to reset the body text buffer.
      bodyTextBuffer.setLength(0);
    }
  }
  
  
  /**
   * @see DefaultHandler#characters(char[], int, int)
   */
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // SAX may deliver one element's text in several chunks, so each chunk is appended rather than
    // replacing the buffer.
    bodyTextBuffer.append(ch, start, length);
  }
  
  
  /**
   * @see DefaultHandler#endElement(String, String, String)
   */
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (ELEMENT_CONFIG.equals(qName))
    {
      stack.pop();
    }
    else if (ELEMENT_PORTLET_APP.equals(qName))
    {
      // The portlet-app element must sit directly inside config, or the peek below finds something
      // else and the cast fails.
      ICafPortletAppConfig portletAppConfig = (ICafPortletAppConfig) stack.pop();
      ICafAppConfig appConfig = (ICafAppConfig) stack.peek();
      // This also attaches a newly created portlet-app config that was not present at start.
      appConfig.setCafPortletAppConfig(portletAppConfig);
    }
    else if (ELEMENT_USER_ATTRIBUTE.equals(qName))
    {
      // Only after the child elements have filled in the attribute is it complete enough to be
      // keyed by its logical name.
      ICafPortalAppUserAttribute userAttr = (ICafPortalAppUserAttribute) stack.pop();
      
      // Save this logical name in the portlet app config's hash table.
      ICafPortletAppConfig portletAppConfig = (ICafPortletAppConfig) stack.peek();
      Map<String, ICafPortalAppUserAttribute> logicalUserAttributeMappings = portletAppConfig.getLogicalUserAttributeMappings();
      // If no logical-attribute-name child appeared, the key is whatever the new attribute object
      // holds by default. Repeated logical names in one file resolve the same way as conflicts
      // with earlier data: the last one wins when overwriting, otherwise the first one kept.
      if (overwrite || !logicalUserAttributeMappings.containsKey(userAttr.getLogicalAttributeName()))
      {
        logicalUserAttributeMappings.put(userAttr.getLogicalAttributeName(), userAttr);
      }
    }
    else if (ELEMENT_LOGICAL_ATTRIBUTE_NAME.equals(qName))
    {
      ICafPortalAppUserAttribute userAttr = (ICafPortalAppUserAttribute) stack.peek();
      // The text is trimmed so that indentation and line breaks in the XML do not become part of
      // the value.
      userAttr.setLogicalAttributeName(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_PORTAL_ATTRIBUTE_PROVIDER_URI.equals(qName))
    {
      ICafPortalAppUserAttribute userAttr = (ICafPortalAppUserAttribute) stack.peek();
      userAttr.setPortalAttributeProviderURI(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_PORTAL_ATTRIBUTE_NAME.equals(qName))
    {
      ICafPortalAppUserAttribute userAttr = (ICafPortalAppUserAttribute) stack.peek();
      userAttr.setPortalAttributeName(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_WEB_APP.equals(qName))
    {
      ICafWebAppConfig webAppConfig = (ICafWebAppConfig) stack.pop();
      ICafAppConfig appConfig = (ICafAppConfig) stack.peek();
      appConfig.setCafWebAppConfig(webAppConfig);
    }
    else if (ELEMENT_ROLE.equals(qName))
    {
      RoleInfo roleInfo = (RoleInfo) stack.pop();
      
      ICafWebAppConfig webAppConfig = (ICafWebAppConfig) stack.peek();
      Map<String, String> logicalRoleMappings = webAppConfig.getLogicalRoleMappings();
      // A role without a logical-role-name child is stored under a null key, and a role without a
      // portal-role-uri child is stored with a null value.
      if (overwrite || !logicalRoleMappings.containsKey(roleInfo.logicalRoleName))
      {
        logicalRoleMappings.put(roleInfo.logicalRoleName, roleInfo.portalRoleUri);
      }
    }
    else if (ELEMENT_LOGICAL_ROLE_NAME.equals(qName))
    {
      RoleInfo roleInfo = (RoleInfo) stack.peek();
      roleInfo.logicalRoleName = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_PORTAL_ROLE_URI.equals(qName))
    {
      RoleInfo roleInfo = (RoleInfo) stack.peek();
      roleInfo.portalRoleUri = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_CONTEXT_PARAM.equals(qName))
    {
      ContextParamInfo paramInfo = (ContextParamInfo) stack.pop();
      
      ICafWebAppConfig webAppConfig = (ICafWebAppConfig) stack.peek();
      Map<String, String> contextParams = webAppConfig.getContextParams();
      // A null name or value is stored the same way when the matching child element is absent.
      if (overwrite || !contextParams.containsKey(paramInfo.paramName))
      {
        contextParams.put(paramInfo.paramName, paramInfo.paramValue);
      }
    }
    else if (ELEMENT_PARAM_NAME.equals(qName))
    {
      ContextParamInfo paramInfo = (ContextParamInfo) stack.peek();
      paramInfo.paramName = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_PARAM_VALUE.equals(qName))
    {
      ContextParamInfo paramInfo = (ContextParamInfo) stack.peek();
      paramInfo.paramValue = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_ENV_ENTRY.equals(qName))
    {
      EnvEntryInfo entryInfo = (EnvEntryInfo) stack.pop();
      
      ICafWebAppConfig webAppConfig = (ICafWebAppConfig) stack.peek();
      Map<String, TypedValue> envEntries = webAppConfig.getEnvEntries();
      if (overwrite || !envEntries.containsKey(entryInfo.entryName))
      {
        // entryTypedValue stays null when neither a value nor a type child appears, and null is
        // then put into the map.
        envEntries.put(entryInfo.entryName, entryInfo.entryTypedValue);
      }
    }
    else if (ELEMENT_ENV_ENTRY_NAME.equals(qName))
    {
      EnvEntryInfo entryInfo = (EnvEntryInfo) stack.peek();
      entryInfo.entryName = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_ENV_ENTRY_VALUE.equals(qName))
    {
      EnvEntryInfo entryInfo = (EnvEntryInfo) stack.peek();
      // The value and type children may come in either order, so whichever closes first creates
      // the TypedValue and the other fills in the rest.
      if (entryInfo.entryTypedValue == null)
      {
        entryInfo.entryTypedValue = new TypedValue();
      }
      entryInfo.entryTypedValue.setValue(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_ENV_ENTRY_TYPE.equals(qName))
    {
      EnvEntryInfo entryInfo = (EnvEntryInfo) stack.peek();
      if (entryInfo.entryTypedValue == null)
      {
        entryInfo.entryTypedValue = new TypedValue();
      }
      entryInfo.entryTypedValue.setType(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_RESOURCE_REF.equals(qName))
    {
      ResourceRefInfo refInfo = (ResourceRefInfo) stack.pop();
      
      ICafWebAppConfig webAppConfig = (ICafWebAppConfig) stack.peek();
      Map<String, TypedValue> resourceRefMappings = webAppConfig.getResourceRefMappings();
      if (overwrite || !resourceRefMappings.containsKey(refInfo.refName))
      {
        resourceRefMappings.put(refInfo.refName, refInfo.refTypedValue);
      }
    }
    else if (ELEMENT_RESOURCE_REF_NAME.equals(qName))
    {
      ResourceRefInfo refInfo = (ResourceRefInfo) stack.peek();
      refInfo.refName = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_RESOURCE_REF_VALUE.equals(qName))
    {
      ResourceRefInfo refInfo = (ResourceRefInfo) stack.peek();
      // The value and type children may come in either order; the first one to close creates the
      // TypedValue.
      if (refInfo.refTypedValue == null)
      {
        refInfo.refTypedValue = new TypedValue();
      }
      refInfo.refTypedValue.setValue(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_RESOURCE_REF_TYPE.equals(qName))
    {
      ResourceRefInfo refInfo = (ResourceRefInfo) stack.peek();
      if (refInfo.refTypedValue == null)
      {
        refInfo.refTypedValue = new TypedValue();
      }
      refInfo.refTypedValue.setType(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_RESOURCE_ENV_REF.equals(qName))
    {
      // ResourceEnvRefInfo is a subclass of ResourceRefInfo, so this cast relies on the popped
      // object being created in the resource-env-ref branch and not in the resource-ref branch.
      ResourceEnvRefInfo refInfo = (ResourceEnvRefInfo) stack.pop();
      
      ICafWebAppConfig webAppConfig = (ICafWebAppConfig) stack.peek();
      Map<String, TypedValue> resourceEnvRefMappings = webAppConfig.getResourceEnvRefMappings();
      if (overwrite || !resourceEnvRefMappings.containsKey(refInfo.refName))
      {
        resourceEnvRefMappings.put(refInfo.refName, refInfo.refTypedValue);
      }
    }
    else if (ELEMENT_RESOURCE_ENV_REF_NAME.equals(qName))
    {
      ResourceEnvRefInfo refInfo = (ResourceEnvRefInfo) stack.peek();
      refInfo.refName = bodyTextBuffer.toString().trim();
    }
    else if (ELEMENT_RESOURCE_ENV_REF_VALUE.equals(qName))
    {
      ResourceEnvRefInfo refInfo = (ResourceEnvRefInfo) stack.peek();
      // The value and type children may come in either order; the first one to close creates the
      // TypedValue.
      if (refInfo.refTypedValue == null)
      {
        refInfo.refTypedValue = new TypedValue();
      }
      refInfo.refTypedValue.setValue(bodyTextBuffer.toString().trim());
    }
    else if (ELEMENT_RESOURCE_ENV_REF_TYPE.equals(qName))
    {
      ResourceEnvRefInfo refInfo = (ResourceEnvRefInfo) stack.peek();
      if (refInfo.refTypedValue == null)
      {
        refInfo.refTypedValue = new TypedValue();
      }
      refInfo.refTypedValue.setType(bodyTextBuffer.toString().trim());
    }
  }

  /**
   * A temporary holder for one role element until its end tag merges it into the web-app config.
   */
  protected class RoleInfo
  {
    public String logicalRoleName;
    public String portalRoleUri;
  }

  /**
   * A temporary holder for one context-param element until its end tag merges it into the web-app
   * config.
   */
  protected class ContextParamInfo
  {
    public String paramName;
    public String paramValue;
  }

  /**
   * A temporary holder for one env-entry element; entryTypedValue is created lazily by its value
   * or type child.
   */
  protected class EnvEntryInfo
  {
    public String entryName;
    public TypedValue entryTypedValue;
  }
  
  /**
   * A temporary holder for one resource-ref element; refTypedValue is created lazily by its value
   * or type child.
   */
  protected class ResourceRefInfo
  {
    public String refName;
    public TypedValue refTypedValue;
  }
  
  /**
   * A separate type keeps the resource-env-ref branches distinct on the stack while sharing the
   * same fields.
   */
  protected class ResourceEnvRefInfo extends ResourceRefInfo
  {
    // The fields of the parent class defined above are sufficient.
  }
}
