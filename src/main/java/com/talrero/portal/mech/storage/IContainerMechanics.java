package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableContainerMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.ISelectedListView;
import com.talrero.portal.service.view.IView;

import java.util.Locale;
import java.util.Map;

/**
 * This interface describes the mechanics for managing IContainers.
 */

public interface IContainerMechanics 
   extends IVersionableMechanics, IViewableContainerMechanics
{
//==============================================================================
// Sort values
//==============================================================================

   /**
    * Sort value
    * indicating that the default ordering of an aggregate should be directly
    * determined by its item name.
    */
   public final static String SORT_ITEMNAME = "name";

   /**
    * Sort value
    * indicating that the default ordering of an aggregate should be directly
    * determined by its item type.
    */
   public final static String SORT_TYPE = "type";

   /**
    * Sort value
    * indicating that the default ordering of an aggregate should be directly
    * determined by the timestamp of last modification to an aggregate's items.
    */
   public final static String SORT_MODIFIED = "modified";

   /**
    * Sort value
    * indicating that the default ordering of an aggregate should be directly
    * determined by the explicitly configured sort order of an aggregate's items.
    */
   public final static String SORT_SORTID = "sortid";

   /**
    * Sort value
    * indicating that no default ordering of an aggregate should be directly
    * determined, and that it should instead be determined by factors such as
    * item name, type, and lastModified time.
    */
   public final static String SORT_NONE_SPECIFIED = "none";

//==============================================================================
// Create options
//==============================================================================

   /**
    * Create option key indicating the matching value (if any) should not be
    * used when determining ownership, but rather some default value that is
    * appropriate for the type of container being created.
    */
   public final static String CREATE_DEFAULT_CONTAINER = "CREATE_DEFAULT_CONTAINER";

//==============================================================================
// Logical child methods
//==============================================================================

   /**
    * Returns true if the thing owned by the local repository and identified by
    * <code>id</code> may be listed by a user identified by <code>user</code>
    *
    * @param id the thingID of the thing that might be listed
    * @param user the thingID of the user that might list <code>id</code>
    * @param options a map of "in the moment" options that are in effect
    * @return true if the thing <code>id</code> can be listed by
    * <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canListChildren(IThingID id, IThingID user, Map<?, ?> options)
      throws PortalException;

   /**
    * Throwing counterpart of canListChildren: it answers by raising PortalAccessException instead
    * of returning false, so a caller can stop the operation without testing a flag. Unlike the add
    * and remove checks, it takes the user as an IThingID together with an options map.
    */
   public void checkListChildren(IThingID id, IThingID user, Map<?, ?> options)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if a thing owned by an authority implemented in this repository
    * and identified by <code>id</code> may be have a thing identified by
    * <code>baby</code> added as a child by a
    * user identified by <code>user</code>
    *
    * @param id the thingID of the thing that might have a child added
    * @param baby the thingID of the thing that might be added as a child
    * of <code>id</code>
    * @param user identifies the user that might add <code>baby</code> to
    * <code>id</code>
    * @return true if the thing <code>id</code> can have a child
    * <code>baby</code> added by <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canAddChild(IThingID id, IThingID baby, int user)
      throws PortalException;

   /**
    * Throwing counterpart of canAddChild: it signals a denial with PortalAccessException. The user
    * here is an int, not an IThingID as in the list checks, so the two kinds of user argument
    * cannot be swapped.
    */
   public void checkAddChild(IThingID id, IThingID baby, int user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if a thing owned by an authority implemented in this repository
    * and identified by <code>id</code> may be have a reference to a thing
    * identified by <code>same</code> added as a child by a user identified by
    * <code>user</code>
    *
    * @param id the thingID of the thing that might have a child added
    * @param same the thingID of the original for a reference that might be
    * added as a child of <code>id</code>
    * @param user identifies the user that might add reference to
    * <code>same<code> as a child to <code>id</code>
    * @return true if the thing <code>id</code> can have a child
    * reference to <code>same</code>> added by <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canAddReference(IThingID id, IThingID same, int user)
      throws PortalException;

   /**
    * Throwing counterpart of canAddReference. The same argument is the original thing, not the
    * reference itself, and the user is passed as an int.
    */
   public void checkAddReference(IThingID id, IThingID same, int user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if a thing owned by an authority implemented in this repository
    * and identified by <code>id</code> has a child identified by
    * <code>baby</code> that may be removed by a
    * user identified by <code>user</code>
    *
    * @param id the thingID of the thing that might have a child removed
    * @param baby the thingID of the thing that might be removed as a child
    * of <code>id</code>
    * @param user identifies the user that might removed <code>baby</code>
    * from <code>id</code>
    * @return true if the thing <code>id</code> can have a child
    * <code>baby</code> removed by <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canRemoveChild(IThingID id, IThingID baby, int user)
      throws PortalException;

   /**
    * Throwing counterpart of canRemoveChild: a denial comes back as PortalAccessException instead
    * of a false result.
    */
   public void checkRemoveChild(IThingID id, IThingID baby, int user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if a thing owned by an authority implemented in this repository
    * and identified by <code>id</code> has a child reference to a thing
    * identified by <code>same</code> that may be removed by a user identified
    * by <code>user</code>
    *
    * @param id the thingID of the thing that might have a child removed
    * @param same the thingID of the original thing of the reference that might
    * be removed as a child of <code>id</code>
    * @param user identifies the user that might removed reference to
    * <code>same<code> from <code>id</code>
    * @return true if the thing <code>id</code> can have a child
    * reference to <code>same</code> be removed by <code>user</code>,
    * otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canRemoveReference(IThingID id, IThingID same, int user)
      throws PortalException;

   /**
    * Throwing counterpart of canRemoveReference. The same argument names the original thing that
    * the reference points to.
    */
   public void checkRemoveReference(IThingID id, IThingID same, int user)
      throws PortalException, PortalAccessException;

   /**
    * Fires the event that records a list of the children of id by user, carrying a count. The can
    * and check methods decide access and these fire methods report it afterwards, so a caller
    * needs both for a checked and recorded operation.
    */
   public void fireListChildrenEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * Fires the add-child event for baby under id. The user comes last as an IThingID, unlike the
    * int user that the add checks take.
    */
   public void fireAddChildEvent(IThingID id, IThingID baby, int count, IThingID user)
      throws PortalException;

   /**
    * Fires the add-reference event. The same argument is the original thing that the new reference
    * points to.
    */
   public void fireAddReferenceEvent(IThingID id, IThingID same, int count, IThingID user)
      throws PortalException;

   /**
    * Fires the copy-child event with source container from, the copied thing baby, target
    * container to, and the name toName that the copy ends up under.
    */
   public void fireCopyChildEvent(IThingID from, IThingID baby, int count, IThingID user, IThingID to, IThingID toName)
      throws PortalException;

   /**
    * Fires the copy-reference event. This overload takes no target container argument, only
    * toName.
    */
   public void fireCopyReferenceEvent(IThingID from, IThingID same, int count, IThingID user, IThingID toName)
      throws PortalException;

   /**
    * Fires the move-child event without a final name. The overload below also carries the name the
    * moved thing ends up with.
    */
   public void fireMoveChildEvent(IThingID from, IThingID baby, int count, IThingID user, IThingID to)
      throws PortalException;

   /**
    * Same as the move-child event above, plus finalName, the name given to the moved thing at its
    * destination.
    */
   public void fireMoveChildEvent(IThingID from, IThingID baby, int count, IThingID user, IThingID to, String finalName)
      throws PortalException;

   /**
    * Fires the move-reference event. Like the copy-reference event, it takes toName and no
    * separate target container.
    */
   public void fireMoveReferenceEvent(IThingID from, IThingID same, int count, IThingID user, IThingID toName)
      throws PortalException;

   /**
    * Fires the remove-reference event. No remove-child event is declared beside it in this
    * interface.
    */
   public void fireRemoveReferenceEvent(IThingID id, IThingID same, int count, IThingID user)
      throws PortalException;

   /**
    * This is a convenience method for testing if <code>id</code> is
    * <code>child</code> or a descendant of <code>id</code>.
    *
    * @param id the IThingID that is being tested
    * @param child the IThingID of the <code>id</code> itself or
    * one of its descendants.
    *
    * @return true if <code>id</code> is the same as the id in the
    * offspring or if the offspring is a descendant of the id.
    *
    * @exception PortalException if an error makes proves a problem
    */
   public boolean isDescendantOrSelf(IThingID id, IThingID child)
      throws PortalException;

   /**
    * Variant of isDescendantOrSelf whose result depends on throwOnFalse: when it is true, a
    * negative answer is reported by throwing, so the caller does not have to test a return value.
    */
   public void checkIsDescendantOrSelf(IThingID id, IThingID child, boolean throwOnFalse)
      throws PortalException;

   /**
    * An object can have only one child with a given name, so sometimes it
    * is necessary to compute a new name if it is already taken.
    *
    * @param container the container to check for existing children
    * @param nameWantToUse the base name desired
    *
    * @return the nameWantToUse if it is unique, otherwise an appropriately
    * modified variant of nameWantToUse that is unique
    *
    * @exception PortalException if there is a problem accessing a child's
    * persistent representation
    */
   public String makeUniqueName (IThingID container, String nameWantToUse)
      throws PortalException;

   /**
    * This returns the IThingID of the primary child of twin with the desired
    * name existing. If there is more than one primary child with that name,
    * an arbitrary but deterministic one is returned.
    *
    * @param twin the IThingID of the thing to be checked for an existing
    * primary child
    * @param nameWantToUse the base name desired
    *
    * @return the IThingID of a primary child if it has one
    * or null
    *
    * @exception PortalException if there is a problem accessing twin
    */
   public IThingID getPrimaryChild(IThingID twin, String nameWantToUse)
      throws PortalException;

   /**
    * Same lookup as getPrimaryChild, but it bypasses any cached answer. Use it when children may
    * have changed within the current operation and a stale result would be wrong.
    */
   public IThingID getPrimaryChildNoCache(IThingID twin, String nameWantToUse)
      throws PortalException;

   /**
    * This method tests to see if the desired container has a primary child with
    * the desired name.
    *
    * @param twin the IThingID of the thing to be checked for an existing
    * primary child
    * @param nameWantToUse the base name desired
    *
    * @return true if there is a primary child with twin as its parent and
    * nameWantToUse as its name
    *
    * @exception PortalException if there is a problem accesing the parent
    * of the primary child
    */
   public boolean hasPrimaryChild(IThingID twin, String nameWantToUse)
      throws PortalException;

   /**
    * This method is used to determine if the desired container has a primary
    * child with the desired name.
    *
    * @param twin the IThingID of the thing to be checked for an existing
    * primary child
    * @param nameWantToUse the base name desired
    *
    * @exception PortalException if there is a problem with a primary child or
    * if a primary child with the desired name exist
    */
   public void checkHasPrimaryChild(IThingID twin, String nameWantToUse)
      throws PortalException;

   /**
    * This method is used to return an IView for the desired container
    * with the desired name.
    *
    * @param twin the IThingID of the thing with desired primary child
    * @param nameWantToUse the name of the desired primary child
    *
    * @return the view of the desired primary child
    *
    * @exception PortalException if there is a problem with a primary
    * child or if a primary child with the desired name does not exist
    */
   public IView viewPrimaryChild(IThingID twin, String nameWantToUse)
      throws PortalException;

   /**
    * Returns the reference child of twin with the given name. It is the reference counterpart of
    * getPrimaryChild.
    */
   public IThingID getReference(IThingID twin, String name)
      throws PortalException;

   /**
    * Boolean form of getReference, the reference counterpart of hasPrimaryChild.
    */
   public boolean hasReference(IThingID twin, String name)
      throws PortalException;

   /**
    * Lists the children of id, restricted to the given type.
    */
   public IThingIDList listChildren(IThingID id, String type)
      throws PortalException;

   /**
    * Same as the typed listing, but includeHidden decides whether hidden children are returned as
    * well.
    */
   public IThingIDList listChildren(IThingID id, String type, boolean includeHidden)
      throws PortalException;

   /**
    * Lists every child of id with the default filters.
    */
   public IThingIDList listChildren(IThingID id)
      throws PortalException;

   /**
    * Returns up to count children after order, with filters made of flag bits. See the overload
    * below for where the flags are defined.
    */
   public IThingIDList listChildren(IThingID id, IThingID order, int count, int filters)
      throws PortalException;

   /**
    * Is the same as listChildren(IThingID, IThingID count) except that
    * you can specify filters to change the default behavior
    *
    * @param id the object whose children we want
    * @param count the max number of objects returned
    * @param filters a set of flags. see the IMechanics.FLAG_ constants
    */
   public IThingIDList listChildren(IThingID id, IThingID prior, int start, int count, int filters)
      throws PortalException;

   /**
    * This method is similar to listChildren(IThingID, IThingID, int, int) but
    * returns a list of thing views instead of thing IDs. This is extremely
    * useful when you are going to access the fields in the persistent store
    * for an object and is more efficient than fetching a list of IDs from
    * the records of the container and then fetching the individual views of
    * these children from the db.
    *
    * @param id the object whose children we want
    * @param cookie the paging cookie to begin this view into the list of
    * children
    * @param start the index of the first child to be returned
    * @param count the max number to be returned.
    *
    * @return a list of thing views that can be retrieved from the persistent
    * storage mechanism more easily than a list of object Ids.
    */
   @Deprecated
   public IListView<? extends IView> listChildren(IThingID id, IPagingCookie cookie, int start, int count)
      throws PortalException;

   /**
    * Paging successor of the deprecated start/count overload above: the position comes from the
    * cookie instead of an index, and renew is the right set to apply to the returned views.
    */
   public IListView<? extends IView> listChildren(IThingID id, IPagingCookie cookie, int count, IRightSet renew)
      throws PortalException;

   /**
    * Deprecated per-user listing that pages by start index. Prefer the overload below, which takes
    * an IRightSet.
    */
   @Deprecated
   public IListView<? extends IView> listChildren(IThingID id, IThingID user, IPagingCookie matching, int start, int count)
      throws PortalException;

   /**
    * Current per-user listing. The matching cookie carries the page position, and renew supplies
    * the rights to check against user.
    */
   public IListView<? extends IView> listChildren(IThingID id, IThingID user, IPagingCookie matching, int count, IRightSet  renew)
      throws PortalException;

   /**
    * Returns the children of id that match type, using loc for the comparison.
    */
   public IThingIDList matchChildren(IThingID id, String type, Locale loc)
      throws PortalException;

   /**
    * Paged form of matchChildren. Here cookie is a plain int, not an IPagingCookie, and order is
    * the child to continue after.
    */
   public IThingIDList matchChildren(IThingID id, String type, Locale loc, IThingID order, int cookie, int count)
      throws PortalException;

   /**
    * This just returns children matching a certain domain and simple pattern
    * by type and optionally by user.
    */
   @Deprecated
   public IListView<? extends IView> matchChildren(IThingID id, String pattern, Locale loc, IPagingCookie matching, int start, int count)
      throws PortalException;

   /**
    * Successor to the deprecated pattern match above: it pages through the matching cookie and
    * renew instead of a start index.
    */
   public IListView<? extends IView> matchChildren(IThingID id, String pattern, Locale loc, IPagingCookie matching, int count, IRightSet renew)
      throws PortalException;

   /**
    * Deprecated per-user pattern match that pages by start index.
    */
   @Deprecated
   public IListView<? extends IView> matchChildren(IThingID id, String pattern, Locale loc, IThingID user, IPagingCookie matching, int start, int count)
      throws PortalException;

   /**
    * Current per-user pattern match, paged through the cookie with renew as the rights to apply.
    */
   public IListView<? extends IView> matchChildren(IThingID id, String pattern, Locale loc, IThingID user, IPagingCookie matching, int count, IRightSet  renew)
      throws PortalException;

   /**
    * Deprecated descendant walk that pages by start index. The limit argument bounds the walk,
    * apart from count, which bounds the page.
    */
   @Deprecated
   public IListView<? extends IView> listDescendants(
      IThingID context, IPagingCookie cookie,
      int start, int count, int limit, boolean includeHidden)
      throws PortalException;

   /**
    * Current descendant walk. It pages through the cookie, applies renew, and keeps limit separate
    * from the page size count.
    */
   public IListView<? extends IView> listDescendants(
      IThingID context, IPagingCookie cookie,
      int count, IRightSet renew, int limit, boolean includeHidden)
      throws PortalException;

   /**
    * This walks an entire tree of a context for a list of contexts
    * that are descendants of the context and also have rights for the user to
    * perform certain common tasks like view or browse.
    */
   @Deprecated
   public IListView<? extends IView> listDescendants(
      IThingID context, IThingID user, IPagingCookie cookie,
      int start, int count, int limit, boolean includeHidden)
      throws PortalException;

   /**
    * Per-user descendant walk, paged through the cookie with renew and bounded by limit.
    */
   public IListView<? extends IView> listDescendants(
      IThingID context, IThingID user, IPagingCookie cookie,
      int count, IRightSet renew, int limit, boolean includeHidden)
      throws PortalException;

   /**
    * Builds a selected list view relating parentID, currentID and ID, of the given int type.
    */
   public ISelectedListView getSelectedListView(IThingID parentID, IThingID currentID, IThingID ID, int type)
      throws PortalException;

   /**
    * Same as the overload above, plus the isASContextProperties flag passed through to the view.
    */
   public ISelectedListView getSelectedListView(IThingID parentID, IThingID currentID, IThingID ID, int type, boolean isASContextProperties)
      throws PortalException;


  /**
   * This is a method for a container object to create its children
   * and to help in creating those children the parent context will have
   * 0 or more templates for what it would typically create. This is useful
   * for creating assets.
   *
   * NOTE: this should not be done in opposition to the mechanics methods
   * of the objects but complementary to them.
   *
   * @param container the container in which the child is created
   * @param template
   * @param type
   * @param props
   *
   * @exception PortalException
   * @return IThingID of the created child
   */
   public IThingID createChild(IThingID container, IThingID template, int type, Map<String, ? extends Object> props)
   throws PortalException;

   /**
    * Same as the createChild above, plus loc, the locale applied while the child is created.
    */
   public IThingID createChild(IThingID container, IThingID template, int type, Map<String, ? extends Object> props, Locale loc)
   throws PortalException;

  /**
   * This will copy the object identified by object and place it in theTarget
   *
   * @param twin the ID of the object being copied into target
   * @param object the ID of the object being copied
   * @param theTarget the target object for the copy
   *
   * @exception PortalException
   * @return IThingID of the copy
   */
   public IThingID copyChild(IThingID twin, IThingID object, IThingID theTarget)
   throws PortalException;

   /**
    * This will copy the object identified by object and place it in theTarget
    *
    * @param twin the ID of the object being copied into target
    * @param object the ID of the object being copied
    * @param theTarget the target object for the copy
    * @param newName the name to assign to copy object
    *
    * @exception PortalException
    * @return IThingID of the copy
    */
    public IThingID copyChild(IThingID twin, IThingID object, IThingID theTarget, String newName)
    throws PortalException;


  /**
   * Moves object to theTarget.
   *
   * @param object
   * @param theTarget
   *
   * @exception PortalException
   */
   public void moveChild(IThingID object, IThingID theTarget)
   throws PortalException;

   /**
    * This will move "object" to "theTarget", assigning it a new name.
    *
    * @param object --  Object to move to this location
    * @param theTarget -- target of the move
    * @param newName --  Assign newName to object (Keep the same name for backward compatibility if null)
    *
    * @exception PortalException
    */
    public void moveChild(IThingID object, IThingID theTarget, String newName)
    throws PortalException;

  /**
   * addReferenceToChild
   * This allows an links to replicated children
   *
   * @param twin
   * @param theTarget
   *
   * @exception PortalException
   */
  public void addReferenceToChild(IThingID twin, IThingID theTarget)
    throws PortalException;


   /**
    * removeReferenceToChild
    *
    * @param next
    * @param user
    *
    * @exception PortalException
    */
   public void removeReferenceToChild(IThingID next, IThingID user)
      throws PortalException;
}
