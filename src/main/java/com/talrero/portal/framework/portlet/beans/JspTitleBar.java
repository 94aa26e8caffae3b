/*
 * Builds the title bar of a portal portlet from bean properties (title, title link, width, window
 * state, tools-menu flag) plus a map of custom links. setPortlet fills it from a portlet bean: it
 * copies that portlet's properties, context and content type, then derives the title and link.
 * Permission checks and the layout lookup go through the IMechanicsManager component, keyed by a
 * proxy thing ID that is cached after it is first read from the "proxyuri" property. Cached output
 * is keyed by that proxy ID, varies by user and skin, and is only generated for content type 2.
 */
package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.thing.IProxyThingID;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletTitleBar;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Used to generate the HTML for the titlebar of a portal portlet.
 * JspTitleBar is a JavaBean implementation of IPortletTitleBar.
 * 
 * @see IPortletTitleBar
 * @deprecated
 */
@Deprecated
public class JspTitleBar extends JspPortletBean implements IPortletTitleBar, IProxyThingID {
	private static final long serialVersionUID = 3214954366088583485L;

	/** Title. */
	public static final String PROPERTY_TITLE = "title";
	/** Title link. */
	public static final String PROPERTY_TITLE_LINK = "titleLink";
	/** Title tools menu enabled. */
	public static final String PROPERTY_TOOLS_ENABLED = "toolsEnabled";

	/**
	 * Maps a caption to a URL. setCustomLinks merges into this map rather than replacing it, and
	 * getCustomLinks hands out the live map itself. Only the URLs, not the captions, feed the
	 * content key.
	 */
	protected Map<String,String> m_customLinks = new HashMap<String,String>();

	protected IPortletBean m_portletBean = null;

	/**
	 * Transient, so after deserialization this is null and getProxyThingID reloads it from the
	 * "proxyuri" property.
	 */
	protected transient IThingID m_proxyID = null;

	/**
	 * Lazily caches the "proxyuri" property. If that property is missing or is not an IThingID,
	 * null is returned and the lookup is retried on the next call.
	 */
	public IThingID getProxyThingID() throws PortalException {
		if (m_proxyID == null) {
			Object o = getProperty("proxyuri");
			if (o != null && o instanceof IThingID) {
				m_proxyID = (IThingID)o;
				return m_proxyID;
			}
		}
		return m_proxyID;
	}
	/**
	 * Writes the property and the cached field together so later reads through either path agree.
	 */
	public void setProxyThingID(IThingID thingID) throws PortalException {
		setProperty("proxyuri", thingID);
		m_proxyID = thingID;
	}

	@Override
	public IThingID getPortletThingID() throws PortalException {
		return super.getPortletThingID();
	}

	public void setTitle(String widgetTitle) {
		setProperty(PROPERTY_TITLE,widgetTitle);
	}
	
	public String getTitle() {
		return (String)getProperty(PROPERTY_TITLE);
	}
	
	public String getTitleLink() {
		return (String)getProperty(PROPERTY_TITLE_LINK);
	}

	public String getHelpLink() {
		return null;
	}

	public void setCustomLinks(Map<? extends String, ? extends String> links) {
		m_customLinks.putAll(links);
	}

	@Override
	public void addCustomLink(String caption, String url) {
		m_customLinks.put(caption, url);
	}

	public Map<String,String> getCustomLinks() {
		return m_customLinks;
	}
	
	/**
	 * Sets the desired width of the portlet.
	 * @param width A valid HTML width value
	 */
	public void setWidth(String width){
		setProperty("width",width);
	}

	@Override
	public String getWidth() {
		String width = this.getPropertyAsString("width");
		// Falls back to "100%" whenever StringTools.isEmpty reports the stored width as empty, for
		// example when setWidth was never called.
		return ((!StringTools.isEmpty(width))?width:"100%");
	}
	
	/**
	 * Returns the window state of the portlet.
	 * @return A valid window state, default is "normal"
	 */
	public String getWindowState() {
		return getPropertyAsString("windowState","normal");
	}
	
	public void setWindowState(String state) {
		setProperty("windowState",state);
	}
	
	public void setToolsMenuEnabled(boolean enabled) {
		setProperty(PROPERTY_TOOLS_ENABLED, new Boolean(enabled));
	}
	
	public boolean isToolsMenuEnabled() {
		// The tools menu counts as enabled until the property is explicitly set to false.
		return getPropertyAsBoolean(PROPERTY_TOOLS_ENABLED, true);
	}

	@Override
	public long getCacheAge() {
		return 0;
	}

	public boolean canMove() throws PortalException {
		// canMove depends on a "PortletData" property; without it the answer is false. With it,
		// the folder mechanics of the portlet's page decide, given the page, current user and
		// proxy ID.
		PortletData portlet = (PortletData)this.getProperty("PortletData");
		if ( portlet != null) {
			IThingID pageId = (IThingID)portlet.getPage().getUri();
			IThingID proxyId = getProxyThingID();
			IThingID userId = this.getPortletContext().getUserID();
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IFolderMechanics fm = (IFolderMechanics)mm.getMechanics(pageId);
			return fm.canMovePortlet(pageId, userId, proxyId,null);
		}
		return false;
	}
	
