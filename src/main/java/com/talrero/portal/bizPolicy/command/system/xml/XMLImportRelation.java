/*
 * Imports relation elements that add, remove or replace typed relations between the parent thing
 * and a thing named by a path alias, and records the operations that would reverse them. The
 * action attribute defaults to update. A run of update elements of one type replaces the whole
 * set, because the first of them in document order clears every existing relation of that type
 * before adding its own. importNode works through the IBasicMechanics found for the parent.
 * acceptRecord walks the same branches but only writes relation elements with the opposite action
 * to the recording output.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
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
import org.w3c.dom.Node;

/**
 * Registered as the xmlImport command of type relation, under the restricted command security
 * realm.
 */
@Component(service=ICommand.class, property = {"name:String=xmlImport", "type:String=relation", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate=true)
public class XMLImportRelation extends XMLImport
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    // parent must be an IThingID, since it is cast before any action is checked; the method always
    // returns null.
    protected IURI importNode(IContext context, Element configElem, IURI parent,
        List<IURI> uriList) throws BizException, PortalException, PortalAccessException
    {
        String type = configElem.getAttribute("type");
        String path = configElem.getAttribute("path");
        String action = configElem.getAttribute("action");
        if (StringTools.isEmpty(action))
            action = "update";

        IThingID parentId = (IThingID) parent;
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(parentId);

        if (action.equals("update"))
        {
            // Only the first update element of this type among its siblings clears the old
            // relations. With three consecutive update elements of type member, the first removes
            // every existing member relation and then adds its path, and the next two only add.
            if (isPreviousSiblingOfType(configElem, configElem.getNodeName(), type))
            {
                IThingIDList children = bm.listRelatedChildren(parentId, type, 0, -1);
                for (int i=0; i < children.size(); ++i)
                {
                    IThingID childId = children.getThingID(i);
                    bm.removeRelation(parentId, childId, type);
                }
            }
        }

        if (action.equals("remove"))
        {
            // A remove with an empty path, or with an alias that does not resolve, does nothing.
            if (!StringTools.isEmpty(path)) {
                IThingID relationID = (IThingID) resolveAlias(context, path);
                if (relationID != null) {
                    bm.removeRelation(parentId, relationID, type);
                }
            }
        }

        if (action.equals("update") || action.equals("add"))
        {
            if (!StringTools.isEmpty(path)) {
                IURI relation = resolveAlias(context, path);
                if (relation != null) {
                    IThingID relationId = (IThingID)relation;
                    // Adding never creates a duplicate: when the target is already related under
                    // this type, the method returns before addRelation.
                    IThingIDList children = bm.listRelatedChildren(parentId, type, 0, -1);
                    for (int i=0; i < children.size(); ++i) {
                        IThingID childId = children.getThingID(i);
                        if (childId.equals(relationId))
                            return null;
                    }                    
                    bm.addRelation(parentId, relationId, type);
                } else {
                    // An alias that cannot be resolved yet is handed to delayImport with the same
                    // element and parent instead of failing the import.
                    delayImport(context, configElem, parent);
                }
            }
        
        }

        return null;
    }
    
    /**
     * Returns true when no earlier sibling element has the same node name and type.
     */
    protected boolean isPreviousSiblingOfType(Node node, String nodeName, String type)
    {
        // Walks backwards recursively, one call per earlier sibling. Text and other non-element
        // nodes are skipped, node names match ignoring case, and the type attribute must match
        // exactly.
        node = node.getPreviousSibling();
        if (node == null)
            return true;

        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element)node;
            if (nodeName.equalsIgnoreCase(element.getNodeName()) &&
                type.equals(element.getAttribute("type")))
                return false;
        }
        
        return isPreviousSiblingOfType(node, nodeName, type);
    }

    // Records what reverses each action and reads the current relations without changing them.
    // Relations that an update would clear are recorded as add, a resolvable remove target as add,
    // and a new update or add target as remove.
    public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException,
            PortalAccessException
    {
        logger.debug("recordState called for: " + this.getClass().getSimpleName());

        RecordingContext recordingContext = visitor.getContext();
        Element relationElement = recordingContext.getCurrentElement();

        String type = relationElement.getAttribute("type");
        String path = relationElement.getAttribute("path");
        String action = relationElement.getAttribute("action");
        if (StringTools.isEmpty(action))
            action = "update";

        Element outputParent = recordingContext.getOutputParent();
        // The context URI is cast to IThingID, as parent is in importNode.
        IThingID itemID = (IThingID) recordingContext.getContextURI();
        IContext userContext = recordingContext.getUserContext();

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(itemID);
        if (action.equals("update")) {
            // Mirrors the clearing in importNode: each relation that the first update element of a
            // type would remove is recorded as an add.
            if (isPreviousSiblingOfType(relationElement, relationElement.getNodeName(), type)) {
                IThingIDList children = bm.listRelatedChildren(itemID, type, 0, -1);
                for (int i=0; i < children.size(); ++i) {
                    IThingID childId = children.getThingID(i);
                    Element recordElement = (Element) XMLUtil.createElement(outputParent, "relation");
                    recordElement.setAttribute("path", childId.toString());
                    recordElement.setAttribute("type", type);
                    recordElement.setAttribute("action", "add");
                }
            }
        }

        if (action.equals("remove"))
        {
            if (!(StringTools.isEmpty(path))) {
                IThingID relationID = (IThingID)resolveAlias(userContext, path);
                if (relationID != null) {
                    Element recordElement = (Element) XMLUtil.createElement(outputParent, "relation");
                    recordElement.setAttribute("path", relationID.toString());
                    recordElement.setAttribute("type", type);
                    recordElement.setAttribute("action", "add");
                }   
            }        
        }
        
        if (action.equals("update") || action.equals("add"))
        {
            if (!StringTools.isEmpty(path)) {
                IURI relation = resolveAlias(userContext, path);
                if (relation != null) {
                    IThingID relationId = (IThingID)relation;
                    IThingIDList children = bm.listRelatedChildren(itemID, type, 0, -1);
                    for (int i=0; i < children.size(); ++i) {
                        IThingID childId = children.getThingID(i);
                        if (childId.equals(relationId)) {
                            // The return ends the whole method; since this block comes last, only
                            // this element's record is skipped, because an already-present target
                            // is not added and has nothing to reverse.
                            return;
                        }
                    }
                    Element recordElement = (Element) XMLUtil.createElement(outputParent, "relation");
                    recordElement.setAttribute("path", relationId.toString());
                    recordElement.setAttribute("type", type);
                    recordElement.setAttribute("action", "remove");
                }
            }
        }

    }
}
