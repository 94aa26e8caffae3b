package com.talrero.portal.portlet.wm_xt_comment_entry;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Folder;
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

public class Comment_entryThing extends Folder {
    private static final long serialVersionUID = -9163151915654271608L;
    /**
     * Transient, so a deserialized instance reloads the basic attributes on first access.
     */
    private transient boolean m_hasXInfo = false;

	/** DBO table name */
	public static final String DBO_NAME = "wm_xt_comment_entry";

	/** userID property */
	public static final String PROPERTY_USERID = "userID";
	/** userID default value */
	public static final String PROPERTY_USERID_DEFAULT = "";
	/** userID internal value */
	protected String m_userID = "";

	/** userDisplayName property */
	public static final String PROPERTY_USERDISPLAYNAME = "userDisplayName";
	/** userDisplayName default value */
	public static final String PROPERTY_USERDISPLAYNAME_DEFAULT = "";
	/** userDisplayName internal value */
	protected String m_userDisplayName = "";

	/** htmlText property */
	public static final String PROPERTY_HTMLTEXT = "htmlText";
	/** htmlText default value */
	public static final boolean PROPERTY_HTMLTEXT_DEFAULT = true;
	/** htmlText internal value */
	protected boolean m_htmlText = true;

	/** text property */
	public static final String PROPERTY_TEXT = "text";
	/** text default value */
	public static final String PROPERTY_TEXT_DEFAULT = "";
	/** text internal value */
	protected String m_text = "";
    /**
     * Tracks text separately from the basic attributes because text is loaded and saved in its own
     * call.
     */
    private transient boolean m_hasText = false;


    /**
     * Drives setProperties and converter lookup; each name needs a bean getter, or
     * getPropertyDescriptor cannot find it.
     */
    private static final String[] ALL_PROPS = new String[] {
        	PROPERTY_USERID,
        	PROPERTY_USERDISPLAYNAME,
        	PROPERTY_HTMLTEXT,
        	PROPERTY_TEXT
        };

    public Comment_entryThing(){ }

    public Comment_entryThing(IThingID thingID) {super(thingID); }
    
    public static int getClassXTypeID ()
    {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
    }

	/**
	 * Modify userID. It is gets saved in database immediately.
	 * 
	 * @param value userID
	 */
	public void setUserID(String value) throws MetaException {
	    loadBasicAttrs();
		setUserIDValue(value);
		saveBasicAttrs();
	}
   
	/**
	 * Modify userID internal value. userID is not gets saved in database until thing
	 * is modified.
	 * 
	 * @param value userID
	 */
	public void setUserIDValue(String value) {
		// Caps userID at 128 characters, for example a 200 character id keeps its first 128; null
		// is stored as is.
		if ( value != null && value.length() > ( 128 )) {
			// Trunc string if it is very big
			m_userID = value.substring(0, 128);
		} else {
			m_userID = value;
		}
	}

	/**
	 * Get userID and load from database.
	 */
	public String getUserID() throws MetaException {
	    loadBasicAttrs();
	    return m_userID;
	}

    /**
	 * Get userID internal value. userID was not reloaded from built-in database.
	 * It is owner's responsibility to make sure that data is a new
	 */
	public String getUserIDValue() throws MetaException {
		return m_userID;
	}
   
	/**
	 * Modify userDisplayName. It is gets saved in database immediately.
	 * 
	 * @param value userDisplayName
	 */
	public void setUserDisplayName(String value) throws MetaException {
	    loadBasicAttrs();
		setUserDisplayNameValue(value);
		saveBasicAttrs();
	}
   
	/**
	 * Modify userDisplayName internal value. userDisplayName is not gets saved in database until thing
	 * is modified.
	 * 
	 * @param value userDisplayName
	 */
	public void setUserDisplayNameValue(String value) {
		// Caps userDisplayName at 255 characters; null passes through unchanged.
		if ( value != null && value.length() > ( 255 )) {
			// Trunc string if it is very big
			m_userDisplayName = value.substring(0, 255);
		} else {
			m_userDisplayName = value;
		}
	}

	/**
	 * Get userDisplayName and load from database.
	 */
	public String getUserDisplayName() throws MetaException {
	    loadBasicAttrs();
	    return m_userDisplayName;
	}

    /**
	 * Get userDisplayName internal value. userDisplayName was not reloaded from built-in database.
	 * It is owner's responsibility to make sure that data is a new
	 */
	public String getUserDisplayNameValue() throws MetaException {
		return m_userDisplayName;
	}
   
	/**
	 * Modify htmlText. It is gets saved in database immediately.
	 * 
	 * @param value htmlText
	 */
	public void setHtmlText(boolean value) throws MetaException {
	    loadBasicAttrs();
		setHtmlTextValue(value);
		saveBasicAttrs();
	}
   
	/**
	 * Modify htmlText internal value. htmlText is not gets saved in database until thing
	 * is modified.
	 * 
	 * @param value htmlText
	 */
	public void setHtmlTextValue(boolean value) {
			m_htmlText = value;
	}

