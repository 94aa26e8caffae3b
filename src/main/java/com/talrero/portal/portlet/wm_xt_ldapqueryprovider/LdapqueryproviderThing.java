/*
 * Holds four role-provider settings (the LDAP query, the simple-query flag, the directory service
 * ID and the principal type) and moves them to and from the DBO storage service. The public
 * setters load the stored values, change one field and save all four. The getters load before
 * reading. The *Value accessors touch only the fields. Loading is cached by a transient flag until
 * invalidate clears it or the inherited loadAll flag forces another load. Each save then refreshes
 * the thing through the meta context.
 */
package com.talrero.portal.portlet.wm_xt_ldapqueryprovider;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

public class LdapqueryproviderThing extends Form
{   
    private static final long serialVersionUID = -7947300894237401441L;

	/**
	 * Set once the attributes have been loaded or defaulted. It is transient, so a deserialized
	 * object starts at false and loads again.
	 */
	private transient boolean m_hasXInfo = false;  
   
	public final static String DBO_NAME = "wm_xt_ldapqueryprovider";
	

   public final static String PROPERTY_ISSIMPLEQUERY = "isSimpleQuery";
   public final static boolean PROPERTY_ISSIMPLEQUERY_DEFAULT = false;
   protected boolean m_isSimpleQuery = PROPERTY_ISSIMPLEQUERY_DEFAULT;

   public final static String PROPERTY_PRINCIPALTYPE = "principalType";
   public final static String PROPERTY_PRINCIPALTYPE_DEFAULT = "users";
   protected String m_principalType = PROPERTY_PRINCIPALTYPE_DEFAULT;

   public final static String PROPERTY_LDAPQUERY = "ldapQuery";
   public final static String PROPERTY_LDAPQUERY_DEFAULT = "";
   protected String m_ldapQuery = PROPERTY_LDAPQUERY_DEFAULT;

   public final static String PROPERTY_LDAPDIRSERVICEID = "ldapDirServiceID";
   public final static String PROPERTY_LDAPDIRSERVICEID_DEFAULT = "";
   protected String m_ldapDirServiceID = PROPERTY_LDAPDIRSERVICEID_DEFAULT;

   /**
    * The storage service is given this list to load and save, and setProperties copies these keys
    * from its input map.
    */
   public final static String [] ALL_PROPS =
   {
	   PROPERTY_LDAPQUERY,
	   PROPERTY_ISSIMPLEQUERY,
	   PROPERTY_LDAPDIRSERVICEID,
	   PROPERTY_PRINCIPALTYPE
   };

   public LdapqueryproviderThing()
   {
	  super();
   }

   public LdapqueryproviderThing(IThingID thingID)
   {
      super(thingID);
   }

   /**
    * Resolves the type ID through the default meta context, so it needs no instance.
    */
   public static int getClassXTypeID()
   {
      IMetaManager mm = 
      	PortalSystem.getComponentProvider(IMetaManager.class);
      return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
   }
   
   /**
    * Loading first means the save, which writes all four attributes, keeps the stored values of
    * the other three instead of overwriting them with field defaults.
    */
   public void setIsSimpleQuery(boolean value) throws MetaException
   {
      loadBasicAttrs();
      setIsSimpleQueryValue(value);
      saveBasicAttrs();
   }    
   
   public void setIsSimpleQueryValue(boolean value)
   {
      m_isSimpleQuery = value;
   }
   
   public boolean getIsSimpleQuery() throws MetaException
   {
      loadBasicAttrs();
      return m_isSimpleQuery;
   }  

   public void setPrincipalType(String value)
      throws MetaException
   {
      loadBasicAttrs();
      setPrincipalTypeValue(value);
      saveBasicAttrs();
   }    

   /**
    * Values longer than 32 characters are cut: a 40-character value keeps characters 0 to 31. A
    * null value is stored as null.
    */
   public void setPrincipalTypeValue(String value)
   {
      if (value != null && value.length() > 32)
	  {
         m_principalType = value.substring(0,32);
	  }
      else
	  {
         m_principalType = value;
	  }
   }
   
