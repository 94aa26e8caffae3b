/*
 * Removes the security realm from a thing, optionally down its subtree, as a command registered
 * under removeSecurityRealm that returns nothing. handle passes the item ID, realm ID and
 * recursive flag from its bean to removeSecurityRealm, which checks access, removes the realm and
 * fires an event in that order. Any PortalException there is wrapped in a BizException. As an
 * import record, acceptRecord reads the item and the recursive flag from the current XML element.
 * It then writes executeCommand elements that reproduce the present realm of that item and, when
 * recursive, of each descendant.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportRecord;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@Component( 
  service = ICommand.class, 
  property = {
      "name:String="+RemoveSecurityRealm.REMOVE_SECURITY_REALM,
      "category:String=access",
      "securityRealm:String=securityrealm.command.restricted",
      "axsrft:Boolean=true"
   
  },
  immediate = true  
)
public class RemoveSecurityRealm extends Command implements IXMLImportRecord {

  public static final String REMOVE_SECURITY_REALM = "removeSecurityRealm";

  protected Logger logger = LoggerFactory.getLogger(this.getClass());

  @Activate 
  @Override
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate 
  @Override
  protected void deactivate() {
    super.deactivate();
  }

  @Override
  protected String getCommandBeanClassName() {
    return RemoveSecurityRealmBean.class.getName();
  }

  @Override
  public Class<?> getReturnType() {
    return void.class;
  }

  @Override
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
    RemoveSecurityRealmBean removePolicyBean = (RemoveSecurityRealmBean) commandBean;
    this.removeSecurityRealm(context, removePolicyBean.getItemID(), removePolicyBean.getSecurityRealmID(), removePolicyBean.isRecursive());
    return null;
  }

  public void removeSecurityRealm(IContext context, IThingID thingID, IThingID policyID, boolean recursive) throws BizException {
    try {
      // The item's mechanics must implement IAccessMechanics. The check runs before the removal
      // and the event only after it succeeds, so a refused caller changes nothing and fires
      // nothing.
      IAccessMechanics accessMechanics = (IAccessMechanics) this.getMechanics(thingID);
      this.checkAccess(context, thingID, policyID, recursive, accessMechanics);
      accessMechanics.removeSecurityRealm(thingID, policyID, recursive);
      this.fireEvents(context, thingID, policyID, recursive, accessMechanics);
    } catch (PortalException e) {
      throw new BizException(e, REMOVE_SECURITY_REALM);
    }
  }

  protected void checkAccess(IContext context, IThingID thingID, IThingID policyID, boolean recursive, IAccessMechanics accessMechanics) throws PortalException, PortalAccessException {
    ITraits traits = context.getTraits();
    if (traits.hasAccess()) {
      // Skipped when access checking is off; the check sees the item, the user and the recursive
      // flag, but not the realm ID being removed.
      accessMechanics.checkRemoveSecurityRealm(thingID, context.getUserID(), recursive);
    }
  }

  protected void fireEvents(IContext context, IThingID thingID, IThingID policyID, boolean recursive, IAccessMechanics accessMechanics) throws PortalException {
    ITraits traits = context.getTraits();
    if (traits.hasEvents()) {
      // Runs only when events are on, and reports the realm ID that was passed in along with the
      // item and the recursive flag.
      accessMechanics.fireRemoveSecurityRealmEvent(thingID, context.getUserID(), policyID, recursive);
    }
  }


  @Override
  public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
    if (logger.isDebugEnabled()) {
      logger.debug("recordState called for :" + this.getClass().getSimpleName());
    }
    RecordingContext recordingContext = visitor.getContext();
    Element configElem  = recordingContext.getCurrentElement();
    // DOM getAttribute returns an empty string for a missing attribute. So recursive is false
    // unless the attribute reads "true" in any letter case, and a missing itemID falls into the
    // empty branch below.
    boolean recursive = "true".equalsIgnoreCase(configElem.getAttribute("recursive"));
    String itemID = configElem.getAttribute("itemID");
    if (StringTools.isEmpty(itemID)) {
      logger.warn("item does not exist");
    } else {
      // An ID that does not resolve to a thing ID is only logged, so nothing is recorded for it
      // and the import goes on.
      IURI itemURI = PortalSystem.getPortalSystem().acquireURI(itemID);
      if (itemURI instanceof IThingID) {
        recordCurrentSecurityRealm(recordingContext.getOutputParent(), (IThingID) itemURI, recursive);
      } else {
        logger.warn("itemID does not resolve to a thingID: " + itemID);
      }
    }
  }

  // Records commands that restore the item's current security realm
  private void recordCurrentSecurityRealm(Element outputParent, IThingID itemID, boolean recursive)
      throws PortalException {
    IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
    IMechanics mechanics = mechManager.getMechanics(itemID);
    // Items whose mechanics are not IBasicMechanics record nothing themselves, but with recursive
    // set their children are still visited.
    if (mechanics instanceof IBasicMechanics) {
      IBasicMechanics basicMech = (IBasicMechanics) mechanics;
      IThingID securityRealm = basicMech.getSecurityRealm(itemID);
      // An item with no realm records removeSecurityRealm, and an item with a realm records
      // setSecurityRealm with that realm ID. Both use recursive "false", so each recorded command
      // covers only its own item and descendants get their own entries.
      if (securityRealm == null) {
        Element newChild = (Element) XMLUtil.createElement(outputParent, "executeCommand");
        newChild.setAttribute("commandName", "removeSecurityRealm");
        newChild.setAttribute("recursive", "false");
        newChild.setAttribute("itemID", itemID.toString());
        // Each command goes in before the parent's first child, so later recordings come first.
        // For item F with children c1 then c2, the output order is c2, c1, F, followed by any
        // children already there.
        outputParent.insertBefore(newChild, outputParent.getFirstChild());
      } else {
        Element newChild = (Element) XMLUtil.createElement(outputParent, "executeCommand");
        newChild.setAttribute("commandName", "setSecurityRealm");
        newChild.setAttribute("recursive", "false");
        newChild.setAttribute("itemID", itemID.toString());
        newChild.setAttribute("securityRealmID", securityRealm.toString());
        outputParent.insertBefore(newChild, outputParent.getFirstChild());
      }
    }
    if (recursive) {
      // Mechanics are fetched again here, so container children are listed even when the item is
      // not IBasicMechanics; recursion goes as deep as the tree.
      IMechanics mech = mechManager.getMechanics(itemID);
      if (mech instanceof IContainerMechanics) {
        IContainerMechanics containerMech = (IContainerMechanics) mech;
        IThingIDList listChildren = containerMech.listChildren(itemID);
        for (int i = 0 ; i < listChildren.size(); i++) {
          IThingID thingID = listChildren.getThingID(i);
          recordCurrentSecurityRealm(outputParent, thingID, recursive);
        }
      }
    }
  }
  
}