	/**
	 * Get htmlText and load from database.
	 */
	public boolean getHtmlText() throws MetaException {
	    loadBasicAttrs();
	    return m_htmlText;
	}

    /**
	 * Get htmlText internal value. htmlText was not reloaded from built-in database.
	 * It is owner's responsibility to make sure that data is a new
	 */
	public boolean getHtmlTextValue() throws MetaException {
		return m_htmlText;
	}

    /**
     * Skips the load once text is cached unless loadAll forces a reread; when nothing is stored,
     * setDefaults runs instead.
     */
    protected void loadText() throws MetaException{
        if (m_hasText && !loadAll) {
            return;
        }
        IDBOStorageService dboStorageService = getDBOStorageService ();
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_TEXT});
        if (!loaded) {
            setDefaults();
        }
        m_hasText = true;
    }

    protected void saveText() throws MetaException{
        // Cleared first so a failed save leaves text marked as not loaded and the next read goes
        // back to storage.
        m_hasText = false;
        try {
            IDBOStorageService dboStorageService = getDBOStorageService ();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_TEXT});
        } finally {
            // Runs even when the save throws, so cached copies of this thing are refreshed either
            // way.
            mc.getThingService().refreshThing(getThingID(), false);
        }
        m_hasText = true;
    }

    /**
	 * Modify text. It is gets saved in database immediately.
	 * 
	 * @param value text
	 */
	public void setText(String value) throws MetaException {
        // Loads before assigning so the later load cannot overwrite the new value; unlike the
        // basic setters, no length cap applies.
        loadText();
    	m_text = value;
        saveText();
	}
   
	/**
	 * Modify text internal value. text is not gets saved in database until thing
	 * is modified.
	 * 
	 * @param value text
	 */
	public void setTextValue(String value) {
		m_text = value;
	}

	/**
	 * Get text and load from database.
	 */
	public String getText() throws MetaException {
        loadText();
		return m_text;
	}

    /**
	 * Get text internal value. text was not reloaded from built-in database.
	 * It is owner's responsibility to make sure that data is a new
	 */
	public String getTextValue() throws MetaException {
		return m_text;
	}

	/** Called when no stored values were found; does nothing here. */
	protected void setDefaults() throws MetaException {
	}
   
    
    @Override
    public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
        DifferenceMap dmap = super.setProperties(map);
        return setProperties(map,ALL_PROPS, dmap, getPropertyTypeConverter());
    }
    
    /**
     * Returns null when no property in ALL_PROPS is a Date, which holds for the current four
     * properties.
     */
    protected IObjectConverter getPropertyTypeConverter() throws MetaException
    {
        try {
            IContext context = null;
            IPortletInfo portletInfo = null;            
            DateConverter dateConverter = null;
            for ( int i=0; i<ALL_PROPS.length; i++ )
            {
                PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
                if ( Date.class == propDesc.getPropertyType() ) {
                    if ( dateConverter == null ) {
                        dateConverter = new DateConverter();
                    }
                    // Context and portlet info are fetched lazily and once, only when a Date
                    // property exists.
                    if ( context == null ) {
                        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                        context = cp.acquireContext(true);
                    }
                    if ( portletInfo == null )
                    {
                        IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
                        portletInfo = portletProvider.getPortletInfo(getThingID());
                    }
                    dateConverter.addDateFormatter(ALL_PROPS[i], portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));
                }
            }
            return dateConverter;
        } catch (PortalException pe) {
            throw new MetaException(pe);
        }
    }

	/** 
     * Returns the IDBOStorageService of the default IMetaContext
     * @return IDBOStorageService
     */
    protected static IDBOStorageService getDBOStorageService () {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }

	protected void loadBasicAttrs() throws MetaException {
        // Cached values are reused unless loadAll forces a reread from storage.
        if (m_hasXInfo && !loadAll) {
	        return;
	    }
	    IDBOStorageService dboStorageService = getDBOStorageService ();
	    boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_USERID,PROPERTY_USERDISPLAYNAME,PROPERTY_HTMLTEXT});
	    if (!loaded) {
	        setDefaults();
	    }
	    m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
        try {
            IDBOStorageService dboStorageService = getDBOStorageService ();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_USERID,PROPERTY_USERDISPLAYNAME,PROPERTY_HTMLTEXT});
        } finally {
            // Refresh runs in finally so it happens even when the save fails; the loaded flag is
            // left unchanged.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }

    /**
     * Clears both loaded flags so the next getter rereads from storage.
     */
    protected void invalidate() {
        super.invalidate();
        m_hasXInfo = false;
        m_hasText = false;
    }

    /**
     * Basic attributes and text load in separate calls, each governed by its own flag.
     */
    public void loadExtendedInfo() throws MetaException {
        super.loadExtendedInfo();
        // Load all of the properties for this Thing that are stored in the built-in database
        loadBasicAttrs();
        loadText();
    }
    
    public void saveExtendedInfo() throws MetaException {
        super.saveExtendedInfo();
        // Save all of the properties Thing
        saveBasicAttrs();
        saveText();
   }
}
