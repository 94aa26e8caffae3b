package com.talrero.portal.bizPolicy.biz.meta.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.meta.ClonePortalPage;
import com.talrero.portal.bizPolicy.command.meta.Copy;
import com.talrero.portal.bizPolicy.command.meta.CreateChildCommand;
import com.talrero.portal.bizPolicy.command.meta.CreateUniqueNameCommand;
import com.talrero.portal.bizPolicy.command.meta.GetSelectedList;
import com.talrero.portal.bizPolicy.command.meta.ListChildren;
import com.talrero.portal.bizPolicy.command.meta.ListChildrenFiltered;
import com.talrero.portal.bizPolicy.command.meta.MatchChildren;
import com.talrero.portal.bizPolicy.command.meta.ObtainOwnedFolder;
import com.talrero.portal.bizPolicy.command.meta.PublishValidateCommand;
import com.talrero.portal.bizPolicy.command.view.GetPagingCookie;
import com.talrero.portal.bizPolicy.command.view.PageBackward;
import com.talrero.portal.bizPolicy.command.view.PageForward;
import com.talrero.portal.bizPolicy.command.view.SetPagingCookie;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.ISelectedListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Container performs container functionality. 
 */
@Component(
        service = { IContainerPolicy.class, IBizPolicy.class },
        property = {
            "name:String=folder", 
            "category:String=meta"
           },
        immediate = true
    )

public class ContainerPolicy extends BasicPolicy implements IContainerPolicy {  

    /**
     * activate
     * @param props
     */
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException {
        // Setup is inherited through BasicPolicy down to ViewablePolicy.
        super.activate(props);
    }

    /**
     * deactivate
     */
    @Deactivate
    protected void deactivate() {
        // Shutdown also goes through the parent chain.
        super.deactivate();
    }

    /**
     * return cookie.
     * @param itemID container
     * @return the paging cookie instance
     * @throws BizException
     */
    public IPagingCookie getPagingCookie(IContext ctx, IURI itemID, String cookieName)
        throws BizException {
        // Shorthand for the full overload with neutral defaults: start 0, page size 0, no sort
        // field or order, and no reset. What 0 means for page size is up to the command.
        GetPagingCookie cmd = (GetPagingCookie) getCommand(ctx, "getPagingCookie", itemID);
        // For example, getPagingCookie(ctx, id, "c") is the same as getPagingCookie(ctx, id, "c",
        // 0, 0, null, null, false).
        return cmd.getPagingCookie(ctx, itemID, cookieName, 0, 0, null, null, false);
    }

    /**
     * return cookie.
     * @param itemID container
     * @return the paging cookie instance
     * @throws BizException
     */
    public IPagingCookie getPagingCookie(IContext ctx, IURI itemID, String cookieName, int start, int pageSize, String sortBy, String sortOrder, boolean reset)
        throws BizException {
        // The cookie is resolved per container and per cookie name. Passing reset as true asks the
        // command to discard saved paging state.
        GetPagingCookie cmd = (GetPagingCookie) getCommand(ctx, "getPagingCookie", itemID);
        return cmd.getPagingCookie(ctx, itemID, cookieName, start, pageSize, sortBy, sortOrder, reset);
    }

    /**
     * set the paging cookie
     * @param itemID container
     * @param cookieName name of the cookie to set
     * @throws BizException
     */
    public void setPagingCookie(IContext ctx, IURI itemID, String cookieName, int start, int pageSize, String sortBy, String sortOrder)
        throws BizException {
        // Saves the paging state under cookieName for this container. Later pageBackward and
        // pageForeward calls use the same name.
        SetPagingCookie cmd = (SetPagingCookie) getCommand(ctx, "setPagingCookie", itemID);
        cmd.setPagingCookie(ctx, itemID, cookieName, start, pageSize, sortBy, sortOrder);
    }
    
