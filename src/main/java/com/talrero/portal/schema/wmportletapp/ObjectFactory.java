package com.talrero.portal.schema.wmportletapp;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the generated package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * The empty namespace URI means the root element is unqualified. Documents whose root carries a
   * namespace will not match this declaration.
   */
  private final static QName _WmPortletApp_QNAME = new QName("", "wm-portlet-app");

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: com.talrero.portal.schema.wmportletapp
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link PortletPreferenceGroupsType }
   */
  public PortletPreferenceGroupsType createPortletPreferenceGroupsType() {
    return new PortletPreferenceGroupsType();
  }

  /**
   * Create an instance of {@link XtypeType }
   */
  public XtypeType createXtypeType() {
    return new XtypeType();
  }

  /**
   * Create an instance of {@link PortletAppType }
   */
  public PortletAppType createPortletAppType() {
    return new PortletAppType();
  }

  /**
   * Create an instance of {@link ComponentType }
   */
  public ComponentType createComponentType() {
    return new ComponentType();
  }

  /**
   * Create an instance of {@link ControllerMethodType }
   */
  public ControllerMethodType createControllerMethodType() {
    return new ControllerMethodType();
  }

  /**
   * Create an instance of {@link PortletPreferencesType }
   */
  public PortletPreferencesType createPortletPreferencesType() {
    return new PortletPreferencesType();
  }

  /**
   * Create an instance of {@link DboDataType }
   */
  public DboDataType createDboDataType() {
    return new DboDataType();
  }

  /**
   * Create an instance of {@link ControllerLayoutType }
   */
  public ControllerLayoutType createControllerLayoutType() {
    return new ControllerLayoutType();
  }

  /**
   * Create an instance of {@link PortletType }
   */
  public PortletType createPortletType() {
    return new PortletType();
  }

  /**
   * Create an instance of {@link PropertyEditorType }
   */
  public PropertyEditorType createPropertyEditorType() {
    return new PropertyEditorType();
  }

  /**
   * Create an instance of {@link IndexType }
   */
  public IndexType createIndexType() {
    return new IndexType();
  }

  /**
   * Create an instance of {@link PortletPreferenceType }
   */
  public PortletPreferenceType createPortletPreferenceType() {
    return new PortletPreferenceType();
  }

  /**
   * Create an instance of {@link PortletType.Xtype }
   */
  public PortletType.Xtype createPortletTypeXtype() {
    // Xtype is a static nested class. Its factory method name joins the outer and inner type names
    // to stay unique within the registry.
    return new PortletType.Xtype();
  }

  /**
   * Create an instance of {@link PropertyEditorParamType }
   */
  public PropertyEditorParamType createPropertyEditorParamType() {
    return new PropertyEditorParamType();
  }

  /**
   * Create an instance of {@link PortletControllerType }
   */
  public PortletControllerType createPortletControllerType() {
    return new PortletControllerType();
  }

  /**
   * Create an instance of {@link PortletPreferenceGroupType }
   */
  public PortletPreferenceGroupType createPortletPreferenceGroupType() {
    return new PortletPreferenceGroupType();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link PortletAppType
   * }{@code >}}
   */
  @XmlElementDecl(namespace = "", name = "wm-portlet-app")
  public JAXBElement<PortletAppType> createWmPortletApp(PortletAppType value) {
    // The scope argument is null, which marks this as a global element declaration. The value is
    // wrapped without a copy or a null check.
    return new JAXBElement<PortletAppType>(_WmPortletApp_QNAME, PortletAppType.class, null, value);
  }
}
