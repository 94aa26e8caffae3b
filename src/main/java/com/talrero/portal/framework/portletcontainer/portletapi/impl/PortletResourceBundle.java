package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.schema.portletapp.PortletInfoType;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * <p> This class is a portlet resource bundle that contains the portlet title,<br>
 * short title and keywords.<br>
 * 
 */
public class PortletResourceBundle extends ResourceBundle
{

   /**
    * Constant representing the portlet title.
    */
   public static final String PORTLET_TITLE = "javax.portlet.title";

   /**
    * Constant representing the portlet short title.
    */
   public static final String PORTLET_SHORT_TITLE = "javax.portlet.short-title";

   /**
    * Constant representing the keywords of the portlet.
    */
   public static final String KEYWORDS = "javax.portlet.keywords";

   /**
    * Holds the three title keys set by the constructor, plus every entry copied from a wrapped
    * bundle.
    */
   private Map<String, String> m_props = new HashMap<String, String>();

   private ResourceBundle m_rb;

   private Locale m_locale;

   /**
    * Constructs a new instance of the <code>PortletResourceBundle</code> based on a local from <br>
    * the portlet.xml.
    * 
    * @param portletInfo
    * a portlet metadata bean.
    * @param locale
    * A Locale object.
    */
   public PortletResourceBundle(PortletInfoType portletInfo, Locale locale)
   {
      m_locale = locale;

      // A null portletInfo or title value stores an empty title, so the title key is always
      // present.
      if ((portletInfo != null) && (portletInfo.getTitle() != null) && (portletInfo.getTitle().getValue() != null))
         m_props.put(PORTLET_TITLE, portletInfo.getTitle().getValue());
      else
         m_props.put(PORTLET_TITLE, "");

      // Short title and keywords check only that the element exists, so a present element with a
      // null value stores null under the key.
      if ((portletInfo != null) && (portletInfo.getShortTitle() != null))
         m_props.put(PORTLET_SHORT_TITLE, portletInfo.getShortTitle().getValue());
      else
         m_props.put(PORTLET_SHORT_TITLE, "");

      if ((portletInfo != null) && (portletInfo.getKeywords() != null))
         m_props.put(KEYWORDS, portletInfo.getKeywords().getValue());
      else
         m_props.put(KEYWORDS, "");
   }

   /**
    * Constructs a new instance of the <code>PortletResourceBundle</code> from a <br>
    * ResourceBundle.
    * 
    * @param portletInfo
    * a portlet metadata bean.
    * @param rb
    * a ResouceBundle object.
    */
   public PortletResourceBundle(PortletInfoType portletInfo, ResourceBundle rb)
   {
      // The locale comes from the wrapped bundle, and the title keys are filled before the bundle
      // entries are copied.
      this(portletInfo, rb.getLocale());
      m_rb = rb;
      // Runs after the title keys are set, so a bundle entry with the same key replaces the value
      // from portletInfo.
      initMap();
   }

   private void initMap()
   {
      Enumeration<String> keys = m_rb.getKeys();
      while (keys.hasMoreElements())
      {
         String key = keys.nextElement();
         // Each value is read as a String, so a bundle holding non-string objects makes getString
         // throw here.
         String value = m_rb.getString(key);
         m_props.put(key, value);
      }
   }

   /**
    * Method implemented to comply with the framework specs.
    * 
    * @param key
    * the key of the resouce.
    * @return the corresponding resource.
    */
   protected Object handleGetObject(String key)
   {
      // Answers only from the copied map; lookups do not fall through to m_rb or to a parent
      // bundle.
      return m_props.get(key);
   }

   /**
    * Method implemented to comply with the framework specs.
    * 
    * @return an enumeration of keys.
    */
   public Enumeration<String> getKeys()
   {
      return Collections.enumeration(m_props.keySet());
   }

   /**
    * Returns the locale given at construction rather than the one the ResourceBundle base class
    * tracks.
    */
   public Locale getLocale()
   {
      return m_locale;
   }
}
