package com.talrero.portal.mech.themes;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

/**
 * Skin mechanics are used to perform operations on arbitrary skins as well as
 * the default skin for a container. Skins exist as containers with skin
 * contents contained within instances of skin components in those containers.
 * The skin components may have a skin content property which is an archive
 * of the values for that skin component. This content property, at some point
 * in time, is commited to server and(or) client side configuration data in 
 * order to manifest the appearance of the skin.
 * <p>
 * The aggregation of these values can be extracted into maps:
 * <p>
 * The raw properties (getRawProperties()) indicate those property values 
 * asserted by all of the components within the skin (i.e. union of component
 * content property values).
 * <p>
 * The server properties (getServerProperties()) indicate those property values
 * asserted by all of the components within the skin, filtered by interest in 
 * server side configuration (i.e. subset of content property values).
 * <p>
 * The client properties (getClientProperties()) indicate those property values
 * asserted by all of the components within the skin, filtered by interest in 
 * client side configuration (i.e. subset of content property values).
 * 
 *
 */
public interface ISkinMechanics extends IBasicMechanics
{
	/**
	 * "parent" names the parent properties variable that the property lookups below may resolve
	 * through.
	 */
	public final static String	PARENT                      = "parent";
	/**
	 * Key names for the server side and client side resource paths of a skin.
	 */
	public final static String	SERVER_SIDE_RESOURCE_PATH   = "serversideResourcePath";
	public final static String	CLIENT_SIDE_RESOURCE_PATH   = "clientsideResourcePath";
	
	// Use a unique ID to avoid server colliision
  public final static String SKIN_ID_ATTR	= ISkinMechanics.class.getName() + "-[skinID]";
  
  /**
   * Command name for resetting a skin; it is matched as a plain string, so renaming it breaks any
   * policy or caller using the old name.
   */
  public final static String RESET_SKIN_COMMAND_NAME = "resetSkin";

	/**
	 * Returns a String ID mapped to the server side resources container for the skin thing ID.
	 * @param skinID the skin to target.
	 * @return return a String ID
	 * @throws PortalException
	 */
	public String getServerSideResourcePath(IThingID skinID) throws PortalException;

	/**
	 * Returns a String ID mapped to the client side resources container for the skin thing ID.
	 * @param skinID the skin to target.
	 * @return return a String ID
	 * @throws PortalException
	 */
  public String getClientSideResourcePath(IThingID skinID) throws PortalException;

  /**
	 * Return an mechanics object bound to the skin things' skin component implementation
	 * object. Parameters passed to the mechanics' create method via the parameters
	 * argument.
	 * <p>
	 * Policies acting on the skin mechanics will be allowed to modify the underlying
	 * mechanics instance.
	 * 
	 * @param skinID the skin to target.
	 * @return a Component Mechanics (not IBasicMechanics ) object.
	 * @throws PortalException
	 */
	public IMechanics getSkinComponentMechanics(IThingID skinID) throws PortalException;
  
  /**
   * Actively loads a skin into the server.  This method assumes that skins are 
   * managed through the Web-UI.  Creates and installs shell mappings used to 
   * reference content and skin archive properties to the active shell properties.
   * Creates appearance related server configuration based on the skin content.
   * If you are not using the servers's skin loading mechanism and are loading skins
   * by some other mechanism, calling this method will have undefined results.
   * <p>
   * Access to this method may be enforceable by policy and requires manage area policy
   * permissions.  The policy is enforceable on the skin ID with a command name of
   * "loadSkin".
   * <p>
   * This method provides equivalent functionality to invoking the server
   * method getActionURI("skins:loadSkin", thingID) using the web UI.
   * 
   * @param skinID the skin to target.
   * @throws PortalException
   */
  public void loadSkin(IThingID skinID) throws PortalException;
	
