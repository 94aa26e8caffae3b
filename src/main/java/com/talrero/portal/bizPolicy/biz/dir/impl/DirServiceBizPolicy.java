/*
 * Exposes directory-service operations on principals as an OSGi component registered under both
 * IDirServiceBizPolicy and IBizPolicy. Every operation method works the same way: it fetches a
 * command by name with getCommand(context, name), casts it to that operation's command class, and
 * passes its arguments through unchanged. The command's result is returned, and its BizException
 * propagates. The component lifecycle drives the shared state behind getCommand: activate builds
 * the component data and calls init, and deactivate calls shutdown, so operations are only
 * meaningful between the two. getWebServiceCommands resolves a fixed list of those same command
 * names.
 */
package com.talrero.portal.bizPolicy.biz.dir.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.dir.AddPrincipalToGroup;
import com.talrero.portal.bizPolicy.command.dir.AddPrincipalToRole;
import com.talrero.portal.bizPolicy.command.dir.CreatePrincipal;
import com.talrero.portal.bizPolicy.command.dir.DeletePrincipal;
import com.talrero.portal.bizPolicy.command.dir.InitializePrincipal;
import com.talrero.portal.bizPolicy.command.dir.ListPrincipals;
import com.talrero.portal.bizPolicy.command.dir.ListPrincipalsEx;
import com.talrero.portal.bizPolicy.command.dir.RemovePrincipalFromGroup;
import com.talrero.portal.bizPolicy.command.dir.RemovePrincipalFromRole;
import com.talrero.portal.bizPolicy.command.dir.SearchDirectory;
import com.talrero.portal.bizPolicy.command.dir.SearchDirectoryEx;
import com.talrero.portal.bizPolicy.command.dir.SearchDirectoryRefined;
import com.talrero.portal.bizPolicy.command.dir.SearchDirectoryRefinedPaged;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * This policy implements an IDirServiceBizPolicy. It delegates all of its
 * operations to individual commands.
 */
@Component(service = {
        IDirServiceBizPolicy.class, 
        IBizPolicy.class
    }, property = {
        "name:String=directoryservice",
        "category:String=dir"
    }, immediate = true)
