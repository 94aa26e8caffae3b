/*
 * Default viewable mechanics, registered as an immediately activated OSGi component under the name
 * "note". Its view hooks are permissive or empty: canView returns true, view returns null and
 * fireViewEvent does nothing, so checkView only throws when a subclass narrows canView. Icon and
 * link URLs start with the cluster's context path. The icon is built once and cached in a static
 * field. The link prefers a hierarchical path, found by walking up the parent chain until some
 * ancestor has a web space name. Property helpers format dates, convert other values to strings,
 * and resolve "%bundle:key%" strings through checkEncodedResourceBundleLookup.
 */
package com.talrero.portal.mech.view.impl;

import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.mech.webspace.IWebSpaceMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.ToolTipEncoder;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.util.ObjectUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The default implementation of a viewable mechanics.
 */
@Component(service = { IViewableMechanics.class, IMechanics.class }, 
        property = { "name:String=note", "category:String=storage" }, 
        immediate = true)
public class ViewableMechanics extends Mechanics implements IViewableMechanics {

    /** 
     * @see com.talrero.portal.system.init.IInitializer#activate(java.util.Map)
     */
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // Does no work beyond the superclass; the override carries the @Activate annotation that
        // the component runtime looks for.
        super.activate(config);
    }

    /** 
     * @see com.talrero.portal.system.init.IInitializer#deactivate()
     */
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    protected static final String ICON_PREFIX = "icon_";
    protected static final String ICON_SUFFIX = ".gif";
    protected static final String ICON_REF = "ref_";
    // Evaluates to "icon_default.gif".
    protected static final String DEFAULT_ICON = ICON_PREFIX + "default" + ICON_SUFFIX;
    protected static final String IMAGES_PATH = "/ui/images/";
    protected static final String HIDDEN_REQUEST_PAIR = "hiddenRequest=true";
    // Filled lazily by getIcon and then shared by every instance and subclass for the life of the
    // class.
    protected static String s_defaultIcon = null;
   
 
    /**
     * Default implementation always returns true.
     */
    public boolean canView(IURI itemId, IThingID userId, Map<?, ?> capabilities) throws PortalException {
        return true;
    }
    
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#checkView(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID, java.util.Map)
     */
    public void checkView(IURI itemId, IThingID userId, Map<?, ?> capabilities) throws PortalException, PortalAccessException {
        // The message code depends on the item type: a thing id is passed into the exception along
        // with the user, while any other URI reports only the user.
        if (!canView(itemId, userId, capabilities)) {
            if (itemId instanceof IThingID) {
                throw new PortalAccessException(Mech.class, "POP.003.0025", userId, (IThingID) itemId);
            } else {
                throw new PortalAccessException(Mech.class, "POP.003.0099", userId);
            }
        }
    }

    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#fireViewEvent(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID, int)
     */
    public void fireViewEvent(IURI itemId, IThingID userId, int status) throws PortalException {
    }
    
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#view(com.talrero.portal.system.IURI)
     */
    public IView view(IURI itemId) throws PortalException {
        // Returns no view here; subclasses supply one, and the user-aware overload below delegates
        // to this method.
        return null;
    }
    
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#view(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID)
     */
    public IView view(IURI itemId, IThingID userId) throws PortalException {
        // The user id is dropped, so overriding view(itemId) alone also covers this overload.
        return view(itemId);
    }

    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#getIcon(com.talrero.portal.system.IURI)
     */
    public String getIcon(IURI itemId) throws PortalException {
        return getIcon(itemId, null);
    }
    
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#getIcon(com.talrero.portal.system.IURI, java.lang.String)
     */
    public String getIcon(IURI itemId, String type) throws PortalException {
        // Neither the item nor the type affects the result. With a context path of "/portal", the
        // cached value is "/portal/ui/images/icon_default.gif".
        if (s_defaultIcon == null) {
            StringBuffer icon = new StringBuffer(256);
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
            icon.append(cp.getContextPath());
            icon.append(IMAGES_PATH);
            icon.append(DEFAULT_ICON);
            s_defaultIcon = icon.toString();
        }
        return s_defaultIcon;
    }

    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#getLink(com.talrero.portal.system.IURI)
     */
    public String getLink(IURI itemId) throws PortalException {
        return getLink(itemId, null);
    }
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#getLink(com.talrero.portal.system.IURI, java.lang.String)
     */
    public String getLink(IURI itemId, String type) throws PortalException {
        // For a thing under a web space named "docs", the result is the context path followed by
        // "/docs/..." with URL-encoded segments. Any other item gets the context path followed by
        // itemId.toString().
        StringBuffer link = new StringBuffer(256);
        
        // use the hierarchical link if there is one, otherwise the plain URI
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
        link.append(cp.getContextPath());
        String hierarchicalUri = getHierachicalUri(itemId, true);
        if(hierarchicalUri != null) {
            link.append(hierarchicalUri);
        } else {
            link.append(itemId.toString());
        }
        return link.toString();
    }
    
    public String getHierachicalUri(IURI itemId) throws PortalException {
        // Public variant: segment names are capitalized but not URL-encoded.
        return getHierachicalUri(itemId, false);
    }

    private String getHierachicalUri(IURI itemID, boolean urlEncode) throws PortalException {
        // A null here makes getLink fall back to the plain URI.
        if (!(itemID instanceof IThingID)) {
            return null; // hierarchical link only possible for IThings
        }
        
        StringBuffer link = new StringBuffer();
        IWebSpaceMechanics uriMech = (IWebSpaceMechanics)(getManager().getMechanics("webspace")); 
        List<IThing> parentList = new ArrayList<IThing>();
        IThingID parentID = (IThingID)itemID;
        IThing parentThing;

        // Walks upward from the item itself. Each thing without a web space name is put at the
        // front of parentList. For C under B under A, where only A has the name "docs", the list
        // grows [C] then [B, C], and the result is "/docs/B/C" with capitalized names. The named
        // ancestor contributes only its web space name, not its thing name.
        while(parentID != null) {
            String rootLinkName = uriMech.getWebSpaceName(parentID);            
            if(rootLinkName != null) {
                link.append('/').append(rootLinkName);                
                for(int i = 0; i < parentList.size(); i++) {
                    IThing thing = parentList.get(i);
                    link.append('/');
                    // Encoding is applied after capitalization, so the encoder sees the
                    // capitalized name.
                    String name = StringTools.capitalizeName(thing.getName());                     
                    if(urlEncode) {
                        name = URLEncoder.encoder().encode(name);     
                    }                    
                    link.append(name);
                }               
                return link.toString();
            } else {
                parentThing = parentID.getThing();
                parentList.add(0, parentThing);                
                parentID = parentThing.getParentID();                
            }
        }        
        
        // link is only written in the branch that returns, so a chain that runs out of parents
        // without a web space name always ends here with null.
        return link.length() > 0 ? link.toString() : null;        
    }

    public String getDefaultLinkType(IURI itemId) {
        // The same type is returned for every item.
        return "portal_content";
    }

    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#getCss(com.talrero.portal.system.IURI)
     */
    public String getCss(IURI itemId) throws PortalException {
        return getCss(itemId, null);
    }
    
    public String getCss(IURI itemId, String type) throws PortalException {
        // No stylesheet by default; the single-argument overload delegates here.
        return null;
    }

    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#getListProperty(com.talrero.portal.service.view.IView, java.lang.String)
     */
    public String getListProperty(IView view, String property) throws PortalException {
        // Dates use the global provider's user date-time format. Other non-null values are
        // converted to String and then pass through the bundle lookup. A null value yields "" for
        // every property except "tooltip".
        String result = "";
        Object value = view.getProperty(property);
        if (value instanceof Date) {
            DateFormat formatter = getGlobalProvider().getUserDateTimeFormat();
            result = formatter.format((Date) value);
        } else if (value != null) {
            // convert to string
            result = ObjectUtil.convertToType(value, String.class);
            result = checkEncodedResourceBundleLookup(result);
        } else if ("tooltip".equals(property)) {
            // tool tip without explicit value - construct from name and description
            Object n = view.getProperty("name");
            Object d = view.getProperty("description");
            String name = n != null ? n.toString() : "";
            String description = d != null ? d.toString() : "";
            if (name.length() > 0) {
                result = name;
                if (description.length() > 0) {
                    result = name + ": " + description;
                }
                result = ToolTipEncoder.encoder().encode(result);
            }
        }
        return result;
    }

	public String getFormattedProperty(
		IView view,
		String property,
		Map<String, Object> formatInfo)
		throws PortalException {
		// Unlike getListProperty, non-date values use toString rather than ObjectUtil conversion,
		// and a null tooltip is not built from name and description.
		String result = "";
		Object value = view.getProperty(property);
		if (value instanceof Date) {
			iContext i18n = ContextFactory.acquireContext(true).getiContext();
			// Dates here use the formatter from the acquired i18n context, not the user date-time
			// format used by getListProperty.
			DateFormat formatter = i18n.getDateFormatInstance(0, 0, 1);
			result = formatter.format((Date) value);
		} else 	if (value != null) {
		    // convert to string
			result = value.toString();
			result = checkEncodedResourceBundleLookup(result);
		}		
		return result;		
	}

	/**
	 * Default implementation always returns true.
	 */
	public boolean isEnabled(IView view) throws PortalException {
		// Every view counts as enabled unless a subclass overrides this.
		return true;
	}
    
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#createPagingCookie(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID, java.lang.String, int, int, java.lang.String, java.lang.String)
     */
    @Deprecated
    public IPagingCookie createPagingCookie(IURI itemId, IThingID userId, String view, int start, int pageSize, String sort, String order) throws PortalException {
        // This base class creates no cookie; ViewableContainerMechanics overrides this to build
        // and fill one.
        return null;
    }
    
    
    /**
     * Resolves a resource bundle lookup encoded as %resourcebundle:key%; any other value,
     * or a lookup that fails, is returned unchanged.
     */
    public static String checkEncodedResourceBundleLookup(String result) {
        if (result == null) return result;
        // A length above 2 requires at least one character between the two percent signs, and both
        // ends must be '%'.
        if (result.length() > 2 && result.charAt(0) == '%' && result.charAt(result.length() - 1) == '%') {
            // The first colon splits the value, so a key may itself contain colons. A value
            // without a colon is returned as is.
            int index  = result.indexOf(':');            
            if (index != -1) {
                String resourceBundle = result.substring(1, index);
                // For "%a.B:title%", the bundle class name is "a.B" and the key is "title".
                String key = result.substring(index + 1, result.length() - 1);                    
                try {
                    // localize using resourcebundle key
                    @SuppressWarnings("unchecked")
                    Class<? extends ResourceBundle> resourceBundleClass = (Class<? extends ResourceBundle>)ObjectUtil.getClass(resourceBundle);
                    // Any exception from loading the class or localizing is caught, and result
                    // keeps the encoded text.
                    result = PortalSystem.localizeMessage(resourceBundleClass, key, null, false);
                } catch (Exception e) {
                }  
            }                    
        }
        return result;
    }
}