   public String getPrincipalType()
      throws MetaException
   {
      loadBasicAttrs();
      return m_principalType;
   }  
   
   public void setLdapQuery(String value) throws MetaException
   {
      loadBasicAttrs();
      setLdapQueryValue(value);
      saveBasicAttrs();
   }    

   /**
    * A 600-character query keeps only its first 511 characters.
    */
   public void setLdapQueryValue(String value)
   {
      if (value != null && value.length() > 511)
	  {
         m_ldapQuery = value.substring(0,511);
	  }
      else
	  {
         m_ldapQuery = value;
	  }
   }
   
   public String getLdapQuery() throws MetaException
   {
      loadBasicAttrs();
      return m_ldapQuery;
   }  

   public void setLdapDirServiceID(String value) throws MetaException
   {
      loadBasicAttrs();
      setLdapDirServiceIDValue(value);
      saveBasicAttrs();
   }    

   public void setLdapDirServiceIDValue(String value)
   {
      // Cut to at most 128 characters. A null value passes through unchanged.
      if (value != null && value.length() > 128)
	  {
         m_ldapDirServiceID = value.substring(0,128);
	  }
      else
	  {
         m_ldapDirServiceID = value;
	  }
   }
   
   public String getLdapDirServiceID() throws MetaException
   {
      loadBasicAttrs();
      return m_ldapDirServiceID;
   }  
   
   /**
    * Empty, so when storage has nothing, the fields keep their initializer values or whatever was
    * last set.
    */
   protected void setDefaults() throws MetaException
   {
   }
   
   /**
    * The parent applies its own properties first. This type's four keys are then merged into the
    * same difference map.
    */
   public DifferenceMap setProperties(Map<String, ? extends Object> map)
      throws MetaException
   {
      DifferenceMap dmap = super.setProperties(map);
      return setProperties(map, ALL_PROPS, dmap);
   }
   
   protected void loadBasicAttrs() throws MetaException
   {
	   // Returns early when the values are already loaded, unless the inherited loadAll flag asks
	   // for a fresh load.
	   if ((m_hasXInfo && ! loadAll)) return;

	   IDBOStorageService dboStorageService = getDBOStorageService();
	   boolean loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);

	   // A false result means nothing was stored, so the defaults apply.
	   if(!loaded)
	   {
		   setDefaults();	   
	   }

	   // The flag is set even after defaulting, so later getters skip storage.
	   m_hasXInfo = true;
   }
   
   protected void saveBasicAttrs() throws MetaException
   {
      try
      {
	     IDBOStorageService dboStorageService = getDBOStorageService();
	     dboStorageService.saveExtendedInfo(this, ALL_PROPS);
      }
      finally
      {
         // Runs in finally, so the thing is refreshed even when saving throws.
         mc.getThingService().refreshThing(getThingID(), false);
      }
   }
   
   /**
    * Clearing the flag makes the next getter or setter read storage again.
    */
   protected void invalidate()
   {
      super.invalidate();
      m_hasXInfo = false;
   }
   
   public void loadExtendedInfo() throws MetaException
   {
      super.loadExtendedInfo();
   	  loadBasicAttrs();
   }   

   public void saveExtendedInfo() throws MetaException
   {
      super.saveExtendedInfo();
   	  saveBasicAttrs();
   }

   /**
    * These read the fields without loading, so they show initial values until a load or set has
    * happened.
    */
   public String getLdapQueryValue()
   {
      return m_ldapQuery;
   }

   public boolean getIsSimpleQueryValue()
   {
	  return m_isSimpleQuery;
   }

   public String getLdapDirServiceIDValue()
   {
	  return m_ldapDirServiceID;
   }

   public String getPrincipalTypeValue()
   {
	  return m_principalType;
   }

   /**
    * Static and tied to the default meta context, unlike the instance mc field used when
    * refreshing.
    */
   protected static IDBOStorageService getDBOStorageService()
   {
	   IMetaManager mm =
		      PortalSystem.getComponentProvider(IMetaManager.class);

	   IMetaContext metaContext = mm.getDefaultContext();
	   return metaContext.getDBOStorageService();
   }
}
