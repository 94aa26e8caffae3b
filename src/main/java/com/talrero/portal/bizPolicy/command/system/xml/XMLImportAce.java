/*
 * Applies access-control entries described by XML elements to the thing the import is positioned
 * on, and records the entries those elements would change. On import, importNode reads the
 * element's action: removeAll clears every entry on the parent thing, add sets a principal's
 * granted and denied rights, and any other value removes that principal's entry. On the recording
 * side, acceptRecord reads the current entries and writes context and ace elements, or XML
 * comments, that describe them. The two paths share only the right-name parsing and the principal
 * lookup inherited from XMLImport. The only state is the logger.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.ISecurityRealmMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.access.IAcl;
import com.talrero.portal.service.meta2.access.IAclItem;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Published as an ICommand service that is activated immediately. The name, type and category
 * properties mark it as the ace variant of xmlImport, and securityRealm and axsrft are further
 * service properties.
 */
@Component(
    service = {
        ICommand.class
    },
    property = {
        "name:String=xmlImport",
        "type:String=ace",
        "category:String=system",
        "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true"
    },
    immediate = true
)
public class XMLImportAce extends XMLImport {
    // Named after the runtime class, so a subclass logs under its own name.
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected static final String DELEGATE = "delegate";
    protected static final String GRANT = "grant";
    protected static final String DENY = "deny";
    // The attribute that selects the operation. Only removeAll and add (compared ignoring case on
    // import) have their own branches, so a missing attribute, which DOM returns as an empty
    // string, is treated as remove.
    protected static final String ACTION = "action";
    protected static final String ADD = "add";
    protected static final String REMOVE = "remove";
    protected static final String REMOVE_ALL = "removeAll";
    protected static final String RECURSIVE = "recursive";
    // Passed to XMLUtil.selectNodeList to find the right child elements of an ace element.
    protected static final String RIGHT_QUERY = "right";
    // %1$s is filled with the string form of the parent thing ID.
    protected static final String INFO_MSG = "XMLImport: Skipping update because permission setting for '%1$s' was found and unless='exists'.";


    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // All activation work is left to XMLImport.
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    protected IURI importNode(IContext context, Element configElem, IURI parent, List uriList) throws BizException, PortalException, PortalAccessException
    {
        // ACEs can only hang off a thing, so any other URI aborts with POP.002.0092 quoting the
        // parent.
        if (!(parent instanceof IThingID)) {
            throw new PortalException(BizPolicy.class, "POP.002.0092",new Object[] {parent.toString()});
        }
        IThingID parentID = (IThingID) parent;

        String action = configElem.getAttribute(ACTION);

        if (REMOVE_ALL.equalsIgnoreCase(action)) {
            removeAll(context, parentID);
        } else {

            IDirPrincipal principal = null;
            try {
                // An unknown uid is logged as a warning and the element is skipped by returning
                // null, instead of the whole import failing.
                principal = lookupPrincipalByUID(context, configElem);
            } catch (PortalException e) {
                logger.warn(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0087", new Object[]{configElem.getAttribute("uid")}, true));
                return null;
            }
            boolean addAction = ADD.equalsIgnoreCase(action);

            // Only a recursive value equal to "true", ignoring case, turns recursion on. Any other
            // value, or a missing attribute, means false.
            boolean recursive = "true".equalsIgnoreCase(configElem.getAttribute("recursive"));

            if (addAction) {
                add(context, configElem, principal, parentID, recursive);
            } else {
                remove(context, configElem, principal, parentID, recursive);
            }
        }

        // The parent is returned unchanged, because this element sets rights and does not create a
        // new node.
        return parent;
    }

    // Collects the principal URI of every ACE in the policy's view of the thing and removes them
    // all in one non-recursive call, so child things keep their own entries.
    protected void removeAll(IContext context, IThingID parentID) throws PortalException {
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getComponent("access");

        List<IURI> principalIds = new ArrayList<IURI>();
        IListView<IAceView> aclView = accessPolicy.getAclView(context, parentID);
        for(int i=0;i<aclView.size();i++)
        {
            IAceView aceView = aclView.get(i);
            principalIds.add(aceView.getPrincipalURI());
        }

        // When the thing has no entries, the removal call is skipped.
        if(principalIds.size()>0)
        {
            accessPolicy.removeAces(context, parentID, principalIds, false);
        }
    }

    // Removes only this principal's ACE. The recursive flag from the element is passed through, so
    // child things are cleared as well when it is set.
    protected void remove(IContext context, Element configElem, IDirPrincipal principal, IThingID parentID, boolean recursive) throws PortalException
    {
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getComponent("access");

        List principalIds = new ArrayList();
        principalIds.add(principal.getDirectoryPrincipalID());


        accessPolicy.removeAces(context, parentID, principalIds, recursive);
    }

    // Builds grant and deny lists from the right children and hands them to setAcesEx. When unless
    // is exactly "exists", the lists are first merged with the principal's existing ACE so that
    // its current settings win.
    protected void add(IContext context, Element configElem, IDirPrincipal principal, IThingID parentID, boolean recursive) throws PortalException
    {
        List grantRightSet = new ArrayList();
        List denyRightSet = new ArrayList();

        // One right element may set both grant and deny to true, and its name then goes into both
        // lists.
        NodeList nodeList = XMLUtil.selectNodeList(configElem, RIGHT_QUERY);
        int length = nodeList.getLength();
        for (int index = 0; index < length; ++index)
        {
            Element rightElem = (Element) nodeList.item(index);
            String rightName = rightElem.getAttribute("name");
            if ("true".equalsIgnoreCase(rightElem.getAttribute("grant"))) {
                grantRightSet.add(rightName);
            }

            if ("true".equalsIgnoreCase(rightElem.getAttribute("deny"))) {
                denyRightSet.add(rightName);
            }
        }

        // Look to see if an ace already exists, and if it does, then remove the
        // grant and deny rights.
        if("exists".equals(configElem.getAttribute("unless")))
        {
            // getAce returns null when the principal has no entry. In that case the merge is
            // skipped and the requested names are set as given.
            IAce ace = getAce(parentID, principal.getDirectoryPrincipalID());
            IMechanics mechanics = getMechanicsManager(parentID);
            // The merge needs both an existing ACE and access mechanics to turn the names into
            // numbers. Without them the lists stay as names.
            if(ace != null && mechanics instanceof IAccessMechanics)
            {
                IAccessMechanics am = (IAccessMechanics)mechanics;
                IRightSet grantedRightSet = new RightSet();
                // Names become numeric rights here. A list containing ALL becomes ALL_RIGHTS.
                grantedRightSet.addAll(getRightSet(parentID, grantRightSet, am));
                IRightSet deniedRightSet = new RightSet();
                deniedRightSet.addAll(getRightSet(parentID, denyRightSet, am));

                IRightSet granted = ace.getGrantedRights();
                IRightSet denied = ace.getDeniedRights();

                // Compile a list of all rights
                IRightSet allRights = new RightSet();
                // Every right the ACE already mentions, whether granted or denied.
                allRights.addAll(granted);
                allRights.addAll(denied);

                // remove any matching grant and deny rights
                Iterator<?> rightsIt = allRights.iterator();
                // A requested right is dropped if the ACE already mentions it in either set.
                // Example: existing grant {1}, deny {2}; request grant {1,3}, deny {2}. The loop
                // leaves grant {3} and deny {}, so the result is granted {1,3} and denied {2}. A
                // right that is currently denied and requested as a grant is dropped the same way.
                while(rightsIt.hasNext())
                {
                    Integer rightValue = (Integer)rightsIt.next();
                    int value = rightValue.intValue();
                    if(grantedRightSet.hasRight(value))
                    {
                        grantedRightSet.unsetRight(value);
                        // Logged once for each dropped right, not once per element.
                        logger.info(String.format(INFO_MSG, parentID.toString()));
                    }
                    if(deniedRightSet.hasRight(value))
                    {
                        deniedRightSet.unsetRight(value);
                        logger.info(String.format(INFO_MSG, parentID.toString()));
                    }
                }

                // Now add back the remaining ace entries
                granted.addAll(grantedRightSet);
                // The rights left over are merged into the ACE's own granted and denied sets.
                denied.addAll(deniedRightSet);

                // Both lists are replaced with the merged sets' contents, so setAcesEx receives
                // the full combined rights rather than only the newly requested names.
                grantRightSet = new ArrayList(granted.toCollection());
                denyRightSet = new ArrayList(denied.toCollection());
            }
        }

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getComponent("access");

        List principalIds = new ArrayList();
        principalIds.add(principal.getDirectoryPrincipalID());

        // Called with a single principal, the element's recursive flag and an empty third list.
        accessPolicy.setAcesEx(context, parentID, principalIds, recursive,
                grantRightSet, denyRightSet, Collections.EMPTY_LIST);
    }

    // Reads the ACL through the access service of the thing's own meta context, not through the
    // access policy.
    private IAcl getAcl(IThingID thingID) throws PortalException {
        IMetaContext metaContext;

        metaContext = thingID.getMetaContext();

        IAccessService accessService = metaContext.getAccessService();
        return accessService.getAclView(thingID);
    }

    // Scans the ACL in order and returns the first entry whose principal equals principalID, or
    // null when there is none.
    private IAce getAce(IThingID thingID, IThingID principalID) throws PortalException {
        IAcl acl = getAcl(thingID);
        IAce ace = null;

        Iterator<?> it = acl.iterator();
        while (it.hasNext()) {
            IAclItem aclItem = (IAclItem) it.next();
            IThingID acePrincipalID = aclItem.getAce().getPrincipalID();
            if (principalID.equals(acePrincipalID)) {
                ace = aclItem.getAce();
                break;
            }
        }

        return ace;
    }

    // Looks up the mechanics registered for the URI through the mechanics manager.
    private IMechanics getMechanicsManager(IURI uri) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        return mm.getMechanics(uri);
    }