    /**
     * Changes the page to the previous page
     * @param ctx the context to operate under
     * @param itemID the container
     * @param cookieName the name of the view cookie
     * @throws BizException on error
     */    
    public void pageBackward(IContext ctx, IURI itemID, String cookieName) 
        throws BizException
    {
        // Moves the page of the named cookie back. Behaviour on the first page is up to the
        // command.
        PageBackward cmd = (PageBackward) getCommand(ctx, "pageBackward", itemID);
        cmd.pageBackward(ctx, itemID, cookieName);
    }
    
    /**
     * Changes the page to the next page
     * @param ctx the context to operate under
     * @param itemID the container
     * @param cookieName the name of the view cookie
     * @throws BizException on error
     */    
    public void pageForeward(IContext ctx, IURI itemID, String cookieName) 
        throws BizException
    {
        // The method is spelled pageForeward, but the command name is "pageForward". Callers use
        // the method name, while the web service list uses the command name.
        PageForward cmd = (PageForward) getCommand(ctx, "pageForward", itemID);
        cmd.pageForward(ctx, itemID, cookieName);
    }


    /**
     * List the contents of a container.
     * 
     * @param ctx the context to execute under
     * @param containerId id of container to list
     * @param view - string representing the view for the container
     * @param action - the action
     * @param rights - rights required for the operation
     * @param depth - depth to iterate
     * @param includeItems - whether items are included
     * @return view representing the listed children
     * @throws BizException on error
     * @deprecated
     */    
    @Deprecated 
    public IListView<? extends IView> listChildren(
        IContext ctx,
        IThingID containerId,
        String view,
        int action,
        int rights, 
        int depth, 
        boolean includeItems)
        throws BizException {
        
        // The deprecated overload takes rights as an int. It uses the same "listChildren" command
        // as the IRightSet overload, and the command overload is chosen by argument type.
        ListChildren listChildren = (ListChildren) getCommand(ctx, "listChildren", containerId);
        return listChildren.listChildren(ctx, containerId, view, action, rights, depth, includeItems);
    } 

    /**
     * List the contents of a container.
     * 
     * @param ctx the context to execute under
     * @param containerId id of container to list
     * @param view - string representing the view for the container
     * @param action - the action
     * @param rights - rights required for the operation
     * @param depth - depth to iterate
     * @param includeItems - whether items are included
     * @return view representing the listed children
     * @throws BizException on error
     */    
    public IListView<? extends IView> listChildren(
        IContext ctx,
        IThingID containerId,
        String view,
        int action,
        IRightSet rights, 
        int depth, 
        boolean includeItems)
        throws BizException {
        
        // Same command as the int form. Here the required rights are given as an IRightSet.
        ListChildren listChildren = (ListChildren) getCommand(ctx, "listChildren", containerId);
        return listChildren.listChildren(ctx, containerId, view, action, rights, depth, includeItems);
    } 

    /**
     * List the contents of a container.
     * 
     * @param ctx the context to execute under
     * @param containerId id of container to list
     * @param view - string representing the view for the container
     * @param action - the action
     * @param rights - rights required for the operation
     * @param depth - depth to iterate
     * @param includeItems - whether items are included
     * @param extraInfo - true if extra information is to be returned
     * @return view representing the listed children
     * @throws BizException on error
     * @deprecated
     */    
    @Deprecated 
    public IListView<? extends IView> listChildren(
            IContext ctx,
            IThingID containerId,
            String view,
            int action,
            int rights, 
            int depth, 
            boolean includeItems,
            boolean extraInfo)
        throws BizException {
        
        // Adds the extraInfo flag. It still resolves the same "listChildren" command by the
        // container.
        ListChildren listChildren = (ListChildren) getCommand(ctx, "listChildren", containerId);
        return listChildren.listChildren(ctx, containerId, view, action, rights, depth, includeItems, extraInfo);
    } 

