/*
 * Keeps an X509 certificate's fields for one stored thing, split into two groups that are loaded
 * and saved on their own: six basic attributes and the encoded form. Public getters load their
 * group through the default DBO storage service before returning a field. Public setters load,
 * change, save and refresh the thing, while the *Value accessors touch only the fields. The flags
 * m_hasXInfo and m_hasEncoded record which group is in memory; invalidate clears both.
 * setProperties applies a map by the names in ALL_PROPS, with an optional type converter.
 */
package com.talrero.portal.portlet.wm_xt_x509_cert;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.convert.DateConverter;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

/**
 * Thing for X509 certificate
 */

public class X509_certThing extends Form 
{
    /**
     * True once the basic attributes have been loaded; cleared by invalidate.
     */
    private transient boolean    m_hasXInfo                     = false;

    // constants
    public static final String DBO_NAME					   					= "wm_xt_x509_cert";
    /**
     * Each property has a name constant, a default and a backing field set to that default. The
     * name is the bean property used by storage and by ObjectUtil lookups, so renaming a constant
     * without its accessors breaks both.
     */
    public static final String PROPERTY_CERTIFICATETYPE                	= "certificateType";
    public static final String PROPERTY_CERTIFICATETYPE_DEFAULT        	= "";
    protected String m_certificateType = PROPERTY_CERTIFICATETYPE_DEFAULT;
    public static final String PROPERTY_SERIALNUMBER                   	= "serialNumber";
    public static final String PROPERTY_SERIALNUMBER_DEFAULT           	= "";
    protected String m_serialNumber = PROPERTY_SERIALNUMBER_DEFAULT;
    public static final String PROPERTY_ISSUERDN                       	= "issuerDN";
    public static final String PROPERTY_ISSUERDN_DEFAULT               	= "";
    protected String m_issuerDN = PROPERTY_ISSUERDN_DEFAULT;
    public static final String PROPERTY_SUBJECTDN                      	= "subjectDN";
    public static final String PROPERTY_SUBJECTDN_DEFAULT              	= "";
    protected String m_subjectDN = PROPERTY_SUBJECTDN_DEFAULT;
    public static final String PROPERTY_NOTBEFORE                      	= "notBefore";
    /**
     * The two time fields are primitive longs, not Date. For this reason getPropertyTypeConverter
     * finds no Date property among them.
     */
    public static final long PROPERTY_NOTBEFORE_DEFAULT        	= 0;
    protected long m_notBefore = PROPERTY_NOTBEFORE_DEFAULT;
    public static final String PROPERTY_NOTAFTER                       	= "notAfter";
    public static final long PROPERTY_NOTAFTER_DEFAULT         	= 0;
    protected long m_notAfter = PROPERTY_NOTAFTER_DEFAULT;
    public static final String PROPERTY_ENCODED                        	= "encoded";
    public static final String PROPERTY_ENCODED_DEFAULT                	= "";
    protected String m_encoded = PROPERTY_ENCODED_DEFAULT;
    /**
     * This flag tracks only the encoded group. It is set and cleared on its own, apart from
     * m_hasXInfo.
     */
    private transient boolean    m_hasEncoded                    = false;
    /**
     * This order and set drive setProperties and the converter. Every entry needs a bean property
     * here.
     */
    private static final String[] ALL_PROPS = {PROPERTY_CERTIFICATETYPE, PROPERTY_SERIALNUMBER, PROPERTY_ISSUERDN, PROPERTY_SUBJECTDN, PROPERTY_NOTBEFORE,     PROPERTY_NOTAFTER, PROPERTY_ENCODED};

    /**
     * All fields start at their defaults and both flags start false, so the first public getter
     * reads from storage.
     */
    public X509_certThing()
    {
    }

    /**
     * The thing ID passed here is the one later used by getThingID for refreshing and for portlet
     * info lookups.
     */
    public X509_certThing(IThingID thingID)
    {
        super(thingID);
    }

