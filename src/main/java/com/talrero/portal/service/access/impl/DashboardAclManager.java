/*
 * Lists business-console dashboards as ACL resources by walking the JCR tree under the node with
 * identifier "bc.dashboard.container", using the session that BaseAclManager opens lazily through
 * getJcrSession. Each matched node is wrapped in DashboardAclResource, which works out owner icon
 * and owner name from the node's creator and leaves the link columns empty. The descriptor tree
 * has one root entry named after resourceType, so setResourceType must run before
 * populateAcePropertyDescriptors, and the basic permission descriptors are built from it. The
 * feature flags allow recursive changes and turn off auth schemes, security realms and owner
 * changes.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.access.IAclResource;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

/**
 * ACL manager for business-console dashboards. It finds dashboards directly under the dashboard
 * container and one folder level below it.
 */
public class DashboardAclManager
    extends MwsObjectAclManager
{

    public DashboardAclManager()
        throws Exception
    {
        super();

    }

    /**
     * Shared by every instance and changeable, since the returned map is not wrapped.
     */
    static Map<String, ResultColumnMetadata> RESULT_METADATA = new HashMap<>();
    /**
     * Declares the two result columns, resource and info, and labels both through message keys
     * under label.mws_object.
     */
    static
    {
        RESULT_METADATA.put("resource", new ResultColumnMetadata(true, "label.mws_object.name"));
        RESULT_METADATA.put("info", new ResultColumnMetadata(true, "label.mws_object.owner"));
    }

    @Override
    public Map<String, ResultColumnMetadata> getResultColumnMetadata()
    {
        return RESULT_METADATA;
    }

    public static class DashboardAclResource
        extends MwsObjectAclResource
    {

        public DashboardAclResource(Node node)
            throws Exception
        {
            super(node);
        }

        /**
         * Owner columns are derived from the node's "created_by" value. Link columns are always
         * null, and every other key is passed to the parent class.
         */
        @Override
        public Object getValue(Object propertyKey)
            throws ELException, PropertyNotFoundException
        {

            try
            {
                // The info_ keys read the creator through the parent getValue under "created_by",
                // so they depend on the parent exposing that property.
                if ("info_icon".equals(propertyKey))
                {
                    // A missing creator gives null instead of a principal lookup.
                    String ownerID = (String) super.getValue("created_by");
                    if (ownerID == null)
                    {
                        return null;
                    } else
                    {
                        // A new principal model is built on every call, so showing both the owner
                        // icon and the owner name for one row does two separate lookups.
                        IPrincipalProvider owner = PrincipalModelFactory.createPrincipalModel(ownerID);
                        return owner.getIconURL();
                    }
                } else if ("info_link".equals(propertyKey))
                {
                    return null;
                } else if ("info_name".equals(propertyKey))
                {
                    String ownerID = (String) super.getValue("created_by");
                    if (ownerID == null)
                    {
                        return null;
                    } else
                    {
                        IPrincipalProvider owner = PrincipalModelFactory.createPrincipalModel(ownerID);
                        return owner.getDisplayName();
                    }
                } else if ("resource_link".equals(propertyKey))
                {
                    return null;
                } else
                {
                    return super.getValue(propertyKey);
                }
            } catch (PortalException e)
            {
                // The wrapping keeps the thrown types within the EL contract.
                throw new ELException(e);
            }
        }
    }

    @Override
    protected AcePropertyDescriptor createAcePropertyDescriptor(String name, boolean allowValue, AcePropertyDescriptor parent)
    {
        // The descriptor is linked to its parent only from the child side here, and nothing in
        // this method adds it to the parent's children list.
        AcePropertyDescriptor ad = newAcePropertyDescriptor();
        ad.setParent(parent);
        ad.setName(name);

        String displayName;
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        // An entry that takes a value is labelled from label.mws_object.<name>, so a name such as
        // read looks up label.mws_object.read.
        if (allowValue)
        {
            IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "label.mws_object." + name, null);
            displayName = messageInfo.getLocalizedMessage(false);
        } else
        {
            // The dashboard type has a fixed English label instead of a message lookup.
            if (name.equalsIgnoreCase("wm_xt_bc_dashboard"))
                displayName = "Dashboard";
            else
            {
                // Other type names are looked up as label.<name>, so a name such as folder becomes
                // label.folder.
                IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "label." + name, null);
                displayName = messageInfo.getLocalizedMessage(false);
            }

        }
        ad.setDisplayName(displayName);

        ad.setAllowValue(allowValue);
        // Each descriptor gets its own empty child list, so children added later are never shared
        // with another descriptor.
        ad.setChildren(new ArrayList<AcePropertyDescriptor>());
        return ad;
    }

    @Override
    protected IAclResource createAclResourceFromNode(Node node)
        throws Exception
    {
        // searchResources calls this for each matched node, so every result carries the
        // dashboard-specific owner values.
        return new DashboardAclResource(node);
    }

    @Override
    public String getRefineSearchViewName()
    {
        // searchResources reads no refinement fields, so whatever this view collects does not
        // narrow the results.
        return "empty";
    }

    @Override
    public boolean isCanSetRecursive()
    {
        // Callers may therefore pass recursive=true, and BaseAclManager hands that flag straight
        // on to removeAces and to both removal events.
        return true;
    }

    @Override
    public boolean isSupportAuthScheme()
    {
        return false;
    }

    @Override
    public boolean isSupportSecurityRealm()
    {
        return false;
    }

    @Override
    public boolean isSupportSetOwner()
    {
        return false;
    }

    @Override
    protected void populateAcePropertyDescriptors()
        throws Exception
    {

        // A new list replaces any earlier one before the root entry is added.
        acePropertyDescriptors = new ArrayList<AcePropertyDescriptor>();
        // The root is named after resourceType. If resourceType is null, the equalsIgnoreCase call
        // in createAcePropertyDescriptor throws a NullPointerException.
        AcePropertyDescriptor ad = createAcePropertyDescriptor(resourceType, false, null);
        List<AcePropertyDescriptor> l = new ArrayList<AcePropertyDescriptor>();
        ad.setChildren(l);
        acePropertyDescriptors.add(ad);

        // Dashboards only get the basic object permissions, with no container permissions.
        createAclDescriptor("mws_basic", MWS_BASIC_OBJECT_PERMISSIONS);
    }

    @Override
    public List<String> getAcePropertyNames(List<String> resourceIDs)
        throws Exception
    {
        // The resourceIDs argument is not read. Every call returns the same names as a fixed-size
        // list backed by the shared array.
        return Arrays.asList(MWS_OBJECT_PERMISSIONS);
    }

    /**
     * Ignores refineFields and maxResults, so every dashboard found is returned.
     */
    @Override
    public List<IAclResource> searchResources(Map<String, Object> refineFields, int maxResults)
        throws Exception
    {
        Session session = getJcrSession();
        // The lookup is by node identifier, not by path. If no node has this identifier, JCR
        // throws ItemNotFoundException and the whole search fails.
        Node container = session.getNodeByIdentifier("bc.dashboard.container");

        NodeIterator oRootChildNodes = container.getNodes();
        List<IAclResource> oResourcesList = new ArrayList<IAclResource>();
        // Results keep the container's child order, and a folder's dashboards appear at that
        // folder's position.
        while (oRootChildNodes.hasNext())
        {
            Node oChild = oRootChildNodes.nextNode();
            // Only two levels are scanned. Dashboards nested deeper than one folder are not found.
            if (oChild.isNodeType("mws:wm_xt_bc_dashboard"))
            {
                oResourcesList.add(createAclResourceFromNode(oChild));
            } else if (oChild.isNodeType("mws:folder"))
            {
                // Folder children that are not dashboards, including nested folders, are skipped.
                NodeIterator oBCContainerChileNodes = oChild.getNodes();
                while (oBCContainerChileNodes.hasNext())
                {
                    oChild = oBCContainerChileNodes.nextNode();
                    if (oChild.isNodeType("mws:wm_xt_bc_dashboard"))
                    {
                        oResourcesList.add(createAclResourceFromNode(oChild));
                    }
                }
            }
        }
        return oResourcesList;
    }

}