    /**
     * List the contents of a container.
     * 
     * @param ctx the context to execute under
     * @param containerId id of container to list
     * @param view - string representing the view for the container
     * @param action - the action
     * @param rights - rights required for the operation
     * @param depth - depth to iterate
     * @param includeItems - whether items are included
     * @param extraInfo - true if extra information is to be returned
     * @return view representing the listed children
     * @throws BizException on error
     */    
    public IListView<? extends IView> listChildren(
        IContext ctx,
        IThingID containerId,
        String view,
        int action,
        IRightSet rights, 
        int depth, 
        boolean includeItems,
        boolean extraInfo)
        throws BizException {
        
        // IRightSet form with extraInfo, on the same command.
        ListChildren listChildren = (ListChildren) getCommand(ctx, "listChildren", containerId);
        return listChildren.listChildren(ctx, containerId, view, action, rights, depth, includeItems, extraInfo);
    } 
    /**
     * provides a match regex query on children of a container
     * @param ctx the context
     * @param containerID the ID of the container to search under
     * @param regex the regex to match
     * @param start the start of the range
     * @param end the end of the range
     * @param rights the requested rights for the search
     * @return a list of children contained under the container
     * that matched.
     * @throws BizException on error
     * @deprecated
     */
    @Deprecated 
    public IListView<? extends IView> matchChildren(
        IContext ctx,
        IThingID containerID,
        String regex,
        int start,
        int end, 
        int rights)
        throws BizException {
        // start and end are passed through unchanged. Range checks such as end below start are
        // left to the command.
        MatchChildren cmd = (MatchChildren) getCommand(ctx, "matchChildren", containerID);
        return cmd.matchChildren(ctx, containerID, regex, start, end, rights);
    }   
    /**
     * provides a match regex query on children of a container
     * @param ctx the context
     * @param containerID the ID of the container to search under
     * @param regex the regex to match
     * @param start the start of the range
     * @param end the end of the range
     * @param rights the requested rights for the search
     * @return a list of children contained under the container
     * that matched.
     * @throws BizException on error
     */
    public IListView<? extends IView> matchChildren(
        IContext ctx,
        IThingID containerID,
        String regex,
        int start,
        int end, 
        IRightSet rights)
        throws BizException {
        // Same range query, with rights given as an IRightSet.
        MatchChildren cmd = (MatchChildren) getCommand(ctx, "matchChildren", containerID);
        return cmd.matchChildren(ctx, containerID, regex, start, end, rights);
    }
    
    /**
     * provides a match regex query on children of a container
     * @param ctx the context
     * @param containerID the ID of the container to search under
     * @param regex the regex to match
     * @param pCookie the paging cookie
     * @param rights the requested rights for the search
     * @return a list of children contained under the container
     * that matched.
     * @throws BizException on error
     * @deprecated
     */
    @Deprecated 
    public IListView<? extends IView> matchChildren(
        IContext ctx,
        IThingID containerID,
        String regex,
        IPagingCookie pCookie,
        int rights)
        throws BizException {
        // Paging here comes from the cookie instead of an explicit start and end.
        MatchChildren cmd = (MatchChildren) getCommand(ctx, "matchChildren", containerID);
        return cmd.matchChildren(ctx, containerID, regex, pCookie, rights);
    }   
    
    /**
     * provides a match regex query on children of a container
     * @param ctx the context
     * @param containerID the ID of the container to search under
     * @param regex the regex to match
     * @param pCookie the paging cookie
     * @param rights the requested rights for the search
     * @return a list of children contained under the container
     * that matched.
     * @throws BizException on error
     */
    public IListView<? extends IView> matchChildren(
        IContext ctx,
        IThingID containerID,
        String regex,
        IPagingCookie pCookie,
        IRightSet rights)
        throws BizException {
        // Cookie-paged query with rights given as an IRightSet.
        MatchChildren cmd = (MatchChildren) getCommand(ctx, "matchChildren", containerID);
        return cmd.matchChildren(ctx, containerID, regex, pCookie, rights);
    }
    /**
     * List the contents of a container, filtered.
     * 
     * @param ctx the context to execute under
     * @param containerId id of container to list
     * @param view - string representing the view for the container
     * @param action - the action
     * @param rights - rights required for the operation
     * @param depth - depth to iterate
     * @param includeItems - whether items are included
     * @param extraInfo - true if extra information is to be returned
     * @param filter - the filter
     * @return view representing the listed children
     * @throws BizException on error
     * @deprecated
     */    
    @Deprecated 
    public IListView<? extends IView> listChildren(
        IContext ctx,
        IThingID containerId,
        String view,
        int action,
        int rights, 
        int depth, 
        boolean includeItems,
        boolean extraInfo,
        int filter)
        throws BizException { 
        // The filtered variants use a separate command, "listChildrenFiltered", looked up by name
        // only, not by the container.
        ListChildrenFiltered cmd = (ListChildrenFiltered) getCommand(ctx, "listChildrenFiltered");
        return cmd.listChildren(ctx, containerId, view, action, rights, depth, includeItems, extraInfo, filter);
    }
    
