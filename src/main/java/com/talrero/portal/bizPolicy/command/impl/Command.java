package com.talrero.portal.bizPolicy.command.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.ICommandResultSerializable;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webservices.IWebService;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Command
       extends BaseComponent
       implements ICommand,
                  IWebService,
                  ICommandResultSerializable
{
   private         Logger                                         logger                                   = LoggerFactory.getLogger(getClass())    ;

   // The initial size of the pool of command beans
   protected static final int        INITIAL_POOL_SIZE = 10 ;

   // The maximum size of the pool of command beans
   protected static final int        MAX_POOL_SIZE     = 50 ;

   protected static final String     RESOURCE_URI      = "resourceURI" ;
   /* parameter used to pass Base64 encoded command bean properties for
    * serialized command bean properties list data */
   public static final String     BASE64_ENCODED_BEAN      = "base64EncodedCommandBean" ;
   public static final String     BASE64_ENCODED_KEY       = "base64EncodedKey" ;

   /**
    * The command bean class to be used
    */
   protected Class<?> m_commandBeanClass  ;

   /**
    * Lazily obtained reference to basic (aka default) command access mechanics.
    */
   protected IBasicMechanics      m_basicAccessMechanics  ;

   /**
    * Method for getting the current object's component name, built from the
    * component data properties. Falls back to the default component name if
    * the properties cannot be read.
    */
   @Override
   public String getComponentName()
   {
     try
     {
       // The name is built from the component data properties; if they cannot be read, the base
       // class name is used and only a warning is logged.
       return ComponentUtil.constructComponentKey(getComponentData().getProperties());
     }
     catch (PortalException e)
     {
       logger.warn("Unable to get component name: "+this);
       return super.getComponentName();
     }
   }
   
   // -----------------------------------------------------------------------
   // Abstract (command beans) methods
   // -----------------------------------------------------------------------

   /**
    * This method should be implemented by all commands to inform the infrastructure what
    * class should be used to instantiate command beans. If null is returned then the command
    * is assumed to not support (and not use) command beans.
    * @return qualified class name
    */
   protected abstract String getCommandBeanClassName() ;

   /**
    * @return the type of the result produced by this command
    */
   public abstract Class<?> getReturnType() ;

   // -----------------------------------------------------------------------
   // (command) bean pooling methods
   // -----------------------------------------------------------------------

   /**
    * Create and initialize a new command bean with these properties
    * @param context the command context
    * @param properties the properties to be assigned prior to re-activation
    * @return the ICommandBean or null
    * @throws BizException if an error occurred
    */
   @Override
   public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
   {
      // Commands whose bean class name is null or empty get no bean at all, so callers must accept
      // null here.
      if (!isCommandBeanPoolEnabled()) return null;

      ICommandBean commandBean = createNewCommandBean();
      if (logger.isDebugEnabled()) logger.debug("Created command bean {}: {}", commandBean.getClass().getName(), StringTools.toString(properties, new String [] { "password", "j_password", "totpToken" }));
      return initializeBean(context, commandBean, properties);
   }

   /**
    * Validate Authentication of user context with applicable parameters
    * @param context a context object
    * @throws PortalException e
    * @throws PortalAccessException e
    * @throws BizException e
    */
   public void hasAccess(IContext context) throws PortalException, PortalAccessException, BizException
   {
      ITraits traits = context.getTraits();
      // The authentication check runs only when the context traits ask for access checking;
      // otherwise this method does nothing.
      if (traits.hasAccess())
      {
        getBasicAccessMechanics().checkViewAuthentication((IThingID) getURI(), context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
      }
   }

   /**
    * Initializes a command bean with these properties
    * @param context the command context
    * @param commandBean the command bean to be initialized
    * @param properties the properties to be assigned prior to re-activation
    * @return an ICommandBean
    * @throws BizException if an error occurred initializing
    */
   protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String, ?> properties)
            throws BizException
   {
     Map<Object, Object> serialProps = null;
     // The request attribute does not carry the data itself. It names the property that holds an
     // uploaded file of serialized bean properties.
     Object fileKeyName = context.getAttribute(BASE64_ENCODED_KEY, IContext.SCOPE_REQUEST);
     if (fileKeyName != null)
     {
       Object uploadedObject = properties.get(fileKeyName);
       if (uploadedObject instanceof IPortalFileBean)
       {
         IPortalFileBean uploadedFile = (IPortalFileBean)uploadedObject;
         InputStream inputStream = null;
         try
         {
           inputStream = uploadedFile.getInputStream();
           ByteArrayOutputStream buffer = new ByteArrayOutputStream();
           FileUtil.copyStream(inputStream, buffer);
           // The upload is decoded through the class filter in loadRestricted. Anything that
           // decodes to a non-Map is dropped without error.
           Object loadedObject = loadRestricted(buffer.toByteArray());
           if (loadedObject instanceof Map)
           {
             serialProps = (Map<Object, Object>) loadedObject;
             // A String resource URI from the serialized map replaces the request's own value. It
             // is then resolved below like any other String value.
             Object serialResourceURI = serialProps.get(RESOURCE_URI);
             if (serialResourceURI != null && (serialResourceURI instanceof String) )
             {
               ((Map<String, Object>)properties).put(RESOURCE_URI, serialResourceURI);
             }
           }
         }
         catch (Exception e)
         {
           // Any read, decode or class-filter failure becomes a BizException. The finally block
           // still deletes the upload and closes the stream.
           throw new BizException(e, getComponentName());
         }
         finally
         {
           if (uploadedFile != null)
           {
             // The uploaded file item is deleted whether or not decoding succeeded, so it cannot
             // be read a second time.
             FileItem fileItem = uploadedFile.getFileItem();
             if (fileItem != null)
             {
               fileItem.delete();
             }
           }
           if (inputStream != null)
           {
             try
             {
               inputStream.close();
             }
             catch (IOException closeException)
             {
               // An exception thrown here from the finally block replaces any exception already
               // thrown by the try block.
               throw new BizException(closeException, getComponentName());
             }
           }
         }
       }
     }

     // If RESOURCE_URI is populated as a String, attempt to convert
     // String to new IURI and put back into the properties Map
     Object resourceURIValue = properties.get(RESOURCE_URI);
     // Only String values are resolved. An IURI that is already in the map is left as it is.
     if (resourceURIValue != null && (resourceURIValue instanceof String))
     {
       try
       {
            // This is a possible long URI, so try that one first.
          IURI uri = PortalSystem.getPortalSystem().acquireURI((String) resourceURIValue);
          // Lookup order matters: the value is tried as a long URI first and as a path only if
          // that gives null. If both give null, null is stored and the current-resource fallback
          // below applies.
          if (uri == null)
          {
               // it isn't a long URI so try to treat as a non-long URI path.
              uri = PortalSystem.getPortalSystem().resolveURIByPath((String)resourceURIValue);
          }
          ((Map<String, Object>)properties).put(RESOURCE_URI, uri);
       }
       catch (PortalException ignore)
       {
         // ignore exception and pass along as a String
       }
     }

     // FOR NULL RESOURCE_URI fall back to the context's current resource
     if (properties.get(RESOURCE_URI) == null)
     {
       // If there is no current resource either, the property stays unset.
       IURI uri = context.getCurrentResource();
       if (uri != null)
       {
         ((Map<String, Object>)properties).put(RESOURCE_URI, uri);
       }
     }
     try
     {
        // Properties are applied before the serialized values. For a name present in both, the
        // serialized value is the one that remains.
        commandBean.setProperties(properties);
        commandBean.assignProperties(commandBean);

        /* If serialized properties are provided, assign them as well.
         */
        if (serialProps != null)
        {
          ObjectUtil.setPropertiesBatch(commandBean, serialProps);
        }

        return commandBean;
     }
     catch (PortalException pe)
     {
        throw new BizException(pe, getComponentName());
     }
   }

   /**
    * Reads serialized property data, permitting only core JDK value and collection types.
    * @param data the serialized bytes
    * @return the loaded object
    */
   private static Object loadRestricted(byte[] data) throws IOException, ClassNotFoundException
   {
     ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))
     {
       @Override
       protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
       {
         // This strips array markers to get the element type. "[[I" becomes "I" and
         // "[Ljava.lang.String;" becomes "java.lang.String".
         String name = desc.getName().replaceFirst("^\\[+L?", "").replace(";", "");
         // Allowed are primitive arrays, whose stripped name is one letter, and types or arrays
         // under java.lang, java.util or java.math. The java.lang.invoke and java.lang.reflect
         // packages are excluded. Every other class fails the read before it is loaded.
         boolean allowed = (desc.getName().startsWith("[") && name.length() == 1)
                 || ((name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith("java.math."))
                     && !name.startsWith("java.lang.invoke.") && !name.startsWith("java.lang.reflect."));
         if (!allowed) throw new InvalidClassException(desc.getName(), "Class not permitted");
         return super.resolveClass(desc);
       }

       @Override
       protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
       {
         // Proxy classes are always rejected, whatever interfaces they list.
         throw new InvalidClassException("Proxy classes not permitted");
       }
     };
     try
     {
       return in.readObject();
     }
     finally
     {
       in.close();
     }
   }

   /**
    * @return the command manager
    */
   protected ICommandManager getManager()
   {
      // The provider that supplied this command is used if it is a command manager. Otherwise the
      // global command manager is looked up. instanceof is false for null, so a missing provider
      // also falls through.
      if (m_componentProvider != null && m_componentProvider instanceof ICommandManager)
      {
         return (ICommandManager)m_componentProvider;
      }

      return PortalSystem.getComponentProvider(ICommandManager.class);
   }

   /**
    * @return basic mechanics
    * @throws PortalException if the basic mechanics could not be obtained
    */
   protected IBasicMechanics getBasicAccessMechanics() throws PortalException
   {
     // The mechanics are looked up once, on first use, and cached on this instance.
     if (m_basicAccessMechanics == null)
     {
        IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
        m_basicAccessMechanics = (IBasicMechanics)mechanicsManager.getMechanics(getURI());
     }

     return m_basicAccessMechanics;
   }

   /**
    * @param principalURI the IURI which must be a IThingID or a IDirPrincipal (eg., IUser, IGroup)
    * @throws BizException if the directory principal lookup fails
    */
   protected IThingID getThingIDFromPrincipalURI(IURI principalURI) throws BizException
   {
     // A thing ID is returned as it is. Anything else is looked up in the directory and must be a
     // directory principal, or the cast fails.
     if (principalURI instanceof IThingID)
     {
        return (IThingID)principalURI;
     }
     
     try
     {
       IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
       IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
       return dirPrincipal.getDirectoryPrincipalID();
     }
     catch (PortalException e)
     {
       throw new BizException(e, getComponentName());
     }
   }

   /**
    * Gets the mechanics for the specified thing or schema.
    * @param uri The thing or schema.
    * @return The mechanics for the specified thing or schema.
    */
   protected IMechanics getMechanics(IURI uri) throws PortalException
   {
     IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
     return mechanicsManager.getMechanics(uri);
   }

   /**
    * Gets the mechanics of the specified type.
    * @param type Type of mechanics
    * @return The mechanics of the specified type.
    */
   protected IMechanics getMechanics(String type) throws PortalException
   {
     IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
     return mechanicsManager.getMechanics(type);
	   
   }
   
   /**
    * Gets the mechanics type for the specified thing or schema.
    * @param type Type of mechanics
    * @param uri The thing or schema.
    * @return The mechanics of the given type for the specified thing or schema.
    */
   protected IMechanics getMechanics(String type, IURI uri) throws PortalException
   {
     IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
     return mechanicsManager.getMechanics(type, uri);
   }   

   /**
 	* Gets a <code>IThingIDList</code> object representing the given list of
 	* CSV-formatted URIs.  If an exception occurs while processing the given
 	* list of URIs a <code>PortalException</code> is thrown.
 	* @param thingIDList The list of URIs to construct the list of
 	* <code>IThingID</code> objects with.  The URIs should be an IURI string value
 	* (in CSV-format) referencing a Portal thing.
 	* @return A <code>IThingIDList</code> representing the given CSV-formatted list of
 	* URIs.  Null is returned if the given list of URIs is either null or an empty string.
 	*/
   protected IThingIDList getThingIDList(String thingIDList) throws PortalException
    {
      // Null or empty input gives null, not an empty list.
      if (StringTools.isEmpty(thingIDList)) return null;

      String[] locations = StringTools.getArrayFromCsvString(thingIDList);
      // If the CSV parser returns null, the result is an empty list.
      if (locations == null) locations = new String[0];

      IThingIDList locationsList = new ThingIDList(locations.length);
      for (int index = 0; index < locations.length; index++)
      {
         // Every CSV entry must resolve to an IThingID or the cast throws. Acquire failures
         // propagate as PortalException.
         IThingID locationID = (IThingID)PortalSystem.getPortalSystem().acquireURI(locations[index]);
         locationsList.add(locationID);
      }
      return locationsList;
   }

   /**
    * Creates a new instance of a command bean to be used
    * @return a new ICommandBean instance
    */
   protected ICommandBean createNewCommandBean() throws BizException
   {
      try
      {
         // The bean class is resolved once and cached. If ObjectUtil cannot find it, this
         // command's own class loader is tried before giving up.
         if (m_commandBeanClass == null)
         {
            try
            {
               m_commandBeanClass = ObjectUtil.getClass(getCommandBeanClassName());
            }
            catch (ClassNotFoundException cnfe)
            {
               m_commandBeanClass = this.getClass().getClassLoader().loadClass(getCommandBeanClassName());
            }
         }

         // The bean class needs an accessible no-argument constructor. Any instantiation or cast
         // failure is wrapped in BizException.
         return (ICommandBean)m_commandBeanClass.newInstance();
      }
      catch (Exception e)
      {
         throw new BizException(e, getComponentName());
      }
   }

   protected boolean isCommandBeanPoolEnabled()
   {
      return !StringTools.isEmpty(getCommandBeanClassName());
   }

   /**
    * Answers whether or not this web service is enabled.  This Command's enabled state
    * is used.
    *
    * @return <code>boolean</code> true if this web service is enabled; otherwise false.
    * @exception PortalException if the component data could not be read
    */
   public boolean isWebServiceEnabled() throws PortalException
   {
      return getComponentData().getEnabled();
   }

   /**
    * Returns the name of this web service, which is the component name
    *
    * @return the web service name
    * @exception PortalException if the name could not be obtained
    */
   public String getWebServiceName() throws PortalException
   {
      return getComponentName();
   }

   /**
    * Retrieves collection of ICommand objects for this web service, which
    * contains only this command
    *
    * @param context The context for this method invocation
    * @return Collection of objects to be serialized
    * @exception PortalException if the commands could not be obtained
    */
   public Collection getWebServiceCommands(IContext context) throws PortalException
   {
      Collection<ICommand> commands = new ArrayList<ICommand>();
      commands.add(this);
      return commands;
   }

   /* (non-Javadoc)
    * @see com.talrero.portal.bizPolicy.command.ICommandResultSerializable#canSerializeResult(com.talrero.portal.bizPolicy.IContext, java.lang.String)
    */
   @Override
   public boolean canSerializeResult(IContext context, String serializeType) throws BizException
   {
     boolean canDoIt = false;
     // Serializers are allowed only when the "allowedResultSerializers" CSV lists the type
     // exactly. For example "text,true" allows "text" (and the literal "true"), but not "xml".
     IComponentData componentData = getComponentData();
     if (componentData != null)
     {
       try 
       {
         Map<?, ?> properties = componentData.getProperties();
         if (properties != null)
         {
           Object object = properties.get("allowedResultSerializers");
           if (object instanceof String)
           {
             List<String> listFromCsv = StringTools.getListFromCsv((String)object);
             if (listFromCsv != null && listFromCsv.contains(serializeType))
             {
               canDoIt = true;
             }
           }
         }
       } 
       catch (PortalException e) 
       {
         // If the properties cannot be read, the method logs and answers false rather than
         // failing.
         logger.warn(e.getMessage(), e);
       }
     }
     return canDoIt;
   }

}