	public boolean canDoTitlebarAction(String action) throws PortalException {
		// With no proxy ID every action is allowed; otherwise the mechanics registered for the
		// proxy ID decide.
		boolean canIt = false;
		IThingID targetID = getProxyThingID();
		if ( targetID != null ) {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(targetID);
			canIt = bm.canDoTitlebarAction(targetID, action);
		} else {
			canIt = true;
		}
		return canIt;
	}

	public String getTitlebarLayout() throws PortalException {
		IThingID targetID = getProxyThingID();
		if ( targetID != null ) {
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(targetID);
			IView view = bm.view(targetID, getPortletContext().getUserID());
			// String.valueOf turns a missing layout property into the text "null", not an empty
			// string. The empty string is returned only when there is no proxy ID.
			return String.valueOf(view.getProperty("titlebar_layout"));
		} else {
			return "";
		}
	}

	// ****
	// JSP Page lifecycle
	// ****

	/**
	 * Override to use the proxy thing ID.
	 * @see com.talrero.portal.service.meta2.thing.IThingID
	 */
	@Override
	protected IThingID getPrimaryCacheKey() throws PortalException {
		// Cached content is keyed per proxy thing rather than per portlet, and the key is null
		// while no proxy ID has been set.
		return getProxyThingID();
	}
	
    /**
     * Override to always cache this content by user.
     * @return True, always.
     */
	@Override
	public boolean getContentVariesByUser() {
		return true;
	}
	
    /**
     * Override to always cache this content by skin.
     * @return True, always.
     */
	@Override
	public boolean getContentVariesBySkin() {
		return true;
	}
	
    @Override
    public String getContentKey() {
		// Key example: type name "Foo", tools enabled, one link "abcdefghijklmnopqrstuvwxyz" gives
		// "Foo|true|abcdefghijklmnopqrst". Link values are cut to 20 characters and appear in
		// HashMap iteration order.
		StringBuffer keyBuffer = new StringBuffer(200);
		// add the portlet type name as the HTML changes per portlet type
		keyBuffer.append(getPortletTypeName());
		addKey(String.valueOf(isToolsMenuEnabled()), 5, keyBuffer);
		//add custom link info to the key
		Map<String,String> customLinksMap = this.getCustomLinks();
		if (customLinksMap != null) {
			Iterator<String> iterator = customLinksMap.keySet().iterator();
			while (iterator.hasNext()) {
			    String key =iterator.next();
				addKey(customLinksMap.get(key), 20, keyBuffer);
			}
		}
		
        return keyBuffer.toString();
    }

	/**
	 * Override to generate content only for JSP content (type 2).
	 * @return The generated content, or null for other content types.
	 */
	@Override
	protected Reader generateContent() throws IOException, PortalException {
		// Other content types yield null, so nothing is rendered from the superclass for them.
		if (getContentTypeAsInt() == 2) {
			return super.generateContent();
		} else {
			return null;
		}
	}

	// ****
	// Within-Portal only
	// ****

	public void setPortlet(IPortletBean portlet) throws PortalException {
		m_portletBean = portlet;

		// Order matters: the copied portlet properties land first, then updateProperties
		// overwrites title, titleLink and noSpan, so the derived values win over any copied ones.
		setProperties(portlet.getProperties());
		setPortletContext(portlet.getPortletContext());
		setContentType(portlet.getContentType());
		updateProperties(portlet);
	}
	
	public IPortletBean getPortlet() {
		return m_portletBean;
	}

	protected void updateProperties(IPortletBean portletBean) throws PortalException {
		// copy the info from the currently viewed page		
		IPortletInfo info = portletBean.getPortletInfo();
		IURI uri = portletBean.getURI();
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(uri);
				
		// Title example: a BasicPortletBean with an empty name, info title "Weather", controller
		// caption "Details" and layout name "details" gives "Weather : Details". The suffix is
		// skipped when the caption is empty or exactly equals the layout name.
		StringBuffer title = new StringBuffer(128);
		if (portletBean instanceof BasicPortletBean) {
			BasicPortletBean bean = (BasicPortletBean)portletBean;
			title.append(StringTools.isEmpty(bean.getName())?info.getTitle():bean.getName());
			if (bean.usePortletController()) {
				String caption = bean.getLayoutInfo().getCaption();
				if (!StringTools.isEmpty(caption) && !caption.equals(bean.getLayoutInfo().getName())) {
					title.append(" : ");
					title.append(caption);
				}
			}
		} else {
			title.append(info.getTitle());
		}
		setProperty(PROPERTY_TITLE, title.toString());
		// The title link is whatever the viewable mechanics registered for the portlet's URI
		// return for that URI.
		setProperty(PROPERTY_TITLE_LINK,vm.getLink(uri));
		setProperty("noSpan","true");
	}
	
	/**
	 * Appends "|" plus at most limit characters of s, and adds nothing for empty values, so absent
	 * values leave no separator in the key.
	 */
	protected void addKey(String s, int limit, StringBuffer sb) {
		if (StringTools.isEmpty(s)) { return; }
		sb.append("|");
		sb.append(s.substring(0, Math.min(s.length(), limit)));
	}
	
	public String getSkinProperty(String name) throws PortalException {
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The skin mechanics are looked up by the fixed key "wm_xt_skin", not by a thing ID.
		ISkinMechanics sm = (ISkinMechanics)mm.getMechanics("wm_xt_skin");
		return sm.getCurrentClientProperty(getPortletContext(), name);
	}
}
