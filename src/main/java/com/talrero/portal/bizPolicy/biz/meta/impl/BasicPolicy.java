package com.talrero.portal.bizPolicy.biz.meta.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewablePolicy;
import com.talrero.portal.bizPolicy.command.clipboard.CopyToClipboard;
import com.talrero.portal.bizPolicy.command.clipboard.CutToClipboard;
import com.talrero.portal.bizPolicy.command.clipboard.PasteFromClipboard;
import com.talrero.portal.bizPolicy.command.meta.AddNote;
import com.talrero.portal.bizPolicy.command.meta.AddToTopics;
import com.talrero.portal.bizPolicy.command.meta.CanUser;
import com.talrero.portal.bizPolicy.command.meta.CloneRemote;
import com.talrero.portal.bizPolicy.command.meta.DeleteCommand;
import com.talrero.portal.bizPolicy.command.meta.DeleteReference;
import com.talrero.portal.bizPolicy.command.meta.DestroyCommand;
import com.talrero.portal.bizPolicy.command.meta.GetContent;
import com.talrero.portal.bizPolicy.command.meta.ListContainers;
import com.talrero.portal.bizPolicy.command.meta.ListNotes;
import com.talrero.portal.bizPolicy.command.meta.MoveThing;
import com.talrero.portal.bizPolicy.command.meta.RemoveNote;
import com.talrero.portal.bizPolicy.command.meta.SetOwner;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Basic view support operations.
 */
@Component(
        service = { IBasicPolicy.class, IBizPolicy.class },
        property = {
            "name:String=basic", 
            "category:String=meta"
           },
        immediate = true
    )

public class BasicPolicy extends ViewablePolicy implements IBasicPolicy {

    /**
     * activate
     * @param props
     */
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException {
        // All setup is delegated to ViewablePolicy. This override adds nothing and only keeps the
        // activation hook on this component.
        super.activate(props);
    }

    /**
     * deactivate
     */
    @Deactivate
    protected void deactivate() {
        // Shutdown is likewise left entirely to the parent.
        super.deactivate();
    }

    /**
     * List the containers that contain <code>itemId</code>
     * through references.
     * 
     * @param ctx context to operate under
     * @param itemId id of the item
     * @return a list view of the containers
     * @throws BizException on error
     */    
    public IListView<IView> listContainers(IContext ctx, IThingID itemId) throws BizException
    {
        // The command lookup is keyed by the item as well as the name, so the command chosen may
        // depend on the item passed in.
        ListContainers listContainer= (ListContainers) getCommand(ctx, "listContainers", itemId);
        return listContainer.listContainers(ctx, itemId);
    }

    /**
     * Returns the {@link INote} associated with the thing.
     * @param ctx
     * @param itemId
     * @return
     * @throws BizException
     */
    public IListView<INote> listNotes(IContext ctx, IThingID itemId) throws BizException {
        // Resolved against itemId like the other item operations here.
        ListNotes listNotes= (ListNotes) getCommand(ctx, "listNotes", itemId);
        return listNotes.listNotes(ctx, itemId);
    }
    
    /**
     * Adds a String note to the thing with given id.
     * @param ctx
     * @param itemId
     * @throws BizException
     */
    public void addNote(IContext ctx, IThingID itemId, String noteTitle) throws BizException {
        // The note title is passed through unchanged. Any check on null or empty titles is left to
        // the AddNote command.
        AddNote newNote = (AddNote) getCommand(ctx, "addNote", itemId);
        newNote.addNote(ctx, itemId, noteTitle);
    }
    
    /**
     * Removes an {@link INote} associated with the thing.
     * @param ctx
     * @param itemId
     * @throws BizException
     */
    public void removeNote(IContext ctx, IThingID itemId, int noteID) throws BizException {
        // Notes are removed by their int id under the given item. What happens with an unknown id
        // is up to the command.
        RemoveNote note= (RemoveNote) getCommand(ctx, "removeNote", itemId);
        note.removeNote(ctx, itemId, noteID);
    }
    
    /**
     * add the thing, given by thingID, to topics
     * @param ctx the context to operate under
     * @param thingID the id of the thing
     * @param topicIDList a list of topic ids
     * @return returns a collections thing ids, containing the reference ids,
     *         where the topcis are applied. 
     * @throws BizException on error
     */
    public List<IThingID> addToTopics(
        IContext ctx,
        IThingID thingID,
        IThingIDList topicIDList)
        throws BizException {
        // The command is resolved by the thing being tagged, not by any of the topics in the list.
        AddToTopics addToTopics = (AddToTopics) getCommand(ctx, "addToTopics", thingID);
        return addToTopics.addToTopics(ctx, thingID, topicIDList);
    }