    public static int getClassXTypeID()
    {
        // The ID is looked up by DBO_NAME through the default meta context on every call; nothing
        // is cached.
        return ((IMetaManager) PortalSystem.getMetaProvider()).getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

    /**
     * Public setters load first so the other basic attributes are not overwritten with stale
     * values, then save all six together.
     */
    public void setCertificateType (String value) throws MetaException
    {
       loadBasicAttrs();
       setCertificateTypeValue (value);
       // If the save throws, the new value stays in the field and m_hasXInfo stays true. Later
       // getters then return it until invalidate, unlike saveEncoded, which clears its flag.
       saveBasicAttrs();
    }
    public void setCertificateTypeValue (String value)
    {
       // Values are truncated to 50 characters, for example a 60-character value keeps its first
       // 50. Null is stored as is.
       if ( value != null && value.length() > 50 ) m_certificateType = value.substring(0, 50);
       else m_certificateType = value;
    }
    public String getCertificateType() throws MetaException
    {
       loadBasicAttrs();
       return m_certificateType;
    }
    /**
     * The *Value accessors skip loading and saving. Storage and conversion use them.
     */
    public String getCertificateTypeValue() throws MetaException
    {
       return m_certificateType;
    }
    public void setSerialNumber (String value) throws MetaException
    {
       loadBasicAttrs();
       setSerialNumberValue (value);
       saveBasicAttrs();
    }
    public void setSerialNumberValue (String value)
    {
       // This uses the same 50-character rule as certificateType, and null is kept as null.
       if ( value != null && value.length() > 50 ) m_serialNumber = value.substring(0, 50);
       else m_serialNumber = value;
    }
    public String getSerialNumber() throws MetaException
    {
       loadBasicAttrs();
       return m_serialNumber;
    }
    public String getSerialNumberValue() throws MetaException
    {
       return m_serialNumber;
    }
    public void setIssuerDN (String value) throws MetaException
    {
       loadBasicAttrs();
       setIssuerDNValue (value);
       saveBasicAttrs();
    }
    /**
     * Both DN setters apply the same rule, so a 1500-character DN keeps its first 1024 characters.
     */
    public void setIssuerDNValue (String value)
    {
       // DNs are truncated to 1024 characters.
       if ( value != null && value.length() > 1024 ) m_issuerDN = value.substring(0, 1024);
       else m_issuerDN = value;
    }
    public String getIssuerDN() throws MetaException
    {
       loadBasicAttrs();
       return m_issuerDN;
    }
    public String getIssuerDNValue() throws MetaException
    {
       return m_issuerDN;
    }
    public void setSubjectDN (String value) throws MetaException
    {
       loadBasicAttrs();
       setSubjectDNValue (value);
       saveBasicAttrs();
    }
    public void setSubjectDNValue (String value)
    {
       if ( value != null && value.length() > 1024 ) m_subjectDN = value.substring(0, 1024);
       else m_subjectDN = value;
    }
    public String getSubjectDN() throws MetaException
    {
       loadBasicAttrs();
       return m_subjectDN;
    }
    public String getSubjectDNValue() throws MetaException
    {
       return m_subjectDN;
    }
    public void setNotBefore (long value) throws MetaException
    {
       loadBasicAttrs();
       setNotBeforeValue (value);
       saveBasicAttrs();
    }
    public void setNotBeforeValue (long value)
    {
       // Any long is accepted with no range check, and the notAfter setter works the same way.
       m_notBefore = value;
    }
    public long getNotBefore() throws MetaException
    {
       loadBasicAttrs();
       return m_notBefore;
    }
    public long getNotBeforeValue() throws MetaException
    {
       return m_notBefore;
    }
    public void setNotAfter (long value) throws MetaException
    {
       loadBasicAttrs();
       setNotAfterValue (value);
       saveBasicAttrs();
    }
    public void setNotAfterValue (long value)
    {
       m_notAfter = value;
    }
    public long getNotAfter() throws MetaException
    {
       loadBasicAttrs();
       return m_notAfter;
    }
    public long getNotAfterValue() throws MetaException
    {
       return m_notAfter;
    }
    /**
     * The encoded form is loaded and saved on its own, apart from the basic attributes, so reading
     * those never fetches it.
     */
    protected void loadEncoded() throws MetaException
    {
       if (m_hasEncoded && ! loadAll) return;
       IDBOStorageService dboStorageService = getDBOStorageService();
    // Only the encoded property is requested here. The returned flag tells whether stored data was
    // found for it.
    boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_ENCODED});
    // When nothing is stored, defaults apply; setDefaults currently leaves the field initialisers
    // in place.
    if (! loaded) setDefaults();
       // The flag is set even when nothing was stored, so a missing record is not queried again
       // until invalidate or loadAll.
       m_hasEncoded = true;
    }
    protected void saveEncoded() throws MetaException
    {
       // The flag is cleared during the save. If saving throws, the next read reloads from
       // storage.
       m_hasEncoded = false;
       try
       {
           IDBOStorageService dboStorageService = getDBOStorageService();
           dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_ENCODED});
        }
        finally
        {
          // The thing is refreshed even when the save fails, so cached copies do not keep stale
          // values.
          mc.getThingService().refreshThing(getThingID(), false);
        }
       // The flag is set again only when both the save and the refresh complete without throwing.
       m_hasEncoded = true;
    }
    public void setEncoded (String value) throws MetaException
    {
       loadEncoded();
       // Unlike the other string setters, the encoded value is stored with no length limit.
       m_encoded = value;
       saveEncoded();
    }
    public void setEncodedValue (String value)
    {
       m_encoded = value;
    }
    public String getEncoded() throws MetaException
    {
       loadEncoded();
       return m_encoded;
    }
    public String getEncodedValue() throws MetaException
    {
       return m_encoded;
    }

    protected void setDefaults() throws MetaException
    {
    }

    @Override
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
    {
        // The base class applies its own properties first and returns the difference map. Further
        // changes are then added to that map.
        DifferenceMap dmap = super.setProperties(map);
        // Base properties are applied first, then this type's properties, merged into the same
        // difference map.
        return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
    }

    /**
     * Returns null when no property is Date-typed. Every property here is a String or a long, so
     * it currently returns null.
     */
    protected IObjectConverter getPropertyTypeConverter() throws MetaException
    {
        try
        {
            IContext context = null;
            IPortletInfo portletInfo = null;
            DateConverter dateConverter = null;

            // Every name in ALL_PROPS is checked, seven in all. With a String or long type, none
            // matches Date, so dateConverter stays null and no context is acquired.
            for (int i = 0; i < ALL_PROPS.length; i++)
            {
                PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(
                    this, ALL_PROPS[i]);

                // Context and portlet info are fetched lazily, only once a Date property is seen.
                if (Date.class == propDesc.getPropertyType())
                {
                    if (dateConverter == null)
                    {
                        dateConverter = new DateConverter();
                    }

                    if (context == null)
                    {
                        context = ((IContextProvider) PortalSystem.getContextProvider())
                                .acquireContext(true);
                    }

                    if (portletInfo == null)
                    {
                        IPortletProvider portletProvider = (IPortletProvider) PortalSystem.getPortletProvider();
                        portletInfo = portletProvider.getPortletInfo(getThingID());
                    }
                    
                    // Each Date property gets its own formatter, keyed by its name, from the
                    // portlet's per-property date format.
                    dateConverter.addDateFormatter(ALL_PROPS[i],
                       portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));
                }
            }

            return dateConverter;
        }
        catch (PortalException pe)
        {
            // Failures in the context or portlet lookups are wrapped, so callers only ever see the
            // declared MetaException.
            throw new MetaException(pe);
        }
    }


    /**
     * The service is resolved again through the default meta context on each call. It is static
     * and uses no instance state.
     */
    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = (IMetaManager)PortalSystem.getMetaProvider();
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }


    /**
     * Loading is skipped once loaded, unless loadAll forces a reload.
     */
    protected void loadBasicAttrs() throws MetaException
    {
       if (m_hasXInfo && ! loadAll) return;
       IDBOStorageService dboStorageService = getDBOStorageService();
       // Only the six basic names are passed, so the encoded property is never read here.
       boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {
            PROPERTY_CERTIFICATETYPE, PROPERTY_SERIALNUMBER, PROPERTY_ISSUERDN, PROPERTY_SUBJECTDN, PROPERTY_NOTBEFORE, PROPERTY_NOTAFTER});
       // If no basic attributes were stored, the fields keep whatever they held before, since
       // setDefaults changes nothing.
       if (! loaded) setDefaults();
       m_hasXInfo = true;
    }

    protected void saveBasicAttrs() throws MetaException
    {
       try
       {
           IDBOStorageService dboStorageService = getDBOStorageService();
           dboStorageService.saveExtendedInfo(this, new String[] {
                PROPERTY_CERTIFICATETYPE, PROPERTY_SERIALNUMBER, PROPERTY_ISSUERDN, PROPERTY_SUBJECTDN, PROPERTY_NOTBEFORE, PROPERTY_NOTAFTER});
        }
        finally
        {
          // The refresh runs in finally, so it happens after both successful and failed saves.
          // Unlike saveEncoded, the loaded flag is not touched.
          mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Invalidation forces both attribute groups to reload on next access.
     */
    @Override
    protected void invalidate()
    {
       // The base invalidation runs first, then both flags are cleared so the next getter goes
       // back to storage.
       super.invalidate();
       m_hasXInfo = false;
       m_hasEncoded = false;
    }


    @Override
    public void loadExtendedInfo() throws MetaException
    {
        // Loading runs in order: base info, then basic attributes, then the encoded form. Each
        // step is skipped if its flag is set, unless loadAll forces it.
        super.loadExtendedInfo();
        loadBasicAttrs();
        loadEncoded();
    }

    @Override
    public void saveExtendedInfo() throws MetaException
    {
        // Saving follows the same order as loading. If the basic save throws, the encoded form is
        // not saved at all.
        super.saveExtendedInfo();
        saveBasicAttrs();
        saveEncoded();
    }

}
