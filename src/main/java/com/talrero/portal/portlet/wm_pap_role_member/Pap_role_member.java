package com.talrero.portal.portlet.wm_pap_role_member;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirServicePortletBean;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class Pap_role_member extends DirServicePortletBean {

	/** Class Version */
	private static final long serialVersionUID = -8105670322581329005L;

    /**
     * Same logger categories as the view class, so provider messages group together.
     */
    private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "pap" });

    /**
     * Preferences starting with this prefix are user overrides and are packed into attribList, not
     * written one by one; "user.color" is stored under "color".
     */
    public final static String USER_ATTRIB_PREFIX = "user.";
    
    /*
     * Used by getProperty() to determine if a property name is one that
     * should be read as an attribute of the current principal.
     */
    protected List<String> m_thingProperties = null;
    
    /**
     * Cache value to determine if user can edit this PAP
     */
    protected Boolean m_canEdit = null;
    
    /**
     * Release cached vars
     */
    @Override
    public void release() {
    	// Clearing both caches lets the next request recompute edit rights and reload the property
    	// key list.
    	super.release();
    	m_canEdit = null;
    	m_thingProperties = null;
    }
    
    /**
     * Override to modify the actual userPrincipal attributes here
     */
	protected void EditPrincipal() throws PortalException {
		
		// obtain the URI/Object
		IURI principalUri = getCurrentPrincipalURI();
		
		// get an instance of the modifyPrincipal command
        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
        // The command is fetched once for the current principal and reused for every attribute
        // write below.
        ModifyPrincipal mp = (ModifyPrincipal) cm.getCommand(getPortletContext(), "modifyPrincipal", principalUri);

        IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
				Pap_role_memberConstants.ATTRIBUTE_PROVIDER_ALIAS);
		
        Map<String,Object> properties = this.getControllerBean().getProperties();
        
        // lets do both approaches, store the exact values in each PAP
        // as a specific attr., but also store off attributes
        // that were specified as user overrides in a single string

        // string map used storing user overrides specific to this attribute provider
        LinkedHashMap<String, Object> userOverrideMap = new LinkedHashMap<String, Object>();

        // Walks every controller property; plain ones are written straight to the principal,
        // prefixed ones are collected for a single attribList write.
        Iterator<Map.Entry<String, Object>> i = properties.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Object> entry = i.next();
            
            // make sure key is a String
            if (entry.getKey() instanceof String) {
                String attrName = entry.getKey();
                Object value = entry.getValue();
                
                // handle user overrides, then specific pap params. we're doing
                // this so we can save only the "user overrides" attributes
                if (attrName.startsWith(USER_ATTRIB_PREFIX)) {
                	
                	if (value != null) {

                		// if this value is an Array of strings, let's quick get
                		// the first non-empty string for our default value.
                		if (value instanceof String[]) {
                			// For a multi-valued preference the first non-empty element is kept,
                			// so {"", "x"} becomes "x" and all-empty arrays become null.
                			String[] strings = (String[]) value;
                			for (int index = 0; index < strings.length; index++) {
                				String temp = strings[index];
                				if (!StringTools.isEmpty(temp)) {
                					value = temp;
                					break;
                				}
                			}

                			// We searched everything and no non-empty value 
                			// was found.
                			if (!(value instanceof String)) {
                				value = null;
                			}
                		}
                	
                		// check if we have a non-null, non-empty value
	                	if (value != null && (!(value instanceof String) ||
	                			((String)value).length() > 0)) {
	                        // Strips through the first dot only, so "user.a.b" is stored as "a.b".
	                        String attrNameSub = attrName.substring(attrName.indexOf(".") + 1);
	                        userOverrideMap.put(attrNameSub, value);
	                	}
	                }
                } else {
                	//NOT! A user attribute, therefore, should just be
                	//set by setting the actual attribute value
                    mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID,
                            attrName, value);
                }
            }
        }

        // serialize user overrides hash into string
        String userOverrideString = ListTools.mapToString(userOverrideMap);
        
        // now set it
        mp.modifyPrincipal(getPortletContext(), principalUri, principalAttributeProviderID, "attribList", userOverrideString);

		// Runs after both kinds of writes so later reads see the new attribute values and
		// overrides.
		Pap_role_memberHelper.invalidateMapCache(principalUri);
	}
	
    @Override
    public Object getProperty(String name) {
    	// Lookup order: principal attributes for thing property names, then the portlet
    	// controller, then the superclass when still null.
    	Object value = null;
        
        // get a list of WoD property names, for this attribute provider
        List<String> thingPropNames = getThingPropertyList();
        
        // these values are dynamically derived from the user - pull them back directly 
        if (thingPropNames.contains(name)) {
	        // A failed attribute lookup leaves the value null, so the controller is skipped and
	        // the superclass answers.
	        try {
	            IURI principalURI = getCurrentPrincipalURI();
	            value = Pap_role_memberHelper.getPapAttribute(principalURI, name);
	        } catch (PortalException e) { }
        // otherwise use the portlet controller, unless this is a pre-PCA portlet
        } else if (usePortletController() && !isPrePCAPortlet()) {
            
            // Anything else must be a property value stored within the portletcontroller for
            // this portlet - try to retrieve it
		    try {
		        IPortletControllerBean portletControllerBean = getControllerBean();
	
		        if (portletControllerBean != null) {
		            value = portletControllerBean.getProperty(name);
	
		        }
	        } catch (PortalException pe) {
	            logger.warn(pe.getMessage(), pe);
	        }
        }
        
        // last resort, this is probably a portlet property, call our super...
        if (value == null) {
        	value = super.getProperty(name);
        }
        
        return value;
    }
	
	/**
	 * Quick and easy from cached list of thing properties for this PAP
	 * @return
	 */
	protected List<String> getThingPropertyList() {
		if (m_thingProperties == null) {
			// The key list is loaded once per instance and is dropped again by release.
			m_thingProperties = Arrays.asList(Pap_role_memberThing.getPropertyKeys());
		}
		return m_thingProperties;
	}
	
	public Object getUserOverrideValue(String attrName) {
		Object retObject = null;
		
		// attribList holds the serialized override map written by EditPrincipal; ListTools parses
		// it back.
		String userOverridesString = getPropertyAsString("attribList");
		Map<String,String> userOverrides = ListTools.stringToMap(userOverridesString);
		
		// do we have an override for this value?
		if (userOverrides != null && userOverrides.containsKey(attrName)) {
			retObject = userOverrides.get(attrName);
		}
		
		return retObject;
	}
	
	/**
	 * @return if the given principal can be edited
	 */
	public boolean canEdit() throws PortalException {
		// Edit rights are computed once and cached until release, so changes in rights are not
		// seen within the same instance.
		if (m_canEdit == null) {
			IURI principalUri = getCurrentPrincipalURI();
			IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics();
			m_canEdit = pam.canModifyPrincipal(getPortletContext().getUserID(), principalUri, null);
		}
		return m_canEdit.booleanValue();
	}

    /**
     * Find the principal attribute mechanics for this attribute provider
     * @return
     */
    protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics() throws PortalException {
		IThingID principalAttributeProviderID = getPortletThingID();
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);

        
        // TODO: replace hardcoded Mechanics path with constants from pap package
        
        IMechanics mechanics = mm.getMechanics("principalattribute", principalAttributeProviderID);
        // Tries the named principalattribute mechanics for this provider first, then any mechanics
        // for it, then the global principalattribute one.
        if (mechanics instanceof IPrincipalAttributeMechanics) {
            return (IPrincipalAttributeMechanics) mechanics;
        }

        mechanics = mm.getMechanics(principalAttributeProviderID);
        if (mechanics instanceof IPrincipalAttributeMechanics) {
            return (IPrincipalAttributeMechanics) mechanics;
        }

        // The last fallback is cast without a type check, so a different mechanics type throws
        // ClassCastException here.
        return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
    }
    
	/**
	 * Return a 'friendly' list of the role titles separated by commas
	 * @return
	 */
	public String getRoleTitlesCsv(IURI principalURI) throws PortalException {
		return Pap_role_memberHelper.getRoleTitlesCsv(principalURI);
	}


    /**
     * Return a list of the roleURIs as a CSV
     * 
     * @param principalURI
     * @return
     */
    public String getRoleUrisCsv(IURI principalURI) throws PortalException {
        List<IURI> roleList = Pap_role_memberHelper.getOrderedRoleList(principalURI);
        return StringTools.getCsvFromList(roleList);
    }
    
    
    
    /**
     * Data type-to-editor type mapping
     */
    protected String getEditorForType(String typeCode) {
    	return TypedAttribute.getEditorType(typeCode);
    }

    /**
     * Returns a LinkedHashMap of data structures containing info for
     * displaying pap attribute data
     * 
     * Keys: roleName, attributeName, displayName, dataType, dataTypeDisplay
     * editorType, overrideValue, sourceValue
     * 
     * @return
     */
    public LinkedHashMap<Map<String,Object>,String> getRoleAttributesForDisplay() throws PortalException {
    	
    	// setup our response
    	LinkedHashMap<Map<String,Object>,String> displayMap = new LinkedHashMap<Map<String,Object>,String>();
        
    	// actual user we're dealing with
        IURI principalURI = getCurrentPrincipalURI();
        
        // get the actual attributes for the render
        IContext context = ContextFactory.acquireContext(true);
        // Roles are walked in the helper's order, so rows appear grouped by role in that order.
        List<IURI> roleList = Pap_role_memberHelper.getOrderedRoleList(principalURI);
        Iterator<IURI> roleIter = roleList.iterator();
        
    	// loop thru all user roles
        while (roleIter != null && roleIter.hasNext()) {
        	
        	// get the next role
        	IURI roleURI = roleIter.next();
        	
        	// get the actual object
        	Object roleObj = null;
        	try {
	        	IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	        	roleObj = dirSystem.lookup(roleURI);
            } catch (Exception e) {
                // A role that cannot be looked up is logged at debug level and skipped, not
                // reported.
                logger.debug(e.getMessage(), e);
            }

            // Entries that are not roles are skipped silently.
            if (roleObj != null && roleObj instanceof IDirRole) {
            	IDirRole role = (IDirRole)roleObj;
            	
                // get our pap 
            	IThingID papID = Pap_role_memberHelper.getDynamicAttribProviderID();
            	
            	// we have our attributes, let's display them
                Map<String,TypedAttribute> typedAttribMap = Pap_role_memberHelper.getTypedAttributesFromRole(context, role, papID);
                // Roles without typed attributes add no rows.
                if (typedAttribMap != null && typedAttribMap.size() > 0) {
                	
                	// loop thru the attributes for this role and display them
                	Iterator<TypedAttribute> attrIter = typedAttribMap.values().iterator();
                	while (attrIter != null && attrIter.hasNext()) {
                		TypedAttribute typedAttr = attrIter.next();
                		
                		// get the user override value if the user has already edited a value,
                		// otherwise null
                		String attrName = typedAttr.getName();
                		// Returns null when the user has not overridden this attribute, so the row
                		// shows only the source value.
                		Object attrOverrideValue = getUserOverrideValue(attrName);
                		
                		// map attributes for rendering
                		Map<String,Object> item = new HashMap<String,Object>();
                		item.put("roleName", role.getName());
                		item.put("attributeName", typedAttr.getName());
                		item.put("displayName", typedAttr.getDisplayName());
                		item.put("dataType", typedAttr.getDataType());
                		// Display text for a data type comes from the Ui bundle key "data.type."
                		// plus the type code.
                		item.put("dataTypeDisplay", PortalSystem.localizeMessage(
                				Ui.class, 
                				"data.type." + typedAttr.getDataType(), null, false));
                		item.put("overrideValue", attrOverrideValue);
                		item.put("sourceValue", typedAttr.getValue());
                		item.put("editorType", this.getEditorForType(typedAttr.getDataType()));
                		
                		// stick it all together
                		displayMap.put(item, "");
                	}
                }
            }
        }
    	// The rows are the map keys; the empty-string values carry nothing, and the LinkedHashMap
    	// keeps insertion order.
    	return displayMap;
    }
	
}