    // =================================
    // Recording
    // =================================

    /**
     * {@inheritDoc}
     */
    @Override
    public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
        logger.debug("recordState called for: " + getClass().getSimpleName());

        // The visitor's recording context supplies the user context, the element being recorded,
        // the context URI and the output parent.
        RecordingContext recordingContext = visitor.getContext();
        IContext userContext = recordingContext.getUserContext();
        Element configElem = recordingContext.getCurrentElement();

        // convert grant name includes
        List<String> grantRightNames = new ArrayList<String>();
        List<String> denyRightNames = new ArrayList<String>();
        // Parsed the same way as in add, except that the attribute names come from the GRANT and
        // DENY constants.
        NodeList nodeList = XMLUtil.selectNodeList(configElem, RIGHT_QUERY);
        int length = nodeList.getLength();
        for (int index = 0; index < length; ++index)
        {
            Element rightElem = (Element) nodeList.item(index);
            String rightName = rightElem.getAttribute("name");
            if ("true".equalsIgnoreCase(rightElem.getAttribute(GRANT))) {
                grantRightNames.add(rightName);
            }

            if ("true".equalsIgnoreCase(rightElem.getAttribute(DENY))) {
                denyRightNames.add(rightName);
            }
        }

        String action = configElem.getAttribute(ACTION);
        if (REMOVE_ALL.equalsIgnoreCase(action)) {
            // removeAll records every existing ACE on the context thing, not just those of one
            // principal.
            recordRemoveAllAces(userContext, recordingContext.getOutputParent(), (IThingID) recordingContext.getContextURI(), grantRightNames, denyRightNames);
        } else {

            IDirPrincipal principal = null;
            try {
                // As on import, an unknown uid logs a warning, and then nothing is recorded for
                // the element.
                principal = lookupPrincipalByUID(userContext, configElem);
            } catch (PortalException e) {
                logger.warn(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0087", new Object[]{configElem.getAttribute("uid")}, true));
                return;
            }

            boolean recursive = "true".equalsIgnoreCase(configElem.getAttribute(RECURSIVE));

            recordCurrentAce(userContext, recordingContext.getOutputParent(), (IThingID) recordingContext.getContextURI(), principal, recursive, action, grantRightNames, denyRightNames);
        }
    }