public class DirServiceBizPolicy extends ViewableContainerPolicy implements IDirServiceBizPolicy {
    // Instance logger tagged with the "directory" and "bizPolicy" categories; it is used only for
    // the activation and deactivation messages.
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "bizPolicy" });
    
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // The level check skips the logging call entirely when info output is off.
        if (this.logger.isInfoEnabled()) {
            logger.info("Activating service");
        }

        // Wraps the OSGi configuration map and this component so that the inherited init can read
        // them; the second argument is passed as null.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        // Must run before any operation, because getCommand depends on what init sets up from this
        // data.
        init(data, "services");
    }

    @Override
    @Deactivate
    protected void deactivate() {
        if (this.logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        // Releases what init set up; calls made after this point cannot rely on getCommand.
        shutdown();
    }

    /**
     * list principals
     * 
     * @param context
     * @param dirServiceID
     * @param type
     * @param start
     *            based on 1 // start should be less than total number of
     *            principals. If not then list principal returns list of size 0.
     * @param end
     *            based on 1 // max no of principals to be retrieved.
     * @return
     * @throws BizException
     */
    public IDirPrincipalList listPrincipals(IContext context, IThingID dirServiceID, int type, int start, int end)
            throws BizException {
        // The cast requires the name "listPrincipals" to be bound to a ListPrincipals instance;
        // any other binding fails here with a ClassCastException rather than a BizException.
        ListPrincipals listPrincipals = (ListPrincipals) getCommand(context, "listPrincipals");

        // start and end are forwarded as given, so range checks, such as start past the total, are
        // handled inside the command.
        return listPrincipals.listPrincipals(context, dirServiceID, type, start, end);

    }

    // Cookie-based paging variant: the position travels in pagingCookie instead of explicit start
    // and end indexes.
    public IDirPrincipalList listPrincipalsEx(IContext context, IThingID dirServiceID, int type,
            IPagingCookie pagingCookie) throws BizException {
        ListPrincipalsEx listPrincipalsEx = (ListPrincipalsEx) getCommand(context, "listPrincipalsEx");

        return listPrincipalsEx.listPrincipalsEx(context, dirServiceID, type, pagingCookie);

    }

    /**
     * search principals like *abc*
     * 
     * @param context
     * @param dirServiceID
     * @param type
     * @param queryString
     * @return
     * @throws BizException
     */
    public IDirPrincipalList searchDirectory(IContext context, IThingID dirServiceID, int type, String queryString)
            throws BizException {
        // Each call fetches the command afresh from the context rather than caching it in a field.
        SearchDirectory searchDirectory = (SearchDirectory) getCommand(context, "searchDirectory");

        return searchDirectory.searchDirectory(context, dirServiceID, type, queryString);
    }

    /**
     * search principals
     * 
     * @param context
     * @param dirServiceID
     * @param type
     * @param searchQuery
     * @return
     * @throws BizException
     */
    public IDirPrincipalList searchDirectoryRefined(IContext context, IThingID dirServiceID, int type,
            ISearchQuery searchQuery) throws BizException {
        // The command name and the method name match here, while the paged overload below uses a
        // different name.
        SearchDirectoryRefined searchDirectory = (SearchDirectoryRefined) getCommand(context,
                "searchDirectoryRefined");

        return searchDirectory.searchDirectoryRefined(context, dirServiceID, type, searchQuery);
    }

    /**
     * Searching the directory service
     * 
     * @param context
     * @param dirServiceID
     * @param type
     * @param queryString
     * @param pagingCookie
     * @return
     * @throws BizException
     */
    public IDirPrincipalList searchDirectory(IContext context, IThingID dirServiceID, int type, String queryString,
            IPagingCookie pagingCookie) throws BizException {
        // This overload of searchDirectory is served by the separate "searchDirectoryEx" command,
        // so the two overloads can be configured independently.
        SearchDirectoryEx searchDirectoryEx = (SearchDirectoryEx) getCommand(context, "searchDirectoryEx");
        return searchDirectoryEx.searchDirectoryEx(context, dirServiceID, type, queryString, pagingCookie);
    }

    /**
     * Searching the directory service
     * 
     * @param context
     * @param dirServiceID
     * @param type
     * @param searchQuery
     * @param pagingCookie
     * @return
     * @throws BizException
     */
    public IDirPrincipalList searchDirectoryRefined(IContext context, IThingID dirServiceID, int type,
            ISearchQuery searchQuery, IPagingCookie pagingCookie) throws BizException {
        // Paged refined search is looked up as "searchDirectoryRefinedPaged", even though the Java
        // method is an overload of searchDirectoryRefined.
        SearchDirectoryRefinedPaged searchDirectory = (SearchDirectoryRefinedPaged) getCommand(context,
                "searchDirectoryRefinedPaged");
        return searchDirectory.searchDirectoryRefinedPaged(context, dirServiceID, type, searchQuery, pagingCookie);
    }

    /**
     * 
     * @param context
     * @param principalURI
     * @return
     * @throws BizException
     */
    @Override
    public IThingID initializePrincipal(IContext context, IURI principalURI) throws BizException {
        // Returns the IThingID produced by the command for the principal URI; this policy does no
        // lookup of its own.
        InitializePrincipal initializePrincipal = (InitializePrincipal) getCommand(context, "initializePrincipal");

        return initializePrincipal.initializePrincipal(context, principalURI);
    }

    @Override
    public IDirPrincipal createPrincipal(IContext context, IThingID dirServiceID, int type, String uid,
            Map properties) throws BizException {
        // The raw properties map is passed through untyped, so key and value types are whatever
        // the command accepts.
        CreatePrincipal createPrincipal = (CreatePrincipal) getCommand(context, "createPrincipal");

        return createPrincipal.createPrincipal(context, dirServiceID, type, uid, properties);
    }

    // A void operation: failure surfaces only as BizException from the command, never as a return
    // value.
    public void deletePrincipal(IContext context, IURI principalURI) throws BizException {
        DeletePrincipal deletePrincipal = (DeletePrincipal) getCommand(context, "deletePrincipal");

        deletePrincipal.deletePrincipal(context, principalURI);
    }

    // Both the principal and the group are identified by URI; whether adding an existing member is
    // allowed is decided by the command.
    public void addPrincipalToGroup(IContext context, IURI principalURI, IURI groupURI) throws BizException {
        AddPrincipalToGroup addPrincipalToGroup = (AddPrincipalToGroup) getCommand(context, "addPrincipalToGroup");

        addPrincipalToGroup.addPrincipalToGroup(context, principalURI, groupURI);
    }

    public void removePrincipalFromGroup(IContext context, IURI principalURI, IURI groupURI) throws BizException {
        // The counterpart of addPrincipalToGroup, and it takes the same pair of URIs.
        RemovePrincipalFromGroup removePrincipalFromGroup = (RemovePrincipalFromGroup) getCommand(context,
                "removePrincipalFromGroup");

        removePrincipalFromGroup.removePrincipalFromGroup(context, principalURI, groupURI);
    }

    @Override
    public void addPrincipalToRole(IContext context, IURI principalURI, IURI roleURI) throws BizException {
        // Role membership mirrors group membership but goes through its own command.
        AddPrincipalToRole addPrincipalToRole = (AddPrincipalToRole) getCommand(context, "addPrincipalToRole");

        addPrincipalToRole.addPrincipalToRole(context, principalURI, roleURI);
    }

    public void removePrincipalFromRole(IContext context, IURI principalURI, IURI roleURI) throws BizException {
        // The counterpart of addPrincipalToRole, resolved under the name
        // "removePrincipalFromRole".
        RemovePrincipalFromRole removePrincipalFromRole = (RemovePrincipalFromRole) getCommand(context,
                "removePrincipalFromRole");

        removePrincipalFromRole.removePrincipalFromRole(context, principalURI, roleURI);
    }

    /**
     * Retrieves a list of web service commands. For a policy to be web service,
     * it should override this method and return valid commands. In addition,
     * each command should be a web service command.
     * 
     * @return a list of web service commands
     * @param context
     *            the context
     * @exception PortalException
     *                no such command is found
     */
    @Override
    public Collection getWebServiceCommands(IContext context) throws PortalException {
        // A raw collection that holds command objects in the order they are added below.
        Collection commands = new ArrayList();

        // Each getCommand may throw PortalException, which aborts the whole list; no partial
        // collection is returned.
        commands.add(getCommand(context, "view"));
        commands.add(getCommand(context, "listPrincipals"));
        // Twelve names are listed in total. The two refined search commands are not included, so
        // they are reachable only through the Java methods.
        commands.add(getCommand(context, "listPrincipalsEx"));
        commands.add(getCommand(context, "initializePrincipal"));
        commands.add(getCommand(context, "searchDirectory"));
        commands.add(getCommand(context, "searchDirectoryEx"));
        commands.add(getCommand(context, "createPrincipal"));
        commands.add(getCommand(context, "deletePrincipal"));
        commands.add(getCommand(context, "addPrincipalToGroup"));
        commands.add(getCommand(context, "removePrincipalFromGroup"));
        commands.add(getCommand(context, "addPrincipalToRole"));
        commands.add(getCommand(context, "removePrincipalFromRole"));

        return commands;
    }
}
