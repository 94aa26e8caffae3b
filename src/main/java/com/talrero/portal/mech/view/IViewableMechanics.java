package com.talrero.portal.mech.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.encode.JSEncoder;

import java.util.Map;

/**
 * Viewable Mechanics are used to manipulate viewable
 * entities such a webspace and a containers, as viewed 
 * from the perspective of a particular user.
 * <p>
 * In addition to core canView, intercept, view, etc. methods,
 * various methods may be implemented to provide association
 * with containers and map operations in that context - e.g. 
 * VM map.  This can be used as an extension to canView(), 
 * except that associated permission calculations return null
 * and map access can be done without user in the context 
 * <p>
 * Viewables include many classes of objects such as portlets,
 * folders, files, etc. Most items take on the context of the
 * workarea that they are currently being executed in, this is
 * not always the case. 
 * 
 *
 */
public interface IViewableMechanics extends IMechanics {
	/**
	 * View property names accepted by property lookups such as getListProperty.
	 */
	public final static String PROPERTY_TOOLTIP               = "tooltip";
  public final static String PROPERTY_LINK_TARGET           = "linkTarget";
  public final static String PROPERTY_OWNER_NAME            = "ownerName";
  public final static String PROPERTY_PARENT_NAME           = "parentName";
  
  /**
   *  New constants for link types avoid conflicts with method and other names.
   */
  public final static String  LINK_TYPE_COMMENTS            = "comments";
  /**
   * Link type values for getLink(IURI, String). Several share their string with the deprecated
   * *_LINK_TYPE constants below, so either constant selects the same link.
   */
  public final static String  LINK_TYPE_CONTENT             = "content";
  public final static String  LINK_TYPE_DETAILS             = "details";
  public final static String  LINK_TYPE_EDIT                = "edit";
  public final static String  LINK_TYPE_HELP                = "help";
  /**
   * "helpmaximized" is one word with no separator, unlike "portlet_standalone_content" and
   * "portal_content".
   */
  public final static String  LINK_TYPE_HELP_MAXIMIZED      = "helpmaximized";
  public final static String  LINK_TYPE_MAXIMIZED           = "maximized";
  public final static String  LINK_TYPE_RESTORED            = "restored";
  public final static String  LINK_TYPE_MINIMIZED           = "minimized";
  public final static String  LINK_TYPE_PORTLET_STANDALONE  = "portlet_standalone_content";
  public final static String  LINK_TYPE_PERMISSIONS         = "permissions";
  public final static String  LINK_TYPE_PORTAL_CONTENT      = "portal_content";
  public final static String  LINK_TYPE_PROPERTIES          = "properties";
  public final static String  LINK_TYPE_SUBSCRIPTIONS       = "subscriptions";
  public final static String  LINK_TYPE_THUMBNAILS          = "thumbnails";
  public final static String  LINK_TYPE_VERSIONS            = "versions";

  /**
   * Paging defaults of 10 items sorted by "name" in "ascending" order, for use when the caller
   * supplies no paging values.
   */
  public final static int     DEFAULT_PAGE_SIZE             = 10;
  public final static String  DEFAULT_SORT                  = "name";
  public final static String  DEFAULT_ORDER                 = "ascending";

  /**
   * Icon type values for getIcon(IURI, String).
   */
  public final static String REFERENCE_ICON_TYPE		 = "reference";
  public static final String  LARGE_ICON_TYPE            = "large";
  public static final String THUMBNAIL_ICON_TYPE         = "thumbnail";
  /**
   * Parameter key under which a link type is passed.
   */
  public final static String LINK_TYPE = "linkType";

  /** Use new variables above to avoid naming conflicts with API methods **/
  @Deprecated
  public final static String  CONTENT_LINK_TYPE             = "content";
  /**
   * Each deprecated constant equals its LINK_TYPE_* counterpart, for example CONTENT_LINK_TYPE and
   * LINK_TYPE_CONTENT are both "content", so old and new callers behave the same.
   */
  @Deprecated
  public final static String  PORTAL_CONTENT_LINK_TYPE      = "portal_content";
  @Deprecated
  public final static String  PROPERTIES_LINK_TYPE          = "properties";
  @Deprecated
  public final static String  PERMISSIONS_LINK_TYPE         = "permissions";
  @Deprecated
  public final static String  COMMENTS_LINK_TYPE            = "comments";
  @Deprecated
  public final static String  SUBSCRIPTIONS_LINK_TYPE       = "subscriptions";
  @Deprecated
  public final static String  VERSIONS_LINK_TYPE            = "versions";
  @Deprecated
  public final static String  DETAILS_LINK_TYPE             = "details";
  @Deprecated
  public final static String  THUMBNAILS_LINK_TYPE          = "thumbnails";

