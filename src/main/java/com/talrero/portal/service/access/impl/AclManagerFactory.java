/*
 * Lists the resource types that have ACL managers and builds the manager for a given type. In
 * library mode, detected by a system property, types come from the alias keys of the children of
 * the managers folder, read through the portal's mechanics. Otherwise the same folder is read
 * directly from the JCR repository found through JNDI. Creation looks up the alias for the type,
 * loads the class whose name is stored as the alias thing's description, then sets the resource
 * type and the user on the new instance.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.naming.InitialContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AclManagerFactory
{

    private static Logger logger = LoggerFactory.getLogger(AclManagerFactory.class);

    private static final String ACL_MANAGER_ALIAS_PREFIX = "acl.resource.type.";
    private static final String ACL_MANAGERS_FOLDER = "folder.service.access.acl.managers";

    public static String[] getAvailableAclManagers()
        throws Exception
    {
        List<String> result = new ArrayList<String>();
        // Only whether the property is present matters, not its value.
        if (System.getProperty("com.talrero.library.mode") != null)
        {
            IURI uri = PortalSystem.getPortalSystem().acquireURI(ACL_MANAGERS_FOLDER);
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

            IAliasMechanics aliasMechanics = (IAliasMechanics) mm.getMechanics("alias");
            IContainerMechanics containerMech = (IContainerMechanics) mm.getMechanics(uri);
            IThingIDList children = containerMech.listChildren((IThingID) uri);
            // Result order follows the order in which the folder returns its children.
            children.getList().forEach((entry) ->
            {
                Collection<IAliasKey> lookupAliasKeys = aliasMechanics.lookupAliasKeys(entry);
                String resourceType1 = null;
                // When an entry has several alias keys, only the last one is kept, because each
                // pass overwrites the variable. An entry with no keys adds null to the result.
                for (IAliasKey key : lookupAliasKeys)
                {
                    // Removing the prefix turns an alias key such as "acl.resource.type.forum"
                    // into "forum". This assumes every key starts with the prefix.
                    resourceType1 = key.getKeyName().substring(ACL_MANAGER_ALIAS_PREFIX.length());
                }

                result.add(resourceType1);
            });

        } else
        {
            InitialContext c = new InitialContext();
            Repository r = (Repository) c.lookup("java:jcr/mwsRepository");
            // Logs in with null credentials, so the session is closed in the finally block whether
            // or not reading succeeds.
            Session jcrSession = r.login(null, null);
            try
            {
                Node node = jcrSession.getNodeByIdentifier(ACL_MANAGERS_FOLDER);
                NodeIterator children = node.getNodes();
                while (children.hasNext())
                {
                    Node child = children.nextNode();
                    String alias;
                    String resourceType;
                    try
                    {
                        // Only the first value of the multi-valued aliases property is used. A
                        // child whose property is missing or unreadable raises a
                        // RepositoryException, which is logged and skipped, so one bad child does
                        // not stop the listing.
                        alias = child.getProperty("mws:aliases").getValues()[0].getString();
                        resourceType = alias.substring(ACL_MANAGER_ALIAS_PREFIX.length());
                        result.add(resourceType);
                    } catch (RepositoryException re)
                    {
                        logger.info(re.getMessage());
                    }

                }
            } finally
            {
                jcrSession.logout();
            }

        }

        return result.toArray(new String[0]);
    }

    public static IAclManager createAclManager(String resourceType)
        throws Exception
    {
        // A null user makes the new manager take the context from the boolean overload of
        // ContextFactory rather than a user-specific one.
        return createAclManager(null, resourceType);
    }

    public static IAclManager createAclManager(String userID, String resourceType)
        throws Exception
    {
        String resourceTypeAlias = ACL_MANAGER_ALIAS_PREFIX + resourceType;
        IThingID resourceTypeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(resourceTypeAlias);
        if (resourceTypeID != null)
        {
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            // The implementation class name is stored as the thing's description in the portal's
            // system locale language, so that description must be a fully qualified class name.
            String aclManagerClass = resourceTypeID.getThing().getDescription(gp.getPortalSystemLocale().getLanguage());
            // The class needs a public no-argument constructor and must extend BaseAclManager,
            // otherwise the cast fails with ClassCastException.
            BaseAclManager aclManager = (BaseAclManager) Class.forName(aclManagerClass).newInstance();
            // The resource type is set before the user, so the instance is fully set up before it
            // is returned.
            aclManager.setResourceType(resourceType);
            aclManager.setUserID(userID);
            return aclManager;
        } else
        {
            // Reached when the alias for the type cannot be acquired.
            throw new Exception("Unknown resource type: " + resourceType);
        }
    }

}
