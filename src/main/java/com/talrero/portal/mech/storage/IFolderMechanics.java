package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.page.ColumnLocation;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletLocation;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.Map;

/**
 * This interface describes the mechanics for managing IFolders.
 */

public interface IFolderMechanics 
   extends IContainerMechanics
{

   /**
    * Returns true if the folder identified by <code>id</code> has the columns
    * and column layout modified for its <code>page</code> page sub-folder
    *
    * @param id the thingID of the folder that might have its layout modified
    * @param page the thingID of the page sub-folder
    * @param options a map of options that are in effect
    * @return true if the folder, <code>id</code> can have its layout modified
    * by the user, otherwise false
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canChangeColumns(IThingID id, IThingID page, Map<?, ?> options)
      throws PortalException;

   /**
    * Throwing counterpart of canChangeColumns: a denial is raised as PortalAccessException.
    */
   public void checkChangeColumns(IThingID id, IThingID page, Map<?, ?> options)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if the folder identified by <code>id</code> has the position
    * of the portlet owned by itself, or one of its descendants identified by
    * <code>portlet</code> moved to a new position on
    * a dashboard page.
    *
    * @param id the thingID of the folder containing the desired portlet
    * @param portlet the thingID of the portlet that might be moved
    * @return true if the portlet, <code>portlet</code> can be moved by the
    * user, otherwise false
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canMovePortlet(IThingID id, IThingID page, IThingID portlet, Map<?, ?> options)
      throws PortalException;

   /**
    * Throwing counterpart of canMovePortlet, to be called before movePortlets.
    */
   public void checkMovePortlet(IThingID id, IThingID page, IThingID portlet, Map<?, ?> options)
      throws PortalException, PortalAccessException;

   /**
    * Returns true if the folder identified by <code>id</code> has the position
    * of the portlet owned by itself, or one of its descendants identified by
    * <code>portlet</code> minimized or restored to
    * on a dashboard page.
    *
    * @param id the thingID of the folder that containing the desired portlet
    * @param portlet the thingID of the portlet that might be minimized
    * @return true if the portlet, <code>portlet</code> can be minimized
    * by the user, otherwise false
    * @exception PortalException if the underlying human class instance could not
    * be fetched from persistent storage
    */
   public boolean canMinimizePortlet(IThingID id, IThingID page, IThingID portlet, Map<?, ?> options)
      throws PortalException;

   /**
    * Throwing counterpart of canMinimizePortlet, to be called before minimizePortlet.
    */
   public void checkMinimizePortlet(IThingID id, IThingID page, IThingID portlet, Map<?, ?> options)
      throws PortalException, PortalAccessException;

   /**
    * This method is called to allow a folder the opportunity
    * to preform some clean up on portlet beans. Typical cleanup
    * would be to clear user information that we don't want other
    * users to see.
    *
    * @param folder
    *
    * @exception PortalException
    */
   public void handlePortletBeansExpiration(IThingID folder)
      throws PortalException;

   /**
    * Fires a general layout-modified event for page within folder id.
    */
   public void fireModifyLayoutEvent(IThingID id, IThingID page, int count)
      throws PortalException;

   /**
    * Fires the column-change event with the new column layout alist. This is the same
    * two-dimensional ColumnLocation shape that changeColumns takes.
    */
   public void fireChangeColumnsEvent(IThingID id, IThingID page, int count, ColumnLocation[][] alist)
      throws PortalException;

   /**
    * Fires the portlet-move event with the new locations alist, the same array that movePortlets
    * takes.
    */
   public void fireMovePortletsEvent(IThingID id, IThingID page, int count, PortletLocation[] alist)
      throws PortalException;

   /**
    * Fires the minimize event for a single portlet. Its signature does not carry the
    * minimized-or-restored state.
    */
   public void fireMinimizePortletEvent(IThingID id, IThingID page, int count, IThingID portlet)
      throws PortalException;

   /**
    * This method changes the columns in the layout
    * of a dashboard page.
    *
    * @param id the IThingID of the document whose layout will
    * be modified
    * @param page the page of the document's layout whose columns will be changed
    * @param columns the list of ColumnLocation objects specifying the new list of
    * portlet references to appear in each column
    *
    * @exception PortalException if the document could not be accessed
    * @deprecated
    */
   @Deprecated
   public void changeColumns(IThingID id, IThingID page, ColumnLocation[][] columns)
      throws PortalException;

   /**
    * This method moves a list of one or more portlet to new locations in the layout
    * of a dashboard page.
    *
    * @param id the IThingID of the document whose layout will be modified
    * @param page the page of the document's layout
    * @param locations the new locations of the portlets
    *
    * @exception PortalException if the document could not be accessed
    * @deprecated
    */
   @Deprecated
   public void movePortlets(IThingID id, IThingID page, PortletLocation[] locations)
      throws PortalException;

   /**
    * This is used to minimized a portlet or restore it.
    *
    * @param id the IThingID of the document whose layout is to be changed
    * @param page the page of the document's layout
    * @param portlet the IThingID of the portlet whose state is to be changed
    * @param minimized the new state of the portlet. true == minimized, false == maximized
    *
    * @exception PortalException if the document could not be accessed
    */
   @Deprecated
   public void minimizePortlet(IThingID id, IThingID page, IThingID portlet, boolean minimized)
      throws PortalException;


   /**
    * This method lists instances of portlet IDocuments owned by this document.
    *
    * @param id the IThingID of the document containing the portlet
    * @param page the page of the document
    *
    * @return a List of portlet IDocuments
    *
    * @exception PortalException if the layout could not be fetched from persistent
    * storage
    */
   public IThingIDList listPortlets(IThingID id, IThingID page)
      throws PortalException;


   /**
    * This method lists instances of portlet IDocuments owned by this document that
    * also have "Hobo" status
    *
    * @param id the IThingID of the document containing the portlet
    * @param page the page of the document
    *
    * @return a List of portlet IDocuments with hobo status
    *
    * @exception PortalException if the layout could not be fetched from persistent
    * storage
    */
   public IThingIDList listHoboPortlets(IThingID id, IThingID page)
      throws PortalException;

   /**
    * This returns the page data for the indicated IFolder.
    *
    * @return a PageData bean containing the columns and titles of the
    * requested IFolder/page
    *
    * @param id
    * @param page the IThingID of the page sub-folder
    *
    * @exception PortalException if the underlying contentObject could not
    * be fetched from persistent storage
    */
   public PageData getPageData(IThingID id, IThingID page)
      throws PortalException;

   /**
    * This sets the page data for the indicated IFolder.
    *
    * @param id
    * @param page the IThingID of the page sub-folder
    * @param pgData the PageData bean containing the columns and titles to
    * assign to the IFolder/page
    *
    * @exception PortalException if the underlying contentObject could not
    * be fetched from persistent storage
    */
   public void setPageData(IThingID id, IThingID page, PageData pgData)
      throws PortalException;

   /**
    * personalizePageData
    *
    * @param id
    * @param page
    * @param pgData
    *
    * @exception PortalException
    */
   public void personalizePageData(IThingID id, IThingID page, PageData pgData)
      throws PortalException;
}