  /**
   * Reloads the skin into the server.  This method assumes that skins are 
   * managed through the Web-UI.  Creates and installs shell mappings used to 
   * reference content and skin archive properties to the active shell properties.
   * Creates appearance related server configuration based on the skin content.
   * If you are not using the servers's skin loading mechanism and are loading skins
   * by some other mechanism, calling this method will have undefined results.
   * <p>
   * Access to this method may be enforceable by policy and requires manage area policy
   * permissions.  The policy is enforceable on the skin ID with a command name of
   * "loadSkin".
   * <p>
   * This method provides equivalent functionality to invoking the server
   * method getActionURI("skins:reloadSkin", thingID) using the web UI.
   * 
   * @param skinID the skin to target.
   * @throws PortalException
   */
  public void reloadSkin(IThingID skinID) throws PortalException;

  /**
   * Reloads all of the skins in the node.  This method assumes that skins are 
   * managed through the Web-UI.  Creates and installs shell mappings used to 
   * reference content and skin archive properties to the active shell properties.
   * Creates appearance related server configuration based on the skin content.
   * If you are not using the servers's skin loading mechanism and are loading skins
   * by some other mechanism, calling this method will have undefined results.
   * <p>
   * Access to this method may be enforceable by policy and requires manage area policy
   * permissions.  The policy is enforceable on the skin ID with a command name of
   * "reloadSkins".
   * <p>
   * This method provides equivalent functionality to invoking the server
   * method fireAreaEvent(JunctionID.getLocalJunctionID(), "_skinManage", IAreaMechanics.COMMAND_EVENT, "reloadSkins") 
   * using the web UI.
   * 
   * @throws PortalException
   */
  public void reloadSkins() throws PortalException;

  /**
   * Map of raw skin archive properties of thingID (raw properties
   * are unprocessed property values. i.e. system meta properties).
   *  
   * @param skinID the skin to target.
   * @return a map of raw skin archive properties for the thingID pararmeter.
   * @throws PortalException
   * @see #PARENT
   * @see #getRawProperty(Map, String)
   * @see #getRawProperty(IThingID, String)
   * @see #getServerProperties(IThingID)
   * @see #getClientProperties(IThingID)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
  public Map<String, String> getRawProperties(IThingID skinID) throws PortalException;
    
  /**
   * Map of server side skin archive properties of thingID (server side 
   * properties are unprocessed property values filtered by their server
   * interest relative to the skin component definition and appearance
   * meta data)
   *  
   * @param skinID the skin to target.
   * @return a map of server side skin archive properties for the thingID pararmeter.
   * @throws PortalException
   * @see #PARENT
   * @see #getServerProperty(Map, String)
   * @see #getServerProperty(IThingID, String)
   * @see #getRawProperties(IThingID)
   * @see #getClientProperties(IThingID)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
	public Map<String, String> getServerProperties(IThingID skinID) throws PortalException;
	
  /**
   * Map of client side skin archive properties of thingID (client side 
   * properties are unprocessed property values filtered by their client
   * interest relative to the skin component definition and appearance
   * meta data)
   *  
   * @param skinID the skin to target.
   * @return a map of client side skin archive properties for the thingID pararmeter.
   * @throws PortalException
   * @see #PARENT
   * @see #getClientProperty(Map, String)
   * @see #getClientProperty(IThingID, String)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentRawProperties(IContext)
   */
	public Map<String, String> getClientProperties(IThingID skinID) throws PortalException;
	
	/**
   * Locates a raw property for the thing ID parameter.  Because of the default
   * resolution rules for locating propery defintions, this method may return
   * properties using the thing ID which were set using a parent container.
	 * <p> 
	 * The term "raw" refers to the value mapped to the property, is used without 
	 * any encoding and is unsuitable for display in most cases.
	 * <p>
	 * Once a property value has been acquired, constant time a value lookup will 
	 * result in better performance compared to the bulk property operation.
	 * 
	 * @param skinID the skin to target.
	 * @param property the raw (unencoded) property to calculate.
	 * @return the raw value, or null is the property value cannot be resolved (null or empty)). 
	 * @throws PortalException
	 * @see #PARENT
   * @see #getRawProperty(Map, String)
   * @see #getRawProperty(IThingID, String)
	 * @see #getServerProperty(IThingID, String)
	 * @see #getClientProperty(IThingID, String)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
	 */
	public String getRawProperty(IThingID skinID, String property) throws PortalException; 
	
