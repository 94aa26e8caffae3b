/*
 * Event describing an action, given as an int code, on a named component from a named provider. It
 * can carry one of two optional payloads: a data URI or configuration element text. Each
 * constructor sets the action, name and provider plus its own payload, and leaves the other
 * payload null.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

/**
 * Component events.
 */
public class ComponentEvent extends Event implements IComponentEvent {
  private static final long serialVersionUID = 3129885036157232179L;

  protected int m_action;
  protected String m_componentName;
  protected String m_componentProviderName;
  protected String m_configElemText;
  protected IURI m_componentDataURI;

  public ComponentEvent(int action, String componentName, String componentProviderName) {
    m_action = action;
    m_componentName = componentName;
    m_componentProviderName = componentProviderName;
  }

  /**
   * With this constructor, the config element text stays null.
   */
  public ComponentEvent(int action, String componentName, IURI componentDataURI, String componentProviderName) {
    m_action = action;
    m_componentName = componentName;
    m_componentDataURI = componentDataURI;
    m_componentProviderName = componentProviderName;
  }

  /**
   * A null literal as the third argument is ambiguous between this constructor and the IURI one,
   * so the caller must cast it.
   */
  public ComponentEvent(int action, String componentName, String configElemText, String componentProviderName) {
    m_action = action;
    m_componentName = componentName;
    m_configElemText = configElemText;
    m_componentProviderName = componentProviderName;
  }

  public int getAction() {
    return m_action;
  }

  public String getComponentName() {
    return m_componentName;
  }

  public String getConfigElemText() {
    return m_configElemText;
  }
   
  public IURI getComponentDataURI() {
    return m_componentDataURI;
  }

  public String getComponentProviderName() {
    return m_componentProviderName;
  }
}
