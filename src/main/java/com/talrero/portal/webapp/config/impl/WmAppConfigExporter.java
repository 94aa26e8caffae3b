/*
 * Serializes an application configuration, made of a web-app part and a portlet-app part, into an
 * XML document that is built in memory and returned as a String. exportToXMLString writes the
 * prolog and a config root element, then passes the same PrintWriter to writeWebAppConfig and
 * writePortletAppConfig. Those walk each map and call one small write helper per entry to emit a
 * nested element. Indentation is passed down as a string, and each nesting level adds four spaces.
 * Element text goes through a shared static XML encoder, and role and attribute-provider URIs are
 * swapped for their longest registered alias by getBestAlias.
 */
package com.talrero.portal.webapp.config.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.ICafPortalAppUserAttribute;
import com.talrero.portal.webapp.config.ICafPortletAppConfig;
import com.talrero.portal.webapp.config.ICafWebAppConfig;
import com.talrero.portal.webapp.config.TypedValue;
import com.talrero.rtl.encode.CharRefEncoder;
import com.talrero.rtl.encode.Encoder;
import com.talrero.rtl.encode.XMLEncoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports a Caf App Configuration object model to an XML string.
 */
public class WmAppConfigExporter {

  /**
   * Built from getClass(), so a subclass logs under its own class name.
   */
  private Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Shared by all instances; every element's text content is escaped through it before being
   * printed.
   */
  private static Encoder xmlEncoder = XMLEncoder.encoder();

  /**
   * Used only by writeXMLAttribute, where it runs on text that xmlEncoder has already escaped.
   */
  private static Encoder charRefEncoder = CharRefEncoder.encoder();

  public WmAppConfigExporter() {
    super();
  }

  /**
   * A PrintWriter built on a Writer passes output straight through to the StringWriter, so
   * toString returns everything without a flush; appConfig itself must be non-null because both
   * getters are called on it.
   */
  public String exportToXMLString(ICafAppConfig appConfig) {
    StringWriter strWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(strWriter);

    // The declared UTF-8 only takes effect once a caller turns the returned String into bytes.
    printWriter.println("<?xml version='1.0' encoding='UTF-8'?>");
    printWriter.println("<config>");

    // Sections start at two spaces and their children at six. For example, web-app is indented by
    // 2 spaces, context-param by 6 and param-name by 10.
    String indent = "  ";

    // web-app is always written before portlet-app, and each element is emitted even when its part
    // of the configuration is null.
    writeWebAppConfig(printWriter, appConfig.getCafWebAppConfig(), indent);
    writePortletAppConfig(printWriter, appConfig.getCafPortletAppConfig(),
        indent);

    printWriter.println("</config>");

    return strWriter.toString();
  }

