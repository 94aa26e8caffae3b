package com.talrero.portal.mech.webspace;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

/**
 * Web space mechanics resolve web space URIs and names, and keep each entity's list of web spaces.
 */
public interface IWebSpaceMechanics extends IMechanics {

	/**
	 * Looks up a web space URI (resolves the URI to a IThingID) in the current context.
	 * <p>
	 * Resolution of a URI is not necessarily unambiguous and this method may only return
   * <p>
   * Example:<pre>
   * IContext context = MechanicsFactory.umForAlias(ContextHelper.getSession(aContext), "Portal.Me").derefContextID();
   * IWebSpaceMechanics wsm = (IWebSpaceMechanics) MechanicsFactory.mech(context, IWebSpaceMechanics.class);
   * IURI uri = wsm.acquireURI("/system/");
   * if(uri != null) {
   *   IThingID metaID = wsm.getThingID(uri);
   *   // work with meta(thing) ID
   * } else {
   *   // URI cannot be resolved/found.
   * }
   * </pre>
   * 
	 * @param uri path to resolve
	 * @return First match in resolving the URI to a thing ID in the context
	 * @throws PortalException if the operation fails.
	 */
	public IURI acquireURI(String uri) throws PortalException;
	
	// ID Conversions
	
	/**
   * Returns the name associated with the workspace ID.
   *  
	 * @param spaceID to translate
	 * @return a name or null if the arguement.
	 * @throws PortalException
	 */
	public String getWebSpaceName(IThingID spaceID) throws PortalException;

	
   // Web spaces are context things for a particular set of web space types
  
  /**
   * List of Webspaces for the provided entity ID.
   * @param entityID - Entity to get the list of webspace for
   * @return a list viw of I_SCOPED_AREA things.
   */
  IListView< IView > listWebSpaces(IThingID entityID) throws PortalException;
  
  /**
   * Add the provided webspace ID to the list of entity webspaces. This action
   * generates a WEBSPACE_ADDED_EVENT event.
   * 
   * @param entityID - Entity to add the webspace to
   * @param webSpaceID - Webspace thing id
   * @throws PortalException
   */
  public void addWebSpace(IThingID entityID, IThingID webSpaceID, String type) throws PortalException;

  /**
   * Remove the provided webspace ID from the list of entity webspaces. This action
   * generates a WEBSPACE_REMOVED_EVENT event.
   * 
   * @param entityID - Entity to remove the webspace from.
   * @param webSpaceID - Webspace thing id
   * @throws PortalException
   */
  public void removeWebSpace(IThingID entityID, IThingID webSpaceID) throws PortalException;
  
  /**
   * Fires the web space added event without changing the list; addWebSpace already fires this
   * event, so calling both reports the change twice.
   */
  public void fireWebSpaceAddedEvent(IThingID entityID, IThingID webSpaceID) throws PortalException;
  
  /**
   * Fires the web space removed event without changing the list; removeWebSpace already fires this
   * event itself.
   */
  public void fireWebSpaceRemovedEvent(IThingID entityID, IThingID webSpaceID) throws PortalException;
}
