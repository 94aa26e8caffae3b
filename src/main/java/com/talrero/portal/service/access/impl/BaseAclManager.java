/*
 * Base for ACL managers that are bound to one resource type and one acting user's context.
 * Resource IDs and principal IDs are turned into thing IDs, access mechanics are looked up for
 * each thing, and the ACEs are changed or checked there. Callers must set the resource type and
 * call setUserID before using the permission or delete methods, because those read the context. A
 * JCR session is opened lazily and kept until release is called.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.jcr.PropertyType;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.naming.InitialContext;

public abstract class BaseAclManager
    implements IAclManager
{

    /**
     * Suffix used to find this manager's alias thing, "acl.resource.type." plus this value.
     */
    protected String resourceType;

    protected Repository jcrRepository;
    protected Session jcrSession;

    /**
     * Set by setUserID. Its user ID is passed to the access checks and to remove events, and its
     * user name appears in the permission error.
     */
    protected IContext context;

    @Override
    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    @Override
    public void setUserID(String userID)
        throws Exception
    {
        if (userID != null)
        {
            context = ContextFactory.acquireContext(userID);
        } else
        {
            context = ContextFactory.acquireContext(true);
        }
    }

    @Override
    public String getName()
        throws Exception
    {
        // Uses the same prefix as AclManagerFactory, so it resolves the same alias thing the
        // factory used to create this instance.
        String alias = "acl.resource.type." + resourceType;
        IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(alias);
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(thingID);
        IView view = vm.view(thingID);
        return (String) view.getProperty("name");
    }

    @Override
    public void deleteAceFromResource(String resourceID, String principalID, boolean recursive)
        throws Exception
    {
        // An unresolvable resource gives an empty list, so nothing is deleted. The principal may
        // resolve to null and is still passed on.
        List<IThingID> resourceObjects = getResourceObjects(resourceID);
        IThingID principalThingID = getPrincipalThingID(principalID);

        for (IThingID thingID : resourceObjects)
        {
            deleteAcls(thingID, principalThingID, recursive);
        }
    }

    protected void deleteAcls(IThingID resourceID, IThingID principalID, boolean recursive)
        throws Exception
    {

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IAccessMechanics am = (IAccessMechanics) mm.getMechanics(resourceID);

        IThingID securityRealmID = am.getSecurityRealm(resourceID);
        // ACEs are removed from the thing's security realm when it has one, otherwise from the
        // resource itself.
        IThingID objectID = (securityRealmID != null) ? securityRealmID : resourceID;

        am.removeAces(objectID, Collections.singletonList(principalID), recursive);
        // With a realm, a remove event is fired for both the realm and the resource; without one,
        // only for the resource.
        if (securityRealmID != null)
        {
            am.fireRemoveAcccesEvent(securityRealmID, context.getUserID(), 512, Collections.singletonList(principalID), recursive);
        }
        am.fireRemoveAcccesEvent(resourceID, context.getUserID(), 512, Collections.singletonList(principalID), recursive);
    }

    @Override
    public boolean isCanSetPermissions(String resourceID)
        throws Exception
    {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        List<IThingID> resourceObjects = getResourceObjects(resourceID);
        // A resource that does not resolve to any thing is treated as not settable.
        if (resourceObjects.isEmpty())
        {
            return false;
        } else
        {
            for (IThingID thingID : resourceObjects)
            {
                // TODO: cache mechanics object
                IAccessMechanics am = (IAccessMechanics) mm.getMechanics(thingID);
                // Every resolved object must allow setting access; the first refusal returns
                // false.
                if (!am.canSetAccess(thingID, context.getUserID(), false))
                {
                    return false;
                }
            }
            return true;
        }
    }

    protected void checkSetPermissions(String resourceID)
        throws Exception
    {
        if (!isCanSetPermissions(resourceID))
        {
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            // The localized message takes the acting user's name and the resource ID as its
            // arguments.
            String error = gp.localizeMessage(Service.class, "POP.004.0203", new Object[]
            {
                context.getUserName(), resourceID
            });
            throw new Exception(error);
        }
    }

    protected List<IThingID> getResourceObjects(String resourceID)
        throws Exception
    {
        IURI resourceUri = PortalSystem.getPortalSystem().acquireURI(resourceID);
        // A null or non-thing URI fails the instanceof test and yields an empty list.
        if (resourceUri instanceof IThingID)
        {
            return Collections.singletonList((IThingID) resourceUri);
        } else
        {
            return Collections.emptyList();
        }
    }

    protected static IThingID getPrincipalThingID(String principalID)
        throws Exception
    {
        // Resolution order: a direct thing ID, then a looked-up directory principal's ID, then a
        // thing view's ID; anything else gives null.
        IURI uri = PortalSystem.getPortalSystem().acquireURI(principalID);
        if (uri == null)
        {
            return null;
        } else if (uri instanceof IThingID)
        {
            return (IThingID) uri;
        } else
        {
            Object obj = PortalSystem.getPortalSystem().lookup(uri);
            if (obj instanceof IDirPrincipal)
            {
                IDirPrincipal dirPrincipal = (IDirPrincipal) obj;
                return dirPrincipal.getDirectoryPrincipalID();
            } else if (obj instanceof IThingView)
            {
                return ((IThingView) obj).getThingID();
            } else
            {
                return null;
            }
        }
    }

    protected static FacesContext getFacesContext()
    {
        return FacesContext.getCurrentInstance();
    }

    protected Session getJcrSession()
        throws Exception
    {
        // A session that was logged out elsewhere or has expired is replaced, not reused.
        if (jcrSession == null || !jcrSession.isLive())
        {
            InitialContext c = new InitialContext();
            jcrRepository = (Repository) c.lookup("java:jcr/mwsRepository");
            jcrSession = jcrRepository.login(null, null);
        }

        return jcrSession;
    }

    @Override
    public void release()
    {
        if (jcrSession != null)
        {
            jcrSession.logout();
            // Clearing the field lets a later getJcrSession call open a new session.
            jcrSession = null;
        }
    }

    protected static Object getObjectFromValue(Value value)
        throws RepositoryException
    {
        if (value == null)
        {
            return null;
        }

        // String-like types come back as String, LONG as Long, DOUBLE as Double, DATE as
        // java.util.Date from the Calendar, BOOLEAN as Boolean and BINARY as the JCR Binary; any
        // other type gives null.
        int type = value.getType();
        switch (type)
        {
        case PropertyType.STRING:
        case PropertyType.NAME:
        case PropertyType.PATH:
        case PropertyType.REFERENCE:
            return value.getString();
        case PropertyType.LONG:
            return value.getLong();
        case PropertyType.DOUBLE:
            return value.getDouble();
        case PropertyType.DATE:
            return value.getDate().getTime();
        case PropertyType.BOOLEAN:
            return value.getBoolean();
        case PropertyType.BINARY:
            return value.getBinary();
        default:
            return null;
        }
    }
}
