/*
 * Lists the folders that sit directly under the node with identifier "bc.dashboard.container" as
 * ACL resources, reading them through the JCR session that BaseAclManager opens lazily. Each
 * folder node is wrapped in DashboardContainerAclResource, which works out owner icon and owner
 * name from the node's creator and returns null for the link columns.
 * populateAcePropertyDescriptors builds a root entry named after resourceType, so setResourceType
 * must be called first, and then adds the basic and container permission descriptors. Auth
 * schemes, security realms and owner changes are reported as unsupported.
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
 * ACL manager for dashboard containers, meaning the folders that sit directly under the
 * business-console dashboard container.
 */
public class DashboardContainerAclManager
    extends MwsObjectAclManager
{

    public DashboardContainerAclManager()
        throws Exception
    {
        super();
    }

    /**
     * A separate copy with the same content as the map in DashboardAclManager.
     */
    static Map<String, ResultColumnMetadata> RESULT_METADATA = new HashMap<>();
    /**
     * Editing this map does not change the one in DashboardAclManager, so a change to the columns
     * has to be made in both.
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

    public static class DashboardContainerAclResource
        extends MwsObjectAclResource
    {
        public DashboardContainerAclResource(Node node)
            throws Exception
        {
            super(node);
        }

        /**
         * Owner icon and owner name come from the folder's "created_by" value, with a new
         * principal model built on each call, and a missing creator gives null. info_link and
         * resource_link are always null, other keys go to the parent, and a PortalException is
         * rethrown as an ELException.
         */
        @Override
        public Object getValue(Object propertyKey)
            throws ELException, PropertyNotFoundException
        {

            try
            {
                if ("info_icon".equals(propertyKey))
                {
                    String ownerID = (String) super.getValue("created_by");
                    if (ownerID == null)
                    {
                        return null;
                    } else
                    {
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
                throw new ELException(e);
            }
        }
    }

    @Override
    protected IAclResource createAclResourceFromNode(Node node)
        throws Exception
    {
        // searchResources calls this for each folder it finds.
        return new DashboardContainerAclResource(node);
    }

    @Override
    public String getRefineSearchViewName()
    {
        // searchResources reads no refinement fields, so this view cannot narrow the folder list.
        return "empty";
    }

    @Override
    protected AcePropertyDescriptor createAcePropertyDescriptor(String name, boolean allowValue, AcePropertyDescriptor parent)
    {
        AcePropertyDescriptor ad = newAcePropertyDescriptor();
        ad.setParent(parent);
        ad.setName(name);

        String displayName;
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        // A value entry such as write looks up label.mws_object.write, while a type such as folder
        // looks up label.folder.
        if (allowValue)
        {
            IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "label.mws_object." + name, null);
            displayName = messageInfo.getLocalizedMessage(false);
        } else
        {
            // The container type gets a fixed English label; other names are looked up under
            // "label.".
            if (name.equalsIgnoreCase("mws_bc_dashboard_container"))
                displayName = "Dashboard Container";
            else
            {
                IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "label." + name, null);
                displayName = messageInfo.getLocalizedMessage(false);
            }
        }
        ad.setDisplayName(displayName);

        ad.setAllowValue(allowValue);
        // Each descriptor gets its own empty child list, so children added later are never shared.
        ad.setChildren(new ArrayList<AcePropertyDescriptor>());
        return ad;
    }

    @Override
    protected void populateAcePropertyDescriptors()
        throws Exception
    {
        // A new list replaces any earlier one before the root entry is added.
        acePropertyDescriptors = new ArrayList<AcePropertyDescriptor>();
        // With a null resourceType, the equalsIgnoreCase call in createAcePropertyDescriptor
        // throws a NullPointerException.
        AcePropertyDescriptor oAcePropertyDescriptor = createAcePropertyDescriptor(resourceType, false, null);
        List<AcePropertyDescriptor> oAcePropertyDescriptorList = new ArrayList<AcePropertyDescriptor>();
        oAcePropertyDescriptor.setChildren(oAcePropertyDescriptorList);
        acePropertyDescriptors.add(oAcePropertyDescriptor);

        createAclDescriptor("mws_basic", MWS_BASIC_OBJECT_PERMISSIONS);
        // Containers get container permissions as well as the basic object permissions.
        createAclDescriptor("mws_container", MWS_CONTAINER_OBJECT_PERMISSIONS);
    }

    /**
     * Ignores refineFields and maxResults. Only direct folder children are returned, and
     * dashboards at the top level are skipped.
     */
    @Override
    public List<IAclResource> searchResources(Map<String, Object> refineFields, int maxResults)
        throws Exception
    {
        Session session = getJcrSession();
        // The lookup is by identifier. If the node is absent, JCR throws ItemNotFoundException and
        // nothing is returned.
        Node container = session.getNodeByIdentifier("bc.dashboard.container");
        NodeIterator nodes = container.getNodes();
        List<IAclResource> oResourcesList = new ArrayList<IAclResource>();

        while (nodes.hasNext())
        {
            Node oChild = nodes.nextNode();
            // Dashboards at the top level and any other non-folder children are skipped, and the
            // contents of each folder are never read.
            if (oChild.isNodeType("mws:folder"))
            {
                // Each folder appears once, in the container's child order.
                oResourcesList.add(createAclResourceFromNode(oChild));
            }
        }
        return oResourcesList;
    }

    @Override
    public boolean isSupportSetOwner()
    {
        return false;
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
    public List<String> getAcePropertyNames(List<String> resourceIDs)
        throws Exception
    {
        // The resourceIDs argument is not read. Every call returns the same fixed-size list backed
        // by the shared array.
        return Arrays.asList(MWS_OBJECT_PERMISSIONS);
    }

}