  /**
   * Emits five groups in a fixed order: context params, env entries, resource env refs, resource
   * refs and roles, each in its map's iteration order. A null config yields an empty element, but
   * each getter must return a non-null map.
   */
  protected void writeWebAppConfig(PrintWriter printWriter,
      ICafWebAppConfig cafWebAppConfig, String indent) {
    printWriter.print(indent);
    printWriter.println("<web-app>");

    if (cafWebAppConfig != null) {
      Map<String, String> contextParamMappings = cafWebAppConfig
      .getContextParams();
      Iterator<Map.Entry<String, String>> it = contextParamMappings.entrySet()
      .iterator();

      while (it.hasNext()) {
        Map.Entry<String, String> entry = it.next();

        String paramName = entry.getKey();
        String paramValue = entry.getValue();

        // Children of web-app sit four spaces deeper than the web-app tag itself.
        writeWebAppContextParam(printWriter, indent + "    ", paramName,
            paramValue);
      }

      Map<String, TypedValue> envEntries = cafWebAppConfig.getEnvEntries();
      Iterator<Map.Entry<String, TypedValue>> it1 = envEntries.entrySet()
      .iterator();

      while (it1.hasNext()) {
        Map.Entry<String, TypedValue> entry = it1.next();

        String entryName = entry.getKey();
        TypedValue entryValue = entry.getValue();

        writeWebAppEnvEntry(printWriter, indent + "    ", entryName,
            entryValue);
      }

      Map<String, TypedValue> resEnvRefs = cafWebAppConfig
      .getResourceEnvRefMappings();
      Iterator<Map.Entry<String, TypedValue>> it2 = resEnvRefs.entrySet()
      .iterator();

      while (it2.hasNext()) {
        Map.Entry<String, TypedValue> entry = it2.next();

        String entryName = entry.getKey();
        TypedValue entryValue = entry.getValue();

        writeWebAppResourceEnvRef(printWriter, indent + "    ", entryName,
            entryValue);
      }

      Map<String, TypedValue> resRefs = cafWebAppConfig
      .getResourceRefMappings();
      Iterator<Map.Entry<String, TypedValue>> it3 = resRefs.entrySet()
      .iterator();

      while (it3.hasNext()) {
        Map.Entry<String, TypedValue> entry = it3.next();

        String entryName = entry.getKey();
        TypedValue entryValue = entry.getValue();

        writeWebAppResourceRef(printWriter, indent + "    ", entryName,
            entryValue);
      }

      Map<String, String> logicalRoleMappings = cafWebAppConfig
      .getLogicalRoleMappings();
      Iterator<Map.Entry<String, String>> it4 = logicalRoleMappings.entrySet()
      .iterator();

      while (it4.hasNext()) {
        Map.Entry<String, String> entry = it4.next();

        String logicalRoleName = entry.getKey();
        String portalRoleUri = entry.getValue();

        writeWebAppRole(printWriter, indent + "    ", logicalRoleName,
            portalRoleUri);
      }
    }

    printWriter.print(indent);
    printWriter.println("</web-app>");
  }

  /**
   * An incomplete entry is reported at info level, but the resource-ref element is still written
   * whatever the check finds.
   */
  protected void writeWebAppResourceRef(PrintWriter printWriter, String indent,
      String entryName, TypedValue entryValue) {
    // True when the name is empty, the TypedValue is null, or its value or type is empty.
    if (StringTools.isEmpty(entryName) || null == entryValue
        || StringTools.isEmpty(entryValue.getValue())
        || StringTools.isEmpty(entryValue.getType())) {
      logger.info("resource-ref-name = " + entryName);
      // The ternaries keep the logging from dereferencing a null TypedValue.
      logger.info("resource-ref-type: value = "
          + (null == entryValue ? null : entryValue.getValue()));
      logger.info("resource-ref-type: type = "
          + (null == entryValue ? null : entryValue.getType()));
    }

    printWriter.print(indent);
    printWriter.println("<resource-ref>");

    printWriter.print(indent + "    <resource-ref-name>");
    printWriter.print(xmlEncoder.encode(entryName));
    printWriter.println("</resource-ref-name>");

    printWriter.print(indent + "    <resource-ref-type>");
    // With a null TypedValue, the type and value elements come out empty instead of throwing.
    if (null != entryValue) {
      printWriter.print(xmlEncoder.encode(entryValue.getType()));
    }
    printWriter.println("</resource-ref-type>");

    printWriter.print(indent + "    <resource-ref-value>");
    if (null != entryValue) {
      printWriter.print(xmlEncoder.encode(entryValue.getValue()));
    }
    printWriter.println("</resource-ref-value>");

    printWriter.print(indent);
    printWriter.println("</resource-ref>");
  }

