package com.talrero.portal.portlet.wm_pap_role_member;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.GetRoleMembership;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_pap_role_member.resources.Pap_role_memberDescriptorResources;
import com.talrero.portal.portlet.wm_pap_role_member.resources.Pap_role_memberResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class Pap_role_memberHelper
{
     private static Logger logger = LoggingUtils.getLogger(Pap_role_memberHelper.class, new String[] {"directory","pap"});
     
     /**
      * XType name (and object name) of the user profile DB object which stores the extended attributes.
      */
     protected static final String USER_PROFILE_XTYPE = "wm_pap_role_member";
     
     //
     //=============================//
     //
     // User Profile Attributes
     //
     
     /**
      * Retrieve the cross-reference to the user profile DB object for the supplied principal 
      * URI. If the user profile DB object for the supplied principal does not exist yet, it is
      * created. If the principal is not initialized, this method returns {@code null}.  
      * 
      * The user profile DB object is a container of properties.  We use this container
      * to store our Role and Attribute information.  This object is stored in the Directory
      * folder dedicated to the supplied Principal object.
      * 
      * @param principalURI
      *     The URI which identifies the user
      * @return
      *     The cross-reference to the user profile DB object for the supplied principal.
      *    
      * @throws PortalException
      *     Thrown if there is some problem reading or updating the principals profile.
      */
     public static IThingID getInternalStorageForPrincipal(IURI principalURI)
            throws PortalException
     {
        IThingID retThingID = null;
        
        if (principalURI instanceof IThingID)
        {
           IThingID thingID = (IThingID) principalURI;
           // A URI that already points at the profile thing is returned unchanged. Without this
           // check it would be looked up as a directory principal.
           if (thingID.getThing() instanceof Pap_role_memberThing)
           {
              // pass through if we get a thing id already
              return thingID;
           }
        }
        
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

        // An uninitialized principal has no directory folder to hold the profile, so nothing is
        // looked up or created, and null is returned.
        if( !dirPrincipal.isInitialized() )
        {
           return null;
        }
        
        IThingID containerID = dirPrincipal.getDirectoryPrincipalID();
        
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IContainerMechanics containerMechanics = 
          (IContainerMechanics)mm.getMechanics("folder");
        // The profile is the primary child of the principal's directory folder with the xtype
        // "wm_pap_role_member". If there is no such child, one is created below, so after the
        // first call later calls find the existing object.
        retThingID = containerMechanics.getPrimaryChild( containerID, USER_PROFILE_XTYPE );
        
        if( retThingID == null )
        {
           // Create the Object if requested
           // We need a Properties Object to specify a name.
           HashMap<String,Object> properties = new HashMap<String,Object>();
           properties.put( "name", USER_PROFILE_XTYPE );
           
           IGlobalProvider globalProvider = PortalSystem.getComponentProvider( IGlobalProvider.class );
           
           IThingID ownerThingID = null;
           // The owner depends on the principal type. Type 2 principals get the admin user as
           // owner, and every other type owns its own profile.
           if( 2 == dirPrincipal.getType() )
           {
              // principals of type 2 get the admin user as owner
              ownerThingID = containerID.getMetaContext().getUserService().getAdminUserID();
           }
           else
           {
              ownerThingID = dirPrincipal.getDirectoryPrincipalID();
           }
           
           // The xtype is resolved by name at run time, so the "wm_pap_role_member" xtype must be
           // registered before a profile can be created.
           int userProfileXType = containerID.getMetaContext().getXTypeService().getXTypeID( USER_PROFILE_XTYPE );
           IThingID newThingID = containerMechanics.createChild(
                                   containerID, 
                                   ownerThingID, 
                                   userProfileXType, 
                                   properties, 
                                   globalProvider.getPortalSystemLocale() );
                                         
           retThingID = newThingID;
        }

        return retThingID;
     }
     
     /**
      * Return the string identified by the descriptor key; if no localized message is 
      * found the second argument will be returned verbatum.
      * 
      * @param key String 
      *    Key which identifies the locale-specific string
      * @param _default
      *    If no local-sepcific string is found, this value will be used instead
      * @return
      *    A locale specific string identified by the key, or the value of {@code _default}
      */
     public static String getLocalizedDescriptorString( String key, String _default )
     {
        IGlobalProvider globalProvider = PortalSystem.getComponentProvider( IGlobalProvider.class );
        IMessageInfo messageInfo
            = globalProvider.getMessageInfo(
                 Pap_role_memberDescriptorResources.class,
                 key,null);
        if( messageInfo != null )
        {
           // With the not-found policy turned off, a missing key yields null rather than
           // placeholder text, so the caller's default is used.
           messageInfo.setNotFoundPolicy( false );
           String message = messageInfo.getLocalizedMessage(false);
           if( message != null )
           {
              return message;
           }
        }
        return _default;
     }
     
     /**
      * Get the PrincipalThingID associated with the supplied User URI.
      * 
      */
     public static IThingID getPrincipalThingID(IURI principalURI)
           throws PortalException
     {
        IDirPrincipal principal=(IDirPrincipal)PortalSystem.getPortalSystem().lookup(principalURI);
        return principal.getDirectoryPrincipalID();
     }
     
     /**
      * Get a List of IDirRole elements for each role found in the Role Directory
      * @return 
      */
     public static IDirPrincipalList getAllRoles()
        throws PortalException
     {
        IDirPrincipalList returnList = new DirPrincipalListView();
        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IRoleSystem roleSystem = dirSystem.getRoleSystem();
        
        // Every role ID is converted to an IDirRole, in the order the role system returns them.
        IThingIDList thingIDList = roleSystem.getRoles();
        Iterator thingIter = thingIDList.getList().iterator();
        while( thingIter != null && thingIter.hasNext() )
        {
           IThingID roleID = (IThingID) thingIter.next();
           IDirRole role = roleSystem.getRoleFromThing(roleID);
           returnList.add(role);
        }
        return returnList;
     }
     
     /**
      * Get a List of IDirPrincipal elements for each role in which the User Principal is a member.
      * @param principalURI - URI to the Member Principal
      * @return
      * @throws PortalException
      */
     public static IDirPrincipalList getRoleMembership( IURI principalURI )
        throws PortalException
     {
        IDirPrincipalList roleList = null;
        // The context is acquired for the command call that follows, and membership is resolved
        // through the command manager.
        IContext context = ContextFactory.acquireContext( true );
        ICommandManager commandManager = PortalSystem.getComponentProvider( ICommandManager.class );
        GetRoleMembership getRoleMembership = (GetRoleMembership)commandManager.getCommand( context, "getRoleMembership" );
        roleList = getRoleMembership.getRoleMembership(context, principalURI);
        return roleList;
     }
     
     /**
      *  cross-reference to the user profile DB object for the supplied principal 
      * URI, created if needed. If the principal is not initialized, this method
      * returns {@code null}.  
      * 
      * @param principalURI
      *     The URI which identifies the user
      * @return
      *     The cross-reference to the user profile DB object for the supplied principal.
      *    
      * @throws PortalException
      *     Thrown if there is some problem reading or updating the principals profile.
      */
     public static IThingID getCurrentInternalUserProfileURI( IURI principalURI)
            throws PortalException
     {
        final IThingID dboID = getInternalStorageForPrincipal( principalURI );
                      
        return dboID;
     }  
     
     /*
      * Get a pointer to the supplied Principal's custom PAP user profile object.
      * 
      * @param principalURI
      *    The URI which identifies the user
      * @return
      *    A Pap_role_memberThing which is the Principal's custom PAP user profile object,
      *    or null if there is none.
      * @throws PortalException
      */
     public static Pap_role_memberThing getCurrentInternalUserProfileThing( IURI principalURI) 
           throws PortalException
     {
         IThingID thingID = getCurrentInternalUserProfileURI( principalURI );
         // Null is returned both when no profile could be obtained and when the thing is not a
         // Pap_role_memberThing, so callers cannot tell the two cases apart.
         IThing thing = ( thingID != null ) ? thingID.getThing() : null;
         
         if( thing != null && thing instanceof Pap_role_memberThing )
         {
            return (Pap_role_memberThing) thing;
         }
         return null;
     }
     
     /**
      * Get the value of a thing field associated with the Principal stored in the
      * User Profile thing associated with this Principal.
      * 
      * @param papAttrName
      *    The name of the PAP Attribute to get
      * @return
      *    If found, the attribute identified by this attribute will be returned from the 
      *    UserProfile thing; if no such thing is found, a null value is returned.
      * @throws PortalException
      */
     public static Object getPapAttribute( IURI principalURI, String papAttrName )
            throws PortalException
     {
         Pap_role_memberThing storageThing = getCurrentInternalUserProfileThing( principalURI );
         
         // A missing profile gives null, the same result as a profile whose property is unset.
         return 
             ( storageThing != null ) 
                 ? ObjectUtil.getProperty( storageThing, papAttrName ) 
                 : null;
     }
     
     /**
      * Set the value of a field in the User Profile thing associated with the principal.
      * 
      * @param papAttrName
      *    The name of the PAP Attribute to set
      * @param papAttrValue
      *    The value which the {@code papAttrName} attribute should be set to.
      * @throws PortalException
      */
     public static void setPapAttribute( IURI principalURI, String papAttrName, Object papAttrValue)
         throws PortalException
     {
         Pap_role_memberThing storageThing = getCurrentInternalUserProfileThing( principalURI );
         ObjectUtil.setProperty( storageThing, papAttrName, papAttrValue );
     }
     
     /**
      * Get the override value stored in the principal's attribute list for the supplied
      * role attribute name.
      * @param attrName
      * @return
      * @throws PortalException
      */
     public static Object getRoleAttributeOverride( IURI principalURI, String attrName)
           throws PortalException        
     {
         Object returnObj = null;
         
         Object attribListObj = getPapAttribute( principalURI, "attribList");
         if( attribListObj != null && attribListObj instanceof String )
         {
            // attribList is stored as one string and parsed with ListTools.stringToMap. Only
            // string values are read; any other stored type is treated as having no overrides.
            Map<String,String> attribMap = ListTools.stringToMap( (String) attribListObj );
            if( attribMap != null )
            {
               if( attribMap.containsKey(attrName) )
               {
                  returnObj = attribMap.get(attrName);
               }
            }
         }
         return returnObj;
     }
     
     public static void setRoleAttributeOverride( IURI principalURI, String attrName, Object attrValue )
           throws PortalException
     {
         Object attribListObj = getPapAttribute( principalURI, "attribList");
         if( attribListObj != null && attribListObj instanceof String )
         {
            // The parsed map is copied into a HashMap before it is modified, so the map returned
            // by stringToMap is never changed.
            Map<String,Object> attribMap = new HashMap<>( ListTools.stringToMap( (String) attribListObj ) );
            if( attribMap != null )
            {
               // An empty parsed map is replaced by a small new map before the first entry is
               // added.
               if( attribMap.size() == 0 )
               {
                  // setting initial value; initialize the map
                  attribMap = new HashMap<>( 2 );
               }
               // The whole map is re-serialized with mapToString and written back, so each call
               // rewrites every override and not just attrName. Nothing is written when attribList
               // is unset or is not a string.
               attribMap.put(attrName, attrValue);
               String attribMapString = ListTools.mapToString( attribMap );
               setPapAttribute( principalURI, "attribList", attribMapString);
            }
         }
     }
     
     public static Object getRoleMemberAttribute( IURI principalURI, String attrName ) 
            throws PortalException
     {
         Object returnObj = null;
         Map<String,TypedAttribute> typedAttrMap = getRoleMemberAttributeMap( principalURI );
         if( typedAttrMap != null )
         {
            // Returns the merged value for the name, after role precedence and overrides have been
            // applied. Null means no role defines the attribute.
            TypedAttribute obj = typedAttrMap.get( attrName );
            if( obj != null )
            {
               returnObj = obj.getValue();
            }
         }
         return returnObj;
     }

     /**
      * Get all attributes which are associated with the supplied IDirRole instance. 
      * 
      * @param role
      *    IDirRole instance whose attributes should be returned
      * @param attributeProviderID
      *    IThingID of the "helper" directory which provides these dynanmics attributes which 
      *    are assigned to this role
      * @return
      * @throws PortalException
      */
     public static Map<String, TypedAttribute> getTypedAttributesFromRole( IContext context,
                                                                           IDirRole role, 
                                                                           IThingID attributeProviderID )
        throws PortalException
     {
         Map<String,TypedAttribute> attribMap = null;
         IPrincipalAttributeMechanics mechanics = 
               getPrincipalAttributeMechanics( role.getThingID(), attributeProviderID );  
         attribMap = mechanics.getTypedAttributes( role.getThingID(), attributeProviderID);
         return attribMap;
     }
     
     public static Map<String,Object> getRoleMemberAttributes( IURI principalURI )
            throws PortalException
     {
         Map<String,Object> resultMap = null;
         Map<String,TypedAttribute> attribMap = getRoleMemberAttributeMap( principalURI );
         
         if( attribMap != null )
         {
            // A LinkedHashMap keeps the merged order, so plain values come out in the order they
            // were added in getRoleMemberAttributeMap.
            resultMap = new LinkedHashMap<String,Object>( attribMap.size() ); 
            Iterator<TypedAttribute> attrIter = attribMap.values().iterator();
            while( attrIter.hasNext() )
            {
               TypedAttribute attr = attrIter.next();
               resultMap.put( attr.getName(), attr.getValue() );
            }
         }
         return resultMap;
     }
     
     public static Map<String,TypedAttribute> getRoleMemberAttributeMap( IURI principalURI )
         throws PortalException
     {
         Map<String,TypedAttribute> resultMap = null;
         
         IContext context = ContextFactory.acquireContext( true );
         
         /*
          *  The computed map is cached in the context; the cached value is only
          *  read back when the target principal is the current principal.
          */
         IURI currentPrincipalURI = context.getInternalPrincipalData().getUserDirectoryURI();
         
         IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
         final IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
         if( !dirPrincipal.isInitialized() )
         {
        	 // For an uninitialized principal an empty map is returned before any cache key is
        	 // built, because getCacheKey needs the directory principal ID.
        	 return Collections.emptyMap();
         }
         
         final IURI thisPrincipalURI = dirPrincipal.getDirectoryURI();
         
         final boolean viewingCurrentPrincipal = currentPrincipalURI.equals( thisPrincipalURI );
         
         // getCacheKey dereferences getDirectoryPrincipalID, so a principal without one must leave
         // here, before the key is built.
         if (dirPrincipal.getDirectoryPrincipalID() == null) {
             return Collections.EMPTY_MAP;
         }
         
         final String cacheKey = getCacheKey( dirPrincipal );
         if(viewingCurrentPrincipal)
         {
             // Scope 1 here must match the scope used by setAttribute below and by
             // invalidateMapCache; with a different scope the lookup would miss the stored map.
             Object obj = context.getAttribute( cacheKey, IContext.SCOPE_SESSION );
             if( obj != null && obj instanceof Map )
             {
                resultMap = (Map) obj;
                return resultMap;
             }
         }
         
         // we do not have a cached value; compute the Role Attributes for the
         // current Principal looking at roles, attributes, and then merging
         resultMap = new LinkedHashMap<String,TypedAttribute>();

         // This is the thing where Dynamic Attribute Maps are stored.
         final IThingID principalAttributeProviderID = getDynamicAttribProviderID();

         final List<IURI> roleUris = getOrderedRoleList( principalURI );
                            
         Iterator<IURI> roleIter = roleUris.iterator();
         while( roleIter != null && roleIter.hasNext() )
         {
             final IURI roleURI = roleIter.next();
             Object roleObj = null;
             try
             {
                // Roles that fail to resolve are logged at debug level and skipped, so one bad
                // role does not stop the merge.
                roleObj = dirSystem.lookup(roleURI);
             }
             catch(Exception e)
             {
                logger.debug(e.getMessage(), e);
             }

             if( roleObj != null && roleObj instanceof IDirRole )
             {
                final IDirRole role = (IDirRole) roleObj;
                
                final Map<String, TypedAttribute> roleAttributeMap = 
                     getTypedAttributesFromRole(context, role, principalAttributeProviderID);
                
                if( roleAttributeMap != null && roleAttributeMap.size() > 0 )
                {
                   // just add all role attributes into the map, UNLESS the attribute already
                   // exists in the result map, in which case that attribute value is respected.
                   Iterator<String> attribIter = roleAttributeMap.keySet().iterator();
                   while( attribIter != null && attribIter.hasNext() )
                   {
                      String attribKey = attribIter.next();
                      
                      // Roles are visited in the order from getOrderedRoleList, so the first role
                      // that defines an attribute wins. For example, if role A (listed first) sets
                      // "region" to "east" and role B sets it to "west", the merged value is
                      // "east".
                      if( ! resultMap.containsKey( attribKey ) )
                      {
                         TypedAttribute typedAttrib = roleAttributeMap.get( attribKey );
                         resultMap.put( attribKey, typedAttrib ); 
                      }
                   }
                }
             }                           
         }
         
         // Do a single-pass pass over the full attribute list of overrides; if a given attribute 
         // already exists in the result map, change the value to the clone override.  Note that
         // we only add attributes which already exist as a role attribute; we do not implicitly
         // add new entries
         Object attribListObj = getPapAttribute(principalURI, "attribList");
         if(    attribListObj != null 
         && attribListObj instanceof String )
         {
               final Map overrideMap = ListTools.stringToMap( (String) attribListObj );
               if( overrideMap != null )
               {
                  Iterator iter = overrideMap.keySet().iterator();
                  while( iter != null && iter.hasNext() )
                  {
                     String attrName = (String) iter.next();
                     // Overrides only replace attributes that some role already supplied. A key in
                     // attribList that no role defines is ignored, so the merged map never gains
                     // keys from overrides alone.
                     if( resultMap.containsKey( attrName ) )
                     {
                        // Override the value with this value if there is already an entry
                        final TypedAttribute origTypedAttrib = resultMap.get( attrName );
                        try
                        {
                           // The role's TypedAttribute is cloned before the override value is set.
                           // Setting the value directly on the shared instance would change the
                           // attribute as seen through the role. If cloning throws, the role value
                           // is kept.
                           final TypedAttribute newTypedAttrib = (TypedAttribute) origTypedAttrib.clone();
                           newTypedAttrib.setValue( overrideMap.get(attrName) );
                           resultMap.put( attrName, newTypedAttrib );
                        }
                        catch(Exception e)
                        {}
                     }
                  }
               }
         }
         
         // The merged map is stored under the per-principal cache key for every principal that is
         // computed, but it is only read back when the principal is the current user. Callers that
         // change roles or overrides must call invalidateMapCache so the next read recomputes.
         context.setAttribute( cacheKey, resultMap, IContext.SCOPE_SESSION );

         return resultMap;
     }
     
     protected static String getCacheKey(IDirPrincipal dirPrincipal) throws PortalException
     {
        // The key is made from the profile xtype, the principal's DB ID and its type, for example
        // "wm_pap_role_member:42:1". A principal's type is part of the key, so two principals with
        // the same DB ID but different types get separate cache entries.
        final String cacheKey = USER_PROFILE_XTYPE + ":" + 
                                 dirPrincipal.getDirectoryPrincipalID().getDbID() +
                                 ":" + dirPrincipal.getType();
        return cacheKey;
     }
     
     public static void invalidateMapCache(IURI principalURI)
         throws PortalException
     {
         final IContext context = ContextFactory.acquireContext( true );
         final IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
         final IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
         final String cacheKey = getCacheKey( dirPrincipal );
         
         // Storing null under the same key and scope makes the next getRoleMemberAttributeMap call
         // for the current principal miss the cache and recompute.
         context.setAttribute( cacheKey, null, IContext.SCOPE_SESSION );
     }

     /**
      * Get the prinicpal attribute mechanics associated with the supplied dir object.
      *
      * @param principalURI
      * @param principalAttributeProviderID
      * @return
      * @throws PortalException
      */
     protected static IPrincipalAttributeMechanics getPrincipalAttributeMechanics(IURI principalURI, IThingID principalAttributeProviderID ) 
         throws PortalException
     {
         // get the dir interface
         if(principalAttributeProviderID == null)
         {
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
            principalAttributeProviderID = dirPrincipal.getDirectoryServiceThingID();
         }
         IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
         
         // Mechanics are tried in order: the "principalattribute" mechanics for the provider, then
         // the provider's own mechanics, then the generic "principalattribute" mechanics.
         IMechanics mechanics = 
               mm.getMechanics( "principalattribute", principalAttributeProviderID );
         if( mechanics instanceof IPrincipalAttributeMechanics )
         {
            return (IPrincipalAttributeMechanics) mechanics;
         }
         
         mechanics = 
               mm.getMechanics( principalAttributeProviderID);
         if( mechanics instanceof IPrincipalAttributeMechanics )
         {
            return (IPrincipalAttributeMechanics) mechanics;
         }
              
         return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
     }
     
     /**
      * Get the ID of the thing which provides the dynamic role attribute maps.
      * 
      * @return
      */
     public static IThingID getDynamicAttribProviderID()
        throws PortalException
     {
        return (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");
     }
     

     
     /**
      *  Collect the distinct names of the dynamic attributes defined on all roles.
      *  
      * @return
      * @throws PortalException
      */
     public static List<String> getAllRolesAttributeNames() throws PortalException
     {
         List<String> attribList = new ArrayList<String>(16);	
         
         final IDirPrincipalList roleList = getAllRoles();
         
         // The provider ID and mechanics are resolved again for every role. Role attribute names
         // are collected without duplicates, in order of first appearance.
         final Iterator<IDirPrincipal> iter = roleList.iterator();
         while( iter != null && iter.hasNext() )
         {
            IDirRole role = (IDirRole) iter.next();
            final IThingID papThingID = getDynamicAttribProviderID();
            final IPrincipalAttributeMechanics mechanics = 
                   getPrincipalAttributeMechanics( role.getThingID(), papThingID );          
            
            Map attributes = mechanics.getAttributes(role.getThingID(),papThingID);
            
            if(attributes != null)
            {   
                Iterator attrIter = attributes.keySet().iterator();
                while( attrIter != null && attrIter.hasNext() )
                {
                   final String attrName = (String) attrIter.next();
                   // Duplicates are found with List.contains, so each check is linear in the
                   // number of names already collected.
                   if( ! attribList.contains(attrName) )
                   {
                      attribList.add(attrName);
                   }
                }
            }
         }
         
         return attribList;
     }
     
     public static List<IURI> getOrderedRoleList( IURI principalURI )
     {
        ArrayList<IURI> roleList = new ArrayList<IURI>();
        
        try
        {
            // Then order the query results if possible;
            String roleUriCsv = null;
            // roleList holds the user's preferred role order as a comma-separated list of role URI
            // strings.
            final Object roleListObj = getPapAttribute( principalURI, "roleList");
            if( roleListObj != null && roleListObj instanceof String )
            {
               roleUriCsv = (String) roleListObj;
            }
            
            final ArrayList sortedRoleUriArray = StringTools.getDelimitedList( roleUriCsv, ",");
            final IDirPrincipalList currentRoleList = getRoleMembership( principalURI );
            
            // Order the roles correctly whereever we can...
            final Iterator sortedRoleIter = sortedRoleUriArray.iterator();
            while( sortedRoleIter != null && sortedRoleIter.hasNext() )
            {
               final String sortedURI = (String) sortedRoleIter.next();
               final IDirSystem dirProvider = PortalSystem.getComponentProvider(IDirSystem.class);
               final IURI roleURI = dirProvider.acquireURI( sortedURI );
               Object roleObj = null;
               
               try
               {
                  roleObj = dirProvider.lookup(roleURI);
               }
               catch(Exception e)
               {
                  logger.debug(e.getMessage(), e);
               }

               if( roleObj != null && roleObj instanceof IDirRole )
               {
                  IDirRole role = (IDirRole) roleObj;
                  // A role from the stored order is kept only if the principal is still a member.
                  // Roles the principal has left are dropped, and any duplicate entries are added
                  // more than once.
                  if( currentRoleList.contains(role) )
                  {
                     roleList.add(role.getURI());
                  }
               }
            }
            
            // Add any remaining roles which do not have defined ordering to the bottom of the stack
            final Iterator roleIter = currentRoleList.iterator();
            while( roleIter != null && roleIter.hasNext() )
            {
               final IDirRole role = (IDirRole) roleIter.next();
               // Member roles missing from the stored order are appended after the ordered ones,
               // in the order returned by the membership query. This comparison uses the role
               // URI's toString, so stored strings must match that form exactly.
               if( !sortedRoleUriArray.contains(role.getURI().toString()) )
               {
                  roleList.add(role.getURI());
               }
            }
        }
        catch(Exception ex)
        {
           final IGlobalProvider globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
           final IMessageInfo msgInfo = globalProvider.getMessageInfo(
                 Pap_role_memberResources.class, 
                 "role.info.failure", 
                 new Object[]{ex.toString()});
           String msg = msgInfo.getLocalizedMessage( false );
           logger.warn(msg);
        }
        
        return roleList;
     }
     
     /**
      * 
      * @param principalURI
      * @return
      * @throws PortalException
      */
     public static String getRoleTitlesCsv( IURI principalURI) 
            throws PortalException
     {
         String titlesCsv = null;
         IDirSystem dirProvider = PortalSystem.getComponentProvider(IDirSystem.class);
         List<IURI> roleList = getOrderedRoleList( principalURI );
         
         Iterator<IURI> iter = roleList.iterator();
         StringBuffer titleBuff = new StringBuffer(16);
         while( iter != null && iter.hasNext() )
         {
            final IURI roleURI = iter.next();
            Object roleObj = null;
            
            try
            {
               roleObj = dirProvider.lookup(roleURI);
            }
            catch(Exception e)
            {
               logger.debug(e.getMessage(), e);
            }

            if( roleObj != null && roleObj instanceof IDirRole )
            {
               IDirRole role = (IDirRole) roleObj;
               // A comma is added only between names. When there are no roles, the method returns
               // null rather than an empty string.
               if( titleBuff.length() > 0 )
               {
                  titleBuff.append(",");
               }
                  
               titleBuff.append( role.getName() );
            }
            titlesCsv = titleBuff.toString();
         }
         return titlesCsv;
     }
     
     /**
      * 
      * @param principalURI
      * @return
      */
     public static String getRoleUriCsv( IURI principalURI) 
     {
         List<IURI> roleList = getOrderedRoleList( principalURI );
                          
         // The URIs are serialized in their merged order, so the result can be stored back as
         // roleList to keep the ordering.
         return ListTools.listToString( roleList );
     }
}