    // Compares the principal's current ACE on itemID with the requested rights and writes the
    // result into outputParent. Every item is inserted before the first child, so the output ends
    // up in reverse order of recording, and entries for child things come out ahead of their
    // parent's.
    private void recordCurrentAce(IContext userContext, Element outputParent, IThingID itemID, IDirPrincipal principal, boolean recursive, String action, List<String> grantRightNames, List<String> denyRightNames) throws PortalException {

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getComponent("access");

        IThingID principalThingID = principal.getDirectoryPrincipalID();

        IRightSet grantRightSet = null;
        IRightSet denyRightSet = null;

        IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mechMgr.getMechanics(itemID);
        // The requested rights are only resolved when the item has access mechanics. Otherwise
        // both sets stay null and the rights are never judged the same.
        if (mechanics instanceof IAccessMechanics) {
            IAccessMechanics am = (IAccessMechanics) mechanics;
            grantRightSet = getRightSet(itemID, grantRightNames, am);
            denyRightSet = getRightSet(itemID, denyRightNames, am);
        }

        IAceView aceView = null;
        IListView<IAceView> aclView = accessPolicy.getAclView(userContext, itemID);
        // Takes the first entry whose principal URI equals the principal's directory ID.
        for (IAceView av : aclView) {
            if (principalThingID.equals(av.getPrincipalURI())) {
                aceView = av;
                break;
            }
        }

        if (aceView == null) {
            // no ACE yet: for an add, record a removal of the ACE that the import will create
            if ("add".equals(action)) {
                // The ace is wrapped in a context element whose alias is the item ID, placed ahead
                // of everything already written.
                Element contextChild = (Element) XMLUtil.createElement(outputParent, "context");
                contextChild.setAttribute("alias", itemID.toString());
                outputParent.insertBefore(contextChild, outputParent.getFirstChild());

                Element newChild = (Element) XMLUtil.createElement(outputParent, "ace");
                newChild.setAttribute("uid", principal.getName());
                // Always non-recursive, because recursion is handled by recording each child thing
                // on its own.
                newChild.setAttribute("recursive", "false");
                newChild.setAttribute("action", "remove");
                contextChild.appendChild(newChild);
            } else {
                // if the action is remove, then the ACE doesn't need to exist, so we only need to comment about it
                Comment comment = outputParent.getOwnerDocument().createComment(String.format("ACE didn't exist for %s on: %s", principal.getName(), itemID.toString()));
                // With no ACE and no add, only an XML comment marks the item.
                outputParent.insertBefore(comment, outputParent.getFirstChild());
            }
        } else {

            Collection<?> granted = aceView.getGranted();
            Collection<?> denied = aceView.getDenied();

            boolean isSameRights = false;
            if (denyRightSet != null && grantRightSet != null) {
                // The rights count as the same only when the resolved grant and deny collections
                // both equal the current ones.
                isSameRights = grantRightSet.toCollection().equals(granted) && denyRightSet.toCollection().equals(denied);
            }
            if (isSameRights) {
                // When nothing differs, only a comment is written and no ace element.
                Comment comment = outputParent.getOwnerDocument().createComment(String.format("ACE rights are the same for %s on: %s", principal.getName(), itemID.toString()));
                outputParent.insertBefore(comment, outputParent.getFirstChild());
            } else {
                Element contextChild = (Element) XMLUtil.createElement(outputParent, "context");
                contextChild.setAttribute("alias", itemID.toString());
                outputParent.insertBefore(contextChild, outputParent.getFirstChild());

                Element newChild = (Element) XMLUtil.createElement(outputParent, "ace");
                newChild.setAttribute("uid", principal.getName());
                newChild.setAttribute("recursive", "false");
                // The recorded ace uses action add with the rights the principal holds now.
                newChild.setAttribute("action", "add");
                contextChild.appendChild(newChild);

                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // Access mechanics fetched by the name "access" turn numeric rights back into
                // names for the item's xtype.
                IAccessMechanics accessMech = (IAccessMechanics) mm.getMechanics("access");

                String xtypeName = itemID.getMetaContext().getXTypeService().getXTypeName(itemID.getXTypeID());

                // add a remove first
                Element noneRightChild = (Element) XMLUtil.createElement(newChild, "right");
                // This first right child names ALL with none set to true, and comes ahead of any
                // grant or deny children.
                noneRightChild.setAttribute("name", "ALL");
                noneRightChild.setAttribute("none", "true");
                newChild.appendChild(noneRightChild);

                Collection<?> allRightsCollection = IAccessRight.ALL_RIGHTS.toCollection();
                // When the current grants equal the full ALL_RIGHTS collection, a single ALL grant
                // is written instead of one element per right. Entries that are not Integers are
                // skipped.
                if (allRightsCollection.equals(granted)) {
                    Element rightChild = (Element) XMLUtil.createElement(newChild, "right");
                    rightChild.setAttribute("name", "ALL");
                    rightChild.setAttribute("grant", "true");
                    newChild.appendChild(rightChild);
                } else {
                    for (Object object : granted) {
                        if (object instanceof Integer) {
                            Integer right = (Integer) object;
                            Element rightChild = (Element) XMLUtil.createElement(newChild, "right");
                            String rightName = accessMech.getRightNameForValue(xtypeName, right);
                            rightChild.setAttribute("name", rightName);
                            rightChild.setAttribute("grant", "true");
                            newChild.appendChild(rightChild);
                        }
                    }
                }

                // Denied rights follow the same rule: a single ALL deny, or else one right element
                // for each Integer value.
                if (allRightsCollection.equals(denied)) {
                    Element rightChild = (Element) XMLUtil.createElement(newChild, "right");
                    rightChild.setAttribute("name", "ALL");
                    rightChild.setAttribute("deny", "true");
                    newChild.appendChild(rightChild);
                } else {
                    for (Object object : denied) {
                        if (object instanceof Integer) {
                            Integer right = (Integer) object;
                            Element rightChild = (Element) XMLUtil.createElement(newChild, "right");
                            String rightName = accessMech.getRightNameForValue(xtypeName, right);
                            rightChild.setAttribute("name", rightName);
                            rightChild.setAttribute("deny", "true");
                            newChild.appendChild(rightChild);
                        }
                    }
                }
            }
        }

        // Recurses depth-first into a container's children with the same principal, action and
        // names. Things whose mechanics are not container mechanics end the descent.
        if (recursive) {
            // now handle the children
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IMechanics mech = mm.getMechanics(itemID);
            if (mech instanceof IContainerMechanics) {
                IContainerMechanics containerMech = (IContainerMechanics) mech;
                IThingIDList listChildren = containerMech.listChildren(itemID);
                for (int i = 0; i < listChildren.size(); i++) {
                    IThingID thingID = listChildren.getThingID(i);
                    recordCurrentAce(userContext, outputParent, thingID, principal, recursive, action, grantRightNames, denyRightNames);
                }
            }
        }

    }

