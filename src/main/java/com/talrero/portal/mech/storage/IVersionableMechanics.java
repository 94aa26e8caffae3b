package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;

import java.util.Map;

/**
 * This interface adds VersioningDAO methods to distributed objects' mechanics. ThingMechanics
 * objects which have the versioning property of true (i.e. getVersioning() returns versioning
 * enabled) should implement and provide these methods to the rest of the system.
 */

public interface IVersionableMechanics 
   extends IBasicMechanics
{

   /**
    * Returns true if this object identified by <code>id</code> can have
    * a viewed a version identified by <code>revision</code> to a user identified
    * by <code>user</code>
    *
    * @param id the thingID of the thing that might be viewed
    * @param user the thingID of the user that might view <code>id</code>
    * @return true if the thing <code>id</code> can be viewed
    * <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canViewVersion(IThingID id, IThingID user, Map<?, ?> options, String revision)
      throws PortalException;

   /**
    * Throwing counterpart of canViewVersion for the given revision.
    */
   public void checkViewVersion(IThingID id, IThingID user, Map<?, ?> options, String revision)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if this object identified by <code>id</code> can have
    * a list of versions for this object to be viewed to a user identified
    * by <code>user</code>
    *
    * @param id the thingID of the thing that might be listed
    * @param user the thingID of the user that might list versions of this thing
    * @return true if a list of versions for this thing <code>id</code> can be viewed
    * <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canListVersions(IThingID id, IThingID user, Map<?, ?> options)
      throws PortalException;

   /**
    * Throwing counterpart of canListVersions.
    */
   public void checkListVersions(IThingID id, IThingID user, Map<?, ?> options)
      throws PortalException, PortalAccessException;


   /**
    * Returns true if the object identified by <code>id</code> can be added
    * to the versioning system by a user identified by <code>user</code>
    *
    * @param id the thingID of the document that may be added
    * @param user the thingID of the user that may add <code>id</code>
    * @return true if the document <code>id</code> can be added by the user
    * <code>user</code>; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canAddToVersioning(IThingID id, IThingID user)
      throws PortalException;

   /**
    * Throwing counterpart of canAddToVersioning.
    */
   public void checkAddToVersioning(IThingID id, IThingID user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if the object identified by <code>id</code> can be removed
    * from the versioning system by a user identified by <code>user</code>
    *
    * @param id the thingID of the document that may be removed
    * @param user the thingID of the user that may remove <code>id</code>
    * @return true if the document <code>id</code> can be removed by the user
    * <code>user</code>; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canRemoveFromVersioning(IThingID id, IThingID user)
      throws PortalException;

   /**
    * Throwing counterpart of canRemoveFromVersioning.
    */
   public void checkRemoveFromVersioning(IThingID id, IThingID user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if the object identified by <code>id</code> can be changed
    * to have its version marked as current to revision identified by
    * <code>revision</code> by a user identified by <code>user</code>
    *
    * @param id the thingID of the document may be changed
    * @param user the thingID of the user that may change <code>id</code>
    * @return true if the document <code>id</code> can have its current version
    * set to <code>revision</code> by the user <code>user</code>
    * <code>user</code> with its status remaining; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canSetCurrentVersion(IThingID id, IThingID user, String revision)
      throws PortalException;

   /**
    * Throwing counterpart of canSetCurrentVersion for revision.
    */
   public void checkSetCurrentVersion(IThingID id, IThingID user, String revision)
      throws PortalException, PortalAccessException;


   /**
    * Returns true if the object identified by <code>id</code> can have a
    * version published by a user identified by <code>user</code>
    *
    * @param id the thingID of the document whose version may be published
    * @param user the thingID of the user that may publish <code>id</code>
    * @return true if the document <code>id</code> can be published by the user
    * <code>user</code>; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canPublishVersion(IThingID id, IThingID user)
      throws PortalException;

   /**
    * Throwing counterpart of canPublishVersion.
    */
   public void checkPublishVersion(IThingID id, IThingID user)
      throws PortalException, PortalAccessException;


   /**
    * Returns true if the object identified by <code>id</code> can be checked
    * out of the versioning system by a user identified by <code>user</code>
    *
    * @param id the thingID of the document may be checked out
    * @param user the thingID of the user that may check out <code>id</code>
    * @return true if the document <code>id</code> can be checked out by the user
    * <code>user</code> with its status remaining; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canCheckOut(IThingID id, IThingID user)
      throws PortalException;

   /**
    * Throwing counterpart of canCheckOut, to be called before checkOut.
    */
   public void checkCheckOut(IThingID id, IThingID user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if the object identified by <code>id</code> can be checked
    * in to the versioning system by a user identified by <code>user</code>
    *
    * @param id the thingID of the document may be checked in
    * @param user the thingID of the user that may check in <code>id</code>
    * @return true if the document <code>id</code> can be checked in by the user
    * <code>user</code>; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canCheckIn(IThingID id, IThingID user)
      throws PortalException;

   /**
    * Throwing counterpart of canCheckIn, to be called before checkIn.
    */
   public void checkCheckIn(IThingID id, IThingID user)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if the check out of the object identified by <code>id</code>
    * can be undone by a user identified by <code>user</code>
    *
    * @param id the thingID of the checked out document
    * @param user the thingID of the user that may undo the check out of <code>id</code>
    * @return true if the check out of the document <code>id</code> can be undone
    * by the user <code>user</code>; otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canUndoCheckOut(IThingID id, IThingID user)
      throws PortalException;

   /**
    * Throwing counterpart of canUndoCheckOut, to be called before undoCheckOut.
    */
   public void checkUndoCheckOut(IThingID id, IThingID user)
      throws PortalException, PortalAccessException;

   /**
    * Fires the view-version event for revision. The versioning operations each have a can/check
    * pair and a fire method like this one.
    */
   public void fireViewVersionEvent(IThingID id, IThingID user, int count, String revision)
      throws PortalException;

   /**
    * Fires the list-versions event.
    */
   public void fireListVersionsEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * Fires the event recording that id was added to versioning.
    */
   public void fireAddToVersioningEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * Fires the event recording that id was removed from versioning.
    */
   public void fireRemoveFromVersioningEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * Fires the event recording that revision was set as the current version.
    */
   public void fireSetCurrentVersionEvent(IThingID id, IThingID user, int count, String revision)
      throws PortalException;

   /**
    * Fires the publish event. It carries flags, publishedID for the published result and targetID
    * for its destination.
    */
   public void firePublishVersionEvent(IThingID id, IThingID user, int count, int flags, IThingID publishedID, IThingID targetID)
      throws PortalException;

   /**
    * Fires the check-out event.
    */
   public void fireCheckOutEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * Fires the check-in event.
    */
   public void fireCheckInEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * Fires the undo-check-out event.
    */
   public void fireUndoCheckOutEvent(IThingID id, IThingID user, int count)
      throws PortalException;

   /**
    * If the versioning option specified in the ContentObject is either
    * VERSIONING_ENABLED or VERSION_MANAGED this value returns true,
    * otherwise false.
    *
    * @param id the IThingID of the ContentObject or IDocument being queried
    *
    * @return true if the versioning value of the ContentObject indicates
    * either the VERSIONING_ENABLED or VERSION_MANAGED mode, otherwise false
    *
    * @exception PortalException if an error causes the versioning flag from
    * the specified object to be fetched from persistent storage
    */
   public boolean isVersioned(IThingID id)
      throws PortalException;

   /**
    * Tells whether id is currently checked out. getCheckedOutBy tells who holds it.
    */
   public boolean isCheckedOut(IThingID id)
      throws PortalException;

   /**
    * Returns the account holding the check-out of id.
    */
   public IThingID getCheckedOutBy(IThingID id)
      throws PortalException;

   /**
    * Returns the version record of id whose number is num. The number is a String, not an int.
    */
   public IVersion getVersion(IThingID id, String num)
      throws PortalException;

   /**
    * This method returns a view on the version of the object identified
    * by <code>id</code> as specified by <code>num</code>.
    *
    * @param id the IThingID of the object whose version view will
    * be returned
    * @param num the number of the version
    *
    * @return the IView on the desired version of the thing
    *
    * @exception PortalException if an error causes the version of the object
    * as indicated in <code>num</code> cannot be
    * fetched from the persistent storage
    */
   public IView viewVersion(IThingID id, String num)
      throws PortalException;

   /**
    * Lists views of every version of id.
    */
   public IListView<IView> listVersions(IThingID id)
      throws PortalException;

   /**
    * Puts id under versioning and returns an IThingID as the result.
    */
   public IThingID addToVersioning(IThingID id, IThingID version)
      throws PortalException;

   /**
    * Takes id out of versioning. It is the reverse of addToVersioning.
    */
   public void removeFromVersioning(IThingID id, IThingID version)
      throws PortalException;

   /**
    * Marks version number num of id as the current version.
    */
   public void setCurrentVersion(IThingID id, IThingID version, String num)
      throws PortalException;

   /**
    * Publishes id into folder under name and returns the ID of the published thing.
    */
   public IThingID publishVersion(IThingID id, IThingID folder, IThingID version, String name)
      throws PortalException;


   /**
    * This method prevents the object identified by <code>id</code>
    * from being modified by any other accounts. The account identified
    * by <code>version</code> will have the only copy of the object for
    * editing until it is checked in (or the checkout occlusion is removed).
    *
    * @param id the IThingID of the object that is to be checked
    * OUT from the containing context to recursiveEditLock out all other editors
    * @param version the IThingID of the application that will have the object
    * checked out, and may modify its contents
    *
    * @exception PortalException if the object identified by <code>id</code>
    * cannot be checked out to recursiveEditLock out all other editors
    */
   public void checkOut(IThingID id, IThingID version)
      throws PortalException;

   /**
    * Checks in id and ends the check-out set by checkOut. The revision argument is an untyped
    * Object; action and message travel with the check-in.
    */
   public void checkIn(IThingID id, IThingID offspring, Object revision, String action, String message)
      throws PortalException;


   /**
    * This method removes edit occlusion for the object identified by
    * <code>id</code>.
    *
    * @param id the IThingID of the object whose editor occlusion
    * will be removed.
    * @param account the IThingID of the editor who originally claimed
    * occlusion.
    *
    * @exception PortalException if the object identified by
    * <code>id</code> cannot be checked out from persistent
    * storage
    */
   public void undoCheckOut(IThingID id, IThingID account)
      throws PortalException;
}
