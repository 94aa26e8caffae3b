package com.talrero.portal.mech.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

/**
 * Viewable container Mechanics are used to manipulate viewable
 * content and its containers, as viewed from the perspective of a
 * particular user.
 * 

 * 
 *
 */
public interface IViewableContainerMechanics extends IViewableMechanics {

  /**
   * Returns a page cookin for the given container. The page
   * cookie is used to perform paging operations on the correct
   * view.
   * 
   * @param uri the uri of the thing in the implied context.
   * @param contextID the context id for the ownership of the uri parameter.
   * @param paramName the parameter name for this cookie within the thing for the context parameter.
   * @param pageSize the requested maximum number of views in the returned list.
   * @param index the requested start position in the list for the 
   *  returned list of views. This value must be less than or equal to
   *  page size.
   * @param sortBy mechanics specific value to sort by.
   * @param sortOrder mechanics specific value for sort order (i.e. IMechanics.ASCENDING_ORDER or IMechanics.DESCENDING_ORDER)
   * @return a paging cookie corresponding to the arguments in the implied context.
   * @throws PortalException
   * @see #ASCENDING_ORDER
   * @see #DESCENDING_ORDER
   */
	@Override
	public IPagingCookie createPagingCookie(IURI uri, IThingID contextID, String paramName, int pageSize, int index, String sortBy, String sortOrder) throws PortalException;
}
