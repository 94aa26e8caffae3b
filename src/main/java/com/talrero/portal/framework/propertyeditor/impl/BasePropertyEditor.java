package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterChoiceDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterDescriptor;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.framework.propertyeditor.impl.descriptor.PropertyEditorDescriptor;
import com.talrero.portal.framework.propertyeditor.impl.descriptor.PropertyEditorParameterChoiceDescriptor;
import com.talrero.portal.framework.propertyeditor.impl.descriptor.PropertyEditorParameterDescriptor;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Property editor handler base.
 */
public abstract class BasePropertyEditor extends Handler
   implements IPropertyEditor
{
   /**
    * XML element: CHOICE
    */
   public static final String ELEMENT_CHOICE = "CHOICE";
   /**
    * XML element: PARAMETER
    */
   public static final String ELEMENT_PARAMETER = "PARAMETER";

   /**
    * XML attribute: default
    */
   public static final String ATTRIBUTE_DEFAULT = "default";
   /**
    * XML attribute: description
    */
   public static final String ATTRIBUTE_DESCRIPTION = "description";
   /**
    * XML attribute: descriptorBundle
    */
   public static final String ATTRIBUTE_DESCRIPTOR_BUNDLE = "descriptorBundle";
   /**
    * XML attribute: icon
    */
   public static final String ATTRIBUTE_ICON = "icon";
   /**
    * XML attribute: name
    */
   public static final String ATTRIBUTE_NAME = "name";
   /**
    * XML attribute: portlet
    */
   public static final String ATTRIBUTE_PORTLET = "portlet";
   /**
    * XML attribute: preview
    */
   public static final String ATTRIBUTE_PREVIEW = "preview";
   /**
    * XML attribute: intendedPortlets
    */
   public static final String ATTRIBUTE_INTENDED_PORTLETS = "intendedPortlets";
   /**
    * XML attribute: required
    */
   public static final String ATTRIBUTE_REQUIRED = "required";
   /**
    * XML attribute: title
    */
   public static final String ATTRIBUTE_TITLE = "title";
   /**
    * XML attribute: type
    */
   public static final String ATTRIBUTE_TYPE = "type";
   /**
    * XML attribute: value
    */
   public static final String ATTRIBUTE_VALUE = "value";

   /**
    * Element type: CHOICE
    */
   public static final String LOWER_CHOICE = "choice";
   /**
    * Element type: PARAMETER
    */
   public static final String LOWER_PARAMETER = "parameter";

   /**
    * Label name for the base-property-editor.
    */
   private static final String NAME_BASE_PE = "base-property-editor";

   /**
    * Valid parameter types.
    */
   private static final java.util.Set<String> PARAMETER_TYPES
      = new java.util.HashSet<String>(16);

   /**
    * Map of local descriptor instances
    */
   private java.util.Map<java.util.Locale, Object> m_localizedDescriptors;

   /**
    * Initializes this instance.
    */
   public BasePropertyEditor() {
      // Synchronized because descriptors are cached lazily from concurrent requests; a small
      // initial size fits the few locales usually seen.
      m_localizedDescriptors = java.util.Collections.synchronizedMap(
         new java.util.HashMap<java.util.Locale, Object>(4));
   }

   /**
    * @see Handler#postInitialize()
    */
   public void postInitialize() throws InitializationException {
      super.postInitialize();
      if (m_localizedDescriptors != null) {
         // Cached descriptors are dropped after initialization so later lookups rebuild them from
         // the current configuration.
         m_localizedDescriptors.clear();
      }
   }

   /**
    * @see IPropertyEditor#getDescriptor(IContext)
    */
   public IPropertyEditorDescriptor getDescriptor(IContext context)
               throws PortalException {

      // Cache keyed by locale: each locale gets its own descriptor with localized titles and
      // resource locations. Two threads missing at once may both build one; the later put wins,
      // which is harmless since both come from the same config.
      Object descriptor = m_localizedDescriptors.get(context.getLocale());
      if (descriptor == null) {
         // An XML configuration element takes precedence; the flat property map is used only when
         // no element exists.
         Element configElement = getComponentData().getConfig();
         if (configElement != null) {
            descriptor = createDescriptor(context, configElement);
         }
         else {
            descriptor = createDescriptor(context,
               getComponentData().getProperties());
         }
         m_localizedDescriptors.put(context.getLocale(), descriptor);
      }
      return (IPropertyEditorDescriptor) descriptor;
   }

   /**
    * Validates the given name.
    * @param name a property editor name.
    * @throws IllegalPropertyEditorNameException if the given name is invalid.
    * @throws PortalException if there is another error.
    */
   protected void validateName(String name)
         throws IllegalPropertyEditorNameException, PortalException {

      // Null and empty names are both rejected.
      if (name == null || "".equals(name)) {
         throw new IllegalPropertyEditorNameException(name);
      }
   }

   /**
    * Validates that the given parameters contain a form and a unique ID.
    */
   protected void validateParameters(java.util.Map<String, ?> parameters)
                     throws IllegalPropertyEditorParameterException, PortalException {

      // check form
      String form = (String)parameters.get("form");
      // Both form and uniqueID must be present and non-empty; form is checked first, so it is the
      // one reported when both are missing.
      if (form == null || "".equals(form)) {
         throw new IllegalPropertyEditorParameterException("form", form);
      }

      // check unique ID
      String uniqueId = (String)parameters.get("uniqueID");
      if (uniqueId == null || "".equals(uniqueId)) {
         throw new IllegalPropertyEditorParameterException("uniqueID", uniqueId);
      }
   }

   /**
    * Creates an IPropertyEditorDescriptor based on the given XML element and
    * parameters quantity.
    * @param context current context.
    * @param e XML element that contains configuration data.
    * @return an IPropertyEditorDescriptor.
    * @throws PortalException if there was an unexpected error.
    */
   private IPropertyEditorDescriptor createDescriptor(
                                        IContext context,
                                        Element e)
                     throws PortalException {

      // Check name first
      String editorName = e.getAttribute(ATTRIBUTE_NAME);
      // DOM getAttribute returns an empty string for an absent attribute, so the empty check is
      // what catches a missing name.
      if (editorName == null || "".equals(editorName)) {
         throw new IllegalPropertyEditorNameException(editorName);
      }

      // Do we have a descriptor bundle?
      java.util.ResourceBundle bundle = getDescriptorBundle(context, e);
      java.util.ResourceBundle frameworkBundle = null;

      // Get global provider, get bundle for Framework.class
      IGlobalProvider gp = PortalSystem.getComponentProvider(
         IGlobalProvider.class);
      // The framework bundle supplies shared fallback titles and descriptions for common parameter
      // names under the base-property-editor prefix.
      frameworkBundle = gp.getResourceLoader().getResourceBundle(
         com.talrero.portal.resources.Framework.class, context.getLocale());

      // Creates the descriptor.
      PropertyEditorDescriptor ped = new PropertyEditorDescriptor();
      ped.setName(editorName);

      // Get localized title and description for this property editor
      if (bundle != null) {
         // Lookup key for the editor itself is "<editorName>.title"; with no entry the raw editor
         // name is used as the title.
         String title = getLocalizedValue(bundle, ATTRIBUTE_TITLE, editorName,
            null, null);
         if (title == null) {
            title = editorName;
         }
         ped.setTitle(title);
         ped.setDescription(getLocalizedValue(bundle, ATTRIBUTE_DESCRIPTION,
            editorName, null, null));
      }

      // Get icon and preview
      String icon = e.getAttribute(ATTRIBUTE_ICON);
      String preview = e.getAttribute(ATTRIBUTE_PREVIEW);
      // Resource resolution runs only when at least one of icon or preview is set; otherwise
      // neither is stored on the descriptor.
      if ((icon != null && !"".equals(icon)) || (preview != null && !"".equals(preview))) {
         String portlet = e.getAttribute(ATTRIBUTE_PORTLET);

         // icon and/or preview are portlet resources
         if (portlet != null && !"".equals(portlet)) {

            // Acquire the portlet
            IURI portletUri = PortalSystem.getPortalSystem().acquireURI(portlet);
            // An unresolvable portlet URI is a configuration error rather than a silent fallback
            // to classpath resources.
            if (portletUri == null) {
               throw new IllegalPropertyEditorConfigurationAttributeException(
                  editorName, ATTRIBUTE_PORTLET, portlet);
            }

            // Get portlet provider and locations.
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            // Each value is resolved only if non-empty, since only one of icon and preview may be
            // given.
            if (icon != null && icon.length() > 0) {
               icon = pp.getResourceLocation(portletUri, icon, true,
                  context.getLocale());
            }
            if (preview != null && preview.length() > 0) {
               preview = pp.getResourceLocation(portletUri, preview, true,
                  context.getLocale());
            }
         }

         // icon and/or preview are classpath resources
         else {
            // Get resource loader and locations.
            if (icon != null && icon.length() > 0) {
               icon = gp.getResourceLoader().getResourceLocation(icon,
                  context.getLocale());
            }
            if (preview != null && preview.length() > 0) {
               preview = gp.getResourceLoader().getResourceLocation(preview,
                  context.getLocale());
            }
         }

         // Set persisted values
         ped.setIcon(icon);
         ped.setPreview(preview);
      }

      // Get intended portlets
      ped.setIntendedPortlets(e.getAttribute(ATTRIBUTE_INTENDED_PORTLETS));

      // Get parameters
      NodeList parameters = e.getElementsByTagName(ELEMENT_PARAMETER);

      // Create parameter descriptors
      if (parameters != null && parameters.getLength() > 0) {
         // Array length equals the count of PARAMETER elements, and every slot is filled in order
         // or an exception is thrown, so no null entries are left.
         IPropertyEditorParameterDescriptor[] pepds
            = new IPropertyEditorParameterDescriptor[parameters.getLength()];
         ped.setParameters(pepds);

         // Create parameter descriptors based on existing parameters
         for (int i = 0; i < parameters.getLength(); i++) {

            // Get the parameter and get its name
            Element p = (Element) parameters.item(i);

            // Get parameter name
            String parameterName = p.getAttribute(ATTRIBUTE_NAME);
            if (parameterName == null || "".equals(parameterName)) {
               throw new IllegalPropertyEditorConfigurationAttributeException(editorName, parameterName, ATTRIBUTE_NAME, parameterName);
            }

            // Get the parameter type and validate it
            String type = p.getAttribute(ATTRIBUTE_TYPE);
            // The type must be one of the values registered in the static initializer; a missing
            // type attribute yields an empty string, which is rejected.
            if (!PARAMETER_TYPES.contains(type)) {
               throw new IllegalPropertyEditorConfigurationAttributeException(editorName, parameterName, ATTRIBUTE_TYPE, type);
            }

            // Let's create the parameter descriptor
            PropertyEditorParameterDescriptor pepd
               = new PropertyEditorParameterDescriptor();
            pepds[i] = pepd;

            // Set basic data
            pepd.setName(parameterName);
            pepd.setType(type);

            // Get parameter default value
            String defaultValue = p.getAttribute(ATTRIBUTE_DEFAULT);
            // A non-empty localized default, keyed "<editor>.parameter.<param>.default", overrides
            // the configured default attribute.
            if (bundle != null) {
               String temp = getLocalizedValue(bundle, ATTRIBUTE_DEFAULT,
                  editorName, parameterName, null);
               if (StringTools.notEmpty(temp)) {
                  defaultValue = temp;
               }
            }
            pepd.setDefault(defaultValue);

            // Set whether it's required or not
            pepd.setRequired("true".equals(p.getAttribute(ATTRIBUTE_REQUIRED)));

            // Get localized title
            String title;
            // Titles and descriptions are set only when the editor has its own bundle; without one
            // they stay unset even if the framework bundle has entries.
            if (bundle != null) {
               title = getLocalizedValue(bundle, ATTRIBUTE_TITLE, editorName,
                  parameterName, null);
               // Fallback order: editor bundle, then framework bundle under base-property-editor,
               // then the parameter name itself.
               if (title == null) {  // Look for it in the Framework.properties
                  title = getLocalizedValue(frameworkBundle, ATTRIBUTE_TITLE,
                                       NAME_BASE_PE, parameterName, null);
                  if (title == null) { // We attempted and failed, use param name
                     title = parameterName;
                  }
               }
               pepd.setTitle(title);

               // Get localized description
               String description = getLocalizedValue(bundle,
                  ATTRIBUTE_DESCRIPTION, editorName, parameterName, null);
               if (description == null) {
                  description = getLocalizedValue(frameworkBundle,
                     ATTRIBUTE_DESCRIPTION, NAME_BASE_PE, parameterName, null);
               }
               pepd.setDescription(description);
            }

            // Get choices, if any and if the parameter is of type "choices"
            if ("choices".equals(type)) {
               // Only direct CHOICE children of this parameter are selected, unlike
               // getElementsByTagName used for parameters, which would search all descendants.
               NodeList choices = XMLUtil.selectNodeList(p, ELEMENT_CHOICE);
               if (choices != null && choices.getLength() > 0) {

                  // Create choices' descriptors
                  IPropertyEditorParameterChoiceDescriptor[] pepcds
                     = new IPropertyEditorParameterChoiceDescriptor[choices.getLength()];
                  pepd.setChoices(pepcds);
                  for (int j = 0; j < choices.getLength(); j++) {
                     Element c = (Element) choices.item(j);

                     // Get choice value
                     String choiceValue = c.getAttribute(ATTRIBUTE_VALUE);
                     // Every choice needs a non-empty value, which is also used as its title
                     // fallback and in its bundle key.
                     if (choiceValue == null || "".equals(choiceValue)) {
                        throw new IllegalPropertyEditorConfigurationAttributeException(editorName, parameterName, choiceValue, ATTRIBUTE_VALUE, choiceValue);
                     }

                     // Let's create the choice descriptor
                     PropertyEditorParameterChoiceDescriptor pepcd
                        = new PropertyEditorParameterChoiceDescriptor();
                     pepcds[j] = pepcd;

                     // Set basic data
                     pepcd.setValue(choiceValue);
                     if (bundle != null) {

                        // Get localized title
                        title = getLocalizedValue(bundle, ATTRIBUTE_TITLE,
                           editorName, parameterName, choiceValue);
                        if (title == null) {
                           title = choiceValue;
                        }
                        pepcd.setTitle(title);

                        // Get localized description
                        pepcd.setDescription(getLocalizedValue(bundle,
                           ATTRIBUTE_DESCRIPTION, editorName, parameterName,
                           choiceValue));
                     }
                  }
               }
               else {
                  // A choices parameter with no CHOICE children is rejected instead of producing
                  // an empty selection list.
                  throw new MissingPropertyEditorParameterChoicesException(
                     editorName, parameterName);
               }
            }
         }
      }
      return ped;
   }

   /**
    * Property-map form of the XML variant: the same rules apply, with attributes read as flat keys
    * such as "<key>.PARAMETER.name".
    */
   private IPropertyEditorDescriptor createDescriptor(IContext context, Map<String, ?> props) throws PortalException {
      // Check name first
      String editorName = MapUtils.getStringDef(props, ATTRIBUTE_NAME, null);
      if (editorName == null || "".equals(editorName)) {
         throw new IllegalPropertyEditorNameException(editorName);
      }

      // Do we have a descriptor bundle?
      java.util.ResourceBundle bundle = getDescriptorBundle(context, props);
      java.util.ResourceBundle frameworkBundle = null;

      // Get global provider, get bundle for Framework.class
      IGlobalProvider gp = PortalSystem.getComponentProvider(
         IGlobalProvider.class);
      frameworkBundle = gp.getResourceLoader().getResourceBundle(
         com.talrero.portal.resources.Framework.class, context.getLocale());

      // Creates the descriptor.
      PropertyEditorDescriptor ped = new PropertyEditorDescriptor();
      ped.setName(editorName);

      // Get localized title and description for this property editor
      if (bundle != null) {
         String title = getLocalizedValue(bundle, ATTRIBUTE_TITLE, editorName,
            null, null);
         if (title == null) {
            title = editorName;
         }
         ped.setTitle(title);
         ped.setDescription(getLocalizedValue(bundle, ATTRIBUTE_DESCRIPTION,
            editorName, null, null));
      }

      // Get icon and preview
      String icon = MapUtils.getStringDef(props, ATTRIBUTE_ICON, null);
      String preview = MapUtils.getStringDef(props, ATTRIBUTE_PREVIEW, null);
      if ((icon != null && !"".equals(icon)) || (preview != null && !"".equals(preview))) {
         String portlet = MapUtils.getStringDef(props, ATTRIBUTE_PORTLET, null);

         // icon and/or preview are portlet resources
         if (portlet != null && !"".equals(portlet)) {

            // Acquire the portlet
            IURI portletUri = PortalSystem.getPortalSystem().acquireURI(portlet);
            if (portletUri == null) {
               throw new IllegalPropertyEditorConfigurationAttributeException(
                  editorName, ATTRIBUTE_PORTLET, portlet);
            }

            // Get portlet provider and locations.
            IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            if (icon != null && icon.length() > 0) {
               icon = pp.getResourceLocation(portletUri, icon, true,
                  context.getLocale());
            }
            if (preview != null && preview.length() > 0) {
               preview = pp.getResourceLocation(portletUri, preview, true,
                  context.getLocale());
            }
         }

         // icon and/or preview are classpath resources
         else {
            // Get resource loader and locations.
            if (icon != null && icon.length() > 0) {
               icon = gp.getResourceLoader().getResourceLocation(icon,
                  context.getLocale());
            }
            if (preview != null && preview.length() > 0) {
               preview = gp.getResourceLoader().getResourceLocation(preview,
                  context.getLocale());
            }
         }

         // Set persisted values
         ped.setIcon(icon);
         ped.setPreview(preview);
      }

      // Get intended portlets
      ped.setIntendedPortlets(MapUtils.getStringDef(props, ATTRIBUTE_INTENDED_PORTLETS, null));

      // Collect keys to parameters
      Set<String> parameterKeys = new HashSet<String>();
      final Set<String> keySet = props.keySet();
      // Matches keys like "p1.PARAMETER.name" and captures "p1" as the parameter key; the keys are
      // collected in a set, so each parameter is taken once.
      Pattern pattern = Pattern.compile(String.format("(.*)\\.%s\\.%s", ELEMENT_PARAMETER, ATTRIBUTE_NAME));
      for (final String string : keySet) {
         Matcher matcher = pattern.matcher(string);
         if (matcher.matches()) {
            String parameterKey = matcher.group(1);
            if (StringTools.notEmpty(parameterKey)) {
               parameterKeys.add(parameterKey);
            }
         }
      }

      // Create parameter descriptors
      if (parameterKeys != null && !parameterKeys.isEmpty()) {
         IPropertyEditorParameterDescriptor[] pepds
            = new IPropertyEditorParameterDescriptor[parameterKeys.size()];
         ped.setParameters(pepds);

         // Create parameter descriptors based on existing parameters
         int i = 0;
         for (String key : parameterKeys) {

            // Get parameter name
            String parameterName = MapUtils.getStringDef(props, String.format("%s.%s.%s", key, ELEMENT_PARAMETER, ATTRIBUTE_NAME), null);
            if (parameterName == null || "".equals(parameterName)) {
               throw new IllegalPropertyEditorConfigurationAttributeException(editorName, parameterName, ATTRIBUTE_NAME, parameterName);
            }

            // Get the parameter type and validate it
            String type = MapUtils.getStringDef(props, String.format("%s.%s.%s", key, ELEMENT_PARAMETER, ATTRIBUTE_TYPE), null);
            // A missing type gives null here; the set never contains null, so this is rejected.
            if (!PARAMETER_TYPES.contains(type)) {
               throw new IllegalPropertyEditorConfigurationAttributeException(editorName, parameterName, ATTRIBUTE_TYPE, type);
            }

            // Let's create the parameter descriptor
            PropertyEditorParameterDescriptor pepd
               = new PropertyEditorParameterDescriptor();
            pepds[i] = pepd;

            // Set basic data
            pepd.setName(parameterName);
            pepd.setType(type);

            // Get parameter default value
            String defaultValue = MapUtils.getStringDef(props, String.format("%s.%s.%s", key, ELEMENT_PARAMETER, ATTRIBUTE_DEFAULT), null);
            if (bundle != null) {
               String temp = getLocalizedValue(bundle, ATTRIBUTE_DEFAULT,
                  editorName, parameterName, null);
               if (StringTools.notEmpty(temp)) {
                  defaultValue = temp;
               }
            }
            pepd.setDefault(defaultValue);

            // Set whether it's required or not
            String required = MapUtils.getStringDef(props, String.format("%s.%s.%s", key, ELEMENT_PARAMETER, ATTRIBUTE_REQUIRED), null);
            pepd.setRequired("true".equals(required));

            // Get localized title
            String title;
            if (bundle != null) {
               title = getLocalizedValue(bundle, ATTRIBUTE_TITLE, editorName,
                  parameterName, null);
               if (title == null) {  // Look for it in the Framework.properties
                  title = getLocalizedValue(frameworkBundle, ATTRIBUTE_TITLE,
                                       NAME_BASE_PE, parameterName, null);
                  if (title == null) { // We attempted and failed, use param name
                     title = parameterName;
                  }
               }
               pepd.setTitle(title);

               // Get localized description
               String description = getLocalizedValue(bundle,
                  ATTRIBUTE_DESCRIPTION, editorName, parameterName, null);
               if (description == null) {
                  description = getLocalizedValue(frameworkBundle,
                     ATTRIBUTE_DESCRIPTION, NAME_BASE_PE, parameterName, null);
               }
               pepd.setDescription(description);
            }

            // Get choices, if any and if the parameter is of type "choices"
            if ("choices".equals(type)) {

               // Choices are every entry whose key starts with "<key>.PARAMETER.CHOICE"; the entry
               // values, not the keys, become choice values.
               Map<String, Object> choices = MapUtils.getPrefixedKeys((Map<String, Object>) props, String.format("%s.%s.%s", key, ELEMENT_PARAMETER, ELEMENT_CHOICE));
               if (choices != null && choices.size() > 0) {

                  // Create choices' descriptors
                  IPropertyEditorParameterChoiceDescriptor[] pepcds
                     = new IPropertyEditorParameterChoiceDescriptor[choices.size()];
                  pepd.setChoices(pepcds);
                  int j = 0;
                  Set<Map.Entry<String, Object>> entrySet = choices.entrySet();
                  // j is advanced manually because this loop walks a map entry set; every slot is
                  // filled or an exception is thrown.
                  for (final Map.Entry<String, Object> entry : entrySet) {

                     // Get choice value
                     String choiceValue = entry.getValue() != null ? entry.getValue().toString() : null;
                     if (choiceValue == null || "".equals(choiceValue)) {
                        throw new IllegalPropertyEditorConfigurationAttributeException(editorName, parameterName, choiceValue, ATTRIBUTE_VALUE, choiceValue);
                     }

                     // Let's create the choice descriptor
                     PropertyEditorParameterChoiceDescriptor pepcd
                        = new PropertyEditorParameterChoiceDescriptor();
                     pepcds[j] = pepcd;

                     // Set basic data
                     pepcd.setValue(choiceValue);
                     if (bundle != null) {

                        // Get localized title
                        title = getLocalizedValue(bundle, ATTRIBUTE_TITLE,
                           editorName, parameterName, choiceValue);
                        if (title == null) {
                           title = choiceValue;
                        }
                        pepcd.setTitle(title);

                        // Get localized description
                        pepcd.setDescription(getLocalizedValue(bundle,
                           ATTRIBUTE_DESCRIPTION, editorName, parameterName,
                           choiceValue));
                     }

                     // increment j counter
                     j++;
                  }
               }
               else {
                  throw new MissingPropertyEditorParameterChoicesException(
                     editorName, parameterName);
               }
            }

            // increment i counter
            i++;
         }
      }
      return ped;
   }

   /**
    * Returns the descriptor resource bundle, if any.
    * @param context current context.
    * @param e XML element.
    * @return the descriptor resource bundle, if any.
    * @throws PortalException If there was an unexpected error.
    */
   private java.util.ResourceBundle getDescriptorBundle(IContext context,
                                         Element e)
               throws PortalException {

      java.util.ResourceBundle bundle;
      String name = e.getAttribute(ATTRIBUTE_DESCRIPTOR_BUNDLE);
      // An empty or absent descriptorBundle means no editor bundle, which disables all per-editor
      // localization.
      if (name != null && !"".equals(name)) {
         try {
            Class<? extends java.util.ResourceBundle> cls
               = (Class<? extends java.util.ResourceBundle>) ObjectUtil.getClass(name);
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            bundle = gp.getResourceLoader().getResourceBundle(cls,
               context.getLocale());
         }
         catch (ClassNotFoundException ex) {
            String editorName = e.getAttribute(ATTRIBUTE_NAME);
            throw new IllegalPropertyEditorConfigurationAttributeException(
               editorName, ATTRIBUTE_DESCRIPTOR_BUNDLE, name);
         }
      }
      else {
         bundle = null;
      }
      return bundle;
   }

   /**
    * Returns the descriptor resource bundle, if any.
    * @param context current context.
    * @param props map.
    * @return the descriptor resource bundle, if any.
    * @throws PortalException If there was an unexpected error.
    */
   private java.util.ResourceBundle getDescriptorBundle(IContext context,
                                         Map<String, ?> props)
               throws PortalException {

      java.util.ResourceBundle bundle;
      String name = MapUtils.getStringDef(props, ATTRIBUTE_DESCRIPTOR_BUNDLE, null);
      if (name != null && !"".equals(name)) {
         try {
            Class<? extends java.util.ResourceBundle> cls
               = (Class<? extends java.util.ResourceBundle>) ObjectUtil.getClass(name);
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            bundle = gp.getResourceLoader().getResourceBundle(cls,
               context.getLocale());
         }
         catch (ClassNotFoundException ex) {
            String editorName = MapUtils.getStringDef(props, ATTRIBUTE_NAME, null);
            throw new IllegalPropertyEditorConfigurationAttributeException(
               editorName, ATTRIBUTE_DESCRIPTOR_BUNDLE, name);
         }
      }
      else {
         bundle = null;
      }
      return bundle;
   }

   /**
    * Looks up a localized value for an editor, parameter or choice.
    * @param bundle resource bundle.
    * @param key key to lookup.
    * @param editorName the property editor name
    * @param parameterName the property editor parameter name.
    * @param choiceValue the choice value to localize.
    * @return the localized value, or null if there is none.
    */
   private String getLocalizedValue(java.util.ResourceBundle bundle,
                                    String key, String editorName,
                                    String parameterName, String choiceValue) {

      if (bundle != null) {
         // Pre-sizes the buffer; the estimate ignores the "parameter."/"choice." literals, so
         // StringBuffer may grow, which is harmless.
         int len = key.length() + editorName.length() + 1;
         if (parameterName != null) {
            len += parameterName.length() + 1;
            if (choiceValue != null) {
               len += choiceValue.length() + 1;
            }
         }
         StringBuffer b = new StringBuffer(len);
         // Key shape: "<editor>[.parameter.<param>[.choice.<value>]].<key>", e.g.
         // "myEditor.parameter.color.choice.red.title". A choice segment is added only when a
         // parameter is given.
         b.append(editorName).append('.');
         if (parameterName != null) {
            b.append(LOWER_PARAMETER).append('.').append(parameterName).append('.');
            if (choiceValue != null) {
               b.append(LOWER_CHOICE).append('.').append(choiceValue).append('.');
            }
         }
         b.append(key);
         try {
            return bundle.getString(b.toString());
         }
         catch (Exception e) {
            return null;
         }
      }
      return null;
   }

   // Static initializer
   static {
      // The complete set of accepted parameter type names; any other type value fails descriptor
      // creation.
      PARAMETER_TYPES.add("boolean");
      PARAMETER_TYPES.add("choices");
      PARAMETER_TYPES.add("integer");
      PARAMETER_TYPES.add("list");
      PARAMETER_TYPES.add("regexp");
      PARAMETER_TYPES.add("string");
   }
}
