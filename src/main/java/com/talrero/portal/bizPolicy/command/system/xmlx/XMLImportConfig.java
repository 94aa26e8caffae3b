/*
 * Imports one application's runtime configuration from an XML element, as the xmlImport command of
 * type runtime_config. importNode reads appName, asks the IWebApplication provider's runtime
 * config manager for that application's config, and then reads its portlet and web parts. Six
 * sections are handled in a fixed order: user attribute mappings, context params, env entries,
 * resource env refs, resource refs and security role mappings. Each is written into the map its
 * config getter returns. The same config object is then passed to persistCafAppConfig. The class
 * keeps no state between calls besides its logger.
 */
package com.talrero.portal.bizPolicy.command.system.xmlx;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.ICafPortalAppUserAttribute;
import com.talrero.portal.webapp.config.ICafPortletAppConfig;
import com.talrero.portal.webapp.config.ICafWebAppConfig;
import com.talrero.portal.webapp.config.TypedValue;
import com.talrero.portal.webapp.config.impl.CafPortalAppUserAttribute;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The type property tells this xmlImport command apart from others with the same name, such as the
 * accessprivilege one. The restricted security realm limits who may run it.
 */
@Component(
  property = {"name:String=xmlImport", "type:String=runtime_config", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"},
  service = {ICommand.class} ,
  immediate = true
)
public class XMLImportConfig extends XMLImport {
  // Logs under the runtime class, so a subclass logs under its own name.
  private Logger logger = LoggerFactory.getLogger(getClass());

  // Activation and deactivation only delegate to XMLImport; the class adds no setup of its own.
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }

  // Merges the exported runtime settings into the application's existing config and persists it.
  // Each section is applied only when exactly one such element is in the document.
  protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {
    Map<String, ICafPortalAppUserAttribute> userAttributeMappings;
    Element userattributes;
    NodeList entries;
    // One loop index and one set of locals are reused by every section, and each loop resets them
    // before use.
    int i;
    Map<String, String> contextParams;
    Map<String, TypedValue> map;
    NodeList entriesForDeletion;
    Map<String, TypedValue> resourceEnvRefMap;
    Map<String, TypedValue> resourceRefMap;
    // DOM getAttribute returns an empty string, not null, when appName is missing. That value is
    // still used for the lookup here and for the persist call at the end.
    String appName = configElem.getAttribute("appName");
    IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);
    ICafAppConfig fCafAppConfig = webAppProvider.getWebAppRuntimeConfigManager().getCafAppConfig(appName);
    // An unknown application is only warned about; nothing is persisted.
    if (fCafAppConfig != null) {
      ICafPortletAppConfig portletConfig = fCafAppConfig.getCafPortletAppConfig();
      ICafWebAppConfig webConfig = fCafAppConfig.getCafWebAppConfig();
      // The leading // searches the whole owning document, not just configElem. Example: a
      // document holding two application elements, each with a userattributes child, gives a count
      // of 2, so the section is skipped for both.
      NodeList children = XMLUtil.selectNodeList(configElem, "//userattributes");
      if (children != null && children.getLength() == 1) {
        userattributes = (Element)children.item(0);
        // Only direct entry children are read here, unlike the other sections, which take entry
        // elements at any depth.
        entries = XMLUtil.selectNodeList(userattributes, "entry");
        userAttributeMappings = portletConfig.getLogicalUserAttributeMappings();
        for (i = 0; i < entries.getLength(); i++) {
          Node entry = entries.item(i);
          ICafPortalAppUserAttribute cafPortalAppUserAttribute = new CafPortalAppUserAttribute();
          // getNamedItem returns null for a missing attribute, so an entry lacking any of these
          // four attributes throws NullPointerException. Entries handled before it are left in the
          // map.
          cafPortalAppUserAttribute.setLogicalAttributeName(entry.getAttributes().getNamedItem("fLogicalAttributeName").getNodeValue());
          cafPortalAppUserAttribute.setPortalAttributeProviderURI(entry.getAttributes().getNamedItem("fPortalAttributeProviderURI").getNodeValue());
          cafPortalAppUserAttribute.setPortalAttributeName(entry.getAttributes().getNamedItem("fPortalAttributeName").getNodeValue());
          // Mappings are replaced per key; existing keys not in the file stay.
          userAttributeMappings.put(entry.getAttributes().getNamedItem("key").getNodeValue(), cafPortalAppUserAttribute);
        } 
      } 
      children = XMLUtil.selectNodeList(configElem, "//contextparams");
      if (children != null && children.getLength() == 1) {
        userattributes = (Element)children.item(0);
        // getElementsByTagName returns entry elements at any depth, in document order. When a key
        // repeats, the last entry wins.
        entries = userattributes.getElementsByTagName("entry");
        contextParams = webConfig.getContextParams();
        for (i = 0; i < entries.getLength(); i++) {
          Node entry = entries.item(i);
          contextParams.put(entry.getAttributes().getNamedItem("key").getNodeValue(), entry.getAttributes().getNamedItem("value").getNodeValue());
        } 
      } 
      children = XMLUtil.selectNodeList(configElem, "//enventries");
      if (children != null && children.getLength() == 1) {
        userattributes = (Element)children.item(0);
        // Env entries are the only section that supports delete elements; a delete without a key
        // attribute is skipped.
        map = webConfig.getEnvEntries();
        // Deletions run before additions, so a key both deleted and listed as an entry ends up
        // present.
        entriesForDeletion = userattributes.getElementsByTagName("delete");
        for (i = 0; i < entriesForDeletion.getLength(); i++) {
          Node entry = entriesForDeletion.item(i);
          if (entry.getAttributes().getNamedItem("key") != null)
            map.remove(entry.getAttributes().getNamedItem("key").getNodeValue());
        } 
        entries = userattributes.getElementsByTagName("entry");
        for (i = 0; i < entries.getLength(); i++) {
          Node entry = entries.item(i);
          TypedValue value = new TypedValue();
          // ftype and fvalue are both required even for keys that already exist, so a missing one
          // throws NullPointerException.
          value.setType(entry.getAttributes().getNamedItem("ftype").getNodeValue());
          value.setValue(entry.getAttributes().getNamedItem("fvalue").getNodeValue());
          // For an existing key only the value is updated and the stored type is kept; the ftype
          // attribute is still required and read.
          if (map.containsKey(entry.getAttributes().getNamedItem("key").getNodeValue())) {
            value = map.get(entry.getAttributes().getNamedItem("key").getNodeValue());
            value.setValue(entry.getAttributes().getNamedItem("fvalue").getNodeValue());
            continue;
          } 
          // A new key gets the TypedValue built above, with both the type and the value taken from
          // the file.
          map.put(entry.getAttributes().getNamedItem("key").getNodeValue(), value);
        } 
      } 
      children = XMLUtil.selectNodeList(configElem, "//resourceenvref");
      if (children != null && children.getLength() == 1) {
        userattributes = (Element)children.item(0);
        entries = userattributes.getElementsByTagName("entry");
        // Same merge as env entries, but there is no delete handling, so stale keys can't be
        // removed through this file.
        resourceEnvRefMap = webConfig.getResourceEnvRefMappings();
        for (i = 0; i < entries.getLength(); i++) {
          Node entry = entries.item(i);
          TypedValue value = new TypedValue();
          value.setType(entry.getAttributes().getNamedItem("ftype").getNodeValue());
          value.setValue(entry.getAttributes().getNamedItem("fvalue").getNodeValue());
          if (resourceEnvRefMap.containsKey(entry.getAttributes().getNamedItem("key").getNodeValue())) {
            value = resourceEnvRefMap.get(entry.getAttributes().getNamedItem("key").getNodeValue());
            value.setValue(entry.getAttributes().getNamedItem("fvalue").getNodeValue());
            continue;
          } 
          resourceEnvRefMap.put(entry.getAttributes().getNamedItem("key").getNodeValue(), value);
        } 
      } 
      children = XMLUtil.selectNodeList(configElem, "//resourceref");
      if (children != null && children.getLength() == 1) {
        userattributes = (Element)children.item(0);
        entries = userattributes.getElementsByTagName("entry");
        // Same update-or-add rule as the other typed sections: an existing key keeps its type, and
        // a new key takes both type and value from the file.
        resourceRefMap = webConfig.getResourceRefMappings();
        for (i = 0; i < entries.getLength(); i++) {
          Node entry = entries.item(i);
          TypedValue value = new TypedValue();
          value.setType(entry.getAttributes().getNamedItem("ftype").getNodeValue());
          value.setValue(entry.getAttributes().getNamedItem("fvalue").getNodeValue());
          if (resourceRefMap.containsKey(entry.getAttributes().getNamedItem("key").getNodeValue())) {
            value = resourceRefMap.get(entry.getAttributes().getNamedItem("key").getNodeValue());
            value.setValue(entry.getAttributes().getNamedItem("fvalue").getNodeValue());
            continue;
          } 
          resourceRefMap.put(entry.getAttributes().getNamedItem("key").getNodeValue(), value);
        } 
      } 
      children = XMLUtil.selectNodeList(configElem, "//securityroles");
      if (children != null && children.getLength() == 1) {
        userattributes = (Element)children.item(0);
        // Roles are plain strings with key and value attributes, like context params, and not
        // typed values.
        entries = userattributes.getElementsByTagName("entry");
        // Role mappings reuse the contextParams variable but write into the logical role map.
        contextParams = webConfig.getLogicalRoleMappings();
        for (i = 0; i < entries.getLength(); i++) {
          Node entry = entries.item(i);
          contextParams.put(entry.getAttributes().getNamedItem("key").getNodeValue(), entry.getAttributes().getNamedItem("value").getNodeValue());
        } 
      } 
      // Persists once after all sections, so a failure mid-way leaves nothing saved.
      webAppProvider
        .getWebAppRuntimeConfigManager()
        .persistCafAppConfig(configElem.getAttribute("appName"), fCafAppConfig);
    } else {
      // The unresolved application name is passed as the message argument, so the log shows which
      // application is missing.
      this.logger.warn(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0109.wm_migration", new Object[] { appName }, false));
    } 
    // Returns null on both paths and never adds to uriList, so the caller gets no URIs from this
    // import.
    return null;
  }
}
