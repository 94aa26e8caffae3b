/*
 * Copies a child resource into a parent container through the parent's container mechanics; it is
 * exposed as the "copy" command. After the copy it re-attaches the source's renderer and
 * pseudo-portlet relations to the new item and links the source to the copy with a "copy"
 * relation. It then applies versioning, workflow and copy events, each governed by the context's
 * traits. For a child with type ID 2 it also copies the page data: each portlet on the page is
 * either copied again through copy or, when recursive is false and the portlet has type ID 2,
 * replaced by a shortcut child that points at the original. Wiring between portlets is then
 * redirected to the copies and the page data is saved on the new child.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.portlet.WirePortlet;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=ICommand.class, 
        property= {
            "name:String=copy",
            "category:String=container",
            "securityRealm:String=securityrealm.command.restricted",
            "axsrft:Boolean=true"
        },
        immediate=true
)
public class Copy extends Command {

    public static final String COPY_COMMAND = "copy";
    // xtype given to the shortcut children that a non-recursive copy creates in place of nested
    // type-2 items.
    public static final String XTYPE_SHORTCUT = "wm_xt_shortcut";
    // Property key under which a shortcut stores the original item's ID as a string.
    public static final String PROPERTY_URL = "URL";
    // Relation name that always runs from an original to its copy, both for plain copies and for
    // shortcuts.
    public static final String RELATION_COPY = "copy";
    // Relations listed here are re-added on the new copy, so it shares the same related children
    // as its source.
    public static final String COPYABLE_RELATIONS[] = new String[] { "renderer", "portlet.pseudo" };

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

    protected String getCommandBeanClassName() {
        return CopyBean.class.getName();
    }

    public Class<?> getReturnType() {
        return IThingID.class;
    }

    public Object handle(IContext ctx, ICommandBean cmdBean)
            throws BizException {
        CopyBean bean = (CopyBean)cmdBean;
        // The bean's resource URI is the destination parent and its child URI is the item to copy;
        // the command path always copies recursively.
        return copy(ctx, bean.getResourceURI(), bean.getChildURI(), bean.getNewName());
    }

    // Copies under the default name; with recursive false, nested type-2 items on a copied page
    // become shortcuts instead of full copies.
    public IThingID copy(IContext ctx, IURI parentUri, IURI childUri, boolean recursive)
            throws BizException {
        return copy(ctx, parentUri, childUri, null, recursive);        
    }

    public IThingID copy(IContext ctx, IURI parentUri, IURI childUri)
            throws BizException {
        return copy(ctx, parentUri, childUri, null, true);
    }

    public IThingID copy(IContext ctx, IURI parentUri, IURI childUri, String newName)
            throws BizException {
        return copy(ctx, parentUri, childUri, newName, true);
    }

    // Only parentUri is type-checked, with POP.002.0046; childUri is cast directly. Returns null
    // when checkWorkflow redirects, otherwise the new child's ID.
    public IThingID copy(IContext ctx, IURI parentUri, IURI childUri, String newName, boolean recursive)
            throws BizException {
        if (!(parentUri instanceof IThingID)) {
            throw new BizException(BizPolicy.class, "POP.002.0046",
                                   new Object[] { parentUri },
                                   COPY_COMMAND);
        }

        IThingID parentId = (IThingID)parentUri;
        IThingID childId = (IThingID)childUri;

        try {
            IContainerMechanics containerMechanics = (IContainerMechanics) getMechanics(parentId);

            // check user's access to the specified resource
            checkAccess(ctx, parentId, childId, containerMechanics);

            // Record the parent ID as the resource ID may or may not be the same thing.
            IThingID oldParentID = childId.getThing().getParentID();
            
            // The copy is made by the parent's container mechanics, while relations below go
            // through the child's own mechanics.
            IThingID newChildID = copy(ctx, parentId, childId, newName, containerMechanics);

            // Copy dependent relations to new child.
            //
            IBasicMechanics childMechanics = (IBasicMechanics)getMechanics(childId);
            for (String relation : COPYABLE_RELATIONS) {
                // Each listed related child of the source is added under the same relation name to
                // the new copy; a null list means there is nothing to add.
                IThingIDList related = childMechanics.listRelatedChildren(childId, relation, 0, -1);
                if (related != null) {
                    for (int i = 0, l = related.size(); i < l; i++) {
                        childMechanics.addRelation(newChildID, related.getThingID(i), relation);
                    }
                }
            }
            // Records where the copy came from, pointing from the source to the new item.
            childMechanics.addRelation(childId, newChildID, RELATION_COPY);
            
            // check versioning
            checkVersioning(ctx, parentId, containerMechanics, childId, newChildID);
            
            // Check Workflow                               
            if (checkWorkflow(ctx, childId, parentId, containerMechanics)) {
                // Returning here also skips the copy event and the page-data copy, so a redirected
                // page copy keeps no copied portlets.
                return null;
            }

            // fire event
            fireEvents(ctx, parentId, newChildID, oldParentID, childId, containerMechanics);

            // Map oldID to copyID.
            if (childId.getTypeID() == 2) {
                // The container policy is looked up once per page and is used only to create
                // shortcut children.
                IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                IContainerPolicy containerPolicy = (IContainerPolicy)bizPolicyManager.getBizPolicy(childId);

                // Page data read from the source, personalised for the current user, and already
                // pointed at the new child.
                PageData page = copyPageData(ctx, childId, newChildID);
                // Maps each original portlet URI to its copy's ID, for use when the wiring is
                // remapped.
                Map<IURI, IThingID> portletMap = new HashMap<IURI, IThingID>(256);
                for (Iterator<?> i = page.listPortlets(new ArrayList<PortletData>()).iterator(); i.hasNext(); ) {
                    PortletData pd = (PortletData)i.next();
                    IThingID originalId = (IThingID)pd.getUri();
                    IThingID copyId = null;
                    // Example: when recursive is false, a portlet entry with type ID 2 becomes a
                    // shortcut under the new page. Any other entry, or any entry when recursive is
                    // true, is copied by calling copy again with the same flag, so a nested type-2
                    // item copied that way has its own page copied in turn.
                    if (!recursive && originalId.getTypeID() == 2) {
                        IThing originalThing = originalId.getThing();
                        Map<String, Object> properties = new HashMap<String, Object>(16);
                        properties.put("name", originalThing.getName());
                        properties.put("description", originalThing.getDescription());                        
                        properties.put("xtype", XTYPE_SHORTCUT);
                        properties.put(PROPERTY_URL, originalId.toString());                                                
                        // The shortcut carries the original's name and description plus its ID
                        // string, and is created as a child of the new page.
                        copyId = containerPolicy.createChild(ctx, newChildID, properties);
                        IBasicMechanics bm = (IBasicMechanics)getMechanics(copyId);
                        bm.addRelation(originalId, copyId, RELATION_COPY);
                    }
                    else {
                        copyId = copy(ctx, newChildID, originalId, recursive);
                    }
                    // The map entry must be keyed by the original URI before setUri overwrites it;
                    // swapping these lines would key the map by the copy.
                    portletMap.put(pd.getUri(), copyId);
                    pd.setUri(copyId);
                }
                
                // remap portlet wiring to the copies
                remapPortletWiring(ctx, page, portletMap);

                // Set page data into child.                
                IFolderMechanics fm = (IFolderMechanics)getMechanics(newChildID);
                // The page is saved only after its portlet URIs and wiring point at the copies.
                fm.setPageData(newChildID, ctx.getUserID(), page);
            }
            return newChildID;
        }
        catch (PortalException cause) {
            throw new BizException(cause, COPY_COMMAND);
        }
    }

    // When access checks are on, the user needs add-child permission on the parent for the child's
    // xtype and view permission on the child.
    protected void checkAccess(IContext ctx, IThingID parentId, IThingID childId, 
                               IContainerMechanics containerMechanics)
            throws PortalException, PortalAccessException {
        ITraits traits = ctx.getTraits();
        if (traits.hasAccess()) {
            containerMechanics.checkAddChild(parentId, ctx.getUserID(), childId.getXTypeID());
            containerMechanics.checkView(childId, ctx.getUserID(), null);
        }
    }
    
    /**
     * Checks the workflow rules for this call.
     * @param ctx - the context
     * @param childId - the copied child
     * @param parentId - the resource
     * @param containerMechanics
     * @return true if the resource was redirected into a workflow review, false
     *          if the caller should complete the call as normal.
     */
    protected boolean checkWorkflow(IContext ctx, IThingID childId, IThingID parentId, 
                                    IContainerMechanics containerMechanics)
            throws PortalException {
        // The base implementation never redirects, so copy always completes.
        return false;
    }

    /**
     * Creates the item to be versioned if needed.
     * @param ctx - the context
     * @param parentId - the resource
     * @param cmOfParent  - the container mechanics for the parent
     * @param srcItemId - the source item
     * @param itemId - the new item
     * @throws PortalException
     */
    protected void checkVersioning(IContext ctx, IThingID parentId, IContainerMechanics cmOfParent, IThingID srcItemId, IThingID itemId)
        throws PortalException {
        
        // Nothing happens unless the context's traits enable versioning. The new item is put under
        // versioning only if the source's mechanics report it as versionable and the parent or the
        // source is already versioned; its own mechanics must also accept it. An add-to-versioning
        // event follows only when events are enabled.
        ITraits traits = ctx.getTraits();
        if (!traits.hasVersion())
            return;
        
        IBasicMechanics bmOfSrcItem = (IBasicMechanics) getMechanics(srcItemId);
        if ((bmOfSrcItem.isVersionable(itemId)) && (bmOfSrcItem instanceof IVersionableMechanics)) {
            
            IVersionableMechanics vmOfSrcItem = (IVersionableMechanics) bmOfSrcItem;
            // Check if either the parent container or the source item is versioned.
            //              
            if ((cmOfParent.isVersioned(parentId)) || (vmOfSrcItem.isVersioned(srcItemId))) {
                
                // Add item to the versioning system
                //
                IBasicMechanics bmOfItem = (IBasicMechanics) getMechanics(itemId);
                if ((bmOfItem.isVersionable(itemId)) && (bmOfItem instanceof IVersionableMechanics)) {
                    IVersionableMechanics vmOfItem = (IVersionableMechanics) bmOfItem;
                    vmOfItem.addToVersioning(itemId, ctx.getUserID());
                    if (traits.hasEvents()) {
                        vmOfItem.fireAddToVersioningEvent(itemId, ctx.getUserID(), 512);
                    }
                }
            }
        }
    }
    
    
    // Same as the overload below with a null new name.
    protected IThingID copy(IContext ctx, IThingID parentId, IThingID childId, 
                            IContainerMechanics containerMechanics)
            throws PortalException {
        // create the new resource
        return containerMechanics.copyChild(parentId, ctx.getUserID(), childId, null);
    }

    // newName is passed straight to copyChild and may be null, as it is on every path except
    // handle with a named request.
    protected IThingID copy(IContext ctx, IThingID parentId, IThingID childId, String newName,
                            IContainerMechanics containerMechanics)
            throws PortalException {
        // create the new resource
        return containerMechanics.copyChild(parentId, ctx.getUserID(), childId, newName);
    }

    // The copy event reports both the new location and the source's original parent and child, so
    // listeners can relate the copy to where it came from.
    protected void fireEvents(IContext ctx, IThingID parentId, IThingID newChildId, 
                              IThingID srcParentId, IThingID srcChildId,
                              IContainerMechanics containerMechanics)
            throws PortalException {
        ITraits traits = ctx.getTraits();
        if (traits.hasEvents()) {
            containerMechanics.fireCopyChildEvent(parentId, ctx.getUserID(),
                    512, newChildId, srcParentId, srcChildId);
        }
    }

    // The source's page data is personalised for the current user before being retargeted, so the
    // copy reflects this user's view of the page. The returned object is then modified in place by
    // copy.
    protected PageData copyPageData(IContext ctx, IThingID srcId, IThingID dstId) 
            throws PortalException {
        IFolderMechanics fm = (IFolderMechanics)getMechanics(srcId);
        PageData page = fm.getPageData(srcId, ctx.getUserID());
        fm.personalizePageData(srcId, ctx.getUserID(), page);
        // point the page data at the destination
        page.setUri(dstId);
        return page;
    }

    // For each portlet whose mechanics are portlet mechanics, every wired property whose target is
    // in portletMap is rebuilt to target the copy, keeping the same property name. The portlet is
    // re-wired through the wirePortlet command only when at least one property changed.
    protected void remapPortletWiring(IContext ctx, PageData page, Map<IURI, IThingID> portletMap)
            throws PortalException {
        WirePortlet wirePortlet = (WirePortlet)getManager().getCommand(ctx, "wirePortlet");
        for (Iterator<?> i = page.listPortlets(new ArrayList<PortletData>()).iterator(); i.hasNext(); ) {
            // Get the current wiring properties of the portlet and change them as necessary.
            PortletData pd = (PortletData)i.next();

            // Get the portlet mechanics.
            IMechanics mech = getMechanics(pd.getUri());
            if (!(mech instanceof IPortletMechanics)) {
                continue;
            }
            IPortletMechanics pm = (IPortletMechanics)mech;
            
            // Get the wiring for all the portlet's properties.
            IPortletBean bean = pm.getPortletBean(pd.getUri(), ctx.getUserID());
            Map<String, WiredProperty> updatedWiringProps = new HashMap<String, WiredProperty>();
            for (Iterator<Map.Entry<String, WiredProperty>> j = pm.getAllWiredProperties(ctx, bean).entrySet().iterator(); j.hasNext(); ) {
                // Get original wiring and map it.
                Map.Entry<String, WiredProperty> entry = j.next();
                String propertyName = entry.getKey();
                WiredProperty wiring = entry.getValue();
                IURI copyId = portletMap.get(wiring.getPortlet());
                // Wires to portlets that were not copied from this page keep their original
                // target.
                if (copyId == null) {
                    // Not a target copy portlet.
                    continue;
                }
                WiredProperty remapedWiring = new WiredProperty(copyId, wiring.getProperty());
                updatedWiringProps.put(propertyName, remapedWiring);
            }
            
            // Re-wire.
            if (!updatedWiringProps.isEmpty()) {
                wirePortlet.wirePortlet(ctx, (IThingID)pd.getUri(), updatedWiringProps);
            }
        }
    }
}
