package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.ListChildren;
import com.talrero.portal.bizPolicy.command.view.SetPagingCookie;
import com.talrero.portal.bizPolicy.command.view.View;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.xml.SimpleNodeList;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.jackrabbit.util.ISO9075;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Utility functions for recording changes
 */
public class RecordingTools
{
    private static Logger logger = LoggerFactory
            .getLogger(RecordingTools.class);

    /**
     * Record the current state of a Thing
     */
    public static void recordThing(RecordingContext recordingContext,
            IURI itemURI) throws PortalException
    {
        IThingID thingID = getThingID(itemURI);
        if (thingID != null)
        {
            RecordingTools.recordThing(recordingContext, thingID);
        }
    }

    /**
     * Get the IThingID for the specified ID of a Thing
     *
     * @param itemURI - ID of the thing
     * @return IThing if the thing exists, null if the thing doesn't exist 
     */
    public static IThingID getThingID(Object itemURI) throws PortalException
    {
        // Returns null when the URI cannot be acquired as an IThingID; a value that is neither
        // IThingID nor IURI throws ClassCastException.
        IThingID thingID = null;
        if (itemURI instanceof IThingID)
        {
            thingID = (IThingID) itemURI;
        }
        else
        {
            IURI acquireURI = PortalSystem.getPortalSystem().acquireURI(((IURI) itemURI).toString());
            if (acquireURI instanceof IThingID)
            {
                thingID = (IThingID) acquireURI;
            }
        }
        return thingID;
    }