    /**
     * List the contents of a container, filtered.
     * 
     * @param ctx the context to execute under
     * @param containerId id of container to list
     * @param view - string representing the view for the container
     * @param action - the action
     * @param rights - rights required for the operation
     * @param depth - depth to iterate
     * @param includeItems - whether items are included
     * @param extraInfo - true if extra information is to be returned
     * @param filter - the filter
     * @return view representing the listed children
     * @throws BizException on error
     */    
    public IListView<? extends IView> listChildren(
            IContext ctx,
            IThingID containerId,
            String view,
            int action,
            IRightSet rights, 
            int depth, 
            boolean includeItems,
            boolean extraInfo,
            int filter)
            throws BizException { 
            // Same separate command as the deprecated filtered overload.
            ListChildrenFiltered cmd = (ListChildrenFiltered) getCommand(ctx, "listChildrenFiltered");
            return cmd.listChildren(ctx, containerId, view, action, rights, depth, includeItems, extraInfo, filter);
        }

    /**
     * Creates an item, usually as a child of another item
     * 
     * @param ctx  
     * @param parentID container where child resides
     * @param values Map containing values for the items
     * @return ID of child item
     * @throws BizException on error
     */
    public IThingID createChild(IContext ctx, IThingID parentID, Map<String, ? extends Object> values)
        throws BizException {        
        
        // The public method is createChild, but the registered command name is
        // "createChildCommand", and that name must match the web service list. The lookup is keyed
        // by the parent.
        CreateChildCommand createchildCommand = (CreateChildCommand) getCommand(ctx, "createChildCommand", parentID);
        return createchildCommand.createChildCommand(ctx, parentID, values);
    }

    /**
     * Copy 'srcId' to the container 'destId'. If the copy succeeds, the id of the
     * new thing is returned.
     * 
     * @param ctx the context to operate under
     * @param destId the id of the destination container
     * @param srcId the id of the source
     * @return the id of the copy of src
     * @throws BizException on error.
     */
    public IThingID copy(IContext ctx, IURI destId, IURI srcId)
    throws BizException {
        // The lookup is keyed by the destination container, not by the source being copied.
        Copy copy = (Copy) getCommand(ctx, "copy", destId);
        return copy.copy(ctx, destId, srcId);
    }

    /**
     * Same as {@link #copy(IContext, IURI, IURI)} but also allow for renaming the new child.
     * @param ctx the context to operate under
     * @param destId the id of the destination container
     * @param srcId the id of the source
     * @param name new name of the newly created target
     * @return the id of the copy of src
     * @throws BizException on error.
     */
    public IThingID copy(IContext ctx, IURI destId, IURI srcId, String name)
            throws BizException {
        // Same command as the plain copy. The extra argument names the new child.
        Copy copy = (Copy) getCommand(ctx, "copy", destId);
        return copy.copy(ctx, destId, srcId, name);
    }


    
    /**
     * Obtains a folder that is 'owned' with the given name under the
     * base folder
     * 
     * @param ctx the context to operate under
     * @param parentID the root folder where we are looking
     * @param type the folder type
     * @param name the name of the folder we are looking for
     * @param properties the folder properties
     * @return the owned folder
     * @throws BizException
     */
    public IThingID obtainOwnedFolder(IContext ctx, IThingID parentID, int type, String name, Map<String, ?> properties)
    throws BizException {
        // The type and name identify the folder under the parent. Properties are passed through
        // for the command to use.
        ObtainOwnedFolder folder = (ObtainOwnedFolder) getCommand(ctx, "obtainOwnedFolder", parentID);
        return folder.obtainOwnedFolder(ctx, parentID, type, name, properties);
    }

