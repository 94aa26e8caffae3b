/*
 * Implements the default per-item behaviour that the mechanics manager hands out for stored portal
 * items, registered as an OSGi component under the name "basic" in the "storage" category.
 * Permission questions are mostly answered by fetching the "access" mechanics from the manager and
 * either testing one right in its IRightSet or passing the call straight through. Presentation
 * helpers build icon paths, links and CSS from the item's style, xtype or base type. Lifecycle
 * operations (create, copy, move, reference, delete, destroy) change the thing and then invalidate
 * a container cache shared by all instances through static fields. Relation children are cached
 * per container in the named relation cache. The container cache and its event listener are
 * created lazily together and released together in shutdown.
 */
package com.talrero.portal.mech.storage.impl;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.event.IPurgeEvent;
import com.talrero.portal.event.impl.PurgeEvent;
import com.talrero.portal.event.inso.impl.InsoEvent;
import com.talrero.portal.event.modify.IAddNoteEvent;
import com.talrero.portal.event.modify.ICacheInvalidateEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.modify.impl.AddNoteEvent;
import com.talrero.portal.event.modify.impl.CacheInvalidateEvent;
import com.talrero.portal.event.modify.impl.UpdateEvent;
import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.event.remove.impl.DeleteEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.clipboard.impl.ClipboardMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.cache.ICache;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaEvent;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IMetaQueryService;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.query.IThingRelationQuery;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.system.IStyle;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingNameInfo;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.service.view.impl.TemporaryListViewFactory;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { IBasicMechanics.class, IMechanics.class }, property = { "name:String=basic",
		"category:String=storage" }, immediate = true)
public class BasicMechanics extends ClipboardMechanics implements IBasicMechanics {
	// Built from getClass(), so a subclass logs under its own class name, not this one.
	private Logger logger = LoggerFactory.getLogger(getClass());
	// Property key whose string value is parsed with Boolean.valueOf in updateProperties to decide
	// the insoConvert flag passed along with uploaded file content.
	public static final String SAVE_HTML = "savehtml";
	// Property key for an item's style; in updateProperties the string "0" clears the style and
	// any other value is resolved as a URI.
	public static final String STYLE_PROPERTY = "styleID";
	// Inserted into a base-type icon file name when the requested icon type starts with "large".
	public static final String LARGE_ICON_PREFIX = "large_";
	// Joined directly after the context path and before the item ID when building thumbnail URLs;
	// no separator is added between this path and the item ID.
	public static final String THUMBNAIL_IMAGES_PATH = "/ui/cache/images/thumbnails";
	public static final String THUMBNAIL_ICON_SUFFIX = ".png";
	// URI of the folder whose container-cache entry is flushed by ContainerCacheInvalidator.
	public static final String XTYPE_FOLDER = "system.folder.xtypes";
	// Cache name used for the per-container map from relation type ID to child ID list.
	public static final String THING_RELATION_CACHE = "ThingRelationCache";
	protected int m_defaultCookieStartIndex = 1;
	// System property holding the time-to-live passed to thing deletion; read by getTimeToLive
	// with a default of "0".
	public static final String TIME_TO_LIVE_CONFIG_KEY = "delete.time.to.live";
	// Static, so every instance and subclass shares one container cache; set on first use by
	// getContainerCache and cleared by shutdown.
	private static ITimedCache s_containerCache = null;
	// Created at the same time as s_containerCache; kept so shutdown can unregister it from the
	// synchronous listeners.
	private static ContainerCacheInvalidator s_cacheInvalidator = null;

	// Overridden here so the OSGi @Activate annotation sits on this component class; the
	// configuration map goes unchanged to the superclass.
	@Override
	@Activate
	protected void activate(final Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	// Overridden only to carry @Deactivate for this component; all work is done by the superclass.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	// The listener is removed before the cache reference is dropped: a listener still registered
	// would call getContainerCache on its next event, which would rebuild the cache and register
	// another invalidator.
	@Override
	public void shutdown() {
		if (s_cacheInvalidator != null) {
			IMetaEvent.SynchronousListeners.remove(s_cacheInvalidator);
			s_cacheInvalidator = null;
		}
		s_containerCache = null;
		super.shutdown();
	}

	// Synchronous meta-event listener that subscribes itself in its constructor, so building one
	// is enough to start receiving events; getContainerCache builds exactly one when it first
	// creates the cache.
	public static class ContainerCacheInvalidator implements IMetaEvent.ISynchronousListener {
		private Logger logger = LoggerFactory.getLogger(getClass());

		public ContainerCacheInvalidator() {
			IMetaEvent.SynchronousListeners.add(this);
		}

		/**
		 * Reacts only to events whose ID is 3 and ignores every other ID. It resolves the
		 * XTYPE_FOLDER URI, then flushes and updates that folder's container-cache key. A
		 * PortalException is logged as a warning and not rethrown, so the event source keeps
		 * running; a null lookup result skips the flush.
		 */
		public void onSynchronousEvent(final IMetaEvent ev) {
			if (ev.getEventID() == 3) {
				try {
					final IThingID containerID = (IThingID) PortalSystem.getPortalSystem()
							.acquireURI(XTYPE_FOLDER);
					if (containerID != null) {
						final ITimedCache containerCache = getContainerCache();
						final ICacheKey key = containerCache.createKey(containerID);
						containerCache.flush(key);
						containerCache.update(key);
					}
				} catch (final PortalException e) {
					logger.warn(e.getMessage(), e);
				}
			}
		}
	}

	// Grants viewing in two stages: right 0 must be present in the user's right set, and then, if
	// the portlet provider has info for the item with status 2, the answer turns to false and a
	// localized details message naming the portlet title is attached. Any URI that is not an
	// IThingID is always refused, and the portlet status is only consulted once the right check
	// has passed.
	@Override
	public boolean canView(final IURI itemId, final IThingID userId, final Map<?, ?> capabilities)
			throws PortalException {
		boolean b = false;
		if (itemId instanceof IThingID) {
			final IAccessMechanics access = getAccessMechanics();
			final IRightSet rights = access.getAccessEx((IThingID) itemId, userId);
			b = rights.hasRight(0);
		}
		if (b) {
			final IPortletProvider pp = PortalSystem
					.getComponentProvider(IPortletProvider.class);
			final IPortletInfo portletInfo = pp.getPortletInfo(itemId);
			if (portletInfo != null) {
				if (portletInfo.getStatus() == 2) {
					b = false;
					PortalException.addDetailsMesasge(getGlobalProvider().getMessageInfo(Mech.class,
							"POP.003.0024", new Object[] { portletInfo.getTitle() }));
				}
			}
		}
		return b;
	}

	// Builds a view from the ID alone, with no rights attached; URIs that are not IThingIDs yield
	// null.
	@Override
	public IView view(final IURI itemId) throws PortalException {
		IView view = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			view = new ThingView(thingId);
		}
		return view;
	}