  /**
   * Unlike writeWebAppResourceRef, this has no null check, so entryValue must be non-null.
   */
  protected void writeWebAppResourceEnvRef(PrintWriter printWriter,
      String indent, String entryName, TypedValue entryValue) {
    printWriter.print(indent);
    printWriter.println("<resource-env-ref>");

    printWriter.print(indent + "    <resource-env-ref-name>");
    printWriter.print(xmlEncoder.encode(entryName));
    printWriter.println("</resource-env-ref-name>");

    printWriter.print(indent + "    <resource-env-ref-type>");
    printWriter.print(xmlEncoder.encode(entryValue.getType()));
    printWriter.println("</resource-env-ref-type>");

    printWriter.print(indent + "    <resource-env-ref-value>");
    printWriter.print(xmlEncoder.encode(entryValue.getValue()));
    printWriter.println("</resource-env-ref-value>");

    printWriter.print(indent);
    printWriter.println("</resource-env-ref>");
  }

  /**
   * entryValue must be non-null, because its type and value are read directly.
   */
  protected void writeWebAppEnvEntry(PrintWriter printWriter, String indent,
      String entryName, TypedValue entryValue) {
    printWriter.print(indent);
    printWriter.println("<env-entry>");

    printWriter.print(indent + "    <env-entry-name>");
    printWriter.print(xmlEncoder.encode(entryName));
    printWriter.println("</env-entry-name>");

    printWriter.print(indent + "    <env-entry-type>");
    printWriter.print(xmlEncoder.encode(entryValue.getType()));
    printWriter.println("</env-entry-type>");

    printWriter.print(indent + "    <env-entry-value>");
    printWriter.print(xmlEncoder.encode(entryValue.getValue()));
    printWriter.println("</env-entry-value>");

    printWriter.print(indent);
    printWriter.println("</env-entry>");
  }

  /**
   * Writes the name/value pair exactly as it came from the context-param map, escaped by
   * xmlEncoder.
   */
  protected void writeWebAppContextParam(PrintWriter printWriter,
      String indent, String paramName, String paramValue) {
    printWriter.print(indent);
    printWriter.println("<context-param>");

    printWriter.print(indent + "    <param-name>");
    printWriter.print(xmlEncoder.encode(paramName));
    printWriter.println("</param-name>");

    printWriter.print(indent + "    <param-value>");
    printWriter.print(xmlEncoder.encode(paramValue));
    printWriter.println("</param-value>");

    printWriter.print(indent);
    printWriter.println("</context-param>");
  }

  protected void writeWebAppRole(PrintWriter printWriter, String indent,
      String logicalRoleName, String portalRoleUri) {
    printWriter.print(indent);
    printWriter.println("<role>");

    printWriter.print(indent + "    <logical-role-name>");
    printWriter.print(xmlEncoder.encode(logicalRoleName));
    printWriter.println("</logical-role-name>");

    printWriter.print(indent + "    <portal-role-uri>");
    // A null or empty URI leaves portal-role-uri empty. Otherwise every role triggers its own
    // alias lookup through the portal system.
    if (!StringTools.isEmpty(portalRoleUri)) {
      printWriter.print(xmlEncoder.encode(getBestAlias(portalRoleUri)));
    }
    printWriter.println("</portal-role-uri>");

    printWriter.print(indent);
    printWriter.println("</role>");
  }

  /**
   * Same shape as writeWebAppConfig: a null config gives an empty portlet-app element, and the
   * mapping getter must return a non-null map.
   */
  protected void writePortletAppConfig(PrintWriter printWriter,
      ICafPortletAppConfig cafPortletAppConfig, String indent) {
    printWriter.print(indent);
    printWriter.println("<portlet-app>");

    if (cafPortletAppConfig != null) {
      Map<String, ICafPortalAppUserAttribute> logicalAttrMappings = cafPortletAppConfig
      .getLogicalUserAttributeMappings();
      Iterator<Map.Entry<String, ICafPortalAppUserAttribute>> it = logicalAttrMappings
      .entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry<String, ICafPortalAppUserAttribute> entry = it.next();

        String logicalAttrName = entry.getKey();
        ICafPortalAppUserAttribute portalAttr = entry.getValue();

        writePortletAppUserAttribute(printWriter, indent + "    ",
            logicalAttrName, portalAttr);
      }
    }

