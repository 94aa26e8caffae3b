/*
 * Base for things whose configuration is XML kept as a string in the thing's info field and which
 * resolve a runtime component on demand. The config getters parse info and the setters serialize
 * into it. getProperties builds a cached map from the localized name, description, info and the
 * config's XML attributes, then overlays subclass-named bean properties. getComponent finds its
 * provider by the name of the grandparent thing, and invalidate drops the cached map and component
 * so both are rebuilt.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.storage.IThingComponentData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public abstract class ComponentData extends Thing implements IThingComponentData {

  private static final long serialVersionUID = -5543040778546074807L;
  /**
   * Unlike the component and the property map, the provider reference is not transient; the other
   * two are rebuilt after deserialization.
   */
  protected IComponentProvider m_componentProvider;

  protected transient IComponent m_component;
  protected transient Map<String, Object> m_properties;

  public ComponentData() {
  }

  public ComponentData(IThingID thingID) {
    super(thingID);
  }

  public void setComponentProvider(IComponentProvider componentProvider) {
    m_componentProvider = componentProvider;
  }

  @Override
  public IURI getURI() throws PortalException {
    return super.getThingID();
  }

  @Override
  public Element getConfig() throws PortalException {
    String info = getInfo();
    // A null or empty info yields null instead of a parse error.
    if (!StringTools.isEmpty(info))
      return XMLUtil.loadDocumentFromXML(getInfo()).getDocumentElement();
    else
      return null;
  }

  @Override
  public void setConfig( Element config ) throws PortalException {
    setInfo(XMLUtil.toString(config, true));
  }

  @Override
  public String getConfigStream() throws PortalException
  {
    return getInfo();
  }

  public void setConfigStream( String aConfig ) throws PortalException
  {
    setInfo(aConfig);
  }

  @Override
  public synchronized Map<String, Object> getProperties() throws PortalException {
    // Built once and cached until invalidate; the method is synchronized, so concurrent first
    // calls do not build it twice.
    if (m_properties == null) {
      m_properties = new HashMap<String, Object>();

      IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
      m_properties.put("name", getName(gp.getPortalSystemLocale().getLanguage()));
      m_properties.put("description", getDescription());
      m_properties.put("info", getInfo());
      // Config attributes are put after the fixed keys, so an attribute named name or description
      // replaces those values; the class attribute is then dropped.
      Map<String, Object> configProps = new HashMap<String, Object>(XMLUtil.getMapFromXMLAttributes(getConfigStream()));
      m_properties.putAll(configProps);
      m_properties.remove("class");
    }
    // This runs on every call and writes into the cached map, so subclass property values are read
    // afresh each time and override keys of the same name.
    return _getProperties(m_properties);
  }

  @Override
  public synchronized IComponent getComponent() throws PortalException {
    // When no provider is found the component stays null and the lookup is retried on the next
    // call.
    if (m_component == null) {
      IComponentProvider provider = getComponentProvider();
      if (provider != null)
        m_component = provider.getComponent(this);
    }
    return m_component;
  }

  @Override
  public void setComponent(IComponent component) {
    m_component = component;
  }

  protected synchronized IComponentProvider getComponentProvider() throws PortalException {
    // The provider is found two levels up: the parent is a category whose own parent names the
    // provider. A component under a category under a thing named X asks PortalSystem for the
    // IComponentProvider registered as X, using the portal locale's language for the name.
    if (m_componentProvider == null) {
      IThingID categoryID = getParentID();
      if (categoryID != null) {
        IThingID providerID = categoryID.getThing().getParentID();
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        String componentProviderName = providerID.getThing().getName(gp.getPortalSystemLocale().getLanguage());
        m_componentProvider = PortalSystem.getComponentProvider(IComponentProvider.class, componentProviderName);
      }
    }

    return m_componentProvider;
  }

  @Override
  protected synchronized void invalidate() {
    // The resolved provider is kept; only the property map and the component are cleared.
    super.invalidate();
    m_properties = null;
    m_component = null;
  }

  protected Map<String, Object> _getProperties(Map<String, Object> properties)
  throws PortalException {
    // Each listed name is read from this object through ObjectUtil.getProperty; a failure on any
    // name is rethrown as PortalException.
    String[] propNames = getAllPropertyNames();
    if (propNames != null) {
      try {
        for (int i = 0; i < propNames.length; i++) {
          properties.put(propNames[i], ObjectUtil.getProperty(this, propNames[i]));
        }
      } catch (RtlException rtlEx) {
        throw new PortalException(rtlEx);
      }
    }
    return properties;
  }

  /**
   * The default null adds no extra properties; subclasses return names to include.
   */
  protected String[] getAllPropertyNames() {
    return null;
  }
}