    // Records each existing ACE on the item as a non-recursive remove. Where the current rights
    // differ from the requested ones, that writes an add carrying the current rights.
    private void recordRemoveAllAces(IContext userContext, Element outputParent, IThingID itemID, List<String> grantRightNames, List<String> denyRightNames) throws PortalException {
        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IAccessPolicy accessPolicy = (IAccessPolicy) bpm.getComponent("access");

        IListView<IAceView> aclView = accessPolicy.getAclView(userContext, itemID);
        for (IAceView av : aclView) {
            // convert to IDirPrincipal
            IURI principalURI = av.getPrincipalURI();
            IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem");
            // Each ACE's principal URI is resolved back to a directory principal, because
            // recordCurrentAce needs its name for the uid attribute.
            IDirPrincipal dirPrincipal = dirSystemBizPolicy.lookupPrincipalByURI(userContext, principalURI);
            // A principal that no longer resolves is logged and skipped, and the remaining entries
            // are still recorded.
            if (dirPrincipal == null) {
                logger.warn("Principal in ACE doesn't exist: " + principalURI);
                continue;
            }

            recordCurrentAce(userContext, outputParent, itemID, dirPrincipal, false, "remove", grantRightNames, denyRightNames);
        }

    }

    // Turns a list of rights into an IRightSet, using the thing's xtype to resolve names. Integer
    // and IRightSet entries are taken as they are.
    protected IRightSet getRightSet(IThingID thingID, Collection<String> rights, IAccessMechanics am) throws PortalException {
        IRightSet rightSet = new RightSet();

        Iterator<String> it = rights.iterator();
        String xtypeName = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());

