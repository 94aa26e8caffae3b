/*
 * Handles folder elements of an XML import, both when applying them and when recording the current
 * state back to XML. With no parent, the element describes the root folder. Its attributes, alias
 * and access are applied to the existing root and its children are imported beneath it, but only
 * in bootstrap state or during a language pack import. With a parent, a user folder (folderType 1)
 * with an ownerID is moved to sit beside the owner's home folder before the inherited import
 * creates it. acceptRecord writes an existing folder's changed attributes, then walks its aliases
 * and children.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Differs from the other xmlImport components here only by its type value, folder.
 */
@Component(service = ICommand.class, property = { //
		"name:String=xmlImport", //
		"type:String=folder", //
		"category:String=system", //
		"securityRealm:String=securityrealm.command.restricted", //
		"axsrft:Boolean=true" //
}, immediate = true)
public class XMLImportFolder extends XMLImport {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList)
			throws BizException, PortalException, PortalAccessException {
		IURI newChild = null;
		if (parent == null) {
			// state 1 is the bootstrap state
			if ((PortalSystem.getState() != 1) && !isImportLanguagePack(context)) {
				// Nothing is imported in this branch: newChild stays null and the element's
				// children are skipped.
				logger.warn("Importing ROOT folder node in non-Bootstrap state. Check your xmlImport if you have <context> element defined " + XMLUtil.toString(configElem, 0));
			} else {
				logger.debug("Importing ROOT folder node: " + XMLUtil.toString(configElem, 0));
				
				// Import ROOT folder node
				IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
				IMetaContext metaContext = metaManager.getDefaultContext();
				// The root folder already exists, so it becomes both the target of the updates and
				// the returned node.
				parent = metaContext.getThingService().getRootFolderID();
								
				IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IBasicPolicy metaPolicy = (IBasicPolicy) bizPolicyManager.getBizPolicy("basic");
				
				// Every attribute of the element becomes a property update on the root folder.
				Map<String, String> properties = XMLUtil.getMapFromElementAttributes(configElem);
				metaPolicy.updateProperties(context, parent, properties);
				
				// Alias and access are applied only after the properties, and always to the root
				// ID.
				checkAlias(context, parent, configElem);
				
				addAccess(context, parent, configElem);
				
				newChild = parent;
				
				// Children are imported with the root as their parent, so nested folders go
				// directly under it.
				NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem.getChildNodes());
				xmlImportList(context, nodeIterator, newChild, uriList);	
			}
		} else {
			
			// user folder (folderType 1): import under the parent of the owner's home folder
			String folderType = configElem.getAttribute("folderType");
			// Only the exact string "1" matches; any other folderType, or an empty ownerID, keeps
			// the given parent.
			if (StringTools.notEmpty(folderType) && folderType.equals(String.valueOf(1))) {
				// Find owner principal:
				String ownerID = configElem.getAttribute("ownerID");
				if (!StringTools.isEmpty(ownerID)) {
					
					// An unknown owner skips the whole element, children included, because null is
					// returned before any import.
					IDirPrincipal dirPrincipal = lookupPrincipalByUID(context, ownerID);
					if (dirPrincipal == null) {
						logger.warn("Unable to locate user: " + ownerID);
						return null;
					}
					// A context is acquired for the principal's name so the owner's user record
					// can be reached.
					IContext ownerContext = ContextFactory.acquireContext(dirPrincipal.getName(), true);
					
					IThingID userThingID = ownerContext.getUserID();
					// If the owner context has no user ID, parent is left as passed in.
					if (userThingID != null) {
						IUser user = (IUser)userThingID.getThing();
						
						// Owned folder 1 is taken as the home folder. The new folder goes under
						// the home folder's parent, which makes it a sibling of the home folder.
						IThingID userRootFolderID = user.getOwnedFolderID(1);
						if (userRootFolderID == null) {
							logger.warn("Unable to locate home folder for user: " + ownerID);
							return null;
						}
						
						parent = userRootFolderID.getThing().getParentID();
					}
				}
			}
			
			// Both the normal case and the redirected user folder end here, differing only in
			// parent.
			newChild = super.importNode(context, configElem, parent, uriList);
		}
		
		return newChild;
	}
	
	@Override
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
		logger.debug("recordState called for: " + getClass().getSimpleName());
		
		RecordingContext recordingContext = visitor.getContext();
		Element currentElement = recordingContext.getCurrentElement();
		String tagName = currentElement.getTagName();
		Element outputParent = recordingContext.getOutputParent();
		
		// A non-null ID means the element maps to an existing thing, so its state is recorded;
		// null means the import would create something new.
		IThingID itemID = RecordingTools.getCurrentThing(visitor);
		if (itemID != null) {
			try {
				
		    	Element thingExportElement = RecordingTools.getThingExport(recordingContext, itemID);
				// The change map is computed from the thing's export and the import element.
				Map<String, String> diffMap = RecordingTools.getAttribChangeMap(thingExportElement, currentElement);
		    	
				Element folderElement = (Element) XMLUtil.createElement(outputParent, tagName);
				// name is set before the map is copied, so a name entry in the map overrides it.
				folderElement.setAttribute("name", itemID.getThing().getName());
				
				for (Map.Entry<String, String> diffEntry : diffMap.entrySet()) {
					folderElement.setAttribute(diffEntry.getKey(), diffEntry.getValue());
				}
				
				// The element is attached before aliases and children are recorded, so their
				// output can nest under it.
				outputParent.appendChild(folderElement);
				
				// process thing aliases
				RecordingTools.processAliases(itemID, visitor);
				
				// process folder children
				RecordingTools.visitChildren(visitor, itemID, folderElement, true);
			} catch (Exception e) {
				// Any failure while recording this folder, including its aliases or children, is
				// logged and not passed on.
				logger.warn("Failed to save exported file", e);
			}
		}
		else {
			// this is the new item: prepare delete element 
			Element deleteElement = (Element) XMLUtil.createElement(outputParent, "delete");
			// The alias is preferred as the key. The name is used only when no alias is given,
			// even if the name is empty.
			String newItemAlias = currentElement.getAttribute("alias");
			if (StringTools.notEmpty(newItemAlias)) {
				deleteElement.setAttribute("alias", newItemAlias);
			} else {
				String newItemName = currentElement.getAttribute("name");
				deleteElement.setAttribute("name", newItemName);
			}
		}
	}
}
