/*
 * Imports one principal's access grants from XML into the mws_applications ACL. importNode hands
 * the element to xmlImport, which picks the accessprivilege or CONTEXT node, resolves its uid to a
 * directory principal and turns each rights element into a key with an integer value. Item paths
 * keep their value, while resolvable aliases become a task folder path from prepareFolderPath with
 * value 1. applyAccessToMWSApps then writes the whole map as one Ace for the principal.
 */
package com.talrero.portal.bizPolicy.command.system.xmlx;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByID;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.access.Ace;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.impl.AclManagerFactory;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component(
  property = {"name:String=xmlImport", "type:String=accessprivilege", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"},
  service = {ICommand.class} ,
  immediate = true
)
public class XMLImportAccessPrivilege extends XMLImport {
  private Logger logger = LoggerFactory.getLogger(getClass());

  public static final String MWS_APPS_ACL_ALIAS = "permission.group.default";

  public static final String FABRIC_ROOT_ALIAS = "webm.fabric.tasks.root";

  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }

  // Ignores uriList and returns null, since xmlImport returns null on every path.
  @Override
  protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList) throws BizException {
    xmlImport(context, configElem, parent, context.getLocale());
    return null;
  }

  @Override
  public List<IURI> xmlImport(IContext context, Element configElement, IURI parent, Locale locale) throws BizException {
    /*
      1. Look up the principal named by the uid attribute
      2. Collect the granted rights by item path, or by task folder path for aliased items
      3. Apply them to the MWS applications ACL
    */
    Node accessPrivNode = configElement;
    // The search covers configElement and its descendants, so the first accessprivilege element
    // there wins; CONTEXT anywhere in the owning document is the fallback root.
    NodeList accessPrivNodes = XMLUtil.selectNodeList(configElement, "descendant-or-self::accessprivilege");
    if (accessPrivNodes != null && accessPrivNodes.getLength() > 0) {
        accessPrivNode = accessPrivNodes.item(0);
    } else {
        accessPrivNodes = XMLUtil.selectNodeList(configElement, "//CONTEXT");
        if (accessPrivNodes != null && accessPrivNodes.getLength() > 0) {
            accessPrivNode = accessPrivNodes.item(0);
        }
    }
    if (accessPrivNode != null) {
      NodeList profileAttributes = XMLUtil.selectNodeList((Element)accessPrivNode, ".//rights");
      // The uid attribute is required; without it getNamedItem returns null and getNodeValue
      // throws a NullPointerException.
      String pUid = accessPrivNode.getAttributes().getNamedItem("uid").getNodeValue();
      // A failed lookup comes back as null rather than as an exception.
      IDirPrincipal lookupPrincipal = lookupPrincipal(context, pUid, 2); 
      // The principal's URI string, not the raw uid, becomes the Ace key; if getURI throws, the
      // raw uid is kept and the import goes on.
      if (lookupPrincipal != null) {
        try {
          pUid = lookupPrincipal.getURI().toString();
        } catch (PortalException e1) {
          logger.warn(e1.getMessage(), e1);
        } 
      }
      if (lookupPrincipal == null || pUid == null) {
        this.logger.warn(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0115.wm_migration", new Object[] { pUid }, false));
        return null;
      } 
      // A later rights element with the same key overwrites an earlier one.
      Map<String, Integer> papMap = new HashMap<>();
      IThingID taskRoot = null;
      for (int i = 0; i < profileAttributes.getLength(); i++) {
        Node nvalue = profileAttributes.item(i).getAttributes().getNamedItem("value");
        // A missing or empty value attribute skips the element; any other non-integer text makes
        // parseInt throw NumberFormatException out of this method.
        if (nvalue != null && !nvalue.getNodeValue().equals("")) {
          int val = Integer.parseInt(nvalue.getNodeValue());
          Node nkey = profileAttributes.item(i).getAttributes().getNamedItem("alias");
          // Without an alias, the itemPath is stored with the parsed value, even when that value
          // is zero or negative; an empty itemPath is skipped.
          if (nkey == null) {
            nkey = profileAttributes.item(i).getAttributes().getNamedItem("itemPath");
            if (nkey != null && StringTools.notEmpty(nkey.getNodeValue()))
              papMap.put(nkey.getNodeValue(), val); 
            continue;
          } 
          IThingID thing = null;
          try {
            // An alias that fails to resolve is only logged; thing stays null, so the element is
            // skipped.
            thing = (IThingID)PortalSystem.getPortalSystem().acquireURI(nkey.getNodeValue());
          } catch (Exception e) {
            this.logger.warn(e.getMessage(), e);
          } 
          // Aliased grants count only for positive values and are always stored as 1.
          if (thing != null && val > 0) {
            // The task root is acquired once, on the first usable alias; failing to acquire it
            // aborts the import with a BizException before anything is applied.
            if (taskRoot == null)
              try {
                taskRoot = (IThingID)PortalSystem.getPortalSystem().acquireURI("webm.fabric.tasks.root");
              } catch (PortalException e) {
                throw new BizException(e, "xmlImport");
              }  
            String folderPath = prepareFolderPath(taskRoot, thing, null);
            papMap.put(folderPath, 1);
          } 
        } 
      } 
      applyAccessToMWSApps(pUid, papMap);
    } 
    return null;
  }

  // Any failure while building or applying the Ace is logged at debug level and not rethrown, so
  // xmlImport gets no sign that the grants were not written.
  private void applyAccessToMWSApps(String pUid, Map<String, Integer> props) {
    try {
      Ace ace = new Ace(pUid);
      ace.putAll(props);
      IAclManager aclManager = AclManagerFactory.createAclManager("mws_applications");
      aclManager.applyAceToResource("permission.group.default", ace, true);
    } catch (Exception e) {
      this.logger.debug(e.getMessage(), e);
    } 
  }

  // Returns null instead of throwing when the command manager, the command or the lookup fails.
  public IDirPrincipal lookupPrincipal(IContext context, String uid, int type) {
    try {
      ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
      LookupPrincipalByID lookupPrincipalByID = (LookupPrincipalByID)cm.getCommand(context, "lookupPrincipalByID");
      return lookupPrincipalByID.lookupPrincipalByID(context, uid, type);
    } catch (Exception e) {
      this.logger.debug(e.getMessage(), e);
      return null;
    } 
  }

  // Walks up parent IDs from child, prepending each name to sb, until it reaches parent. Example:
  // root named tasks, thing b under a under the root gives b, then a/b, and the call on the root
  // returns /tasks/a/b. Callers pass sb as null, and any exception returns null.
  public String prepareFolderPath(IThingID parent, IThingID child, String sb) {
    try {
      if (parent.equals(child))
        return "/" + parent.getThing().getName() + "/" + sb; 
      if (sb == null) {
        sb = new String();
        sb = child.getThing().getName();
      } else {
        sb = child.getThing().getName() + "/" + sb;
      } 
      return prepareFolderPath(parent, child.getThing().getParentID(), sb);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
}