  /**
   * Locates a raw property for the map of properties parameter.  This method 
   * is more efficient in evaluating property values that are derived from the
   * container property values (i.e. $(DISPLAY)) or the parent properties variable.
   * <p>
   * The term "raw" refers to the value mapped to the property, is used without 
   * any encoding and is unsuitable for display in most cases.
   *  
   * @param properties a defined map of client properties.
   * @param property the raw (unencoded) property to calculate.
   * @return the raw value, or null is the property value cannot be resolved (null or empty)). 
   * @throws PortalException
   * @see #PARENT
   * @see #getRawProperty(Map, String)
   * @see #getServerProperty(Map, String)
   * @see #getClientProperty(Map, String)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
	public String getRawProperty(Map<String,String> properties, String property) throws PortalException;
	
	/**
   * Locates a server side property for the thing ID parameter.  Because of the default
   * resolution rules for locating propery defintions, this method may return
   * properties using the thing ID which were set using a parent container.
   * <p>
   * Once a property value has been acquired, constant time a value lookup will 
   * result in better performance compared to the bulk property operation.
   *  
   * @param skinID the skin to target.
   * @param property the server (encoded) property to calculate.
   * @return the server value, or null is the property value cannot be resolved (null or empty)). 
   * @throws PortalException
   * @see #PARENT
   * @see #getServerProperty(Map, String)
   * @see #getServerProperty(IThingID, String)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
	public String getServerProperty(IThingID skinID, String property) throws PortalException;
	
	/**
   * Locates a server property for the map of properties parameter.  This method 
   * is more efficient in evaluating property values that are derived from the
   * container property values (i.e. $(DISPLAY)) or the parent properties variable.
   *  
   * @param properties a defined map of client properties.
   * @param property the raw (unencoded) property to calculate.
   * @return the server value, or null is the property value cannot be resolved (null or empty)). 
   * @throws PortalException
   * @see #PARENT
   * @see #getRawProperty(Map, String)
   * @see #getServerProperty(Map, String)
   * @see #getClientProperty(Map, String)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
	public String getServerProperty(Map<String,String> properties, String property) throws PortalException;
	
	/**
   * Locates a client side property for the thing ID parameter.  Because of the default
   * resolution rules for locating propery defintions, this method may return
   * properties using the thing ID which were set using a parent container.
   * <p>
   * Once a property value has been acquired, constant time a value lookup will 
   * result in better performance compared to the bulk property operation.
   *  
   * @param skinID the skin to target.
   * @param property the server (encoded) property to calculate.
   * @return the server value, or null is the property value cannot be resolved (null or empty)). 
   * @throws PortalException
   * @see #PARENT
   * @see #getClientProperty(Map, String)
   * @see #getClientProperty(IThingID, String)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
	public String getClientProperty(IThingID skinID, String property) throws PortalException;
  
  /**
   * Locates a client side property for the map of properties parameter.  This method 
   * is more efficient in evaluating property values that are derived from the
   * container property values (i.e. $(DISPLAY)) or the parent properties variable.
   *  
   * @param properties a defined map of client properties.
   * @param property the raw (unencoded) property to calculate.
   * @return the client value, or null if the property value cannot be resolved (null or empty)). 
   * @throws PortalException
   * @see #PARENT
   * @see #getRawProperty(Map, String)
   * @see #getClientProperty(Map, String)
   * @see #getClientProperty(Map, String)
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   */
	public String getClientProperty(Map<String,String> properties, String property) throws PortalException; 
	
	/**
	 * Return the current authenticated user skin ID.
	 * 
	 * @param context to target.
	 * @return the skin thing ID of the authenticated user, or null if resolution fails.
	 * @throws PortalException
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentRawProperty(IContext, String)
   * @see #getCurrentClientProperty(IContext, String)
   * @see #getCurrentServerProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
	 */
	public IThingID getCurrentSkinID(IContext context) throws PortalException;
	
  /**
   * Return the current authenticated user skin raw properties. This 
   * method is equivalent to getRawProperties(getCurrentSkinID(IContext))
   * 
   * @param context to target.
   * @return the raw properties of the authenticated user, or null if resolution fails.
   * @throws PortalException
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentSkinID(IContext)
   * @see #getCurrentRawProperty(IContext, String)
   * @see #getCurrentClientProperty(IContext, String)
   * @see #getCurrentServerProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   */
  public Map<String, String> getCurrentRawProperties(IContext context) throws PortalException;