    /**
     * move the thing to a new container
     * @param ctx the context to operate under
     * @param thingID the id of the thing
     * @param containerID the id of the target container
     * @throws BizException on error
     */
    public void moveThing(IContext ctx, IThingID thingID, IThingID containerID)
        throws BizException {
        
        // Both moveThing overloads use the same "moveThing" command, resolved against the thing
        // being moved, not the target container.
        MoveThing moveThing = (MoveThing) getCommand(ctx, "moveThing", thingID);
        moveThing.moveThing(ctx, thingID, containerID);
    }

    /**
     * move the thing to a new container & set new name
     * @param ctx the context to operate under
     * @param thingID the id of the thing
     * @param containerID the id of the target container
     * @param newName
     * @throws BizException on error
     */
    public void moveThing(IContext ctx, IThingID thingID, IThingID containerID, String newName)
        throws BizException {
        
        // Same lookup as the two-argument move. This form also passes the new name to the command.
        MoveThing moveThing = (MoveThing) getCommand(ctx, "moveThing", thingID);
        moveThing.moveThing(ctx, thingID, containerID, newName);
    }

    /**
     * set the owner of a thing
     * @param ctx the context to operate under
     * @param thingID the id of the object to own
     * @param ownerID the id of the new owner
     * @throws BizException on error
     */
    public void setOwner(IContext ctx, IThingID thingID, IThingID ownerID)
        throws BizException {
        // Resolved by the thing whose owner changes, not by the new owner.
        SetOwner setOwner = (SetOwner) getCommand(ctx, "setOwner", thingID);
        setOwner.setOwner(ctx, thingID, ownerID);
    }

    /**
     * set the properties on the item
     * @param ctx the context
     * @param itemID the id of the item
     * @param values the properties to set
     * @throws BizException
     */
    public void updateProperties(IContext ctx, IURI itemID, Map<String, ? extends Object> values)
        throws BizException {
        // The values map goes to the command as given. Whether missing keys clear or keep existing
        // properties is up to UpdateProperties.
        UpdateProperties updateProperties = (UpdateProperties) getCommand(ctx, "updateProperties", itemID);
        updateProperties.updateProperties(ctx, itemID, values);
    }

    /**
     * delete the item
     * @param ctx the context
     * @param itemID the id of the item to delete
     * @throws BizException on error
     */
    public void delete(IContext ctx, IURI itemID) throws BizException {
        // "delete" and "destroy" are separate registered commands. Which one a caller picks
        // decides the behaviour.
        DeleteCommand deleteCommand = (DeleteCommand) getCommand(ctx, "delete", itemID);
        deleteCommand.delete(ctx, itemID);
    }

    /**
     * Destroys the item.
     *
     * @param ctx the context
     * @param itemID the id of the item to destroy
     * @throws BizException on error
     */
    public void destroy(IContext ctx, IURI itemID) throws BizException {
        // Resolved against the item, as delete is.
        DestroyCommand destroyCommand = (DestroyCommand) getCommand(ctx, "destroy", itemID);
        destroyCommand.destroy(ctx, itemID);
    }

    /**
     * delete the item from the given container
     * @param ctx the context
     * @param containerID the id of the container
     * @param itemID the id of the item to delete
     * @throws BizException on error
     */
    public void deleteReference(IContext ctx, IURI containerID, IURI itemID) throws BizException {
        // The command is looked up by the item, not by the container, even though both are passed
        // to it.
        DeleteReference deleteReference = (DeleteReference) getCommand(ctx, "deleteReference", itemID);
        deleteReference.deleteReference(ctx, containerID, itemID);
    }

    /**
     * Add the resource id to clipboard
     * @param ctx context to operate under
     * @param resourceURI id of the resource
     * @throws BizException on error
     */
    public void cutToClipboard(
        IContext ctx,
        IURI resourceURI,
        IURI containerURI,
        boolean isReference)
        throws BizException {
        // Both the cut and copy variants take the source container and the isReference flag and
        // pass them straight to the command. The lookup uses only the resource.
        CutToClipboard cutToClipboard = (CutToClipboard) getCommand(ctx, "cutToClipboard", resourceURI);
        cutToClipboard.cutToClipboard(ctx, resourceURI, containerURI, isReference);
    }
    
