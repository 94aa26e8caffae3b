/*
 * Portlet bean for viewing and editing a directory principal's user profile, built on the
 * directory-service portlet bean. Property reads are routed by name: keys declared by
 * UserprofileproviderThing come from the per-principal storage thing resolved through
 * UserProfileProviderHelper, other keys come from the portlet controller bean, and anything still
 * null comes from the superclass. Writes go through the modifyPrincipalEx command against the
 * "pap.user.profile" attribute provider, both for form saves and for a generated TOTP secret. The
 * edit permission and the thing property list are cached per bean and cleared by release.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider;

import com.zallador.g11n.text.formatter.DAOException;
import com.zallador.g11n.text.formatter.DefaultSetting;
import com.zallador.g11n.text.formatter.FormatLayout;
import com.zallador.g11n.text.formatter.FormatLayoutAttribute;
import com.zallador.g11n.text.formatter.XmlDataAccessObject;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipalEx;
import com.talrero.portal.framework.auth.totp.ITOTPAuthenticatorKey;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.impl.DirMechanicsUtils;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirServicePortletBean;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;

public class Userprofileprovider extends DirServicePortletBean {
	/**
	 * Name of the principal property that, when it holds an IThingID, replaces the default
	 * principal thing ID in getCurrentPrincipalThingID.
	 */
	private static final String INTERNAL_SYS_THIND_ID_PROP = "internalSysThingID";
	
	static private final String TIME_FORMAT = "HH:mm";
	static private final String DATE_FORMAT = "yyyy-MM-dd";

	private static final long serialVersionUID = 3933464854955118890L;

	/**
	 * Joins a date pattern and a time pattern with one space; with the defaults it yields
	 * "yyyy-MM-dd HH:mm".
	 */
	private static final String DATE_PATTERN = "%s %s";
	
    /** Logger */
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "userprofile" });
    /**
     * Filled lazily by getThingPropertyList; null means not yet loaded.
     */
    protected List<String> m_thingProperties = null;
    /**
     * Cached result of canEdit; null means not yet computed, so the permission check runs at most
     * once until release.
     */
    protected Boolean m_canEdit = null;
    
	public Userprofileprovider() {
		super();
	}

	/**
	 * Clears both caches so the next use recomputes the edit permission and the property list.
	 */
	public void release() {
	    super.release();
	    m_canEdit = null;
	    m_thingProperties = null;
	}
	
    /**
     * Gets the internal storage id (DBO) for a specified principalID
     * @throws PortalException 
     */
    public IThingID getCurrentInternalUserProfileURI() throws PortalException {
        // Each call repeats the directory lookup and may create the storage child if the principal
        // has none yet.
        IURI principalURI = getCurrentPrincipalURI();        
        IThingID dboID = UserProfileProviderHelper.getInternalStorageForPrincipal(principalURI);
        
        return dboID;
    }

    public String getCurrentRequestURI() {
        return getPresentationData().getCurrentRequestURL();
    }
    
    public String getExportURL() throws PortalException {
        // Builds the export link from the current request URL, with the handler method, the
        // principal URI and hiddenRequest=true as query parameters.
        return getRequest().getRequestURL() + "/?method=ExportUserAttributesHandler&principalURI=" + getCurrentPrincipalURI() + "&" + "hiddenRequest" + "=true";
    }

    public UserprofileproviderThing getCurrentInternalUserProfileThing() throws PortalException {
        IThing thing = getCurrentInternalUserProfileURI().getThing();

        // Returns null when the storage thing is missing or is not a UserprofileproviderThing, so
        // callers must handle null.
        if ((thing != null)  && (thing instanceof UserprofileproviderThing)){
            return (UserprofileproviderThing)thing;
        }
        else {
            return null;
        }
    }

    /**
     * Saves the controller bean's properties onto the current principal through the
     * modifyPrincipalEx command, then points the controller's return URL at the previous request.
     */
    protected void EditPrincipal() throws PortalException 
    {
		IURI principalUri = getCurrentPrincipalURI();
		ICommandManager cm =  PortalSystem.getComponentProvider(ICommandManager.class);
		ModifyPrincipalEx mp = (ModifyPrincipalEx) cm.getCommand(getPortletContext(), "modifyPrincipalEx", principalUri);
		IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");

		Map<String, Object> properties = getControllerBean().getProperties();
		// A principal that the user service does not know is initialized before the modify command
		// runs.
		if (DirMechanicsUtils.getUserService().getUserIDByURI(principalUri) == null )
		{
			DirMechanicsUtils.initializeUser(principalUri);
		}
		mp.modifyPrincipalEx(getPortletContext(), principalUri, principalAttributeProviderID, properties);

		// A submitted locale is applied to the portlet context only when the edited principal's
		// directory URI string equals the signed-in user's, so editing another principal leaves
		// the editor's locale unchanged.
		Object localeValue = properties.get("locale");
		if (localeValue != null ) {
			IURI currentUserURI = getPortletContext().getInternalPrincipalData().getUserDirectoryURI();
			IURI principalDirectoryURI = getDirectoryURI(principalUri);

			if ( principalDirectoryURI.toString().compareTo(currentUserURI.toString())  == 0 ) {
			getPortletContext().setLocale ((String) localeValue);
			}
		}

        PresentationData data = PresentationData.getPresentationData(getRequest());

		getControllerBean().setReturnUrl(data.getPreviousRequestURL());
    }

    public IURI getDirectoryURI(IURI principalURI) throws PortalException {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        // Looks up the principal through the directorysystem mechanics and returns its directory
        // URI.
        IDirSystemMechanics dirSystemMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
        IURI userID = dirSystemMechanics.lookupPrincipalByURI(principalURI).getDirectoryURI();

        return userID;
    }
    
    public Object getProperty(String name) {
        Object value = null;
        // Routing example: a name listed by UserprofileproviderThing.getPropertyKeys is read from
        // the storage thing; any other name goes to the controller bean when the portlet uses one
        // and is not pre-PCA; a null from either path falls through to the superclass.
        List<String> thingPropNames = getThingPropertyList();
        if (thingPropNames.contains(name)) {
            try {
                IThingID storageThing = getCurrentInternalUserProfileURI();
                // A PortalException on the thing path is swallowed, leaving value null so the
                // superclass is consulted.
                if (storageThing != null) {
                    value = ObjectUtil.getProperty(storageThing.getThing(), name);
                }
            } catch (PortalException e) {
                // do nothing
            }
        } else if (usePortletController() && !isPrePCAPortlet()) {
            try {
                IPortletControllerBean portletControllerBean = getControllerBean();
                if (portletControllerBean != null) {
                    value = portletControllerBean.getProperty(name);
                }
            } catch (PortalException pe) {
                logger.warn(pe.getMessage(), pe);                
            }
        }
        if (value == null) {
            value = super.getProperty(name);
        }
        return value;
    }

    /**
     * Returns the list of properties that are stored as part of the Thing.  This is in comparison
     * to controller bean properties.  If the property doesn't exist in the list then we should consider
     * retrieving it from the controller bean.
     * @return List of properties.
     */
    protected List<String> getThingPropertyList() {
        if (m_thingProperties == null) {
            // grab the properties from the method.
            m_thingProperties = Arrays.asList(UserprofileproviderThing.getPropertyKeys());
        }
        
        return m_thingProperties;
    }

    public boolean canEdit() throws PortalException {
    	// Asks the principal attribute mechanics whether the portlet user may modify the current
    	// principal through this portlet, and caches the answer in m_canEdit.
    	if (m_canEdit == null) {
    		IURI principalUri = getCurrentPrincipalURI();
    		IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics();
    		m_canEdit = pam.canModifyPrincipal(getPortletContext().getUserID(), principalUri, getPortletThingID());
    	}
    	
    	return m_canEdit;
    }

	/**
	 * Returns address property names in display order for the context's default address style; if
	 * the format data cannot be read, a fixed US-style order is returned instead.
	 */
	public String[] getAddressEntries(IContext portalContext) {
		iContext context = portalContext.getiContext();
		// Get the style for the Address
		XmlDataAccessObject xDataAccObj = new XmlDataAccessObject();
		Vector formatLayoutsAttrs = null;
		try {
	        // Maps out the attributes that compose an address
			DefaultSetting df = xDataAccObj.getDefaultSetting("ADDR");
		
			String styleFormatCode = xDataAccObj.getStyleFormatCode(df.getDefaultStyle(), context);

			Vector styleFormatLayouts = xDataAccObj.getFormatLayouts(styleFormatCode);
			// Only the first format layout of the style is used.
			FormatLayout formatLayout =	(FormatLayout) styleFormatLayouts.get(0);
			formatLayoutsAttrs = formatLayout.getFormatLayoutAttributes();
		}
		catch (DAOException dbBad) {
			// We will use US layout
			return (new String[] {"address1", "address2", "address_custom", "city", "address_state", "country_region_id", "postal_code"});
		}
		// Maps format-layout attribute codes to profile property names; state and province both
		// map to address_state.
		Map<String, String> mAddr = new Hashtable<String, String>();  // Table that maps the FormLayout attributes to our address elements
		mAddr.put("ADDRESS1", "address1");
		mAddr.put("ADDRESS2", "address2");
		mAddr.put("ADDRESS3", "address_custom");
		mAddr.put("CITY", "city");
		mAddr.put("COUNTRY_REGION_ID", "country_region_id");
		mAddr.put("POSTAL_CODE", "postal_code");
		mAddr.put("ADDRESS_STATE", "address_state");
		mAddr.put("ADDRESS_PROVINCE", "address_state");
		
		Iterator it = formatLayoutsAttrs.iterator();
		ArrayList<AddressElement> aeList = new ArrayList<AddressElement> ();
		FormatLayoutAttribute flAttr = null;
		boolean bState = false;

		// Codes not in the map are dropped, and only the first of ADDRESS_STATE or
		// ADDRESS_PROVINCE is kept, so a layout that lists both yields a single address_state
		// entry.
		while (it.hasNext()) {
			flAttr = (FormatLayoutAttribute)it.next();
			if (mAddr.containsKey(flAttr.getAttributeCode())) {
				// Handle the case were we have a state and now a province (therefore we need to use state only)
				if ("ADDRESS_PROVINCE".equalsIgnoreCase(flAttr.getAttributeCode()) || 
					 "ADDRESS_STATE".equalsIgnoreCase(flAttr.getAttributeCode())) {
					// So if we already put a province or state in, skip this value
					if (bState) {
						continue;
					}
					bState = true;
				}
				// Each kept element carries its layout line and position for the sort that
				// follows.
				aeList.add(new AddressElement(mAddr.get(flAttr.getAttributeCode()), flAttr.getLineNumber(), flAttr.getPosition())); 
			}
		}
		// Make sure the Array is sorted
		Collections.sort(aeList);
		
		ArrayList<String> alOut = new ArrayList<String>();
		Iterator<AddressElement> itOut = aeList.iterator();
		
		while (itOut.hasNext()) {
			alOut.add(itOut.next().getName());
		}
		
		return alOut.toArray(new String[0]);
	}
	
	/**
	 * Address field tagged with its layout line and position; ordering is by line first, then by
	 * position within the line.
	 */
	protected class AddressElement implements Comparable<AddressElement> {
		protected int m_nLine;
		protected int m_nPos;
		protected String m_sName;
		
		AddressElement(String sName, int nLine, int nPos) {
			  m_nLine = nLine;
			  m_nPos = nPos;
			  m_sName = sName;
		}
	  
	  public int getLine() {
		  return m_nLine;
	  }
	  
	  public int getPos() {
		  return m_nPos;
	  }

 @Override
	public int compareTo(AddressElement aeItem) {
		  if (aeItem.getLine() > m_nLine) {
			  return -1;
		  }
		  if (aeItem.getLine() < m_nLine) {
			  return 1;
		  }
		  // The same line number. Which is the smallest position? That is important
		  if (aeItem.getPos() > m_nPos) {
			  return -1;
		  }
		  return 1;  // The other one is bigger by default.
	  }
  
	  public String getName() {
		  return m_sName;
	  }	
	}
	
	/**
	 * Resolves mechanics for this portlet's thing in three steps: the principalattribute mechanics
	 * bound to that ID, then the ID's own mechanics, then the default principalattribute
	 * mechanics. The first two are used only if they implement IPrincipalAttributeMechanics.
	 */
	protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics() throws PortalException {
		IThingID principalAttributeProviderID = getPortletThingID();

		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IMechanics mechanics = mm.getMechanics("principalattribute", principalAttributeProviderID);
	
        if (mechanics instanceof IPrincipalAttributeMechanics) {
        	return (IPrincipalAttributeMechanics) mechanics; 
        }

		mechanics = mm.getMechanics(principalAttributeProviderID);
        if (mechanics instanceof IPrincipalAttributeMechanics) {
        	return (IPrincipalAttributeMechanics) mechanics; 
        }
        else {
    		return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
        }
	}
	    
    /**
     * Reports the later of the profile thing's last-modified time and the superclass value, for
     * example 5000 ms against 3000 ms gives 5000. Any exception on the way, including a null
     * profile thing, yields -1.
     */
    public long getLastModifiedTime() {
        try {
            Time profileLastModTime = getCurrentInternalUserProfileThing().getLastModifiedDate();
            long lastModTime = super.getLastModifiedTime();
            lastModTime = Math.max(profileLastModTime.getTime(), lastModTime);
            return lastModTime;            
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Any exception from the superclass is turned into -1.
     */
    public long getCreatedTime() {
        try {
            return super.getCreatedTime();
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * The date and time formats fall back to their defaults independently. For example, a profile
     * date format "dd/MM/yyyy" with an empty time format gives the pattern "dd/MM/yyyy HH:mm".
     */
    public String getFormatedDate(Date date){
    	String dateFormat = null;
    	String timeFormat = null;
    	String pattern = String.format(DATE_PATTERN, DATE_FORMAT, TIME_FORMAT);
    	
		try {
			dateFormat = getCurrentInternalUserProfileThing().getDate_format();
	    	if (StringTools.isEmpty(dateFormat))
	    	{
	    		dateFormat = DATE_FORMAT;
	    	}
			timeFormat = getCurrentInternalUserProfileThing().getTime_format();
			if (StringTools.isEmpty(timeFormat)){
				timeFormat = TIME_FORMAT;
			}		
			// If the profile lookup throws, pattern keeps the default formats.
			pattern = String.format(DATE_PATTERN, dateFormat, timeFormat);
		} catch (PortalException e) {			
		}
		
		// Formatting uses the portlet context's locale, which governs localized text such as month
		// names in the pattern.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, getPortletContext().getLocale());
		
		return formatter.format(date);
    }
    
    
    /*
     * Uses the thing ID stored on the principal's internalSysThingID property when present,
     * otherwise falls back to the default lookup.
     */
    @Override
    protected IThingID getCurrentPrincipalThingID() throws PortalException {
    	IDirPrincipal dirPrincipal = super.getCurrentDirPrincipal();
    	
    	Object internalSysThingID = dirPrincipal.getProperty(INTERNAL_SYS_THIND_ID_PROP);
    	if (internalSysThingID instanceof IThingID)
    	{
    		return (IThingID) internalSysThingID;
    	}
    	else
    	{
        	return super.getCurrentPrincipalThingID();
    	}
    }   
    
    /**
     * Creates a TOTP key named after the string form of the principal thing ID and stores the key
     * as totp_secret on the principal through modifyPrincipalEx. If no key is produced, only a
     * warning is logged.
     */
    public String GenerateSharedSecret() throws PortalException {
		IThingID thingId = getCurrentPrincipalThingID();
		ITOTPAuthenticatorKey authKey = createSharedSecret(getPortletContext(), thingId.toString());
		if (authKey != null) {
			ICommandManager cm =  PortalSystem.getComponentProvider(ICommandManager.class);
			ModifyPrincipalEx mp = (ModifyPrincipalEx) cm.getCommand(getPortletContext(), "modifyPrincipalEx", thingId);
			IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");
			
			Map<String, Object> properties = new HashMap(); 
			properties.put("totp_secret", authKey.getKey()); 
			
			mp.modifyPrincipalEx(getPortletContext(), thingId, principalAttributeProviderID, properties);
		} else {
			logger.warn("Cannot create shared secret for principal " + thingId);
		}
		return null;
    }
    
    private ITOTPAuthenticatorKey createSharedSecret(IContext context, String userName) throws BizException {
	
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
					
		// Returns null when no totpcredentials command is available, which GenerateSharedSecret
		// treats as a failure to create the secret.
		ICommand totpCredentials =  cm.getCommand(context, "totpcredentials", "wm_totpAuth");
		if (totpCredentials == null) {
			return null;
		}		
		
		Map<String, Object> props = new HashMap<String, Object>();
        props.put("name", userName);
		
		// The command builds its bean from the name property, and its handle result is cast to
		// ITOTPAuthenticatorKey.
		ICommandBean bean = totpCredentials.createBean(context, props);
		return (ITOTPAuthenticatorKey)totpCredentials.handle(context, bean);
    }
}