  /**
   * Return the current authenticated user skin server side properties. This 
   * method is equivalent to getServerProperties(getCurrentSkinID(IContext))
   * 
   * @param context to target.
   * @return the server side properties of the authenticated user, or null if resolution fails.
   * @throws PortalException
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentSkinID(IContext)
   * @see #getCurrentRawProperty(IContext, String)
   * @see #getCurrentClientProperty(IContext, String)
   * @see #getCurrentServerProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   */
  public Map<String, String> getCurrentServerProperties(IContext context) throws PortalException;

  /**
   * Return the current authenticated user skin client side properties. This 
   * method is equivalent to getClientProperties(getCurrentSkinID(IContext))
   * 
   * @param context to target.
   * @return the client side properties of the authenticated user, or null if resolution fails.
   * @throws PortalException
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentSkinID(IContext)
   * @see #getCurrentRawProperty(IContext, String)
   * @see #getCurrentClientProperty(IContext, String)
   * @see #getCurrentServerProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   */
  public Map<String, String> getCurrentClientProperties(IContext context) throws PortalException;

  /**
   * Return the current authenticated user skin raw property. This 
   * method is equivalent to getRawProperty(getCurrentSkinID(IContext), String)
   * 
   * @param context to target.
   * @param property to query within the user context
   * @return the authenticated user raw property, or null if resolution fails.
   * @throws PortalException
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentSkinID(IContext)
   * @see #getCurrentClientProperty(IContext, String)
   * @see #getCurrentServerProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   */
  public String getCurrentRawProperty(IContext context, String property) throws PortalException;

  /**
   * Return the current authenticated user skin server property. This 
   * method is equivalent to getServerProperty(getCurrentSkinID(IContext), String)
   * 
   * @param context to target.
   * @param property to query within the user context
   * @return the authenticated user server property, or null if resolution fails.
   * @throws PortalException
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentSkinID(IContext)
   * @see #getCurrentRawProperty(IContext, String)
   * @see #getCurrentClientProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   */
  public String getCurrentServerProperty(IContext context, String property) throws PortalException;

  /**
   * Return the current authenticated user skin client property. This 
   * method is equivalent to getClientProperty(getCurrentSkinID(IContext), String)
   * 
   * @param context to target.
   * @param property to query within the user context
   * @return the authenticated user client property, or null if resolution fails.
   * @throws PortalException
   * @see #getCurrentRawProperties(IContext)
   * @see #getCurrentClientProperties(IContext)
   * @see #getCurrentServerProperties(IContext)
   * @see #getCurrentSkinID(IContext)
   * @see #getCurrentRawProperty(IContext, String)
   * @see #getCurrentServerProperty(IContext, String)
   * @see #getClientProperties(IThingID)
   * @see #getServerProperties(IThingID)
   * @see #getRawProperties(IThingID)
   */
  public String getCurrentClientProperty(IContext context, String property) throws PortalException;

	/**
	 * Return the component source URI derived from the source of the skin content 
	 * archive property.
	 * <p>
	 * If the skin's skinName.archive property does not represent an archive, 
	 * an archive is generated and exported from the component mechanics source.
	 * The component from which the archive was created is removed from the table
	 * of contents.
	 * 
	 * @param skinID the skin to target.
	 * @return the source for the skin archive property.
	 * @throws PortalException
	 */
	public IThingID getSkinArchive(IThingID skinID) throws PortalException;

  /**
   * Updates the skin component held by the skinID container to use the content
   * specified by the archiveThingID.  
   * 
   * @param skinID the thing ID of the container holding the skin component.
   * @param archiveThingID the thing ID of the archive with content for the component
   * @param parameters a map of parameters for the operation, typically for system ownership.
   * @throws PortalException
   */
	public void updateSkinArchive(IThingID skinID, IThingID archiveThingID, Map<String,String> parameters) throws PortalException;
}
