package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;

import java.util.Map;

/**
 * This interface describes the mechanics for managing templates.
 */

public interface ITemplateMechanics 
   extends IContainerMechanics
{

   /**
    * Returns true if the template identified by <code>id</code> has or would
    * list its Workspaces to a user identified by <code>user</code>
    *
    * @param id the thingID of the template that might be listed
    * @param user the thingID of the user that might list <code>id</code>
    * @param options a map of "in the moment" options that are in effect
    * @return true if the template <code>id</code> can list its Workspaces to
    * <code>user</code>, otherwise false
    *
    * @exception PortalException if the underlying human class instance could
    * not be fetched from persistent storage
    */
   public boolean canListWorkspaces(IThingID id, IThingID user, Map<?, ?> options)
      throws PortalException;

   /**
    * Throwing counterpart of canListWorkspaces: a denial is raised as PortalAccessException.
    */
   public void checkListWorkspaces(IThingID id, IThingID user, Map<?, ?> options)
      throws PortalException, PortalAccessException;

   /**
    * This method returns views of the workspaces of the template.
    *
    * @param id the IThingID of the template
    * @param start the index of the first workspace to be returned
    * @param count the max number to be returned
    * @exception PortalException
    * @return a list of views of the workspaces
    */
   public IListView<IView> listWorkspaces(IThingID id, int start, int count)
      throws PortalException;


}