	/**
	 * This method is for use by mechanics (or internal by repository)
	 * in the scenario where a component interested in viewing one component
	 * would like to see if a user can view the other without creating such
	 * a view directly.
	 * <p>
	 * The contextID parameter specifies the context upon which the operation is
	 * performed, the thing with the context that must be resolved (usally a
	 * container).
	 * @param uri the resource identifier within the context.
	 * @param contextID the context id for the ownership of the uri parameter.
	 * @param params A map of parameters to pass in along with the call.  This Map
	 *  will normally contain the HttpServletRequest for function-specific calls
	 *  that have attributes set within it.
	 * @return true if view of the thing is visible to the user within the container otherwise false 
	 * @throws PortalException
	 */
	public boolean canView(IURI uri, IThingID contextID, Map<?,?> params) throws PortalException;
	
  /**
   * This method is for use by mechanics (or internal by repository)
   * in the scenario where a component interested in viewing one component
   * would like to see if a user can view the other without creating such
   * a view directly.
   * <p>
   * The <code>contextID</code> parameter specifies the context upon which
   * the operation is performed, the thing with the context that must be
   * resolved (usually a container).
   * <p>
   * The <code>canView(...)</code> method is similar except that instead
   * of returning a boolean, it throws exceptions subclasses to indicate
   * the cause of non-viewable (if possible).
   * 
   * @param uri
   *          the resource identifier within the context.
   * @param contextID
   *          the context id for the ownership of the uri parameter.
   * @param params
   *          A map of parameters to pass in along with the call. This Map will
   *          normally contain the HttpServletRequest for function-specific
   *          calls that have attributes set within it.
   * @throws PortalAccessException
   *           if the context of the view is not visible to the caller
   *           (requester of the view).
   * @throws PortalException
   * @see #canView(IURI, IThingID, Map)
   * @see PortalAccessException
   */
	public void checkView(IURI uri, IThingID contextID, Map<?,?> params) throws PortalException, PortalAccessException;
	
	/**
	 * Intended for mechanics to fire view events when the URI/Thing pair 
	 * is constructed through a linkage to a context or when a view is constructed
	 * with any method involving a UserContext, instead of an IThingID.
	 * @param uri the uri used to construct the view (views can be aliased). 
	 * @param contextID the ID of the context used to resolve the uri parameter
	 * or null to use the mechanics behind the uri parameter directly.
	 * @param type An event type to fire, as specified by the IEventEntity constants. 
	 * @throws PortalException
	 * @see #VIEW_EVENT
	 */
	public void fireViewEvent(IURI uri, IThingID contextID, int type) throws PortalException;
		
	/**
   * View all of the things bound to the URI (context is resolved from the current user).
   * For example, a URI containing collection names may match multiple locations (folders).
   * The content of a collection consists of every match.
	 * @param uri to view.
	 * @return a view of the view bound to the URI.
	 * @throws PortalException 
	 */
	public IView view(IURI uri) throws PortalException;

	/**
	 * View all of the things bound to the thing ID relative to the URI.
	 * @param uri 
	 * @param container the thing within which the URI is based. Typically a container.
	 * @return a list of view objects bound to the thing.
	 * @throws PortalException
	 */
	public IView view(IURI uri, IThingID container) throws PortalException;
	
	/** 
   * get string representing icon for the URI (context is resolved from the current user).
	 * @param uri to get icon for.
	 * @return a string/URI used to acquire the icon (resolved relative to the Client Connection)
	 * @throws PortalException
	 */
	public String getIcon(IURI uri) throws PortalException;

	/** 
	 * get string representing icon for the URI.
	 * @param uri to get icon for.
	 * @param iconType the type of icon (thumbnail, small, list) 
	 * @return a string/URI used to acquire the icon (resolved relative to the Client Connection)
	 * @throws PortalException
	 */
	public String getIcon(IURI uri, String iconType) throws PortalException;

	/** 
   * Returns a link using the context of the current user.
	 * @param uri to get link  for.
	 * @return a string/URI used to link to the view on the context
	 * @throws PortalException
	 */
	public String getLink(IURI uri) throws PortalException;

	/** 
   * Derives a hierarchical uri relative to the canonical uri affliated to the view and 
   * link type which will have a parent -> child containment relationship based on the
   * link type.
   * 
   * @param uri of the desired view.
   * @return the thing ID of the resolved thing within the first context that part of the acquisition path.
   * @throws PortalException
   */
	public String getHierachicalUri(IURI uri) throws PortalException;

	/** 
   * Returns a link using the context of the current user.
	 * @param uri to get link  for.
	 * @param linkType type of link to get (i.e content, permissions, properties)
	 * @return a string/URI used to link to the view on the context
	 * @throws PortalException
	 */
	public String getLink(IURI uri, String linkType) throws PortalException;	

	/**
   * Returns the default link type for the view of the URI.
	 * @param uri to get the default link type for.
	 * @return the default link type of the uri parameter's view.
	 */
	public String getDefaultLinkType(IURI uri);


