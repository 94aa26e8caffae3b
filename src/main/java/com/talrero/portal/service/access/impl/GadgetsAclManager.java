/*
 * Exposes gadget definition nodes in the JCR repository as ACL resources so that permissions can
 * be managed on them. searchResources walks the direct children of the node with identifier
 * "gadget.definition.container", keeps those of type mws:wm_xt_gadget_definition, and wraps each
 * one in a GadgetAclResource through createAclResourceFromNode. That resource answers info_name
 * from the node's mws:description, returns null for the icon and link keys, and passes every other
 * key to its parent class. populateAcePropertyDescriptors builds one top-level group descriptor
 * for resourceType and registers the mws_basic descriptor. getAcePropertyNames offers the
 * MWS_OBJECT_PERMISSIONS names whatever resources are asked about.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.access.IAclManager;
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
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * ACL Manager for Gadgets.
 */
public class GadgetsAclManager extends MwsObjectAclManager
{
	public GadgetsAclManager()
		throws Exception
	{
		super();
	}

    /**
     * Static, so all instances share this one map, and getResultColumnMetadata hands out the map
     * itself rather than a copy.
     */
    static Map<String, ResultColumnMetadata> RESULT_METADATA = new HashMap<String, ResultColumnMetadata>();
    static {
        // Default search result fields mapped to labels.
        RESULT_METADATA.put("resource", new ResultColumnMetadata(true, "label.mws_object.name"));
        RESULT_METADATA.put("info", new ResultColumnMetadata(true, "label.mws_object.description"));
    }

    @Override
    public Map<String, ResultColumnMetadata> getResultColumnMetadata() {
        return RESULT_METADATA;
    }

    /**
     * Specialized ACL resource containing a node corresponding to a gadget definition node.
     */
    public static class GadgetAclResource extends MwsObjectAclResource
    {
        public GadgetAclResource(Node node) throws Exception
        {
            super(node);
        }

        /**
         * Keys info_icon, info_link and resource_link yield null, info_name is read from the node,
         * and any other key is resolved by MwsObjectAclResource.
         */
        public Object getValue(Object propertyKey)
        throws ELException, PropertyNotFoundException
        {
            if ("info_icon".equals(propertyKey)) {
                return null;
            }

            else if ("info_link".equals(propertyKey)) {
                return null;
            }

            else if ("info_name".equals(propertyKey)) {
                try
                {
                    // PathNotFoundException is a RepositoryException, so a gadget without an
                    // mws:description property gives null here instead of an error.
                    return (String)BaseAclManager.getObjectFromValue(node.getProperty("mws:description").getValue());
                }
                catch (RepositoryException e)
                {
                    return null;
                }
            }

            else if ("resource_link".equals(propertyKey)) {
                return null;
            }

            else {
                return super.getValue(propertyKey);
            }
        }
    }

    @Override
    protected IAclResource createAclResourceFromNode(Node node) throws Exception
    {
        return new GadgetAclResource(node);
    }

    public String getRefineSearchViewName()
    {
        // Names the view used to refine searches; searchResources below ignores refineFields in
        // any case.
        return "empty";
    }

    /**
     * Permissions set on a gadget may be applied recursively.
     */
    public boolean isCanSetRecursive()
    {
        return true;
    }

    @Override
    public boolean isSupportAuthScheme() {
        return false;
    }

    @Override
    public boolean isSupportSecurityRealm() {
        return false;
    }

    protected void populateAcePropertyDescriptors()
        throws Exception
    {
        // Starts a fresh list on every call, so repeated population does not pile up duplicate
        // descriptors.
        acePropertyDescriptors = new ArrayList<IAclManager.AcePropertyDescriptor>();
        // allowValue is false, so this top-level entry is a group node with no permission value of
        // its own.
        AcePropertyDescriptor ad = createAcePropertyDescriptor(resourceType, false, null);
        List<IAclManager.AcePropertyDescriptor> l = new ArrayList<IAclManager.AcePropertyDescriptor>();
        // Replaces the empty child list that createAcePropertyDescriptor already attached; it
        // stays empty.
        ad.setChildren(l);
        acePropertyDescriptors.add(ad);
        // Registers the descriptor named mws_basic, built from MWS_BASIC_OBJECT_PERMISSIONS.
        createAclDescriptor("mws_basic", MWS_BASIC_OBJECT_PERMISSIONS);
    }

    /**
     * Picks the display name by case. With allowValue true and name "read", the label key is
     * "label.mws_object.read". With allowValue false, a name equal to "wm_xt_gadget_definition" in
     * any letter case becomes the literal "Gadget", and another name such as "foo" uses the key
     * "label.foo".
     */
    protected AcePropertyDescriptor createAcePropertyDescriptor(String name, boolean allowValue, IAclManager.AcePropertyDescriptor parent)
    {
        AcePropertyDescriptor ad = newAcePropertyDescriptor();
        ad.setParent(parent);
        ad.setName(name);

        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        
        String displayName;
        if (allowValue) {
            // Object permissions are displayed using a localized message.
            IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "label.mws_object." + name, null);
            displayName = messageInfo.getLocalizedMessage(false);
        }
        else {
            if (name.equalsIgnoreCase("wm_xt_gadget_definition")) {
            	displayName = "Gadget";
            }
            else {
            	IMessageInfo messageInfo = gp.getMessageInfo(Service.class, "label." + name, null);
            	displayName = messageInfo.getLocalizedMessage(false);
            }
        }

        ad.setDisplayName(displayName);

        ad.setAllowValue(allowValue);
        // Each descriptor gets its own empty child list, so children are never shared between
        // descriptors.
        ad.setChildren(new ArrayList<IAclManager.AcePropertyDescriptor>());

        return ad;
    }

    @Override
    public List<String> getAcePropertyNames(List<String> resourceIDs) throws Exception
    {	// There are no Resource-specific properties for Gadgets, so ignore the resourceIDs parameter.
    	// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
    	// remove entries.
    	return Arrays.asList(MWS_OBJECT_PERMISSIONS);
    }

    @Override
    public List<IAclResource> searchResources(Map<String, Object> refineFields, int maxResults)
            throws Exception {
    	// refineFields and maxResults are not used, so every matching gadget is returned.
    	Session session = getJcrSession();
    	// If no node has this identifier, the repository call throws and the search fails.
    	Node container = session.getNodeByIdentifier("gadget.definition.container");
    	NodeIterator nodes = container.getNodes();
        List<IAclResource> oResourcesList = new ArrayList<>();
    	while (nodes.hasNext())
    	{
    		Node oChild = nodes.nextNode();
    		// Only direct children are tested; gadget definitions nested deeper are not found.
    		if (oChild.isNodeType("mws:wm_xt_gadget_definition"))
    		{
    			oResourcesList.add(createAclResourceFromNode(oChild));
    		}
    	}
            return oResourcesList;            
        }
}