    /**
     * Validate that an item named name can be created/copied/moved into this container.
     * 
     * @param ctx the context to operate under
     * @param resourceURI the id of the destination container
     * @param value the publish value
     * @param name Name to validate
     * @return Integer - status value.
     * @throws BizException on error.
     */
    public Integer validatePublish(
        IContext ctx,
        IThingID resourceURI,
        String value,
        String name)
        throws BizException {
        
        // The command name is "publishValidate", which differs from the method name. The lookup is
        // not keyed by the target container.
        PublishValidateCommand cmd = (PublishValidateCommand) getCommand(ctx, "publishValidate");
        // The int status from the command is boxed to match the Integer return type. The value is
        // not changed.
        return new Integer(cmd.execute(ctx, resourceURI, value, name));
    }    
    
    /**
     * Returns a unique name based on the base name given.
     *
     * @param ctx
     * @param resourceURI
     * @param aBaseName
     * @return unique name
     * @throws BizException
     */
    public String createUniqueName(IContext ctx, IThingID resourceURI, String aBaseName) 
    throws BizException {
        CreateUniqueNameCommand command = (CreateUniqueNameCommand)getCommand(ctx, "createUniqueName");
        // Name-only lookup. Uniqueness is decided by the command against the given resource.
        return command.execute(ctx, resourceURI, aBaseName);
    }
    
    /**
     * Obtains a clone of a portal page.
     * 
     * @param ctx
     * @param resourceURI
     * @return Id of the new item
     * @throws BizException
     */
    public IThingID clonePortalPage(IContext ctx, IURI resourceURI)
    throws BizException {
        // The IURI parameter is cast to IThingID below. An IURI that is not an IThingID throws a
        // ClassCastException before the clone runs.
        ClonePortalPage clone = (ClonePortalPage) getCommand(ctx, "clonePortalPage");
        return clone.clone(ctx, (IThingID)resourceURI);
    }


    /**
     * returns the selected list view.
     * 
     * @param ctx
     * @param rootItemID, what the root of the query is
     * @param resourceURI, the list to look at
     * @param depth the depth
     * @return the selected list view
     * @throws BizException 
     */
    public ISelectedListView getSelectedListView(IContext ctx,
            IThingID rootItemID, IURI resourceURI, int depth)
            throws BizException {
        // The command is looked up by name only. Root, list and depth go to the command unchanged.
        GetSelectedList getSelectedList= (GetSelectedList) getCommand(ctx, "getSelectedList");
        return getSelectedList.getSelectedListView(ctx, rootItemID, resourceURI, depth);
    }

    /**
     * Return all commands necessary to support Web Services and Posted Messages.
     * @param ctx
     * @return
     * @throws PortalException
     */
    public Collection getWebServiceCommands(IContext ctx) throws PortalException {
        // Builds on the BasicPolicy list, so basic and viewable commands are exposed as well.
        Collection commands = super.getWebServiceCommands(ctx);        
        commands.add(getCommand(ctx, "getPagingCookie"));
        commands.add(getCommand(ctx, "setPagingCookie"));
        commands.add(getCommand(ctx, "pageBackward"));
        commands.add(getCommand(ctx, "pageForward"));
        // One name each for listChildren and matchChildren covers all of their overloads.
        commands.add(getCommand(ctx, "listChildren"));
        commands.add(getCommand(ctx, "matchChildren"));
        commands.add(getCommand(ctx, "createChildCommand"));
        commands.add(getCommand(ctx, "copy"));
        commands.add(getCommand(ctx, "obtainOwnedFolder"));
        commands.add(getCommand(ctx, "createUniqueName"));
        // The filtered listing is a separate command, so it needs its own entry.
        commands.add(getCommand(ctx, "listChildrenFiltered"));
        commands.add(getCommand(ctx, "publishValidate"));
        commands.add(getCommand(ctx, "clonePortalPage"));
        commands.add(getCommand(ctx, "getSelectedList"));
        
        return commands;
    }

}