    /**
     * Record the current state of a Thing
     */
    public static void recordThing(RecordingContext recordingContext,
            IThingID itemID) throws BizException
    {
        if (itemID != null)
        {
            String baseXmlExportFile = null;

            IContext userContext = recordingContext.getUserContext();
            // Execute the export ourselves and add the content as an <include>
            ICommandManager cm = PortalSystem.
                    getComponentProvider(ICommandManager.class);
            ICommand exportData = cm.getCommand(userContext, "exportData_wm_migration");

            Map<String, Object> properties = new HashMap<>();
            properties.put("exportName", "test123");
            properties.put("resourceURI", itemID);
            properties.put("exportRoot", itemID);
            // Depth -1 together with content, ACLs, subscriptions and versions asks for the full
            // subtree; getThingExport below uses depth 0 with everything off to get just the node
            // itself.
            properties.put("depth", -1);
            properties.put("autoGenerateAlias", false);
            properties.put("exportContent", true);
            properties.put("exportContentRefs", false);
            properties.put("exportAcls", true);
            properties.put("exportSubscriptions", true);
            properties.put("exportVersions", true);
            properties.put("autoDeployable", true);

            try
            {
                ICommandBean commandBean = exportData.createBean(userContext, properties);

                Object result = exportData.handle(userContext, commandBean);
                IPortalFileBean fileBean = (IPortalFileBean) result;

                // we need to extract the resources folder
                int BUFFER = 2048;

                try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fileBean.getInputStream())))
                {
                    ZipEntry entry;

                    while ((entry = zis.getNextEntry()) != null)
                    {
                        byte data[] = new byte[BUFFER];
                        File outFile = null;
                        if ("WEB-INF/config/xmlImport.xml".equals(entry.getName()))
                        {
                            // replace this file, into the resources/exported folder
                            outFile = new File(recordingContext.getOutputFolder(), "exported/xmlImport.xml");
                            // A second recording into the same output folder must not overwrite an
                            // earlier export, so the first free suffix is taken: if xmlImport.xml
                            // and xmlImport_1.xml exist, this writes xmlImport_2.xml.
                            if (outFile.exists())
                            {
                                int c = 1;
                                outFile = new File(recordingContext.getOutputFolder(), String.format("exported/xmlImport_%d.xml", c));
                                while (outFile.exists())
                                {
                                    c++;
                                    outFile = new File(recordingContext.getOutputFolder(), String.format("exported/xmlImport_%d.xml", c));
                                }
                            }
                            // Only the last xmlImport.xml entry in the archive is referenced; the
                            // include path points at the copy written under the output folder's
                            // exported directory.
                            baseXmlExportFile = "deploytemp:/resources/exported/" + outFile.getName();
                        }
                        else if (!entry.isDirectory())
                        {
                            // Only files under resources/ are kept from the archive; other
                            // entries, including directory entries, are skipped and their bytes
                            // are left unread.
                            if (entry.getName().startsWith("resources/"))
                            {
                                outFile = new File(recordingContext.getOutputFolder(), entry.getName());
                            }

                        }
                        if (outFile != null)
                        {
                            // mkdirs is needed because zip entries such as resources/a/b.txt can
                            // arrive before (or without) their directory entries, and
                            // FileOutputStream does not create missing parent folders.
                            outFile.getParentFile().mkdirs();
                            try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER))
                            {
                                int count;
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // not the end of the archive, so this loop copies exactly one
                                // entry and the outer loop then moves on to the next one.
                                while ((count = zis.read(data, 0, BUFFER)) != -1)
                                {
                                    dest.write(data, 0, count);
                                }
                                dest.flush();                                
                            }      
                        }
                    }
                }
                // Without an xmlImport.xml entry no <include> is added, though any resources/
                // files are still written out.
                if (baseXmlExportFile != null)
                {
                    Element outputParent = recordingContext.getOutputParent();
                    Element includeChild = (Element) XMLUtil.createElement(outputParent, "include");
                    includeChild.setAttribute("include", baseXmlExportFile);
                    outputParent.appendChild(includeChild);
                }
            }
            catch (Exception e)
            {
                //needs to handle the failed case
                logger.warn("Failed to save exported file", e);
            }

        }

    }

    /**
     * From the import "context" element get the child object (if it exists)
     *
     * @return IThing for existing object, null if not found
     */
    public static IThingID getCurrentThing(IXMLImportElementVisitor visitor) throws PortalException
    {
        IThingID itemID = null;
        RecordingContext recordingContext = visitor.getContext();
        Element currentElement = recordingContext.getCurrentElement();

        String name = currentElement.getAttribute("name");
        // A name attribute takes priority over alias; alias is only consulted when name is empty.
        if (StringTools.notEmpty(name))
        {
            // When we process an import file that has <context name..> 
            // which can happen if we are importing into a folder.
            // We must take the name of the child, and convert it to the URI
            itemID = getThingID(recordingContext.getContextURI());
            if (itemID != null)
            {
                String itemName = itemID.getThing().getName();
                // The name comparison passes false as the last argument, which the sync-deletion
                // check also does, so both compare names the same way.
                if (!StringTools.equals(itemName, name, false))
                {
                    // the <context name=".."> does not match the name attribute, take the mechanics for the context and look up name as a child
                    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

                    IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(recordingContext.getContextURI());
                    // Only container mechanics can resolve a child by name; for any other
                    // mechanics the context thing itself is returned even though its name differs.
                    if (bm instanceof IContainerMechanics)
                    {
                        IContainerMechanics cm = (IContainerMechanics) bm;
                        itemID = cm.getPrimaryChild(itemID, name);
                    }
                }
            }
        }
        else
        {
            // try using alias
            String contextAlias = currentElement.getAttribute("alias");
            if (StringTools.notEmpty(contextAlias))
            {
                IURI acquireURI = PortalSystem.getPortalSystem().acquireURI(contextAlias);

                // it would seem that the lookup of the alias gives us the IURI without going to the ID for the object
                if (acquireURI instanceof IThingID)
                {
                    itemID = (IThingID) acquireURI;
                }
            }
        }

        if (itemID == null)
        {
            logger.info("child doesn't exist: " + name);
        }

        return itemID;
    }

    /**
     * Get the export of a thing, will be the XMLImport as it would apply to this object
     */
    public static Element getThingExport(RecordingContext recordingContext,
            IURI itemURI) throws PortalException
    {
        Element exportElement = null;
        IThingID thingID = getThingID(itemURI);
        if (thingID != null)
        {
            exportElement = RecordingTools.getThingExport(recordingContext, thingID);
        }

        return exportElement;

    }

    /**
     * Get the export of a thing, will be the XMLImport as it would apply to this object
     */
    public static Element getThingExport(RecordingContext recordingContext,
            IThingID itemID) throws BizException
    {
        Element exportedThingElement = null;

        if (itemID != null)
        {
            IContext userContext = recordingContext.getUserContext();
            ICommandManager cm = PortalSystem.
                    getComponentProvider(ICommandManager.class);
            ICommand exportData = cm.getCommand(userContext, "exportDataAsXML_wm_migration");

            Map<String, Object> properties = new HashMap<>();
            properties.put("exportName", "test123");
            properties.put("resourceURI", itemID);
            properties.put("exportRoot", itemID);
            properties.put("depth", 0);
            properties.put("autoGenerateAlias", false);
            properties.put("exportContent", false);
            properties.put("exportContentRefs", false);
            properties.put("exportAcls", false);
            properties.put("exportSubscriptions", false);
            properties.put("exportVersions", false);
            properties.put("autoDeployable", true);

            ICommandBean commandBean = exportData.createBean(userContext, properties);

            Object result = exportData.handle(userContext, commandBean);
            Document resultDoc = (Document) result;
            // The XPath is uppercase and matches only CONFIG/CONTEXT; when it is absent, or has no
            // element child, null is returned.
            Element contextElement = XMLUtil.selectElement(resultDoc.getDocumentElement(), "//CONFIG/CONTEXT");
            if (contextElement != null)
            {
                // we have a context element, we want the first child element
                NodeList childNodes = contextElement.getChildNodes();
                int ix = 0;
                // Text and whitespace nodes are skipped, so the first Element child is taken, and
                // the loop stops as soon as one is found.
                while (exportedThingElement == null && ix < childNodes.getLength())
                {
                    if (childNodes.item(ix) instanceof Element)
                    {
                        exportedThingElement = (Element) childNodes.item(ix);
                    }
                    ix++;
                }
            }

        }

        return exportedThingElement;
    }

    /**
     * Visit the children of the specified container
     */
    public static void visitChildren(IXMLImportElementVisitor visitor,
            IURI parentURI, Element outputParent, boolean isMwsContainer) throws PortalException
    {
        RecordingContext recordingContext = visitor.getContext();
        IURI oldContextURI = recordingContext.getContextURI();
        // The context URI is restored in finally so that sibling containers visited after this
        // one, even after an exception, resolve against the original parent.
        try
        {
            recordingContext.setContextURI(parentURI);
            visitNodes(visitor,
                    outputParent,
                    recordingContext.getCurrentElement().getChildNodes(), isMwsContainer);
        }
        finally
        {
            recordingContext.setContextURI(oldContextURI);
        }
    }

    /**
     * Get the child Views list for a Thing
     *
     * @param context        - Context
     * @param containerURI   - ID of the thing
     * @return IListView<? extends IView> for the node and its children
     */
    public static IListView<? extends IView> getChildViewList(IContext context, IURI containerURI)
            throws PortalException
    {
        IListView<? extends IView> list = null;
        IThingID containerID = null;
        if (containerURI instanceof IThingID)
        {
            containerID = (IThingID) containerURI;
        }
        else
        {
            IURI lookupContainerURI = PortalSystem.getPortalSystem()
                    .acquireURI(containerURI.toString());
            if (lookupContainerURI instanceof IThingID)
            {
                containerID = (IThingID) lookupContainerURI;
            }
        }
        if (containerID != null)
        {
            ICommandManager commandManager = (ICommandManager) PortalSystem
                    .getCommandProvider();

            // list the contents of the container.
            SetPagingCookie setCookie = (SetPagingCookie) commandManager.
                    getCommand(context, "setPagingCookie");

            // A page of 0..10000 sorted by name is set; any children beyond the first 10000 are
            // not listed, so sync-mode deletions would not be recorded for them.
            setCookie.setPagingCookie(context, containerID, "list_cookie", 0, 10000,
                    "name", "");

            ListChildren listChildren = (ListChildren) commandManager
                    .getCommand(context, "listChildren");

            // can ignore recurse since we have the entirely context when we recurse
            list = listChildren.listChildren(context,
                    containerID, "list_cookie", 3 /* bits for folders and
                     resources*/, 1, 1, true);
        }
        return list;
    }

    /**
     * Process the nodes in a nodeList
     */
    public static void visitNodes(IXMLImportElementVisitor visitor,
            Element outputParent, NodeList nodeList, boolean isMwsContainer) throws PortalException
    {
        RecordingContext recordingContext = visitor.getContext();

        Element oldOutputParent = recordingContext.getOutputParent();
        List<Element> oldImportChildList = recordingContext.getImportedChildList();
        // The sync mode is captured before the children are visited, because visiting a child may
        // change it; the captured value decides both child tracking and deletion recording for
        // this level.
        boolean oldSyncMode = recordingContext.isSyncMode();
        try
        {
            recordingContext.setOutputParent(outputParent);
            if (isMwsContainer)
            {
                // Only an MWS container starts a fresh imported-child list, so deletions are
                // computed against this container's own children and not against those collected
                // by an outer level.
                recordingContext.resetImportedChildList();
            }

            for (int ix = 0; ix < nodeList.getLength(); ix++)
            {
                Node node = nodeList.item(ix);
                if (node instanceof Element)
                {
                    if (oldSyncMode)
                    {
                        recordingContext.addImportedChildList((Element) node);
                    }
                    visitNode(visitor, node);
                }
            }

            // Deletions are recorded after all children are visited, so the imported-child list is
            // complete when existing children are compared against it.
            if (isMwsContainer && oldSyncMode)
            {
                recordSyncModeDeletions(recordingContext, recordingContext.getContextURI());
            }

        }
        finally
        {
            // All three values are restored in finally, so changes made in a nested container do
            // not leak back into its parent's level.
            recordingContext.setOutputParent(oldOutputParent);
            recordingContext.setImportedChildList(oldImportChildList);
            recordingContext.setSyncMode(oldSyncMode);
        }
    }

    /**
     * Process a single node. This will take care of setting our context for processing
     * visitor.visit() method is going to rely on called XMLImportElementVisitor to properly setup
     * for a given element
     */
    public static void visitNode(IXMLImportElementVisitor visitor, Node node)
            throws PortalException
    {
        RecordingContext recordingContext = visitor.getContext();

        String nameAttr = ((Element) node).getAttribute("name");
        // Elements with no name get no save and restore of context, so any context URI or output
        // parent the visitor sets for them stays in effect for the following siblings.
        if (StringTools.isEmpty(nameAttr))
        {
            // cover case where element has no nameAttr
            // cover case where recordingContext has no seen this element
            visitor.visit((Element) node);
        }
        else
        {
            IURI oldContextURI = recordingContext.getContextURI();
            Element oldOutputParent = recordingContext.getOutputParent();

            try
            {
                visitor.visit((Element) node);
            }
            finally
            {
                recordingContext.setContextURI(oldContextURI);
                recordingContext.setOutputParent(oldOutputParent);
            }

        }
    }

    /**
     * Get a view for a URI
     */
    public static IView getIView(IContext context, IURI uri)
    {
        IView iView = null;

        if (uri != null)
        {
            try
            {
                ICommandManager commandManager = getCommandManager();

                View view = (View) commandManager.getCommand(context, "view");
                iView = view.view(context, uri);
            }
            catch (PortalException ex)
            {
                logger.error("Failed to find View for " + uri, ex);
            }
        }

        return iView;
    }

    /**
     * Get the command manager
     */
    public static ICommandManager getCommandManager() throws PortalException
    {
        ICommandManager cm = PortalSystem.
                getComponentProvider(ICommandManager.class);
        return cm;
    }

    /**
     * Get mechanics for the specified URI
     *
     * @param uri - URI to look up
     * @return IMechanics for URI
     */
    protected static IMechanics getMechanics(IURI uri) throws PortalException
    {
        IMechanicsManager mechanicsManager = PortalSystem.
                getComponentProvider(IMechanicsManager.class);
        return mechanicsManager.getMechanics(uri);
    }

    /**
     * Get mechanics for the specified mech type. This is expected to be "alias"
     *
     * @param type - mech type to find
     * @return IMechanics for type
     */
    protected static IMechanics getMechanics(String type) throws PortalException
    {
        IMechanicsManager mechanicsManager = PortalSystem.
                getComponentProvider(IMechanicsManager.class);
        return mechanicsManager.getMechanics(type);
    }

    /**
     * Get child of a node by name
     *
     * @param parentContainerID - ID of the parent node
     * @param childName         - Name of the child node
     * @return IThingID of the child node if it exists, null otherwise
     */
    public static IThingID getChildByName(IThingID parentContainerID, String childName)
            throws PortalException
    {
        IThingID childID = null;

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

        IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(parentContainerID);
        if (bm instanceof IContainerMechanics)
        {
            IContainerMechanics cm = (IContainerMechanics) bm;
            childID = cm.getPrimaryChild(parentContainerID, childName);
        }

        return childID;
    }

    /**
     * Get attributes that have changed on an existing node 
     * (i.e. attribute change is a loss of state for the node)
     * N.B. If a node exists in the importElement and in thingElement 
     * and the attributes don't match then the value will be taken from the 
     * existing element
     * 
     * @param thingElement         - representation of the current state of the node
     * @param importElement        - The import element
     * @return                     - Map of attribute name and value for each attribute  
     *                               that has been loss of state
     */
    public static Map<String, String> getAttribChangeMap(Element thingElement,
            Element importElement)
    {
        Map<String, String> diffMap = new HashMap<>();
        Map<String, String> thingAttribs = XMLUtil.getMapFromElementAttributes(thingElement);
        Map<String, String> importAttribs = XMLUtil.getMapFromElementAttributes(
                importElement);

        for (Map.Entry<String, String> mapEntry : thingAttribs.entrySet())
        {
            String attribKey = mapEntry.getKey();
            String currentValue = mapEntry.getValue();
            String importedValue = importAttribs.get(attribKey);
            // Only attributes present on both sides and not in NON_RECORDED_ATTRIB_LIST count; for
            // example, current title="A" with import title="B" yields title to A, while an
            // attribute missing from the import is ignored.
            if (!RecordingConst.NON_RECORDED_ATTRIB_LIST.contains(attribKey)
                    && importedValue != null
                    && !StringTools.equals(currentValue, importedValue, false))
            {
                diffMap.put(attribKey, currentValue);
            }
        }

        return diffMap;
    }

    /**
     * Process alias for the element, if any
     *
     * @param itemID    - ID of the existing thing, null if the thing doesn't exist
     * @param visitor   - Element visitor
     */
    public static void processAliases(IURI itemID, IXMLImportElementVisitor visitor)
            throws PortalException
    {
        if (itemID == null)
        {
            return;
        }

        RecordingContext recordingContext = visitor.getContext();
        Element currentElement = recordingContext.getCurrentElement();
        Element outputParent = recordingContext.getOutputParent();

        IContext context = recordingContext.getUserContext();
        ITraits traits = context.getTraits();

        if (traits.hasAlias())
        {
            // systemAlias stays true when the alias attribute is used; it becomes false only when
            // the aliases come from userAlias.
            boolean systemAlias = true;

            String aliasList = currentElement.getAttribute("alias");
            if (StringTools.isEmpty(aliasList))
            {
                // if we have userAlias, then we will have added those ourselves?
                // Probably?
                aliasList = currentElement.getAttribute("userAlias");
                if (StringTools.isEmpty(aliasList))
                {
                    // if empty, and we have no alias recorded, then we will have no alias from our import
                    return;
                }
                systemAlias = false;
            }

            List<String> importedAliasList = StringTools.getListFromCsv(aliasList);
            // Step 1: Area to determine if we have the alias defined on the existing thing
            IAliasMechanics aliasMechanics = (IAliasMechanics) RecordingTools.getMechanics("alias");
            Collection<IAliasKey> existingAliasKeys = aliasMechanics.lookupAliasKeys(itemID);

            List<String> addedAliases = new ArrayList<>();
            for (String importedAlias : importedAliasList)
            {
                boolean aliasExists = false;
                if (existingAliasKeys != null)
                {
                    for (IAliasKey existingAliasKey : existingAliasKeys)
                    {
                        String key = existingAliasKey.getKeyName();
                        // Alias keys are compared with true as the last argument, unlike the name
                        // comparisons elsewhere in this class, which pass false.
                        if (StringTools.equals(key, importedAlias, true))
                        {
                            aliasExists = true;
                        }
                    }
                }
                if (!aliasExists)
                {
                    addedAliases.add(importedAlias);
                }
            }

            // Only aliases from userAlias that are not already on the thing are recorded, each as
            // a removeAlias executeCommand element.
            if (!systemAlias && addedAliases.size() > 0)
            {
                // we have userAlias, we don't want those 
                // the handling would have been to create them before import.
                for (String addedAlias : addedAliases)
                {
                    Element commandElement = (Element) XMLUtil.createElement(outputParent, "executeCommand");
                    commandElement.setAttribute("commandName", "removeAlias");
                    commandElement.setAttribute("key", addedAlias);
                }
            }

        }
    }

    /**
     * In a file system container in CAF when in sync mode, Record deletion for child nodes
     * that are not specified in the import file.
     * This needed because in sync mode the contents of the container are the contents of the import file only.
     * Any resources in the container that have not been specified in the import file are to be deleted.
     *
     * @param containerID - ID of the container
     */
    public static void recordSyncModeDeletions(RecordingContext recordingContext, IURI containerID)
            throws PortalException
    {
        IContext userContext = recordingContext.getUserContext();
        if (recordingContext.isSyncMode())
        {
            List<Element> childElements = recordingContext.getImportedChildList();
            IListView<? extends IView> childViewsList = getChildViewList(userContext, containerID);
            // A null list, which happens when the container cannot be resolved to an IThingID,
            // records no deletions.
            for (int ix = 0; childViewsList != null && ix < childViewsList.size(); ix++)
            {
                IView childView = childViewsList.get(ix);
                if (childView != null)
                {
                    String existingChildName = (String) childView.getProperty("name");

                    boolean willBeImported = false;
                    if (childElements != null)
                    {
                        for (Element childElement : childElements)
                        {
                            String importedNodeName = childElement.getAttribute("name");
                            if (StringTools.equals(existingChildName, importedNodeName, false))
                            {
                                willBeImported = true;
                                break;
                            }
                        }
                    }

                    if (!willBeImported)
                    {
                        // There is no node in the import file with the same name as the child node.
                        // Record the child's current state.
                        //
                        String name = (String) childView.getProperty("name");
                        String XTypeName = (String) childView.getProperty("XTypeName");
                        Element outputParent = recordingContext.getOutputParent();
                        // Folders are recorded by full export through an <include>, while every
                        // other type is inlined as its depth-0 XML export.
                        if ("folder".equals(XTypeName))
                        {
                            RecordingTools.recordThing(recordingContext, childView.getURI());
                        }
                        else
                        {
                            // We need the full export of the item
                            Element thingExportElement = RecordingTools.getThingExport(recordingContext, childView.getURI());

                            // in order for the resulting document to be coherent, the parent and the child need to come from the same base document
                            // so we need to import the node
                            if (thingExportElement != null)
                            {
                                Node thingExportElementClone = outputParent.getOwnerDocument().importNode(thingExportElement, true);
                                outputParent.appendChild(thingExportElementClone);
                            }
                        }

                    }
                }

            }
        }

    }

    /**
     * Use the ImportCommandVisitor to process the importElement, 
     * and generate the resulting file to the output directory as outputFileName
     * 
     * @param importElement     - xmlImport element
     * 
     * @return                  - name of the output file that was generated
     */
    public static String processXML(RecordingContext recordingContext, Element importElement, String outputFileName) throws PortalException
    {
        String outFileName = null;
        Element oldCurrentElement = recordingContext.getCurrentElement();

        try
        {

            Element outputParent = recordingContext.getOutputParent();

            File outputFolder = recordingContext.getOutputFolder();

            IXMLImportElementVisitor visitor = new ImportCommandVisitor(recordingContext);
            
            NodeIterator nodeIterator = null;
            // The tag name is ISO9075-decoded before being compared, so an encoded CONFIG tag name
            // is still recognised as the root of a list of contexts.
            if ("CONFIG".equals(ISO9075.decode(importElement.getTagName())))
            {
                // We belive the document should contain a list of context objects
                nodeIterator = new XMLUtil.NodeListIterator(importElement.getChildNodes());
            }
            else
            {
                // just be to get something into the file
                SimpleNodeList simpleNodeList = new SimpleNodeList();
                simpleNodeList.add(importElement);
                nodeIterator = new XMLUtil.NodeListIterator(simpleNodeList);
            }

            try
            {
                Node configNode = nodeIterator.nextNode();
                while (configNode != null)
                {
                    if (configNode instanceof Element)
                    {
                        visitor.visit((Element) configNode);
                    }
                    configNode = nodeIterator.nextNode();
                }

                // dump the xml document                
                File file = new File(outputFolder, outputFileName);
                if (file.exists())
                {
                    int count = 1;
                    // The suffix is appended after the full name: out.xml becomes out.xml_1.xml,
                    // then out.xml_2.xml.
                    file = new File(outputFolder, String.format("%s_%d.xml", outputFileName, count));

                    while (file.exists())
                    {
                        count++;
                        file = new File(outputFolder, String.format("%s_%d.xml", outputFileName, count));
                    }
                }

                // Clean up the document
                pruneEmptyNodes(outputParent.getOwnerDocument().getDocumentElement());

                try (Writer writer = new FileWriter(file))
                {
                    // Integer.MAX_VALUE is passed to XMLUtil.dumpXML as its third argument.
                    XMLUtil.dumpXML(outputParent.getOwnerDocument(), writer, Integer.MAX_VALUE);
                }

                outFileName = file.getName();
            }
            catch (IOException e)
            {
                throw new PortalException(e);
            }
        }
        finally
        {
            // Only the current element is restored here; the output parent and the context URI are
            // left as the visitor set them.
            recordingContext.setCurrentElement(oldCurrentElement);
            // TODO : Figure out if we need to restore the outputParent, here or higher on the stack
        }

        return outFileName;
    }

    /**
     * Find Elements that had only a name attributes (because they had no valid operation to record)
     * Prune any elements without child nodes.
     * N.B. This operates on the rule that an element with just a name 
     * attribute will be removed.
     */
    protected static void pruneEmptyNodes(Element sourceElement)
    {
        if (sourceElement != null)
        {
            NodeList nodeList = sourceElement.getChildNodes();
            int childCount = nodeList.getLength();
            if (childCount > 0)
            {
                // Recurse for children first, we may find some nodes are empty by being parent to nodes that turn out to be empty
                for (int ix = childCount - 1; ix >= 0; ix--)
                {
                    Node childNode = nodeList.item(ix);
                    if (childNode instanceof Element)
                    {
                        // Children are pruned before their parent is checked, so a parent whose
                        // only children were name-only elements becomes empty and is pruned as
                        // well.
                        pruneEmptyNodes((Element) childNode);
                    }
                }
            }

            if (!hasChildElements(sourceElement))
            {
                // we have no child elements, check to see if we have only a name attribute
                NamedNodeMap attributes = sourceElement.getAttributes();
                // An element is pruned only when name is its sole attribute and it has no child
                // elements; text content does not keep it. The document root is also subject to
                // this rule, and removing it calls removeChild on its parent, the Document.
                if (attributes != null
                        && attributes.getLength() == 1
                        && attributes.getNamedItem("name") != null)
                {
                    // have only one attribute: name, so prune it
                    sourceElement.getParentNode().removeChild(sourceElement);
                }
            }
        }
    }

    /**
     * Check whether the element has any child elements
     *
     * @param parentElement - element to check
     * @return true if at least one child node is an element
     */
    protected static boolean hasChildElements(Element parentElement)
    {
        boolean hasChildElements = false;
        if (parentElement != null)
        {
            NodeList nodeList = parentElement.getChildNodes();
            int childNodeCount = nodeList.getLength();
            for (int ix = 0; !hasChildElements && ix < childNodeCount; ix++)
            {
                Node childNode = nodeList.item(ix);
                if (childNode instanceof Element)
                {
                    hasChildElements = true;
                }
            }
        }

        return hasChildElements;
    }
}