    printWriter.print(indent);
    printWriter.println("</portlet-app>");
  }

  /**
   * portalAttr must be non-null. The provider URI is replaced by its best alias, while the
   * attribute name is only escaped; an empty name still yields an empty element.
   */
  protected void writePortletAppUserAttribute(PrintWriter printWriter,
      String indent, String logicalAttrName,
      ICafPortalAppUserAttribute portalAttr) {
    printWriter.print(indent);
    printWriter.println("<user-attribute>");

    printWriter.print(indent + "    <logical-attribute-name>");
    printWriter.print(xmlEncoder.encode(logicalAttrName));
    printWriter.println("</logical-attribute-name>");

    printWriter.print(indent + "    <portal-attribute-provider-uri>");
    if (!StringTools.isEmpty(portalAttr.getPortalAttributeProviderURI())) {
      printWriter.print(xmlEncoder.encode(getBestAlias(portalAttr
          .getPortalAttributeProviderURI())));
    }
    printWriter.println("</portal-attribute-provider-uri>");

    printWriter.print(indent + "    <portal-attribute-name>");
    if (portalAttr.getPortalAttributeName() != null) {
      printWriter.print(xmlEncoder.encode(portalAttr.getPortalAttributeName()));
    }
    printWriter.println("</portal-attribute-name>");

    printWriter.print(indent);
    printWriter.println("</user-attribute>");
  }

  /**
   * Prints a leading space and then name='value', quoted with single quotes. The value is escaped
   * by xmlEncoder and then by charRefEncoder, a null value prints as '', and the name is written
   * unescaped. For example, name id and value 5 print " id='5'".
   */
  protected void writeXMLAttribute(PrintWriter printWriter, String name,
      Object value) {
    printWriter.print(" ");
    printWriter.print(name);
    printWriter.print("='");
    printWriter.print(value == null ? "" : charRefEncoder.encode(xmlEncoder
        .encode(value.toString())));
    printWriter.print("'");
  }

  /**
   * Returns the longest alias registered for the given URI, or the URI
   * itself if it has no alias or the lookup fails.
   */
  protected String getBestAlias(String uriStr) {
    // Null or empty input is returned as is, without touching the portal system.
    if (StringTools.isEmpty(uriStr)) {
      return uriStr;
    }

    String bestAlias = null;
    try {
      // Any PortalException raised from here to the end of the alias loop is caught below and
      // leads to the fallback.
      IURI uri = PortalSystem.getPortalSystem().acquireURI(uriStr);

      // The alias mechanics are fetched by the key "alias" from the mechanics manager and cast to
      // IAliasMechanics.
      IMechanicsManager mechManager = PortalSystem
      .getComponentProvider(IMechanicsManager.class);
      IAliasMechanics aliasMechanics = (IAliasMechanics) mechManager
      .getMechanics("alias");

      // Collects every alias key registered for this URI; a null result is treated like an empty
      // collection.
      Collection<IAliasKey> aliasKeys = aliasMechanics.lookupAliasKeys(uri);

      if (aliasKeys != null) {
        Iterator<IAliasKey> i = aliasKeys.iterator();
        while (i.hasNext()) {
          IAliasKey aliasKey = i.next();
          String key = aliasKey.getKeyName();
          // Only a strictly longer key replaces the current one, so the first key seen wins a tie.
          // For example, keys "home", "home.page" and "site.page" return "home.page".
          if (bestAlias == null || key.length() > bestAlias.length()) {
            bestAlias = key;
          }
        }
      }
    } catch (PortalException pe) {
      // A lookup failure is logged with its stack trace, and the method goes on to return the
      // original string.
      logger.warn(pe.getMessage(), pe);
    }

    // No alias found, or a failed lookup, both fall back to the URI string as given.
    if (bestAlias == null) {
      return uriStr;
    }

    return bestAlias;
  }

}
