/*
 * Creates empty instances of the portlet application model. Each create method returns a new
 * object of an implementation class from the impl package, typed as the matching interface, so
 * callers work only through the interfaces. A caller builds a tree by creating the root with
 * createPortletApp, creating the child objects with the other methods, and attaching them through
 * the parent interfaces' setters. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.talrero.portal.schema.portletapp;

import com.talrero.portal.schema.portletapp.impl.CustomPortletModeTypeImpl;
import com.talrero.portal.schema.portletapp.impl.CustomWindowStateTypeImpl;
import com.talrero.portal.schema.portletapp.impl.DescriptionTypeImpl;
import com.talrero.portal.schema.portletapp.impl.DisplayNameTypeImpl;
import com.talrero.portal.schema.portletapp.impl.ExpirationCacheTypeImpl;
import com.talrero.portal.schema.portletapp.impl.InitParamTypeImpl;
import com.talrero.portal.schema.portletapp.impl.KeywordsTypeImpl;
import com.talrero.portal.schema.portletapp.impl.MimeTypeTypeImpl;
import com.talrero.portal.schema.portletapp.impl.NameTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PortletAppImpl;
import com.talrero.portal.schema.portletapp.impl.PortletCollectionTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PortletInfoTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PortletModeTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PortletNameTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PortletPreferencesTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PortletTypeImpl;
import com.talrero.portal.schema.portletapp.impl.PreferenceTypeImpl;
import com.talrero.portal.schema.portletapp.impl.ResourceBundleTypeImpl;
import com.talrero.portal.schema.portletapp.impl.RoleLinkTypeImpl;
import com.talrero.portal.schema.portletapp.impl.SecurityConstraintTypeImpl;
import com.talrero.portal.schema.portletapp.impl.SecurityRoleRefTypeImpl;
import com.talrero.portal.schema.portletapp.impl.ShortTitleTypeImpl;
import com.talrero.portal.schema.portletapp.impl.SupportedLocaleTypeImpl;
import com.talrero.portal.schema.portletapp.impl.SupportsTypeImpl;
import com.talrero.portal.schema.portletapp.impl.TitleTypeImpl;
import com.talrero.portal.schema.portletapp.impl.UserAttributeTypeImpl;
import com.talrero.portal.schema.portletapp.impl.UserDataConstraintTypeImpl;
import com.talrero.portal.schema.portletapp.impl.ValueTypeImpl;
import com.talrero.portal.schema.portletapp.impl.WindowStateTypeImpl;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

  private static final Void _useJAXBProperties = null;

  /**
   * Returns a new UserDataConstraintTypeImpl on every call, and no instance is cached here, so two
   * calls never hand out the same object.
   */
  public com.talrero.portal.schema.portletapp.UserDataConstraintType createUserDataConstraintType() {
    return new UserDataConstraintTypeImpl();
  }

  /**
   * Role links are attached to a security role reference through setRoleLink.
   */
  public com.talrero.portal.schema.portletapp.RoleLinkType createRoleLinkType() {
    return new RoleLinkTypeImpl();
  }

  /**
   * A custom mode entry belongs in PortletApp's custom portlet mode list and takes its mode from a
   * PortletModeType made by createPortletModeType.
   */
  public com.talrero.portal.schema.portletapp.CustomPortletModeType createCustomPortletModeType() {
    return new CustomPortletModeTypeImpl();
  }

  /**
   * PortletModeType objects serve both custom mode entries and the mode list of a SupportsType.
   */
  public com.talrero.portal.schema.portletapp.PortletModeType createPortletModeType() {
    return new PortletModeTypeImpl();
  }

  /**
   * Window state values are set on a CustomWindowStateType through setWindowState.
   */
  public com.talrero.portal.schema.portletapp.WindowStateType createWindowStateType() {
    return new WindowStateTypeImpl();
  }

  /**
   * A preference is filled with a NameType from createNameType, ValueType items from
   * createValueType, and a ReadOnlyType.
   */
  public com.talrero.portal.schema.portletapp.PreferenceType createPreferenceType() {
    return new PreferenceTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.NameType createNameType() {
    return new NameTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.ResourceBundleType createResourceBundleType() {
    return new ResourceBundleTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.TitleType createTitleType() {
    return new TitleTypeImpl();
  }

  /**
   * DescriptionType is shared by custom modes and states, init params, portlets, role refs, user
   * attributes and user data constraints.
   */
  public com.talrero.portal.schema.portletapp.DescriptionType createDescriptionType() {
    return new DescriptionTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.MimeTypeType createMimeTypeType() {
    return new MimeTypeTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.PortletInfoType createPortletInfoType() {
    return new PortletInfoTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.InitParamType createInitParamType() {
    return new InitParamTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.KeywordsType createKeywordsType() {
    return new KeywordsTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.ExpirationCacheType createExpirationCacheType() {
    return new ExpirationCacheTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.DisplayNameType createDisplayNameType() {
    return new DisplayNameTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.SupportsType createSupportsType() {
    return new SupportsTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.PortletNameType createPortletNameType() {
    return new PortletNameTypeImpl();
  }

  /**
   * A portlet is the largest child object. Fill it from the other create methods before placing it
   * in the PortletApp portlet list.
   */
  public com.talrero.portal.schema.portletapp.PortletType createPortletType() {
    return new PortletTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.SupportedLocaleType createSupportedLocaleType() {
    return new SupportedLocaleTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.ValueType createValueType() {
    return new ValueTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.CustomWindowStateType createCustomWindowStateType() {
    return new CustomWindowStateTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.SecurityRoleRefType createSecurityRoleRefType() {
    return new SecurityRoleRefTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.PortletPreferencesType createPortletPreferencesType() {
    return new PortletPreferencesTypeImpl();
  }

  /**
   * A collection of portlet names is attached to a SecurityConstraintType through
   * setPortletCollection.
   */
  public com.talrero.portal.schema.portletapp.PortletCollectionType createPortletCollectionType() {
    return new PortletCollectionTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.SecurityConstraintType createSecurityConstraintType() {
    return new SecurityConstraintTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.UserAttributeType createUserAttributeType() {
    return new UserAttributeTypeImpl();
  }

  public com.talrero.portal.schema.portletapp.ShortTitleType createShortTitleType() {
    return new ShortTitleTypeImpl();
  }

  /**
   * Creates the root of the model; the other create methods supply what its lists hold, either
   * directly or nested.
   */
  public com.talrero.portal.schema.portletapp.PortletApp createPortletApp() {
    return new PortletAppImpl();
  }

}