  /**
   * Returns a list of styles using the context of the current user.
   *
   * @param uri to get styles for.
   * @return a string/URI used to link to the view on the context
   * @throws PortalException
   */
  public String getCss(IURI uri) throws PortalException;

  /**
   * Returns a list of styles using the context of the current user.
   *
   * @param uri to get link for.
   * @param linkType type of link to get (name, type, row please...)
   * @return a string/URI used to link to the view on the context
   * @see #STYLE_NAME
   * @see #STYLE_ZEBRA
   * @throws PortalException
   */
  public String getCss(IURI uri, String linkType) throws PortalException;
  
  /**
   * The view for a list action (as in list VTL macro) will contain properties etc. which
   * reflect the key and values of the real view that was listed (Application, Folder, etc.)
   * The UI does not normally display these values, but the view key is used to perform 
   * item actions, generating links and icons.  The get list property method returns a
   * value for the list view list action using the unencoded key values of real view that
   * was listed.  Not every property will be linked, aliased, or mapped, but custom policy 
   * can be added to refine list values. 
   * <p>
   * In the case of the subtext property in particular, UI lists are not specifically hard
   * coded to display subtext at the product level or as a list property - but those views
   * display list properties when "Show Details" is applied in the workarea.
   * 
   * @param view to view property on.
   * @param property the property (unencoded) to render from the view.
   * @return unencoded value of the acquired property.
   * @throws PortalException
   */
  public String getListProperty(IView view, String property) throws PortalException;
  
  /**
   * Returns the list property encoded for a JavaScript context. A null value is passed back as
   * null without encoding, so callers must still check for null.
   */
  public default String getListPropertyJS(IView view, String property) throws PortalException {
	  String value = getListProperty(view,property);
	  
	  if(value == null) {
		 return value;
	  }
	  
	  // Only a non-null value reaches the encoder, so the encoder never receives null.
	  String encodedValue =JSEncoder.encoder().encode(value);
	  
	  return encodedValue;
  }
  
  /**
   * Returns the list property encoded for HTML output. As with the JS variant, a null property
   * comes back as null instead of as an encoded empty string.
   */
  public default String getListPropertyHTML(IView view, String property) throws PortalException {
	  String value = getListProperty(view,property);
	  
	  if(value == null) {
		 return value;
	  }
	  
	  // HTML encoding is done here, so callers must not encode the result again or the escapes
	  // will show up doubled.
	  String encodedValue =HTMLEncoder.encoder().encode(value);
	  
	  return encodedValue;  
  }
  

  /**
   * Return a pre-formatted property for the given view. The formatted property
   * is very similar to the list property expcept that it has an optional set
   * of arguments that can be applied to the property to properly format the
   * output.
   * <p>
   * This method is typically called from .vm files using the following syntax:
   * $this.getFormattedProperty($mypageModel.webspace, "createDate",{"format":"medium"}).
   * When using the previous syntax, the 3 argument (map) must not be nil/null
   * and should always be full supplied if a specific format type is required.
   * The disambiguation of the listView ($mypageModel) is required otherwise
   * the velocity templating system is unable to locate the method. The arguments
   * map is an optional parameter. A value for "format" of brief, medium, full, 
   * etc. can be specified as necessary. A "dateFormat" and "timeFormat" can 
   * additionally be specified. The nomenclature used for the "format", "dateFormat", 
   * and "timeFormat" values is homomorphic to the typically JDK format specifications
   * when used with the format types, method, or format/mode pair surrounding the
   * date methods within the FormatterTool (see $fmt.getFormattedDate).
   * subclasses may extend this method to support the formatting of other types
   * of views and(or) more customized formatting advice.
   * 
   * @param view the viewable object to format.
   * @param property the property from the view to get formatted.
   * @param arguments a series of key value pairs to influence the formatting operation.
   * @return string representation of the formatted property. The value type is determined
   *         by the mechanics from which the property came and is not directly related to 
   *         the run-time class of the underlying property value.
   * @throws PortalException
   */
  public String getFormattedProperty(IView view,  String property,   Map < String, Object > arguments ) throws PortalException;
	
	/**
	 * Return the enabled status of the thing contained or affiliated with the view.
	 * @param view to compute status from.
	 * @return true if the thing has an enabled property set to true or if the thing has no 
	 * 			enabled property set to false otherwise false.
	 * @throws PortalException
	 */
	public boolean isEnabled(IView view)  throws PortalException;
	
	/**
	 * Returns an valid string image of a cookie URL for the given container. The page
	 * cookie is used to perform paging operations on the correct
	 * view.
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
	public IPagingCookie createPagingCookie(IURI uri, IThingID contextID, String paramName, int pageSize, int index, String sortBy, String sortOrder) throws PortalException;
	
}