        // The thingID may be a security realm; its xtype is needed to resolve the right names.
        if (xtypeName.equals("wm_securityrealm")) {
            // For a security realm, the xtype the realm reports is used for name lookup, as long
            // as it is not null.
            ISecurityRealmMechanics srm = (ISecurityRealmMechanics) getMechanics(thingID);
            IThingID xtypeID = srm.getXTypeID(thingID);
            if (xtypeID != null) {
                xtypeName = xtypeID.getThing().getName();
            }
        }

        while (it.hasNext()) {
            Object rightValue = it.next();

            if (rightValue instanceof Integer) {
                rightSet.setRight((Integer) rightValue);
            } else if (rightValue instanceof IRightSet) {
                rightSet.addAll((IRightSet) rightValue);
            } else if (rightValue instanceof String) {
                // check for ALL and return that
                if (((String) rightValue).equalsIgnoreCase("ALL")) {
                    // ALL returns ALL_RIGHTS at once and discards anything gathered so far. For
                    // example, a list of a known name followed by ALL yields ALL_RIGHTS.
                    return IAccessRight.ALL_RIGHTS;
                }

                int intRightValue = am.getRightValueForName(xtypeName, (String) rightValue);
                // A name the mechanics cannot resolve gives a negative value and is dropped
                // without a warning.
                if (intRightValue >= 0) {
                    rightSet.setRight(intRightValue);
                }
            }
        }

        return rightSet;
    }
}