    /**
     * Add a reference of the resource id to clipboard
     * @param ctx context to operate under
     * @param resourceURI id of the resource
     * @throws BizException on error
     */
    public void copyToClipboard(
        IContext ctx,
        IURI resourceURI,
        IURI containerURI,
        boolean isReference)
        throws BizException {
        // Mirrors cutToClipboard, with its own registered command.
        CopyToClipboard copyToClipboard = (CopyToClipboard) getCommand(ctx, "copyToClipboard", resourceURI);
        copyToClipboard.copyToClipboard(ctx, resourceURI, containerURI, isReference);
    }

    /**
     * Paste the clipboard resource id to the resource URI
     * @param ctx context to operate under
     * @param resourceURI id of the resource URI
     * @throws BizException on error
     */
    public void pasteFromClipboard(IContext ctx, IURI resourceURI)
        throws BizException {
        // The target URI selects the command. The clipboard contents come from the command, not
        // from this policy.
        PasteFromClipboard pasteFromClipboard = (PasteFromClipboard) getCommand(ctx, "pasteFromClipboard", resourceURI);
        pasteFromClipboard.pasteFromClipboard(ctx, resourceURI);
    }

    /**
     * return a stream for the item
     * @param ctx the context
     * @param itemID the id of the item
     * @param mimeType the mime type of the content
     * @return the IContentStore instance for the content
     * @throws BizException
     */
    public IContentStore getContent(IContext ctx, IURI itemID, String mimeType)
        throws BizException {
        // The mime type only reaches the command, not the command lookup.
        GetContent getContent = (GetContent) getCommand(ctx, "getContent", itemID);
        return getContent.getContent(ctx, itemID, mimeType);
    }

    /**
     * Creates a clone of a remote (agent based) item
     * @param ctx
     * @param destContainerUri id of container where item should be created
     * @param srcItemUri id of item to clone
     * @param properties properties to be used 
     * @exception BizException
     */
    public IThingID cloneRemote(IContext ctx, IURI destContainerUri, IURI srcItemUri, Map<String, Object> properties) throws BizException {        
        // Unlike most operations here, this lookup takes no item, so the same command is used
        // whatever the source or destination.
        CloneRemote cloneRemote = (CloneRemote) getCommand(ctx, "cloneRemote");
        return cloneRemote.cloneRemote(ctx, destContainerUri, srcItemUri, properties);
    }
    
    /**
     * Can the context principal do the given verb on the item
     * @param ctx
     * @param itemID
     * @param verb
     * @param param
     * @return true if the context principal may do the verb
     * @throws BizException
     */
    public boolean canUser(IContext ctx, IURI itemID, String verb, Object param) throws BizException {
        // Looked up by name only. The item is used only by the command itself.
        CanUser command= (CanUser) getCommand(ctx, "canUser");
        return command.canUser(ctx, itemID, verb, param);
    }

    /**
     * Return all commands necessary to support Web Services and Posted Messages.
     * @param ctx
     * @return
     * @throws PortalException
     */
    public Collection getWebServiceCommands(IContext ctx) throws PortalException {
        // Extends the ViewablePolicy list, so subclasses that call super inherit these entries
        // too. The collection returned by super must accept additions.
        Collection commands = super.getWebServiceCommands(ctx);        
        // Every entry uses the name-only lookup, so item-specific commands resolved elsewhere with
        // an id may differ from the ones listed here.
        commands.add(getCommand(ctx, "listContainers"));
        commands.add(getCommand(ctx, "addNote"));
        commands.add(getCommand(ctx, "removeNote"));
        commands.add(getCommand(ctx, "listNotes"));
        // One entry covers both moveThing overloads, because they share a command.
        commands.add(getCommand(ctx, "moveThing"));
        commands.add(getCommand(ctx, "setOwner"));
        commands.add(getCommand(ctx, "updateProperties"));
        commands.add(getCommand(ctx, "delete"));
        commands.add(getCommand(ctx, "deleteReference"));
        commands.add(getCommand(ctx, "cutToClipboard"));
        commands.add(getCommand(ctx, "copyToClipboard"));
        commands.add(getCommand(ctx, "pasteFromClipboard"));
        // Entries are not in the same order as the methods above. Nothing shown relies on the
        // order.
        commands.add(getCommand(ctx, "destroy"));
        commands.add(getCommand(ctx, "canUser"));
        commands.add(getCommand(ctx, "cloneRemote"));
        
        return commands;
    }
}