	// Computes the user's rights first and stores them as an int in the ThingView together with
	// the user ID; the other constructor arguments are fixed defaults. A URI that is not an
	// IThingID yields null.
	@Override
	public IView view(final IURI itemId, final IThingID userId) throws PortalException {
		IView view = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			final IAccessMechanics access = getAccessMechanics();
			final IRightSet rights = access.getAccessEx(thingId, userId);
			view = new ThingView(thingId, rights.toInt(), 0, false, null, 0, userId);
		}
		return view;
	}

	// Tries the sources in a fixed order and returns the first non-null path. getThumbnailIcon
	// answers for any type starting with "thumbnail", and getBaseTypeIcon answers for every
	// IThingID, so super.getIcon is reached only for other URI kinds with a non-thumbnail type.
	// Reordering the calls changes which icon wins.
	@Override
	public String getIcon(final IURI itemId, final String type) throws PortalException {
		String icon = null;
		// try to get thumbnail icon
		icon = getThumbnailIcon(itemId, type);
		if (icon != null) {
			return icon;
		}
		// try to get style icon
		icon = getStyleIcon(itemId, type);
		if (icon != null) {
			return icon;
		}
		// try to get xtype icon
		icon = getXTypeIcon(itemId, type);
		if (icon != null) {
			return icon;
		}
		// try to get basetype icon
		icon = getBaseTypeIcon(itemId, type);
		if (icon != null) {
			return icon;
		}
		return super.getIcon(itemId, type);
	}

	// Builds the path only when the type starts with "thumbnail", whatever the item is. Example:
	// context path "/p", item text "X", type "thumbnailBig" gives
	// "/p/ui/cache/images/thumbnailsXthumbnailBig.png"; the exact type "thumbnail" gives
	// "/p/ui/cache/images/thumbnailsX.png".
	protected String getThumbnailIcon(final IURI itemId, final String type) throws PortalException {
		if (type != null && type.startsWith("thumbnail")) {
			final StringBuffer icon = new StringBuffer(256);
			final IClusterProvider cp = PortalSystem
					.getComponentProvider(IClusterProvider.class);
			icon.append(cp.getContextPath());
			icon.append(THUMBNAIL_IMAGES_PATH);
			icon.append(itemId);
			if (!"thumbnail".equals(type)) {
				icon.append(type);
			}
			icon.append(THUMBNAIL_ICON_SUFFIX);
			return icon.toString();
		}
		return null;
	}

	// Returns the icon of the item's style only when the item ID is valid, the item and its style
	// both have state 1, and the style thing is an IStyle. An empty icon string becomes null so
	// getIcon moves on to the next source.
	protected String getStyleIcon(final IURI itemId, final String type) throws PortalException {
		String icon = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			if (thingId.isValid()) {
				if (thingId.getThing().getState() == 1) {
					final IThing thing = thingId.getThing();
					final IThingID styleId = thing.getStyleID();
					if (styleId != null && styleId.isValid()) {
						if (styleId.getThing().getState() == 1) {
							final IThing styleThing = styleId.getThing();
							if (styleThing instanceof IStyle) {
								final IStyle style = (IStyle) styleThing;
								icon = style.getIcon();
								if (icon != null) {
									if (icon.length() < 1) {
										icon = null;
									}
								}
								// For reference types the file name gets a "ref_" prefix under
								// "/ui/images/". Example: "folders/open.gif" becomes
								// "/ui/images/folders/ref_open.gif". An icon with no '/' is
								// returned unchanged, and no context path is prepended here.
								if (icon != null && type != null && type.startsWith("reference")) {
									final int pathIndex = icon.lastIndexOf('/');
									if (pathIndex != -1) {
										final StringBuffer buf = new StringBuffer(256);
										buf.append("/ui/images/");
										buf.append(icon.substring(0, pathIndex + 1));
										buf.append("ref_");
										buf.append(icon.substring(pathIndex + 1));
										icon = buf.toString();
									}
								}
							}
						}
					}
				}
			}
		}
		return icon;
	}

	// Builds a widget icon path under the xtype's portlet directory, but only for valid state-1
	// items whose xtype is not the default for their base type, so base-type items fall through to
	// getBaseTypeIcon. Example: xtype name "calendar", context "/p", type "reference" gives
	// "/p/ui/portlets/calendar/images/ref_icon_widget.gif".
	protected String getXTypeIcon(final IURI itemId, final String type) throws PortalException {
		String icon = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			if (thingId.isValid()) {
				if (thingId.getThing().getState() == 1) {
					if (!isBaseType(thingId)) {
						final String xtype = thingId.getMetaContext().getXTypeService()
								.getXTypeName(thingId.getXTypeID());
						final IClusterProvider cp = PortalSystem
								.getComponentProvider(IClusterProvider.class);
						final StringBuffer buf = new StringBuffer(256);
						buf.append(cp.getContextPath());
						buf.append("/ui/portlets/");
						buf.append(xtype);
						buf.append("/images/");
						if (type != null && type.startsWith("reference")) {
							buf.append("ref_");
						}
						buf.append("icon_");
						buf.append("widget");
						buf.append(".gif");
						icon = buf.toString();
					}
				}
			}
		}
		return icon;
	}

	// Answers for every IThingID, with no validity or state check, which makes it the last
	// fallback in getIcon for thing IDs. Since a type cannot start with both "reference" and
	// "large", at most one prefix is applied. Example: base type "document", context "/p", type
	// "large" gives "/p/ui/images/large_icon_document.gif".
	protected String getBaseTypeIcon(final IURI itemId, final String type) throws PortalException {
		String icon = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			final String basetype = thingId.getMetaContext().getTypeService()
					.getTypeName(thingId.getTypeID());
			final IClusterProvider cp = PortalSystem
					.getComponentProvider(IClusterProvider.class);
			final StringBuffer buf = new StringBuffer(256);
			buf.append(cp.getContextPath());
			buf.append("/ui/images/");
			if (type != null) {
				if (type.startsWith("reference")) {
					buf.append("ref_");
				}
			}
			if (type != null) {
				if (type.startsWith("large")) {
					buf.append(LARGE_ICON_PREFIX);
				}
			}
			buf.append("icon_");
			buf.append(basetype);
			buf.append(".gif");
			icon = buf.toString();
		}
		return icon;
	}

	// A null type gets the plain superclass link. The four layout types take the superclass link
	// for that type and append a layout parameter; help and edit switch the portlet mode;
	// maximized, restored and minimized switch the window state. Any other type goes to the
	// superclass.
	@Override
	public String getLink(final IURI itemId, final String type) throws PortalException {
		if (type == null) {
			return super.getLink(itemId, null);
		}
		else if ("properties".equals(type) || "permissions".equals(type)
				|| "subscriptions".equals(type) || "comments".equals(type)) {
			final StringBuffer link = new StringBuffer(256);

			link.append(super.getLink(itemId, type));
			// Picks the separator from whether the link already has a query. Example: "/item?id=5"
			// with type "comments" becomes "/item?id=5&layout=comments", while "/item" becomes
			// "/item?layout=comments".
			link.append(link.indexOf("?") == -1 ? '?' : '&');
			link.append("layout").append('=');
			link.append(type);
			return link.toString();
		}
		else if ("help".equals(type)) {
			return _createPortletUrl(itemId, PortletMode.HELP);
		}
		else if ("edit".equals(type)) {
			return _createPortletUrl(itemId, PortletMode.EDIT);
		}
		else if (type.equals("maximized")) {
			return _createPortletUrl(itemId, WindowState.MAXIMIZED);
		}
		else if (type.equals("restored")) {
			return _createPortletUrl(itemId, WindowState.NORMAL);
		}
		else if (type.equals("minimized")) {
			return _createPortletUrl(itemId, WindowState.MINIMIZED);
		}
		return super.getLink(itemId, type);
	}

	// Hook run after the portlet mode is set on a render URL. This version clears both the target
	// action and the target view whatever the two modes are; subclasses can override it to keep
	// either.
	protected void cleanPortletUrlForPortletModeSwitch(final IPortletURL portletURL,
			final PortletMode prevMode, final PortletMode newMode) throws PortalException {
		portletURL.setTargetAction(null);
		portletURL.setTargetView(null);
	}

	// Creates a render URL for the item's portlet bean in a context acquired with true, then
	// switches the mode. The current mode comes from the controller bean, or is VIEW when there is
	// none, and is passed to the cleanup hook. A PortletException here returns null, whereas the
	// window-state variant throws.
	private String _createPortletUrl(final IURI itemId, final PortletMode mode)
			throws PortalException {
		final IContext context = ContextFactory.acquireContext(true);
		final PortletHelper helper = new PortletHelper();
		final IPortletBean portletBean = helper.instantiateBean(context, itemId);
		final IPortletControllerBean pcb = portletBean.getControllerBean();
		final PortletMode currentPortletMode = pcb != null ? pcb.getPortletMode()
				: PortletMode.VIEW;
		final IPortletURL portletURL = portletBean.createRenderUrl();
		try {
			portletURL.setPortletMode(mode);
			cleanPortletUrlForPortletModeSwitch(portletURL, currentPortletMode, mode);
		}
		catch (final PortletException e) {
			return null;
		}
		return portletURL.toString();
	}

	// Same bean and render-URL setup as the mode variant, but only the window state changes; no
	// cleanup hook runs, and a PortletException is wrapped in a PortalException.
	private String _createPortletUrl(final IURI itemId, final WindowState state)
			throws PortalException {
		final IContext context = ContextFactory.acquireContext(true);
		final PortletHelper helper = new PortletHelper();
		final IPortletBean portletBean = helper.instantiateBean(context, itemId);
		final IPortletURL portletURL = portletBean.createRenderUrl();
		try {
			portletURL.setWindowState(state);
		}
		catch (final PortletException e) {
			throw new PortalException(e);
		}
		return portletURL.toString();
	}

	// Returns the info text of the item's style, with the same validity, state-1 and IStyle checks
	// as getStyleIcon; null when any check fails.
	@Override
	public String getCss(final IURI itemId, final String type) throws PortalException {
		String css = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			if (thingId.isValid()) {
				if (thingId.getThing().getState() == 1) {
					final IThing thing = thingId.getThing();
					final IThingID styleId = thing.getStyleID();
					if (styleId != null && styleId.isValid()) {
						if (styleId.getThing().getState() == 1) {
							final IThing styleThing = styleId.getThing();
							if (styleThing instanceof IStyle) {
								final IStyle style = (IStyle) styleThing;
								css = style.getInfo();
							}
						}
					}
				}
			}
		}
		return css;
	}

	// For thing views, "type" and "xtype" are answered from the view itself. For a folder view
	// that has a folderType property, the "name" property is replaced by a localized label chosen
	// by folder type, and only when a context already exists (acquired with false). Every case
	// that is not answered here falls back to the superclass.
	@Override
	public String getListProperty(final IView view, final String property) throws PortalException {
		IThingView thingView = null;
		if (view instanceof IThingView) {
			thingView = (IThingView) view;
			if ("type".equals(property)) {
				return thingView.getTypeName();
			}
			if ("xtype".equals(property)) {
				return thingView.getXTypeName();
			}
		}
		if (thingView != null) {
			if (thingView.getXTypeName().equals("folder")) {
				final Object folderType = thingView.getProperty("folderType");
				if (folderType != null && "name".equals(property)) {
					final IContext context = ContextFactory.acquireContext(false);
					if (context != null) {
						String str = null;
						// A folderType that does not parse as an integer becomes 0. Only 1, 2, 3,
						// 4 and 6 have labels; any other value leaves str null and the superclass
						// answers.
						switch (StringTools.parseIntDef(folderType.toString(), 0)) {
						case 1:
							String userName = null;
							// Folder type 1 puts the owner's name into the label by walking view,
							// thing, owner ID, owner thing and name.
							try {
								userName = ((IThingView) view).getThingID().getThing().getOwnerID()
										.getThing().getName();
							}
							catch (final Throwable e) {
								userName = context.getUserName();
							}
							str = getGlobalProvider().getMessageInfo(BizPolicy.class,
									"POP.002.0070",
									new String[] { userName }).getLocalizedMessage(false);
							break;
						case 2:
							str = getGlobalProvider().getMessageInfo(BizPolicy.class,
									"POP.002.0071", null)
									.getLocalizedMessage(false);
							break;
						case 3:
							str = getGlobalProvider().getMessageInfo(BizPolicy.class,
									"POP.002.0072", null)
									.getLocalizedMessage(false);
							break;
						case 4:
							str = getGlobalProvider().getMessageInfo(BizPolicy.class,
									"POP.002.0074", null)
									.getLocalizedMessage(false);
							break;
						case 6:
							str = getGlobalProvider().getMessageInfo(BizPolicy.class,
									"POP.002.0073", null)
									.getLocalizedMessage(false);
							break;
						}
						if (str != null) {
							return str;
						}
					}
				}
			}
		}
		return super.getListProperty(view, property);
	}

	// Thing views are enabled exactly when their ID passes isNormal (valid and state 1); every
	// other view kind is decided by the superclass.
	@Override
	public boolean isEnabled(final IView view) throws PortalException {
		boolean isEnabled = true;
		if (view instanceof IThingView) {
			final IThingView thingView = (IThingView) view;
			final IThingID thingID = thingView.getThingID();
			isEnabled = isNormal(thingID);
		}
		else {
			isEnabled = super.isEnabled(view);
		}
		return isEnabled;
	}

	@Override
	@Deprecated
	public IPagingCookie createPagingCookie(final IURI itemId, final IThingID userId,
			final String view, final int start, final int pageSize, final String sort,
			final String order) throws PortalException {
		// Returns null for a URI that is not an IThingID. Otherwise the cookie is filled with
		// defaults: start 0 becomes 1; page size 0 becomes the user's page size, or 10 if that is
		// also 0; a null sort becomes "name" and a null order "ascending". Example: start 0, size
		// 0, user size 0 gives start 1, size 10.
		IPagingCookie cookie = null;
		if (itemId instanceof IThingID) {
			final IThingID thingId = (IThingID) itemId;
			cookie = createPagingCookie(thingId);
			cookie.setResourceID(itemId);
			cookie.setView(view);
			cookie.setUserID(userId);
			int nStart = start;
			if (nStart == 0) {
				nStart = 1;
			}
			int nPageSize = pageSize;
			if (nPageSize == 0) {
				// The user's own mechanics are looked up from the manager by user ID and must
				// implement IUserMechanics, or the cast fails.
				final IUserMechanics user = (IUserMechanics) getManager().getMechanics(userId);
				nPageSize = user.getPageSize(userId);
				if (nPageSize == 0) {
					nPageSize = 10;
				}
			}
			String sSort = sort;
			if (sSort == null) {
				sSort = "name";
			}
			String sOrder = order;
			if (sOrder == null) {
				sOrder = "ascending";
			}
			cookie.setStart(nStart);
			cookie.setPageSize(nPageSize);
			cookie.setSort(sSort);
			cookie.setOrder(sOrder);
		}
		return cookie;
	}

	@Deprecated
	protected IPagingCookie createPagingCookie(final IThingID thingId) throws PortalException {
		return thingId.getMetaContext().getViewService().createCookie();
	}

	// ---------------------------------------------
	// Clipboard Operations
	// ---------------------------------------------
	@Override
	public boolean canCutToClipboard(final IURI itemId, final IThingID userId,
			final IURI containerId, final boolean isReference) throws PortalException {
		// Both IDs are cast to IThingID. Cutting a reference is decided by the container's
		// mechanics through canRemoveReference with the child's xtype ID; cutting the item itself
		// requires canDelete, which is right 7.
		final IThingID thingId = (IThingID) itemId;
		final IThingID containerThingId = (IThingID) containerId;
		if (isReference) {
			final IContainerMechanics conMech = (IContainerMechanics) getManager()
					.getMechanics(containerId);
			return conMech.canRemoveReference(containerThingId, userId, thingId.getXTypeID());
		}
		else {
			return canDelete(thingId, userId);
		}
	}

	// Copying is never refused here; every item, user and container answers true.
	@Override
	public boolean canCopyToClipboard(final IURI itemId, final IThingID userId,
			final IURI containerId, final boolean isReference) throws PortalException {
		return true;
	}

	// ---------------------------------------------
	// Access Methods
	// ---------------------------------------------
	public boolean canViewContent(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		// Viewing content needs only right 0, the same right canView tests first.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(0);
	}

	public void checkViewContent(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException, PortalAccessException {
		// Each checkXxx method below follows one pattern: it calls the matching canXxx and throws
		// a PortalAccessException carrying its own message key, the user ID and the item ID when
		// the answer is false.
		if (!canViewContent(itemId, userId, capabilities))
			throw new PortalAccessException(Mech.class, "POP.003.0025",
					userId, itemId);
	}

	public boolean canListContainers(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		// Listing containers needs right 0.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(0);
	}

	@Override
	public void checkListContainers(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException, PortalAccessException {
		if (!canListContainers(itemId, userId, capabilities))
			throw new PortalAccessException(Mech.class,
					"POP.003.0026", userId, itemId);
	}

	public boolean canListNotes(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		// Listing notes needs right 0.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(0);
	}

	@Override
	public void checkListNotes(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException, PortalAccessException {
		if (!canListContainers(itemId, userId, capabilities))
			throw new PortalAccessException(Mech.class,
					"POP.003.0027", userId, itemId);
	}

	public boolean canListAccess(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		// Listing access entries needs right 0.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(0);
	}

	public void checkListAccess(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException, PortalAccessException {
		if (!canListAccess(itemId, userId, capabilities))
			throw new PortalAccessException(Mech.class,
					"POP.003.0028", userId, itemId);
	}

	public boolean canViewAuthentication(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		// Viewing authentication settings needs right 0.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(0);
	}

	@Override
	public void checkViewAuthentication(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException, PortalAccessException {
		if (!canViewAuthentication(itemId, userId, capabilities))
			throw new PortalAccessException(Mech.class,
					"POP.003.0029", userId, itemId);
	}

	// Checks right 2 on the xtype ID itself, not on a container, and also requires that the
	// xtype's portlet either has no info or has status exactly 0. Example: an xtype with status 1
	// passes canView, which only refuses status 2, but fails here.
	public boolean canCreate(final IThingID xtypeId, final IThingID userId) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(xtypeId, userId);
		final IXType xtype = (IXType) xtypeId.getThing();
		final IPortletProvider widgieChrist = PortalSystem
				.getComponentProvider(IPortletProvider.class);
		final IPortletInfo info = widgieChrist.getPortletInfo(xtype.getThingID());
		return (rights.hasRight(2)
				&& (info == null || info.getStatus() == 0));
	}

	public void checkCreate(final IThingID xtypeId, final IThingID userId)
			throws PortalException, PortalAccessException {
		if (!canCreate(xtypeId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0030", userId, xtypeId);
	}

	public boolean canUpdateContent(final IThingID itemId, final IThingID userId)
			throws PortalException {
		// Updating content needs right 4; adding notes, removing notes and updating properties use
		// the same right.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(4);
	}

	public void checkUpdateContent(final IThingID itemId, final IThingID userId)
			throws PortalException, PortalAccessException {
		if (!canUpdateContent(itemId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0031", userId, itemId);
	}

	public boolean canAddNote(final IThingID itemId, final IThingID userId) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(4);
	}

	public boolean canRemoveNote(final IThingID itemId, final IThingID userId)
			throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(4);
	}

	@Override
	public void checkAddNote(final IThingID itemId, final IThingID userId)
			throws PortalException, PortalAccessException {
		if (!canAddNote(itemId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0032", userId, itemId);
	}

	@Override
	public void checkRemoveNote(final IThingID itemId, final IThingID userId)
			throws PortalException, PortalAccessException {
		if (!canRemoveNote(itemId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0033", userId, itemId);
	}

	@Override
	public boolean canUpdateProperties(final IThingID itemId, final IThingID userId)
			throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(4);
	}

	@Override
	public void checkUpdateProperties(final IThingID itemId, final IThingID userId)
			throws PortalException, PortalAccessException {
		if (!canUpdateProperties(itemId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0034", userId, itemId);
	}

	@Override
	public boolean canDelete(final IThingID itemId, final IThingID userId)
			throws PortalException {
		// Deleting needs right 7; canCutToClipboard relies on this for non-reference cuts.
		final IAccessMechanics access = getAccessMechanics();
		final IRightSet rights = access.getAccessEx(itemId, userId);
		return rights.hasRight(7);
	}

	public void checkDelete(final IThingID itemId, final IThingID userId)
			throws PortalException, PortalAccessException {
		if (!canDelete(itemId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0035", userId, itemId);
	}

	@Override
	public boolean canSetOwner(final IThingID itemId, final IThingID userId) throws PortalException {
		// Owner, ACE, authentication and security-realm permissions are decided entirely by the
		// access mechanics; these methods only forward the arguments.
		final IAccessMechanics access = getAccessMechanics();
		return access.canSetOwner(itemId, userId);
	}

	@Override
	public void checkSetOwner(final IThingID itemId, final IThingID userId)
			throws PortalException, PortalAccessException {
		final IAccessMechanics access = getAccessMechanics();
		access.checkSetOwner(itemId, userId);
	}

	@Override
	public boolean canSetAccess(final IThingID itemId, final IThingID userId,
			final boolean recursive) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		return access.canSetAccess(itemId, userId, recursive);
	}

	@Override
	public void checkSetAccess(final IThingID itemId, final IThingID userId, final boolean recursive)
			throws PortalException, PortalAccessException {
		final IAccessMechanics access = getAccessMechanics();
		access.checkSetAccess(itemId, userId, recursive);
	}

	@Override
	public boolean canRemoveAccess(final IThingID itemId, final IThingID userId,
			final boolean recursive) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		return access.canRemoveAccess(itemId, userId, recursive);
	}

	@Override
	public void checkRemoveAccess(final IThingID itemId, final IThingID userId,
			final boolean recursive) throws PortalException, PortalAccessException {
		final IAccessMechanics access = getAccessMechanics();
		access.checkRemoveAccess(itemId, userId, recursive);
	}

	@Override
	public boolean canSetAuthentication(final IThingID itemId, final IThingID userId,
			final boolean recursive) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		return access.canSetAuthentication(itemId, userId, recursive);
	}

	@Override
	public void checkSetAuthentication(final IThingID itemId, final IThingID userId,
			final boolean recursive) throws PortalException, PortalAccessException {
		final IAccessMechanics access = getAccessMechanics();
		access.checkSetAuthentication(itemId, userId, recursive);
	}

	public boolean canCloneRemote(final IThingID destContainerId, final IThingID srcItemId,
			final IThingID userId) throws PortalException {

		// only the admin user or members of the admin role may clone remotely
		boolean isAdminUser = userId
				.equals(destContainerId.getMetaContext().getUserService().getAdminUserID());

		if (!isAdminUser) {
			final IDirSystem dirSystem = PortalSystem
					.getComponentProvider(IDirSystem.class);
			final IRoleSystem roleSystem = dirSystem.getRoleSystem();
			final IDirRole dirRole = roleSystem.getAdminRole();
			if (dirRole != null) {
				final IRoleProvider provider = roleSystem
						.getRoleProviderFromThing(dirRole.getRoleProviderID());
				if (provider != null) {
					isAdminUser = provider.isMemberOfRole(userId, dirRole);
				}
			}

		}

		return isAdminUser;
	}

	@Override
	public void checkCloneRemote(final IThingID destContainerId, final IThingID srcItemId,
			final IThingID userId) throws PortalException, PortalAccessException {
		if (!canCloneRemote(destContainerId, srcItemId, userId))
			throw new PortalAccessException(Mech.class,
					"POP.003.0036", userId,
					destContainerId);
	}

	public boolean canDestroy(final IThingID thingID, final IThingID userID)
			throws PortalException {

		// Same admin test as canCloneRemote, using the meta context of the thing being destroyed;
		// a non-admin user gets the role provider's membership answer directly.
		final boolean isAdminUser = userID.equals(thingID.getMetaContext().getUserService()
				.getAdminUserID());

		if (!isAdminUser) {
			final IDirSystem dirSystem = PortalSystem
					.getComponentProvider(IDirSystem.class);
			final IRoleSystem roleSystem = dirSystem.getRoleSystem();
			final IDirRole dirRole = roleSystem.getAdminRole();
			if (dirRole != null) {
				final IRoleProvider provider = roleSystem
						.getRoleProviderFromThing(dirRole.getRoleProviderID());
				if (provider != null) {
					return provider.isMemberOfRole(userID, dirRole);
				}
			}
		}
		return isAdminUser;
	}

	@Override
	public void checkDestroy(final IThingID thingID, final IThingID userID)
			throws PortalException, PortalAccessException {
		if (!canDestroy(thingID, userID)) {
			throw new PortalAccessException(Mech.class,
					"POP.003.0037", userID, thingID);
		}
	}

	// ---------------------------------------------
	// Auditing Events (Optional)
	// ---------------------------------------------
	public void fireViewContentEvent(final IThingID itemId, final IThingID userId, final int status)
			throws PortalException {
	}

	@Override
	public void fireListContainersEvent(final IThingID itemId, final IThingID userId,
			final int status) throws PortalException {
	}

	@Override
	public void fireListNotesEvent(final IThingID itemId, final IThingID userId, final int status)
			throws PortalException {
	}

	@Override
	public void fireAddNoteEvent(final IThingID itemId, final IThingID userId, final int status)
			throws PortalException {
		// Raises the add-note event; fireRemoveNoteEvent raises the same event class with a
		// trailing false, and that flag is the only difference between the two.
		final IAddNoteEvent addNoteEvent = new AddNoteEvent(itemId, userId, status);
		addNoteEvent.raise();
	}

	@Override
	public void fireRemoveNoteEvent(final IThingID itemId, final IThingID userId, final int status)
			throws PortalException {
		final IAddNoteEvent addNoteEvent = new AddNoteEvent(itemId, userId, status, false);
		addNoteEvent.raise();
	}

	public void fireListAccessEvent(final IThingID itemId, final IThingID userId, final int status)
			throws PortalException {
	}

	@Override
	public void fireViewAuthenticationEvent(final IThingID itemId, final IThingID userId,
			final int status) throws PortalException {
	}

	@Override
	public void fireUpdateContentEvent(final IThingID itemId, final IThingID userId,
			final int status, final DifferenceMap differences) throws PortalException {
		// Content updates are always raised with the final argument 1, whereas
		// fireUpdatePropertiesEvent uses 0 and raises nothing for an empty difference map.
		final IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status, differences,
				1);
		updateEvent.raise();
	}

	public void fireCacheInvalidateEvent(final IThingID itemId, final IThingID userId)
			throws PortalException {
		// Raised with status 0 and an empty difference map, so listeners learn only which item and
		// user are involved.
		final DifferenceMap map = new DifferenceMap();
		final ICacheInvalidateEvent invalCacheEvent = new CacheInvalidateEvent(itemId, userId,
				0, map);
		invalCacheEvent.raise();
	}

	public void fireInsoEvent(final IThingID itemId, final IThingID userId) throws PortalException {
		// Only content things raise the event; its headers carry the content URI, the thing ID and
		// the MIME type with its encoding part removed by MimeUtil.stripEncoding.
		final IThing thing = itemId.getThing();
		if (thing instanceof IContent) {
			final IContent content = (IContent) itemId.getThing();
			final HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("uri", content.getContentURI().toString());
			headers.put("thingID", itemId.toString());
			headers.put("mimetypeext", MimeUtil.stripEncoding(content.getMimeType()));
			final InsoEvent event = new InsoEvent(headers);
			event.raise();
		}
	}

	@Override
	public void fireUpdatePropertiesEvent(final IThingID itemId, final IThingID userId,
			final int status, final DifferenceMap differences) throws PortalException {
		// A null or empty difference map raises nothing, so property saves that changed nothing
		// stay silent.
		if (differences != null && !differences.isEmpty()) {
			final IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status, differences,
					0);
			updateEvent.raise();
		}
	}

	@Override
	public void fireDeleteEvent(final IThingID itemId, final IThingID containerId,
			final IThingID userId, final int status) throws PortalException {
		// DeleteEvent takes the container first and the deleted item last, unlike the order of
		// this method's parameters.
		final IDeleteEvent deleteEvent = new DeleteEvent(containerId, userId, status, itemId);
		deleteEvent.raise();
	}

	@Override
	public void firePurgeEvent(final IThingID itemID, final IThingID containerID,
			final IThingID userID) throws PortalException {
		// Purge events are always raised with status 0.
		final IPurgeEvent purgeEvent = new PurgeEvent(itemID, containerID, 0,
				userID);
		purgeEvent.raise();
	}

	@Override
	public void fireSetOwnerEvent(final IThingID itemId, final IThingID userId, final int status,
			final IThingID newOwnerId, final IThingID oldOwnerId) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		// The overloads without a recursive flag pass false; all set-owner, access, remove-access
		// and authentication events are raised by the access mechanics.
		access.fireSetOwnerEvent(itemId, userId, status, newOwnerId, oldOwnerId, false);
	}

	@Override
	public void fireSetOwnerEvent(final IThingID itemId, final IThingID userId, final int status,
			final IThingID newOwnerId, final IThingID oldOwnerId, final boolean recursive)
			throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireSetOwnerEvent(itemId, userId, status, newOwnerId, oldOwnerId, recursive);
	}

	@Override
	public void fireSetAccessEvent(final IThingID itemId, final IThingID userId, final int status,
			final List<? extends IURI> principalIds) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireSetAccessEvent(itemId, userId, status, principalIds, false);
	}

	@Override
	public void fireSetAccessEvent(final IThingID itemId, final IThingID userId, final int status,
			final List<? extends IURI> principalIds, final boolean recursive)
			throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireSetAccessEvent(itemId, userId, status, principalIds, recursive);
	}

	@Override
	public void fireRemoveAcccesEvent(final IThingID itemId, final IThingID userId,
			final int status, final List<? extends IURI> principalIds) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireRemoveAcccesEvent(itemId, userId, status, principalIds, false);
	}

	@Override
	public void fireRemoveAcccesEvent(final IThingID itemId, final IThingID userId,
			final int status, final List<? extends IURI> principalIds, final boolean recursive)
			throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireRemoveAcccesEvent(itemId, userId, status, principalIds, recursive);
	}

	@Override
	public void fireSetAuthenticationEvent(final IThingID itemId, final IThingID userId,
			final int status, final String scheme) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireSetAuthenticationEvent(itemId, userId, status, scheme, false);
	}

	@Override
	public void fireSetAuthenticationEvent(final IThingID itemId, final IThingID userId,
			final int status, final String scheme, final boolean recursive)
			throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		access.fireSetAuthenticationEvent(itemId, userId, status, scheme, recursive);
	}

	// ---------------------------------------------
	// Resource Methods
	// ---------------------------------------------
	@Override
	public boolean isNormal(final IThingID itemId) {
		// isValid is tested first, so getThing is never called on an invalid ID; state 1 is what
		// counts as normal throughout this class.
		return (itemId.isValid() && itemId.getThing().getState() == 1);
	}

	public boolean isBaseType(final IThingID itemId) {
		// Compares the item's xtype with the default xtype registered for its base type ID;
		// getXTypeIcon uses a true result to skip xtype icons.
		final int baseXTypeId = itemId.getMetaContext().getXTypeService()
				.getDefaultXTypeIDForTypeID(itemId.getTypeID());
		return itemId.getXTypeID() == baseXTypeId;
	}

	public boolean isContainer(final IThingID itemId) {
		// Every item is treated as a non-container here.
		return false;
	}

	@Override
	public boolean isVersionable(final IThingID itemId) {
		// Every item is treated as non-versionable here.
		return false;
	}

	public boolean isReference(final IView view) {
		// A view counts as a reference when its relation type is 7 or 8, the same two types
		// listContainers queries; views that are not thing views never count.
		boolean isRef = false;
		if (view instanceof IThingView) {
			final IThingView thingView = (IThingView) view;
			final int relType = thingView.getRelType();
			if (relType == 7 || relType == 8) {
				isRef = true;
			}
		}
		return isRef;
	}

	// ---------------------------------------------
	// Content Methods
	// ---------------------------------------------
	public InputStream getContent(final IThingID itemId) throws PortalException {
		// No content stream exists at this level; both getContent variants and both
		// getContentStore variants return null.
		return null;
	}

	public InputStream getContent(final IThingID itemId, final String type)
			throws PortalException {
		return null;
	}

	public IContentStore getContentStore(final IThingID itemId) throws PortalException {
		return null;
	}

	@Override
	public IContentStore getContentStore(final IThingID itemId, final String type)
			throws PortalException {
		return null;
	}

	// ---------------------------------------------
	// Container Methods
	// ---------------------------------------------
	@Override
	public IListView<IView> listContainers(final IThingID itemId) throws PortalException {
		// A null user makes listContainers skip all access checks.
		return listContainers(itemId, null);
	}

	@Override
	public IListView<IView> listContainers(final IThingID itemId, final IThingID userId)
			throws PortalException {

		// Collects the containers related by type 8 first and then type 7, each over the full
		// range (0, -1). The result is sized to their combined counts and keeps that order.
		// Example: 2 type-8 and 3 type-7 containers, with the user able to view one of each, give
		// a list created for 5 holding 2 views.
		final IThingRelationQuery query = itemId.getMetaContext().getQueryService()
				.getRelationQuery();
		final IThingIDList topiclist = query.getContainerIDs(itemId,
				8, 0, -1, false);
		final IThingIDList folderlist = query.getContainerIDs(itemId,
				7, 0, -1, false);
		int count = 0;

		if (topiclist != null) {
			count += topiclist.size();

		}
		if (folderlist != null) {
			count += folderlist.size();
		}

		final IListView<IView> masterlist = new SimpleListView<IView>(count);
		if (topiclist != null) {
			for (int i = 0; i < topiclist.size(); i++) {
				final IThingID id = topiclist.getThingID(i);
				// Each container is handled by its own mechanics, so its canView and view rules
				// apply, not this class's.
				final IBasicMechanics imac = (IBasicMechanics) getManager().getMechanics(id);

				// With no user, every container is listed without an access check. With a user,
				// containers of relation types 8 and 7 are both filtered by canView.
				if (userId == null) {
					final IView v = imac.view(id);
					masterlist.add(v);
				}
				else {
					if (imac.canView(id, userId, null)) {
						final IView v = imac.view(id, userId);
						masterlist.add(v);
					}
				}
			}
		}

		if (folderlist != null) {
			for (int i = 0; i < folderlist.size(); i++) {
				final IThingID id = folderlist.getThingID(i);
				final IBasicMechanics imac = (IBasicMechanics) getManager().getMechanics(id);

				if (userId == null) {
					final IView v = imac.view(id);
					masterlist.add(v);
				}
				else {
					if (imac.canView(id, userId, null)) {
						final IView v = imac.view(id, userId);
						masterlist.add(v);
					}
				}
			}
		}

		return masterlist;
	}

	@Override
	public IListView<INote> listNotes(final IThingID itemId, final IThingID userId)
			throws PortalException {
		// Notes come straight from the thing; the user ID plays no part in selecting them.
		return itemId.getThing().getNotes();
	}

	@Override
	public void addNote(final IThingID itemId, final IThingID userId, final String note)
			throws PortalException {
		// The note is stamped with the current wall-clock time in milliseconds.
		itemId.getThing().addNote(userId, note, System.currentTimeMillis());
	}

	@Override
	public void removeNote(final IThingID itemId, final IThingID userId, final int noteID)
			throws PortalException {
		// Removal is by note ID alone.
		itemId.getThing().removeNote(noteID);
	}

	public IThingIDList getAncestors(final IThingID itemId) throws PortalException {
		// Items of type ID 2 or 3 start the search at themselves; all others start at their
		// parent. A null parent yields an empty list. When the start was the item itself (an
		// identity comparison), the item is removed from the query result so it never appears
		// among its own ancestors.
		IThingID parentId = itemId;
		if (itemId.getTypeID() != 2) {
			if (itemId.getTypeID() != 3)
				parentId = itemId.getThing().getParentID();
		}
		if (parentId == null) {
			return new ThingIDList();
		}
		final IThingDescQuery query = parentId.getMetaContext().getQueryService().getDescQuery();
		final IThingIDList list = query.getAncestors(parentId);
		if (parentId == (itemId)) {
			list.remove(itemId);
		}
		return list;
	}

	public IListView<IView> listAccess(final IThingID itemId) throws PortalException {
		// Both listAccess variants return an empty temporary list view; access entries are read
		// through getAclView instead.
		return TemporaryListViewFactory.acquireListView(null);
	}

	public IListView<IView> listAccess(final IThingID itemId, final IThingID userId)
			throws PortalException {
		return TemporaryListViewFactory.acquireListView(null);
	}

	// ---------------------------------------------
	// Mechanics Methods
	// ---------------------------------------------

	@Override
	public boolean isAnonymous(final IThingID itemId) throws PortalException {
		// An item counts as anonymous when its resource auth scheme has level 2.
		final IAuthScheme authScheme = getAccessMechanics().getAuthSchemeForResource(itemId);
		return 2 == authScheme.getAuthSchemeLevel();
	}

	@Override
	public String getAuthentication(final IThingID itemId) throws PortalException {
		final IAuthScheme authScheme = getAccessMechanics().getAuthSchemeForResource(itemId);
		return authScheme.getName();
	}

	@Override
	public void setAuthentication(final IThingID itemId, final String authLevel,
			final boolean recursive) throws PortalException {
		// Recursive mode walks getDependencyList and hands each entry to its own mechanics with
		// recursive false, so no entry recurses twice. Non-recursive mode converts the scheme name
		// to a level and rewrites the thing info, keeping owner and style as they are.
		if (recursive) {
			// In this class the dependency list holds only the item itself, so recursion reaches
			// further only when the item's mechanics returns a larger list.
			final IThingIDList thingIDList = getDependencyList(itemId, null);
			final Iterator<IThingID> it = thingIDList.getList().iterator();
			while (it.hasNext()) {
				final IThingID depID = it.next();
				final IBasicMechanics basicMechanics = (IBasicMechanics) getManager()
						.getMechanics(depID);
				basicMechanics.setAuthentication(depID, authLevel, false);
			}
		}
		else {
			final int level = getAuthLevelForAuthScheme(authLevel);
			final IThing thing = itemId.getThing();
			thing.setThingInfo(thing.getOwnerID(), thing.getStyleID(), level);
		}
	}

	@Override
	public String getAuthSchemeForAuthLevel(final int level) throws PortalException {
		return getAccessMechanics().getAuthSchemeForAuthLevel(level);
	}

	@Override
	public int getAuthLevelForAuthScheme(final String authScheme) throws PortalException {
		return getAccessMechanics().getAuthLevelForAuthScheme(authScheme);
	}

	@Override
	public IAuthScheme getAuthScheme(final String authSchemeName) throws PortalException {
		return getAccessMechanics().getAuthScheme(authSchemeName);
	}

	@Override
	public void invalidateAcesForUser(final IThingID userID) throws PortalException {
		getAccessMechanics().invalidateAcesForUser(userID);
	}

	@Override
	public void invalidateAcesForThing(final IThingID thingID) throws PortalException {
		getAccessMechanics().invalidateAcesForThing(thingID);
	}

	@Override
	public IThingIDList getAvailableAuthSchemes() throws PortalException {
		return getAccessMechanics().getAvailableAuthSchemes();
	}

	@Override
	public IAuthScheme getAuthSchemeForResource(final IURI uri) throws PortalException {
		return getAccessMechanics().getAuthSchemeForResource(uri);
	}

	@Override
	public IAuthScheme getDefaultAuthScheme() throws PortalException {
		return getAccessMechanics().getDefaultAuthScheme();
	}

	@Override
	public IListView<IAceView> getAclView(final IThingID itemID) throws PortalException {
		return getAccessMechanics().getAclView(itemID);
	}

	@Override
	@Deprecated
	public int getAccess(final IThingID itemId, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		final IAccessMechanics access = getAccessMechanics();
		// Deprecated int-based access check; forwarded with its capabilities to the access
		// mechanics.
		return access.getAccess(itemId, userId, capabilities);
	}

	@Override
	public void checkAccessEx(final IThingID itemId, final IThingID userId,
			final IRightSet rightSet) throws PortalException {
		getAccessMechanics().checkAccessEx(itemId, userId, rightSet);
	}

	@Override
	public IRightSet getAccessEx(final IThingID itemId, final IThingID userId)
			throws PortalException {
		return getAccessMechanics().getAccessEx(itemId, userId);
	}

	@Override
	public List<IRightSet> getAccessListEx(final IThingIDList thingIDList, final IThingID userId)
			throws PortalException {
		return getAccessMechanics().getAccessListEx(thingIDList, userId);
	}

	@Override
	public String getRightNameForValue(final String xtypeName, final int rightValue)
			throws PortalException {
		return getAccessMechanics().getRightNameForValue(xtypeName, rightValue);
	}

	@Override
	public IListView<IView> getRightsForType(final String xtypeName) throws PortalException {
		return getAccessMechanics().getRightsForType(xtypeName);
	}

	@Override
	public int getRightValueForName(final String xtypeName, final String rightName)
			throws PortalException {
		return getAccessMechanics().getRightValueForName(xtypeName, rightName);
	}

	@Override
	public void setAcesEx(final IThingID itemId, final List<? extends IURI> principalIds,
			final boolean recursive, final IRightSet grant, final IRightSet deny,
			final IRightSet exclusive) throws PortalException {
		getAccessMechanics().setAcesEx(itemId, principalIds, recursive, grant, deny, exclusive);
	}

	@Override
	public IThingID getSecurityRealm(final IThingID itemID) throws PortalException {
		return getAccessMechanics().getSecurityRealm(itemID);
	}

	@Override
	public IThingIDList listSecurityRealmObjects(final IThingID securityRealmID)
			throws PortalException {
		return getAccessMechanics().listSecurityRealmObjects(securityRealmID);
	}

	// ---------------------------------------------
	// Implementation Methods
	// ---------------------------------------------

	public IListView<IView> listDependants(final IThingID itemId) throws PortalException {
		// No dependants are known at this level, so an empty temporary list is returned.
		return TemporaryListViewFactory.acquireListView(null);
	}

	@Override
	public void updateContent(final IThingID itemId, final IThingID userId,
			final InputStream content, final String type, final boolean insoConvert,
			final String originalPath) throws PortalException {
		// The stream-based content update always fails in this class, with a message naming the
		// user and the item.
		throw new PortalException(Mech.class, "POP.003.0038",
				new Object[] { userId.getThing().getName(), itemId.getThing().getName() });
	}

	public void updateContent(final IThingID itemId, final IThingID userId,
			final boolean insoConvert, final IPortalFileBean portalFileBean, final String encoding)
			throws PortalException {
		try {
			// The bean's content type gets the requested encoding appended when one is given; the
			// stream comes from the bean, and an IOException from reading it is wrapped in a
			// PortalException.
			String mimeType = portalFileBean.getContentType();
			if (encoding != null) {
				mimeType = MimeUtil.setEncoding(mimeType, encoding);
			}

			updateContent(itemId, userId, portalFileBean.getInputStream(), mimeType, insoConvert,
					portalFileBean.getOrigFilename());
		}
		catch (final IOException e) {
			throw new PortalException(e);
		}
	}

	public DifferenceMap updateProperties(final IThingID itemId, final IThingID userId,
			final Map<String, ? extends Object> properties) throws PortalException {
		// A null locale makes updateProperties use the portal system locale.
		return updateProperties(itemId, userId, properties, null);
	}

	@Override
	public DifferenceMap updateProperties(final IThingID itemId, final IThingID userId,
			Map<String, ?> properties, final Locale locale) throws PortalException {
		// An empty map returns an empty difference map at once, without loading the thing for
		// update or refreshing it.
		if (properties.isEmpty()) {
			return new DifferenceMap();
		}

		// Filter out base type props..
		properties = new HashMap<String, Object>(properties);
		// Removal happens on a copy, so the caller's map stays untouched; dropping parentID and
		// xtypeID keeps both setProperties and the reflection loop below from moving an item or
		// changing its type, which move handles instead.
		properties.remove("parentID");
		properties.remove("xtypeID");

		// get curr thing...
		final IThing currentThing = itemId.getMetaContext().getThingService()
				.getThingFromIDForUpdate(itemId);
		// The finally block refreshes the local thing even when a step throws, so a half-applied
		// update is not left in the local copy.
		try {
			// setProperties may return null; an empty map is used then, so later steps can add
			// entries.
			DifferenceMap different = currentThing.setProperties(properties);
			if (different == null) {
				different = new DifferenceMap();
			}

			// Language specific
			final IGlobalProvider gp = PortalSystem
					.getComponentProvider(IGlobalProvider.class);
			// The language key comes from the given locale, or the portal system locale when none
			// is given, and selects which localized name and description are compared and written.
			Locale loc = locale;
			if (loc == null) {
				loc = gp.getPortalSystemLocale();
			}
			final String lang = gp.getLocaleLanguageWithCountry(loc);
			String name = (String) properties.get("name");

			String desc = (String) properties.get("description");
			String origName = null;
			String origDesc = null;
			// Uses the first name atom whose language matches; with none, origName and origDesc
			// stay null, so any non-null new value counts as a change.
			for (final IThingNameInfo.INameAtom nameAtom : currentThing.getNames()) {
				if (lang.equals(nameAtom.getLang())) {
					origName = nameAtom.getName();
					origDesc = nameAtom.getDesc();
					break;
				}
			}
			// The key is removed after handling so the reflection loop, which would write without
			// a language, does not set the name a second time; the difference entry records the
			// language.
			if (properties.containsKey("name")) {
				if (!EqualsUtil.areEqual(name, origName)) {
					if (logger.isDebugEnabled()) {
						logger.debug("update/add [name, (" + lang + ")] from [" + origName
								+ "] to [" + name + "]");
					}
					currentThing.setName(name, lang);
					different.put(new DifferenceEntry("name", origName, name,
							lang));
				}
				properties.remove("name");
			}
			// Handled like the name, and removed for the same reason.
			if (properties.containsKey("description")) {
				if (!EqualsUtil.areEqual(desc, origDesc)) {
					if (logger.isDebugEnabled()) {
						logger.debug("update/add [description, (" + lang + ")] from ["
								+ origDesc + "] to [" + desc + "]");
					}
					currentThing.setDescription(desc, lang);
					different.put(new DifferenceEntry("description",
							origDesc, desc, lang));
				}

				properties.remove("description");
			}

			// A style change is recorded even when the new value equals the old one. "0" clears
			// the style, and any other string is resolved through the portal system as a thing ID;
			// owner and auth level are kept.
			if (properties.containsKey(STYLE_PROPERTY)) {
				final String styleID = (String) properties.get(STYLE_PROPERTY);
				if (logger.isDebugEnabled()) {
					logger.debug("update [styleID] from [" + currentThing.getStyleID() + "] to ["
							+ styleID + "]");
				}
				different.put(STYLE_PROPERTY, currentThing.getStyleID(), styleID);
				if (styleID.equals("0")) {
					currentThing.setThingInfo(currentThing.getOwnerID(), null,
							currentThing.getAuthLevel());
				}
				else {
					currentThing.setThingInfo(currentThing.getOwnerID(),
							(IThingID) PortalSystem.getPortalSystem().acquireURI(styleID),
							currentThing.getAuthLevel());
				}
			}

			{
				// string or int
				String authLevel = null;
				// An Integer level is turned into its scheme name, a String is taken as the name,
				// and any other type is ignored. Example: Integer 2 becomes whatever
				// getAuthSchemeForAuthLevel(2) returns.
				final Object authLevelObj = properties.get("authLevel");
				if (authLevelObj instanceof Integer) {
					authLevel = getAuthSchemeForAuthLevel(((Integer) authLevelObj).intValue());
				}
				else if (authLevelObj instanceof String) {
					authLevel = (String) authLevelObj;
				}

				if (!StringTools.isEmpty(authLevel)) {
					String currentAuthLevel = null;
					// If the current level has no scheme name, the new name is used as the old
					// value, so the recorded entry shows no change; the entry is recorded and the
					// level applied even when nothing differs.
					try {
						currentAuthLevel = getAuthSchemeForAuthLevel(currentThing.getAuthLevel());
					}
					catch (final PortalException e) {
						currentAuthLevel = authLevel;
					}
					if (logger.isDebugEnabled()) {
						logger.debug("update [authLevel] from [" + currentAuthLevel + "] to ["
								+ authLevel + "]");
					}
					different.put("authLevel", currentAuthLevel, authLevel);
					setAuthentication(itemId, authLevel, false);
				}
			}

			// IPortalFileBean
			List<IPortalFileBean> portalFileBeanList = null;
			// lowerCaseMap starts as a copy under the original keys, and every value that is not a
			// file bean is added again under its lowercased key. Example: "Summary" → "x" is found
			// as both "Summary" and "summary". File beans are gathered separately for the content
			// step.
			final Map<String, Object> lowerCaseMap = new HashMap<String, Object>(properties);
			for (final Iterator<String> it = properties.keySet().iterator(); it.hasNext();) {
				final Object keyObject = it.next();
				if (keyObject instanceof String) {
					final String key = (String) keyObject;
					final Object value = properties.get(key);
					if (value instanceof IPortalFileBean) {
						if (portalFileBeanList == null) {
							portalFileBeanList = new ArrayList<IPortalFileBean>();
						}
						portalFileBeanList.add((IPortalFileBean) value);
					}
					else {
						// also match keys in lower case
						lowerCaseMap.put(key.toLowerCase(), value);
					}
				}
			}

			// Set properties
			int i;
			String value;
			// Every bean property of the thing's class is matched first by its exact name, then in
			// lower case. Only String values are applied, and properties with no String value in
			// the map are skipped.
			final PropertyDescriptor[] propertyDescriptors = ObjectUtil
					.getPropertyDescriptors(currentThing.getClass());
			for (i = 0; i < propertyDescriptors.length; ++i) {
				name = propertyDescriptors[i].getName();
				Object rawValue = lowerCaseMap.get(name);
				value = (rawValue instanceof String) ? (String) rawValue : null;
				// If this property is not in the request, skip over it.
				if (value == null) {
					rawValue = lowerCaseMap.get(name.toLowerCase());
					value = (rawValue instanceof String) ? (String) rawValue : null;
					if (value == null) {
						continue;
					}
				}

				// get orig value ...
				String origValue = null;
				if ((currentThing instanceof IThing) && (currentThing != null)) {
					if (name.equals("name")) {
						origValue = currentThing.getName(lang);
					}
					else if (name.equals("description")) {
						origValue = currentThing.getDescription(lang);
					}
				}

				// A property that is not localized is compared as text; a null property becomes
				// "null". Example: summary null, incoming "abc" → set, entry ("summary", "null",
				// "abc").
				if (origValue == null) {
					origValue = String.valueOf(ObjectUtil.getProperty(currentThing, name));
				}

				// set property...
				if (!origValue.equals(value)) {
					// A difference is recorded only when the property was actually written.
					if (ObjectUtil.setPropertyByString(currentThing, name, value)) {
						if (logger.isDebugEnabled()) {
							logger.debug("update [" + name + "] from [" + origValue + "] to ["
									+ value + "]");
						}
						different.put(name, origValue, value);
					}
				}
			}
			// OK, if there are IPortalFileBeans, content has changed
			final boolean insoConvert = Boolean
					.valueOf((String) properties.get(SAVE_HTML)).booleanValue();
			if (portalFileBeanList != null) {
				final Iterator<IPortalFileBean> beanIterator = portalFileBeanList.iterator();

				long origLength = 0;
				String origMimeType = null;
				// Only type ID 4 is treated as content: its length and MIME type are captured
				// before the beans are applied, so they can be compared afterwards.
				if (itemId.getTypeID() == 4) {
					final IContent content = (IContent) currentThing;
					origLength = content.getContentLength();
					origMimeType = content.getMimeType();
				}

				while (beanIterator.hasNext()) {
					final IPortalFileBean portalFileBean = beanIterator.next();
					// The encoding is recomputed for each bean from the same property map, so
					// every bean gets the same value.
					final String encoding = getEncoding(properties);
					updateContent(itemId, userId, insoConvert, portalFileBean, encoding);
				}

				if (itemId.getTypeID() == 4) {
					final IContent content = (IContent) currentThing;
					final long newLength = content.getContentLength();
					// The length entry is recorded even when the length did not change; the MIME
					// type only when it differs.
					different.put("contentLength", String.valueOf(origLength),
							String.valueOf(newLength));

					final String newMimeType = content.getMimeType();
					if (!EqualsUtil.areEqual(origMimeType, newMimeType)) {
						different.put("mimeType", origMimeType, newMimeType);
					}
				}

			}
			// Any recorded change marks the thing modified by the user and adds the before and
			// after modification times.
			if (different.size() > 0) {
				final Time lastModifiedDate = currentThing.getLastModifiedDate();
				currentThing.setModified(userId);
				final Time newModifiedDate = currentThing.getLastModifiedDate();

				different.put("lastModified", lastModifiedDate, newModifiedDate);
			}

			return different;
		}
		finally {
			itemId.getMetaContext().getThingService().refreshLocalThingOnly(itemId);
		}
	}

	@Override
	public void delete(final IThingID itemId) throws PortalException {
		// The item's own container-cache entry and those of every container holding it are
		// invalidated before the soft delete, which uses the configured time-to-live.
		invalidateContainerCache(itemId);
		invalidateItemCache(itemId);
		final long timeToLive = getTimeToLive();
		itemId.getThing().delete(timeToLive, itemId);
	}

	@Override
	public void destroy(final IThingID itemID) throws PortalException {
		// Caches are invalidated and the thing is loaded before anything is removed. Remote caches
		// of each subscription are then flushed and every alias is removed through the "alias"
		// mechanics. Only after that is the thing destroyed, followed by its remote and local
		// cache flushes.
		invalidateContainerCache(itemID);
		invalidateItemCache(itemID);
		final IMetaContext metaContext = itemID.getMetaContext();
		final IThingService ts = metaContext.getThingService();
		final IThing thing = ts.getThingFromID(itemID, true);

		// cleanup subscriptions...
		final ISubscriptionService ss = metaContext.getSubscriptionService();
		if (ss != null) {
			final IThingIDList subIDlist = ss.getResourceSubscriptions(itemID);
			if (subIDlist != null) {
				for (int i = 0; i < subIDlist.size(); i++) {
					metaContext.getThingService().flushRemoteCaches(subIDlist.getThingID(i));
				}
			}
		}

		// aliases...
		final IAliasMechanics aliasMech = (IAliasMechanics) getManager().getMechanics("alias");
		final Collection<IAliasKey> aliasKeys = aliasMech.lookupAliasKeys(itemID);
		if (aliasKeys != null) {
			final Iterator<IAliasKey> it = aliasKeys.iterator();
			while (it.hasNext()) {
				final IAliasKey aliasKey = it.next();
				aliasMech.removeAlias(aliasKey.getKeyName());
			}
		}

		thing.destroy();
		ts.flushRemoteCaches(itemID);
		ts.flushCache(itemID);
	}

	@Override
	public void prepareForDeletion(final IThingID itemId) throws PortalException {
		// Removes the item's aliases and invalidates its caches but deletes nothing, so it can be
		// called before delete or destroy.
		final IAliasMechanics aliasMechanics = (IAliasMechanics) getManager().getMechanics("alias");
		final Collection<IAliasKey> collection = aliasMechanics.lookupAliasKeys(itemId);
		if (collection != null) {
			final Iterator<IAliasKey> it = collection.iterator();
			while (it.hasNext()) {
				final IAliasKey aliasKey = it.next();
				aliasMechanics.removeAlias(aliasKey.getKeyName());
			}
		}
		invalidateItemCache(itemId);
	}

	@Override
	public IThingID create(final IThingID containerId, final IThingID userId, final int xtype,
			final Map<String, ? extends Object> properties, final Locale locale)
					throws PortalException {
		// The child is created first and its container's cache invalidated. The child then
		// inherits the container's auth level, keeping its own owner and style, and finally the
		// remaining properties are applied through updateProperties; the difference map from that
		// call is not returned.
		final IThingID childId = containerId.getMetaContext().getThingService()
				.createThing(xtype, containerId, userId);

		invalidateContainerCache(containerId);

		// auth-level (inherit from parent)
		final int authLevel = containerId.getThing().getAuthLevel();
		final IThing child = childId.getThing();
		child.setThingInfo(child.getOwnerID(), child.getStyleID(), authLevel);

		// other properties
		updateProperties(childId, userId, properties, locale);

		return childId;
	}

	public IThingID create(final IThingID containerId, final IThingID userId, final int xtype,
			final Map<String, ? extends Object> properties) throws PortalException {
		return create(containerId, userId, xtype, properties, null);
	}

	@Override
	public IThingID copy(final IThingID containerId, final IThingID userId,
			final IThingID childId) throws PortalException {
		// The copy is made in the container's meta context; its owner is then reset to the copying
		// user, while style and auth level are kept from the copy.
		final IThingID newChildId = childId.getThing().copy(containerId, userId,
				containerId.getMetaContext());

		invalidateContainerCache(containerId);

		final IThing thing = newChildId.getThing();
		thing.setThingInfo(userId, thing.getStyleID(), thing.getAuthLevel());
		return newChildId;
	}

	public void move(final IThingID containerId, final IThingID childId) throws PortalException {
		// A null name moves the item without renaming it.
		move(containerId, childId, null);
	}

	@Override
	public void move(final IThingID containerId, final IThingID childId, final String newName)
			throws PortalException {
		// The old parent is read before setParentID, because afterwards only the new one is known;
		// both containers' caches are invalidated at the end.
		final IThingID oldContainerId = childId.getThing().getParentID();
		final IThing thing = childId.getThing();
		thing.setParentID(containerId);
		// Reset all lang. to system lang. when renaming an object while moving
		// it
		if (newName != null && !newName.equals(thing.getName(ThingNameInfo.getSystemLocale()))) {
			final Collection<?> langs = thing.getAllLanguages();
			for (final Iterator<?> langIt = langs.iterator(); langIt.hasNext();) {
				final String lang = (String) langIt.next();
				if (!lang.equals(ThingNameInfo.getSystemLocale())) {
					thing.setName(null, lang);
				}
			}
			thing.setName(newName, ThingNameInfo.getSystemLocale());
		}
		invalidateContainerCache(oldContainerId);
		invalidateContainerCache(containerId);
	}

	@Override
	public void addReference(final IThingID containerId, final IThingID childId)
			throws PortalException {
		try {
			// The container cache is invalidated only after the reference is added successfully.
			childId.getThing().addToContainer(containerId);
			invalidateContainerCache(containerId);
		}
		catch (final MetaException e) {
			// Only a MetaException with exactly this message becomes a localized error naming
			// container and child; any other MetaException is rethrown unchanged.
			if ("Thing already in container".equals(e.getMessage())) {
				throw new PortalException(Mech.class, "POP.003.0039",
						new Object[] { containerId.getThing().getName(),
								childId.getThing().getName() });
			}
			else {
				throw e;
			}
		}
	}

	@Override
	public void removeReference(final IThingID containerId, final IThingID childId)
			throws PortalException {
		childId.getThing().removeFromContainer(containerId);
		invalidateContainerCache(containerId);
	}

	@Override
	public void addRelation(final IThingID containerID, final IThingID childId,
			final String relType) throws PortalException {
		// Unknown relation type names are registered by getRelTypeID, so adding or removing a
		// relation always works on a real type ID; the container's whole relation-cache entry is
		// then dropped.
		final IRelationService relationService = containerID.getMetaContext().getRelationService();

		final int relTypeID = getRelTypeID(relationService, relType);

		relationService.relate(containerID, childId, relTypeID);
		invalidateRelationCache(containerID);
	}

	@Override
	public void removeRelation(final IThingID containerID, final IThingID childId,
			final String relType) throws PortalException {
		final IRelationService relationService = containerID.getMetaContext().getRelationService();

		final int relTypeID = getRelTypeID(relationService, relType);

		relationService.unrelate(containerID, childId, relTypeID);
		invalidateRelationCache(containerID);
	}

	@Override
	public IThingIDList listRelatedChildren(final IThingID containerID, final String relType,
			final int start, final int end) throws PortalException {
		// A null container, or a relation type name that is not registered (ID 0), yields an empty
		// list; nothing is registered here.
		if (containerID == null) {
			return new ThingIDList();
		}

		final IRelationService relationService = containerID.getMetaContext().getRelationService();

		final int relTypeID = relationService.getRelType(relType);

		if (relTypeID == 0) {
			return new ThingIDList();
		}

		// first try the cache
		IThingIDList result = getRelatedChildrenFromCache(containerID, relTypeID);

		// ... do a db lookup if necessary, and cache the result
		if (result == null) {
			result = relationService.getRelatedIDs(containerID, relTypeID, 0, -1);

			putRelatedChildrenToCache(containerID, relTypeID, result);
		}

		result.subList(start, end);

		return result;
	}

	public IThingIDList listRelatedContainers(final IThingID childID, final String relType,
			final int start, final int end) throws PortalException {
		// Containers are queried directly with the given range and are never cached; an
		// unregistered relation type gives an empty list.
		final IRelationService relationService = childID.getMetaContext().getRelationService();
		final IMetaQueryService queryService = childID.getMetaContext().getQueryService();

		final int relTypeID = relationService.getRelType(relType);

		if (relTypeID == 0) {
			return new ThingIDList();
		}

		return queryService.getRelationQuery().getRelatedIDs(childID, false, relTypeID, start, end);
	}

	@Override
	public IThingID getPrimaryRelatedChild(final IThingID containerID, final String relType)
			throws PortalException {

		// Returns the first child, in list order, whose thing has state 1; null when none does or
		// the list is empty.
		final IThingIDList list = listRelatedChildren(containerID, relType, 0, -1);
		for (int i = 0; i < list.size(); i++) {
			final IThingID id = list.getThingID(i);

			if (id.getThing().getState() == 1) {
				return id;
			}
		}
		return null;
	}

	public IThingID getPrimaryRelatedContainer(final IThingID childID, final String relType)
			throws PortalException {

		// Same rule as getPrimaryRelatedChild, applied to related containers.
		final IThingIDList list = listRelatedContainers(childID, relType, 0, -1);
		for (int i = 0; i < list.size(); i++) {
			final IThingID id = list.getThingID(i);

			if (id.getThing().getState() == 1) {
				return id;
			}
		}
		return null;
	}

	@Override
	public void setOwner(final IThingID itemId, final IThingID ownerId) throws PortalException {
		// Only the owner changes; style and auth level are written back as they were.
		final IThing item = itemId.getThing();
		item.setThingInfo(ownerId, item.getStyleID(), item.getAuthLevel());
	}

	@Override
	public void doAfterInstall(final IThingID itemID) throws PortalException {
	}

	@Override
	public void doBeforeUpgrade(final IThingID itemID) throws PortalException {
	}

	@Override
	public void doAfterUpgrade(final IThingID itemID) throws PortalException {
	}

	public boolean canUninstall(final IThingID itemID) throws PortalException {
		// Derived from checkUninstall: any PortalException it throws means false. checkUninstall
		// in this class throws nothing, so here the answer is true.
		try {
			checkUninstall(itemID);
		}
		catch (final PortalException pe) {
			return false;
		}

		return true;
	}

	@Override
	public void checkUninstall(final IThingID itemID) throws PortalException {
	}

	@Override
	public void doBeforeUninstall(final IThingID itemID) throws PortalException {
		// Uninstalling an xtype destroys every published instance of it first.
		destroyPublishedInstances(itemID);
	}

	protected IThingIDList getPublishedInstancesList(final IThingID itemID)
			throws PortalException {
		// Only things of type ID 50 are xtypes with published instances; their instances are
		// listed over the full range. Any other type yields null.
		if (itemID.getTypeID() == 50) {
			final IXType xtype = (IXType) itemID.getThing();
			final IThingIDList publishedInstances = itemID.getMetaContext().getQueryService()
					.getSystemThingQuery().listThingsByXType(xtype.getID(), 0, -1);
			return publishedInstances;
		}
		return null;
	}

	// Destroys published instances
	protected void destroyPublishedInstances(final IThingID itemID) throws PortalException {
		// Each instance with state 1 is destroyed by its own mechanics and then announced with
		// status 512. Parent and owner are read first because the thing is gone afterwards. A
		// failure is logged and the loop moves on, so one bad instance does not stop the others.
		final IThingIDList publishedInstances = getPublishedInstancesList(itemID);
		if (publishedInstances != null && publishedInstances.size() > 0) {
			for (int i = 0; i < publishedInstances.size(); i++) {
				try {
					final IThingID thingID = publishedInstances.getThingID(i);
					final IThing thing = thingID.getThing();
					if (thing != null && thing.getState() == 1) {
						final IThingID containerID = thing.getParentID();
						final IThingID userID = thing.getOwnerID();

						// perform destroy.
						final IBasicMechanics basicMechanics = (IBasicMechanics) getManager()
								.getMechanics(thingID);
						logger.info("Destroying: [destroyedID, name] [" + thingID.toString() + ", "
								+ thingID.getThing().getName() + "]");
						basicMechanics.destroy(thingID);
						basicMechanics.fireDeleteEvent(thingID, containerID, userID,
								512);
					}
				}
				catch (final PortalException e) {
					logger.warn(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * This method is deprecated and always returns false.
	 */
	@Deprecated
	public boolean isWorkflowEnabled(final IThingID userID, final IThingID containerId)
			throws PortalException {
		return false;
	}

	@Deprecated
	public long getTimeToLive() throws PortalException {
		// A missing property gives "0"; a value that does not parse as a long, such as "abc", also
		// gives 0.
		try {
			final String timeToLive = PortalSystem.getSystemProperty(TIME_TO_LIVE_CONFIG_KEY,
					"0");
			return Long.parseLong(timeToLive);
		}
		catch (final NumberFormatException e) {
			return 0;
		}
	}

	@Deprecated
	public void setTimeToLive(final long timeToLive) throws PortalException {
		try {
			// The value is stored as its decimal string; an IOException from saving is wrapped in
			// a PortalException.
			PortalSystem.setSystemProperty(TIME_TO_LIVE_CONFIG_KEY, String.valueOf(timeToLive));
		}
		catch (final IOException e) {
			throw new PortalException(e);
		}
	}

	public IThingIDList undeleteAllUndestroyed() throws PortalException {
		// Works on the meta manager's default context, not on a particular item's context.
		final IMetaManager mm = PortalSystem
				.getComponentProvider(IMetaManager.class);
		final IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getThingService().undeleteAllUndestroyed();
	}

	@Override
	public IThingIDList getDependencyList(final IThingID thingID, final IThingIDList mergeList)
			throws PortalException {
		// A null merge list starts a new one; otherwise the caller's list is extended in place and
		// returned, so several calls can accumulate into one list. The item is added at most once.
		// Example: merging [A] with item A returns [A].
		final IThingIDList thingIDList = (mergeList == null) ? new ThingIDList() : mergeList;
		if (!thingIDList.contains(thingID)) {
			thingIDList.add(thingID);
		}
		return thingIDList;
	}

	// ---------------------------------------------
	// Access Control Methods
	// ---------------------------------------------
	@Override
	@Deprecated
	public void checkAccess(final IThingID itemId, final IThingID userId, final int rights,
			final Map<?, ?> capabilities) throws PortalException {
		getAccessMechanics().checkAccess(itemId, userId, rights, capabilities);
	}

	@Override
	public void removeAces(final IThingID itemId, final List<? extends IURI> principalIds,
			final boolean recursive) throws PortalException {
		getAccessMechanics().removeAces(itemId, principalIds, recursive);
	}

	/**
	 * Applies an ACE rule to a specified thing.
	 * 
	 * @param itemId Set ACE on this item.
	 * @param principalIds Use these principals.
	 * @param recursive If item is a container, apply to all children.
	 * @param grant Add these rights.
	 */
	@Override
	@Deprecated
	public void setAces(final IThingID itemId, final List<? extends IURI> principalIds,
			final boolean recursive, final int grant, final int deny, final int exclusive)
					throws PortalException {
		getAccessMechanics().setAces(itemId, principalIds, recursive, grant, deny, exclusive);
	}

	@Override
	public void cloneAces(final IThingID sourceID, final IThingID targetID) throws PortalException {
		getAccessMechanics().cloneAces(sourceID, targetID);
	}

	@Override
	public boolean canSetSecurityRealm(final IThingID itemID, final IThingID userID,
			final IThingID policyID, final boolean recursive) throws PortalException {
		return getAccessMechanics().canSetSecurityRealm(itemID, userID, policyID, recursive);
	}

	@Override
	public void checkSetSecurityRealm(final IThingID itemID, final IThingID userID,
			final IThingID policyID, final boolean recursive)
					throws PortalException, PortalAccessException {
		getAccessMechanics().checkSetSecurityRealm(itemID, userID, policyID, recursive);
	}

	@Override
	public boolean canRemoveSecurityRealm(final IThingID itemId, final IThingID userId,
			final boolean recursive) throws PortalException {
		return getAccessMechanics().canRemoveSecurityRealm(itemId, userId, recursive);
	}

	@Override
	public void checkRemoveSecurityRealm(final IThingID itemID, final IThingID userID,
			final boolean recursive) throws PortalException, PortalAccessException {
		getAccessMechanics().checkRemoveSecurityRealm(itemID, userID, recursive);
	}

	@Override
	public void fireSetSecurityRealmEvent(final IThingID itemId, final IThingID userId,
			final IThingID policyID, final boolean recursive) throws PortalException {
		getAccessMechanics().fireSetSecurityRealmEvent(itemId, userId, policyID, recursive);
	}

	@Override
	public void fireRemoveSecurityRealmEvent(final IThingID itemID, final IThingID userID,
			final IThingID policyID, final boolean recursive) throws PortalException {
		getAccessMechanics().fireRemoveSecurityRealmEvent(itemID, userID, policyID, recursive);
	}

	@Override
	public void removeSecurityRealm(final IThingID itemID, final IThingID policyID,
			final boolean recursive) throws PortalException {
		getAccessMechanics().removeSecurityRealm(itemID, policyID, recursive);
	}

	@Override
	public void setSecurityRealm(final IThingID itemID, final IThingID policyID,
			final boolean recursive) throws PortalException {
		getAccessMechanics().setSecurityRealm(itemID, policyID, recursive);
	}

	@Override
	public void setSecurityRealm(final IThingID itemID, final IThingID policyID,
			final boolean recursive, final boolean disableOverwrite) throws PortalException {
		getAccessMechanics().setSecurityRealm(itemID, policyID, recursive, disableOverwrite);
	}

	@Override
	@Deprecated
	public int[] getAccessList(final IThingIDList thingIDList, final IThingID userId,
			final Map<?, ?> capabilities) throws PortalException {
		return getAccessMechanics().getAccessList(thingIDList, userId, capabilities);
	}

	protected IAccessMechanics getAccessMechanics() throws PortalException {
		// With no manager set this returns null; otherwise the mechanics registered under the name
		// "access", which all the delegating access methods rely on.
		final IMechanicsManager manager = getManager();
		if (manager == null)
			return null;
		return (IAccessMechanics) getManager().getMechanics("access");
	}

	@Override
	public IThingID cloneRemote(final IThingID destContainerId, final IThingID srcItemId,
			final IThingID userId, final Map<String, ?> maps) throws PortalException {
		// The new child's owner is the destination counterpart of the source owner, obtained
		// through checkUser, and not the calling user.
		final IMetaContext srcMC = srcItemId.getMetaContext();
		final IMetaContext destMC = destContainerId.getMetaContext();
		final IThingID destUserId = destMC.getUserService()
				.checkUser(srcItemId.getThing().getOwnerID());
		final IXTypeService srcXTypeSvc = srcMC.getXTypeService();
		// The xtype is matched across contexts by name. A source name that cannot be resolved, or
		// a destination ID of 0 or less, fails with a message naming the missing piece.
		final String sXTypeName = srcXTypeSvc.getXTypeName(srcItemId.getXTypeID());
		if (sXTypeName == null) {
			throw new PortalException(Mech.class, "POP.003.0041",
					new Object[] { srcItemId.toString() });
		}
		final IXTypeService destXTypeSvc = destMC.getXTypeService();
		final int nDestXTypeId = destXTypeSvc.getXTypeID(sXTypeName);
		if (nDestXTypeId <= 0) {
			throw new PortalException(Mech.class, "POP.003.0042",
					new Object[] { sXTypeName });
		}

		// get basic properties
		final Map<String, Object> properties = getPropertiesForRemoteCloning(srcItemId, destUserId,
				destMC, maps);

		// Form child clone remote
		final IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		// The child is created by the destination container's mechanics, taken from the globally
		// registered mechanics manager, with the filtered properties of the source view.
		final IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(destContainerId);
		return cm.createChild(destContainerId, destUserId, nDestXTypeId, properties);
	}

	@Override
	public boolean canDoTitlebarAction(final IThingID thingID, final String titlebarAction)
			throws PortalException {
		// No titlebar action is refused here.
		return true;
	}

	/**
	 * Invokes the matching 'canXXX' method of this mechanics by reflection.
	 */
	@Override
	public boolean canVerb(final IURI itemURI, final IURI userURI, String verb, final Object param)
			throws PortalException {
		// build the 'canXXX' method name
		verb = "can" + Character.toUpperCase(verb.charAt(0)) + verb.substring(1);
		for (final Method method : getClass().getMethods()) {
			if (verb.equals(method.getName())) {
				final Class<?>[] paramTypes = method.getParameterTypes();
				try {
					if (paramTypes.length == 2) {
						return ((Boolean) method.invoke(this, itemURI, userURI)).booleanValue();
					}
					else if (paramTypes.length == 3) {
						return ((Boolean) method.invoke(this, itemURI, userURI, param))
								.booleanValue();
					}
					else {
						return false;
					}
				}
				catch (final Exception e) {
					// Failures from the reflective call, including exceptions thrown by the target
					// method, are passed to reuseOrWrapException.
					throw PortalException.reuseOrWrapException(e);
				}
			}
		}
		// could not find method - default to false.
		return false;
	}

	// -------------------------------------------
	// Protected
	// -------------------------------------------

	protected Map<String, Object> getPropertiesForRemoteCloning(final IThingID srcItemId,
			final IThingID userId, final IMetaContext destMC, final Map<String, ?> maps)
					throws PortalException {
		// The source is read through a view without user, so no access check applies; a null view,
		// which happens for URIs that are not IThingIDs, fails.
		final IView view = view(srcItemId);
		if (view == null) {
			throw new PortalException(Mech.class, "POP.003.0043",
					new Object[] { srcItemId.toString() });
		}

		final Map<String, Object> properties = filterRemoteBasicProperties(srcItemId.getThing(),
				view.getProperties());

		return properties;
	}

	protected Map<String, Object> filterRemoteBasicProperties(final IThing srcThing,
			final Map<String, Object> properties) throws PortalException {
		// Removes the source-specific links from the map it is given and returns that same map;
		// the view's property map is changed in place.
		properties.remove("parentID");
		properties.remove("referenceIDs");
		properties.remove("styleID");
		return properties;
	}

	protected int getRelTypeID(final IRelationService relationService, final String relTypeName)
			throws PortalException {
		// A name without a type ID (0) is registered on the spot, so this never returns 0 for a
		// new name.
		int relTypeID = relationService.getRelType(relTypeName);
		if (relTypeID == 0) {
			relTypeID = relationService.registerRelType(relTypeName);
		}
		return relTypeID;
	}

	protected Object copyRemoteProperty(final Map<String, Object> in, final Map<String, Object> out,
			final String sPropName) {
		Object obj = null;
		// Copies the key only when present, including a null value, and returns the copied value;
		// a null result cannot tell an absent key from a null value.
		if (in.keySet().contains(sPropName)) {
			obj = in.get(sPropName);
			out.put(sPropName, obj);
		}
		return obj;
	}

	protected void setDetailsMessageInfo(final String messageKey, final IThingID userID)
			throws PortalException {
		// Adds a localized details message with the user's name as its only argument.
		PortalException.addDetailsMesasge(getGlobalProvider().getMessageInfo(Mech.class,
				messageKey, new Object[] { userID.getThing().getName() }));
	}

	protected void setDetailsMessageInfo(final String messageKey, final IThingID itemID,
			final IThingID userID) throws PortalException {
		// Adds a localized details message with the item name followed by the user name.
		PortalException.addDetailsMesasge(getGlobalProvider().getMessageInfo(Mech.class, messageKey,
				new Object[] { itemID.getThing().getName(), userID.getThing().getName() }));
	}

	@Deprecated
	protected void setDetailsMessage(final IURI thingID, final String sMsgId) {
		// Any failure while reading the name is swallowed, so a partial or empty text, such as ""
		// when getThing fails, is still added as the details message.
		final StringBuffer msg = new StringBuffer(256);
		try {
			msg.append(((IThingID) thingID).getThing().getName());
			msg.append(' ');
			msg.append(sMsgId);
		}
		catch (final Exception e) {
		}
		PortalException.addDetailsMessage(msg.toString());
	}

	protected void invalidateRelationCache(final IThingID containerID) {
		final ICacheManager cacheManager = PortalSystem
				.getComponentProvider(ICacheManager.class);
		final ICache cache = cacheManager.getCache(THING_RELATION_CACHE);
		// The key uses only the container's database ID, so flushing it drops the cached lists for
		// every relation type of that container at once.
		final ICacheKey key = cache.createKey(containerID.getDbID().intValue(),
				0, null, 0);
		cache.flush(key);
		cache.update(key);
	}

	protected IThingIDList getRelatedChildrenFromCache(final IThingID containerID, final int relTypeID)
			throws PortalException {
		final ICacheManager cacheManager = PortalSystem
				.getComponentProvider(ICacheManager.class);
		final ICache cache = cacheManager.getCache(THING_RELATION_CACHE);

		final ICacheKey key = cache.createKey(containerID.getDbID().intValue(),
				0, null, 0);

		// The entry holds a map from relation type ID to child list; null is returned when there
		// is no entry or no list for that type.
		final ICacheEntry entry = cache.getEntry(key);

		if (entry == null) {
			return null;
		}

		final Map<?, ?> data = (Map) entry.getValue();

		return (IThingIDList) data.get(new Integer(relTypeID));
	}

	protected void putRelatedChildrenToCache(final IThingID containerID, final int relTypeID,
			final IThingIDList children) throws PortalException {
		final ICacheManager cacheManager = PortalSystem
				.getComponentProvider(ICacheManager.class);
		final ICache cache = cacheManager.getCache(THING_RELATION_CACHE);

		final ICacheKey key = cache.createKey(containerID.getDbID().intValue(),
				0, null, 0);

		final ICacheEntry entry = cache.getEntry(key);

		Map<Integer, IThingIDList> data = null;
		// A new map is placed in the cache before it is filled, and an existing map is updated in
		// place, so lists already cached for other relation types stay.
		if (entry == null) {
			data = new HashMap<Integer, IThingIDList>();
			cache.put(key, 0L, data);
		}
		else {
			data = (Map<Integer, IThingIDList>) entry.getValue();
		}

		data.put(new Integer(relTypeID), children);
	}

	protected static String getEncoding(final Map<String, ?> properties) {
		// A custom encoding takes precedence over the selected one. A non-empty name the platform
		// does not support, for example "latin-99", is replaced by the system encoding; null or
		// empty is returned unchanged.
		String encoding = (String) properties.get("customFileEncoding");
		if (encoding == null) {
			// if custom file is not set, check selected from list..
			encoding = (String) properties.get("fileEncoding");
		}

		// validate encoding before return..
		if (!StringTools.isEmpty(encoding)) {
			try {
				"".getBytes(encoding);
			}
			catch (final UnsupportedEncodingException e) {
				// default to system..
				encoding = StringTools.SYSTEM_ENCODING;
			}
		}

		return encoding;
	}

	protected static ITimedCache getContainerCache() {
		// The cache and its invalidator are created together on first use, and shutdown clears
		// both; creating the invalidator is what subscribes it to meta events.
		if (s_containerCache == null) {
			final ICacheManager cacheManager = PortalSystem
					.getComponentProvider(ICacheManager.class);
			s_containerCache = (ITimedCache) cacheManager.getCache("ContainerCache");
			s_cacheInvalidator = new ContainerCacheInvalidator();
		}
		return s_containerCache;
	}

	protected void invalidateContainerCache(final IThingID containerID) {
		// The lock is this IThingID instance itself, so callers exclude each other only when they
		// pass the same object. The entry is flushed and then updated, the same sequence
		// ContainerCacheInvalidator uses.
		synchronized (containerID) // limit high level cache mods to one thread per container at a time
		{
			final ITimedCache containerCache = getContainerCache();
			final ICacheKey key = containerCache.createKey(containerID);
			containerCache.flush(key);
			containerCache.update(key);
		}
	}

	protected void invalidateItemCache(final IThingID itemID) {
		// Every container related to the item with relation type 0 has its container-cache entry
		// invalidated. A MetaException from that query is logged, and the remote and local thing
		// caches are still flushed.
		final IThingRelationQuery query = itemID.getMetaContext().getQueryService()
				.getRelationQuery();
		try {
			final IThingIDList idList = query.getContainerIDs(itemID,
					0, 0, -1, false);
			for (int i = 0; i < idList.size(); i++) {
				final IThingID containerID = idList.getThingID(i);
				invalidateContainerCache(containerID);
			}
		}
		catch (final MetaException e) {
			logger.error(e.getMessage(), e);
		}

		final IThingService thingService = itemID.getMetaContext().getThingService();
		thingService.flushRemoteCaches(itemID);
		thingService.flushCache(itemID);
	}

	protected Object getFromContainerCache(final IThingID containerID) {
		final ITimedCache containerCache = getContainerCache();
		final ICacheKey key = containerCache.createKey(containerID);

		// Returns whatever the cache holds under the container's key.
		return containerCache.getValue(key);
	}

	protected void putToContainerCache(final IThingID containerID, final Object data) {
		final ITimedCache containerCache = getContainerCache();
		final ICacheKey key = containerCache.createKey(containerID);

		// Stores the data under the container's key, passing 0 as the long argument, the same
		// value putRelatedChildrenToCache uses.
		containerCache.put(key, 0L, data);
	}
}
