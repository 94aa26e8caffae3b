/*
 * Resolves, caches and publishes skin properties, and regenerates each skin's combined CSS and
 * JavaScript files. loadSkin reads a skin's properties file, layers it over its parent's cached
 * maps and builds three parallel maps: raw values, server-side paths and client URLs. The three
 * maps are stored per skin, then processFiles uses them to expand .csi/.jsi templates into
 * .css/.js files. m_children and m_orphans record the parent/child links so that reloading a
 * parent also reloads its children. Most public entry points are synchronized on the instance, and
 * they call each other reentrantly while loading.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.script.servlet.ScriptServletCache;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.mech.theme.ISkinComponentMechanics;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.mech.storage.IContentMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.mech.themes.impl.CSSParser;
import com.talrero.portal.mech.themes.impl.JavascriptParser;
import com.talrero.portal.mech.themes.impl.SkinProperties;
import com.talrero.portal.mech.themes.impl.SkinProperty;
import com.talrero.portal.portlet.impl.wm_xt_skin.SkinThing;
import com.talrero.portal.portlet.wm_xt_skin.resources.SkinDefaults;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.XMLEncoder;
import com.talrero.rtl.util.FileUtil;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Mechanics for skins.
 */
@Component(service=
{ 
    ISkinMechanics.class, 
    IMechanics.class 
}, property=
{ 
    "name:String=wm_xt_skin", 
    "category:String=wm_xt_skin"
}, 
immediate=true)
public class SkinMechanics extends BasicMechanics implements ISkinMechanics {
	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_RIGHT = "right";
	public static final String COMPONENT_SUFFIX = "_component";
	public static final String DIRECTION_LTR = "ltr";
	public static final String DIRECTION_RTL = "rtl";
	public static final String EXTENSION_SKIN = ".skin";
	public static final String FILE_MANIFEST = "META-INF/MANIFEST.MF";
	public static final String FILE_SKIN_DEPLOY = "skinDeploy.xml";
	public static final String FOLDER_INSTALL_SKINS = "folder.install.skin";
	public static final String PROPERTY_ALIAS = "alias";
	public static final String PROPERTY_BASE_CSS = "css/base.css";
	public static final String PROPERTY_BASE_JS = "scripts/base.js";
	public static final String PROPERTY_CSS_PREVIEW = "cssPreview";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_IE6_CSS = "css/ie6.css";
	public static final String PROPERTY_IE7_CSS = "css/ie7.css";
	public static final String PROPERTY_MAIN_CSS = "css/skin.css";
	public static final String PROPERTY_MAIN_IE6_CSS = "css/skin-ie6.css";
	public static final String PROPERTY_MAIN_IE7_CSS = "css/skin-ie7.css";
	public static final String PROPERTY_MAIN_JS = "scripts/skin.js";
	public static final String PROPERTY_MAIN_SAF_CSS = "css/skin-safari.css";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_SAF_CSS = "css/safari.css";
	public static final String PROPERTY_VERSION = "version";
	// Names of the seven archive-level properties, filled once by the static block below; the set
	// is public and mutable.
	public static Set<String> SKIN_ARCHIVE_PROPERTIES = new HashSet<String>(16);
	// Cache-version key: reloadSkin and reloadSkins touch it before loading, and its current
	// version, when non-empty, is appended as "?v=" to every client URL built here.
	public static final String VERSION_KEY = "skins.cache.version";

	static {
		SKIN_ARCHIVE_PROPERTIES.add(PROPERTY_NAME);
		SKIN_ARCHIVE_PROPERTIES.add(PROPERTY_ALIAS);
		SKIN_ARCHIVE_PROPERTIES.add(PROPERTY_DESCRIPTION);
		SKIN_ARCHIVE_PROPERTIES.add(PROPERTY_VERSION);
		SKIN_ARCHIVE_PROPERTIES.add(PROPERTY_CSS_PREVIEW);
		SKIN_ARCHIVE_PROPERTIES.add("serversideResourcePath");
		SKIN_ARCHIVE_PROPERTIES.add("clientsideResourcePath");
	}

	// Entry path inside the wm_cafshared web archive whose content is copied to the top of every
	// generated main CSS file.
	public static final String CAFSHARED_SKIN_CSS = "ui/css/skin.css";

	/**
	 * Internal logger.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Constructs the component.
	 */
	@Override
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException {
		super.activate(config);
	}

	/**
	 * De-Constructs the component.
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Overridden to recognize new children skins.
	 */
	@Override
	public synchronized void doAfterInstall(IThingID skin) throws PortalException {
		// The skin named wm_xt_skin is skipped entirely: it gets no base install handling, no
		// parent lookup and no orphan adoption.
		if ("wm_xt_skin".equals(skin.getThing().getName())) {
			return;
		}
		super.doAfterInstall(skin);
		String ssr = getServerSideResourcePath(skin);
		// Reads the properties file only to find the parent URI; the skin's property maps are not
		// built here.
		SkinProperties props = loadProperties(ssr);
		String parent = props.getPropertyValue("parent");
		IThingID parentId = null;
		if (parent!=null && parent.length()>0) {
			// A parent URI that cannot be acquired yet is remembered, so the parent can adopt this
			// skin when it is installed later.
			parentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(parent);
			if (parentId==null) {
				List<IThingID> children = m_orphans.get(parent);
				if (children!=null) {
					// The contains check keeps repeated installs from listing the same child
					// twice.
					if (!children.contains(skin))
						children.add(skin);
				} else {
					children = new ArrayList<IThingID>(16);
					children.add(skin);
					m_orphans.put(parent, children);
				}
			}
		}
		// Orphans are keyed by the parent URI string, so a skin named "blue" adopts the children
		// that were waiting on "skin.blue".
		List<IThingID> orphanChildren = m_orphans.get("skin."+skin.getThing().getName());
		if (orphanChildren!=null) {
			// Cached raw properties of the adopted children are dropped, so their next lookup
			// rebuilds them on top of this parent.
			forceReloadOrphans(orphanChildren);
			m_orphans.remove("skin."+skin.getThing().getName());
			// The adopted list replaces any children list already registered for this skin.
			m_children.put(skin, orphanChildren);
		}
	}

	/**
	 * Recursively reloads orphaned children of this skin.
	 */
	private void forceReloadOrphans(List<IThingID> children) {
		Iterator<IThingID> iChildren = children.iterator();
		while (iChildren.hasNext()) {
			IThingID child = iChildren.next();
			// Only the raw-property entry is removed; getRawProperties then calls loadSkin, which
			// rebuilds all three maps for that child.
			m_properties.remove(child);
			if (m_children.containsKey(child)) {
				// Descends through m_children, so grandchildren that inherited from an orphan are
				// invalidated as well.
				forceReloadOrphans(m_children.get(child));
			}
		}
	}

	public String getServerSideResourcePath(IThingID skinID) throws PortalException {
		SkinThing thing = (SkinThing) skinID.getThing();
		return thing.getServersideResourcePath();
	}

	public String getClientSideResourcePath(IThingID skinID) throws PortalException {
		SkinThing thing = (SkinThing) skinID.getThing();
		return thing.getClientsideResourcePath();
	}

	// Builds the CSS URL prefix by putting "/ui/dyn/sc" between the context path and the
	// server-side path, for example "/portal" and "/skins/a/" give "/portal/ui/dyn/sc/skins/a/".
	public String getDynamicCssResourcePath(IThingID skinID) throws PortalException {
		IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
		SkinThing thing = (SkinThing) skinID.getThing();
		return cp.getContextPath() + "/ui/dyn/sc" + thing.getServersideResourcePath();
	}

	// Same as the CSS prefix but with "/ui/dyn/sj", used for every .js client URL.
	public String getDynamicJsResourcePath(IThingID skinID) throws PortalException {
		IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
		SkinThing thing = (SkinThing) skinID.getThing();
		return cp.getContextPath() + "/ui/dyn/sj" + thing.getServersideResourcePath();
	}

	public IMechanics getSkinComponentMechanics(IThingID skinID) throws PortalException {
		// Looks for a mechanics named after the skin plus "_component", such as "blue_component",
		// and falls back to the shared wm_xt_skin_component mechanics when none exists or it has
		// the wrong type.
		String name = skinID.getThing().getName() + COMPONENT_SUFFIX;
		IMechanics scm = getManager().getMechanics(name);
		if (scm==null || !(scm instanceof ISkinComponentMechanics))
			scm = getManager().getMechanics("wm_xt_skin_component");
		return scm;
	}

	public synchronized void loadSkin(IThingID skin) throws PortalException {
		Map<String,String> p = null;
		Map<String,String> ssp = null;
		Map<String,String> csp = null;
		// All four path prefixes come from the SkinThing, so the thing must be a SkinThing or the
		// cast fails.
		String ssr = getServerSideResourcePath(skin);
		String csr = getClientSideResourcePath(skin);
		String dcr = getDynamicCssResourcePath(skin);
		String djr = getDynamicJsResourcePath(skin);

		SkinProperties props = loadProperties(ssr);
		
		IThingID parentId = null;
		String parent = props.getPropertyValue("parent");
		if (parent!=null && parent.length()>0) {
			// A parent whose state is not 1, or which is this skin itself or one of its registered
			// descendants, is dropped, which prevents inheritance cycles.
			parentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(parent);
			if (parentId!=null && (parentId.getThing().getState()!=1 || isDescendantOrSelf(parentId,skin))) {
				parentId = null;
			}
		}
		// Any skin without a usable parent inherits from skin.base.
		if (parentId==null) {
			parent = "skin.base";
			parentId = (IThingID) PortalSystem.getPortalSystem().acquireURI(parent);
		}

		// When skin.base is the skin being loaded, the check is isDescendantOrSelf(base, base),
		// which is true, so the base skin starts from empty maps instead of inheriting from
		// itself.
		if (parentId==null || isDescendantOrSelf(parentId, skin)) {
			// Capacity is twice the property count, leaving room for the entries that processFiles
			// adds.
			int size = props.size() * 2;
			p = new HashMap<String,String>(size);
			ssp = new HashMap<String,String>(size);
			csp = new HashMap<String,String>(size);
		} else {
			// Registers this skin as a child of its resolved parent, so reloadSkin on the parent
			// also reloads it.
			List<IThingID> children = m_children.get(parentId);
			if (children!=null) {
				if (!children.contains(skin))
					children.add(skin);
			} else {
				children = new ArrayList<IThingID>(16);
				children.add(skin);
				m_children.put(parentId,children);
			}
			// May call loadSkin for the parent first if it is not cached, which is allowed because
			// the monitor is reentrant.
			Map<String,String> pp = getRawProperties(parentId);
			int size = (props.size() + pp.size()) * 2;
			p = new HashMap<String,String>(size);
			// Copies the parent's entries so the child's own properties, put below, override them
			// key by key.
			p.putAll(pp);
			Map<String,String> pssp = getServerProperties(parentId);
			ssp = new HashMap<String,String>(size);
			ssp.putAll(pssp);
			Map<String,String> pcsp = getClientProperties(parentId);
			csp = new HashMap<String,String>(size);
			csp.putAll(pcsp);
		}

		String version = ScriptServletCache.getVersion(VERSION_KEY);
		// A version of "7" gives "?v=7"; a null or empty version adds nothing.
		String csq = (version!=null && version.length()>0) ? "?v=" + version : "";

		List<SkinProperty> plist = props.listProperties();
		for (int i = 0; i < plist.size(); i++) {
			SkinProperty prop = plist.get(i);
			String key = prop.getName();
			String value = prop.getValue();
			// An empty value stands for the key itself, so an entry "css/base.css" with no value
			// resolves to "css/base.css".
			if (value==null || value.length()<1) // default to value==name
				value = key;
			p.put(key, value);
			// Server paths are the resource path plus the value, for example "/skins/a/" and
			// "img/logo.png" give "/skins/a/img/logo.png".
			ssp.put(key, ssr+value);
			// The suffix decides the client URL: .css values use the dynamic CSS prefix, .js
			// values use the dynamic JS prefix, and everything else is served from the plain
			// client-side path.
			if (value.endsWith(".css"))
				csp.put(key, dcr+value+csq);
			else if (value.endsWith(".js"))
				csp.put(key, djr+value+csq);
			else
				csp.put(key, csr+value+csq);
		}

		// The maps are cached before the later steps run, so the calculated-property hook and
		// processFiles modify these same stored instances.
		m_properties.put(skin, p);
		m_serverProperties.put(skin, ssp);
		m_clientProperties.put(skin, csp);
		
		addCalculatedProperties(skin, p, ssp, csp);
		
		// Rewrites client URLs for .csi/.jsi entries and writes the generated files, so a failure
		// here leaves the maps cached but only partly updated.
		processFiles(skin, p, ssp, csp);
	}

	private SkinProperties loadProperties(String ssr) throws PortalException {
		SkinProperties props = new SkinProperties();

		try {
			// skin.properties.xml is preferred, and skin.properties under the same resource path
			// is used when the XML file does not exist.
			File file = new File(FileUtil.getRealLocation("webroot:"+ssr+PROPERTIES_XML_FILE));
			if (!file.exists())
				file = new File(FileUtil.getRealLocation("webroot:"+ssr+PROPERTIES_FILE));
			props.setFile(file);
			props.load();
		} catch (IOException ioe) {
			// I/O failures from reading the properties are wrapped so that callers only see
			// PortalException.
			throw new PortalException(ioe);
		}
		
		return props;
	}

	public synchronized void reloadSkin(IThingID skin) throws PortalException {
		// Missing things and skins whose state is not 1 are left as they are, without a version
		// touch or an event.
		if (skin.getThing()==null || skin.getThing().getState()!=1)
			return;
		// The version is touched before loading so that the "?v=" suffix computed inside loadSkin
		// reflects this reload.
		ScriptServletCache.touch(VERSION_KEY);
		loadSkin(skin);
		List<IThingID> children = m_children.get(skin);
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				IThingID child = children.get(i);
				// Recursion follows m_children, so a whole subtree is rebuilt, each child on top
				// of its freshly loaded parent.
				reloadSkin(child);
			}
		}
		IContext ctx = ContextFactory.acquireContext(true);
		// Fires update event 512 for the skin that was asked for, with the current user as actor;
		// each child fires its own event inside its recursive call.
		fireUpdateContentEvent(skin, ctx.getUserID(), 512, null);
	}

	public synchronized void reloadSkins() throws PortalException {
		// The keys are copied first because the maps are cleared next; only skins that were
		// already loaded take part in the reload.
		List<IThingID> skins = new ArrayList<IThingID>(m_serverProperties.size());
		Iterator<IThingID> i = m_serverProperties.keySet().iterator();
		while (i.hasNext()) {
			IThingID skin = i.next();
			skins.add(skin);
		}
		
		m_properties.clear();
		m_serverProperties.clear();
		m_clientProperties.clear();
		// Children links are cleared as well, and loadSkin registers them again as each child is
		// loaded.
		m_children.clear();
		
		ScriptServletCache.touch(VERSION_KEY);
		for (int idx = 0;  idx < skins.size();  idx++) {
			IThingID skin = skins.get(idx);
			if (skin.getThing()!=null && skin.getThing().getState()==1) {
        		// One failing skin is logged at debug level and does not stop the others from
        		// loading.
        		try {
        			loadSkin(skin);
        		} catch (Exception e) {
        			logger.debug(e.getMessage(), e);
        		}
			}
    		// The event is fired for every skin in the snapshot, including those that were skipped
    		// or failed to load.
    		IContext ctx = ContextFactory.acquireContext(true);
    		fireUpdateContentEvent(skin, ctx.getUserID(), 512, null);
		}
	}

	public synchronized boolean isDescendantOrSelf(IThingID ancestor, IThingID node) throws PortalException {
		// Walks m_children downward from node and returns true when ancestor is node itself or any
		// registered descendant of it; despite the parameter names, it answers whether ancestor
		// lies in node's subtree.
		if (ancestor.equals(node))
			return true;
		List<IThingID> children = m_children.get(node);
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				IThingID child = children.get(i);
				if (isDescendantOrSelf(ancestor, child))
					return true;
			}
		}
		return false;
	}

	public synchronized Map<String,String> getRawProperties(IThingID skin) throws PortalException {
		// Lazy access: a skin that is not cached is loaded on first request, and a load failure
		// reaches the caller.
		Map<String,String> properties = m_properties.get(skin);
		if (properties == null) {
			loadSkin(skin);
			properties = m_properties.get(skin);
		}
		return properties;
	}

	public synchronized Map<String,String> getServerProperties(IThingID skin) throws PortalException {
		Map<String,String> properties = m_serverProperties.get(skin);
		if (properties == null) {
			loadSkin(skin);
			properties = m_serverProperties.get(skin);
		}
		return properties;
	}

	public synchronized Map<String,String> getClientProperties(IThingID skin) throws PortalException {
		Map<String,String> properties = m_clientProperties.get(skin);
		if (properties == null) {
			loadSkin(skin);
			properties = m_clientProperties.get(skin);
		}
		return properties;
	}

	public String getRawProperty(IThingID skin, String name) throws PortalException {
		return getRawProperty(getRawProperties(skin), name);
	}

	public String getServerProperty(IThingID skin, String name) throws PortalException {
		return getServerProperty(getServerProperties(skin), name);
	}

	public String getClientProperty(IThingID skin, String name) throws PortalException {
		return getClientProperty(getClientProperties(skin), name);
	}

	public String getRawProperty(Map<String,String> properties, String name) throws PortalException {
		// Names starting with "alt" are looked up first in the SkinDefaults bundle for the request
		// locale, and only a missing key falls through to the skin's own map.
		if (name != null && name.startsWith("alt")) {
			IContext ctx = ContextFactory.acquireContext(true);
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			ResourceBundle bundle = gp.getResourceLoader().getResourceBundle(SkinDefaults.class, ctx.getLocale());
			try {
				return bundle.getString(name);
			} catch (MissingResourceException e) {
				// continue
			}
		}
		return properties.get(name);
	}

	public String getServerProperty(Map<String,String> properties, String name) throws PortalException {
		return properties.get(name);
	}

	public String getClientProperty(Map<String,String> properties, String name) throws PortalException {
		return properties.get(name);
	}

	public IThingID getCurrentSkinID(IContext ctx) throws PortalException {
		// The skin resolved earlier in the same request is reused without checking its state
		// again.
		IThingID skin = (IThingID) ctx.getAttribute("skin.current", IContext.SCOPE_REQUEST);
		if (skin == null) {
			// Next comes a skin URI passed in the request; a skin found this way is ignored when
			// its state is not 1.
			String name = (String) ctx.getAttribute("skin", IContext.SCOPE_REQUEST);
			if (name != null && name.length() > 0) {
				skin = (IThingID) PortalSystem.getPortalSystem().acquireURI(name);
				if (skin!=null && skin.getThing().getState()!=1) {
					skin = null;
				}
			}
		}
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		if (skin==null) {
			// Then the rule found for the user in the skin.rule.folder, when the portal rules
			// mechanics is available and the rule names a target.
			IMechanics m = mm.getMechanics("wm_xt_portalrules");
			if (m instanceof IRuleMechanics) {
				IRuleMechanics rulesMech = (IRuleMechanics) m;
				IThingID ruleID = rulesMech.getRuleForUser(
						(IThingID) PortalSystem.getPortalSystem().acquireURI("skin.rule.folder"), 
						ctx.getUserID());
				if (ruleID!=null) {
					IRule rule = (IRule) ruleID.getThing();
					if (!StringTools.isEmpty(rule.getTargetURI())) {
						skin = (IThingID) PortalSystem.getPortalSystem().acquireURI(rule.getTargetURI());
						if (skin!=null && skin.getThing().getState()!=1) {
							skin = null;
						}
					}
				}
			}
		}
		if (skin==null) {
			// Then the user's own skin preference, followed by skin.default, each subject to the
			// same state check.
			IUserMechanics um = (IUserMechanics) mm.getMechanics("user");
			skin = um.getUserSkin(ctx.getUserID());
			if (skin!=null && skin.getThing().getState()!=1) {
				skin = null;
			}
		}
		if (skin == null) {
			skin = (IThingID) PortalSystem.getPortalSystem().acquireURI("skin.default");
			if (skin!=null && skin.getThing().getState()!=1) {
				skin = null;
			}
		}
		if (skin == null) {
			// skin.base is the final fallback and is taken without a state check; if it cannot be
			// acquired either, null is returned.
			skin = (IThingID) PortalSystem.getPortalSystem().acquireURI("skin.base");
		}
		if (skin != null) {
			// The resolved skin is cached for the request, so the getCurrent helpers below resolve
			// it only once per request.
			ctx.setAttribute("skin.current", skin, IContext.SCOPE_REQUEST);
		}
		return skin;
	}

	public Map<String,String> getCurrentRawProperties(IContext ctx) throws PortalException {
		return getRawProperties(getCurrentSkinID(ctx));
	}

	public Map<String,String> getCurrentServerProperties(IContext ctx) throws PortalException {
		return getServerProperties(getCurrentSkinID(ctx));
	}

	public Map<String,String> getCurrentClientProperties(IContext ctx) throws PortalException {
		return getClientProperties(getCurrentSkinID(ctx));
	}

	public String getCurrentRawProperty(IContext ctx, String name) throws PortalException {
		return getRawProperty(getCurrentSkinID(ctx), name);
	}

	public String getCurrentServerProperty(IContext ctx, String name) throws PortalException {
		return getServerProperty(getCurrentSkinID(ctx), name);
	}

	@Override
	public String getCurrentClientProperty(IContext ctx, String name) throws PortalException {
		return getClientProperty(getCurrentSkinID(ctx), name);
	}
	
	@Override
	public IThingID getSkinArchive(IThingID skinId) throws PortalException {
		// The archive is found by the skin name plus ".skin" through the install mechanics
		// registered as "skin".
		String name = skinId.getThing().getName() + EXTENSION_SKIN;
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IInstallMechanics im = (IInstallMechanics) mm.getMechanics("skin");
		return (IThingID) im.getComponentURI(name);
	}

	public void updateSkinArchive(IThingID skinId, IThingID archiveId, Map<String,String> properties) throws PortalException {
		// a skin that was not installed from an archive (the seeded base skin) has none to update
		if (archiveId == null)
			return;
		// The archive's current bytes are read from its content store and rebuilt in a temporary
		// directory before being stored back.
		IContentMechanics cm = (IContentMechanics) getManager().getMechanics(archiveId);
		
		IContentStore store = cm.getContentStore(archiveId);
		InputStream in = store.getInputStream(false);
		
		File tmpDir = null;

		try {
			tmpDir = new File(FileUtil.createTempDirectory());
			File tmpExpanded = new File(tmpDir, "expanded");

			String ssr = getServerSideResourcePath(skinId);

			// The live properties file is read again from the webroot so the rebuilt archive
			// carries the skin's current settings.
			SkinProperties props = new SkinProperties();

			try {
				File file = new File(FileUtil.getRealLocation("webroot:"+ssr+PROPERTIES_XML_FILE));
				if (!file.exists())
					file = new File(FileUtil.getRealLocation("webroot:"+ssr+PROPERTIES_FILE));
				props.setFile(file);
				props.load();
			} catch (IOException ioe) {
				throw new PortalException(ioe);
			}

			File tmpArchived = new File(tmpDir, "archived.skin");

			// Saves the stored archive to a temporary file, and both streams are closed before it
			// is expanded.
			OutputStream out = new FileOutputStream(tmpArchived);
			try {
				FileUtil.copyStream(in, out);
			} finally {
				try { in.close(); } catch (Exception e) {}
				try { out.close(); } catch (Exception e) {}
			}
			
			FileUtil.expandArchive(tmpArchived.toString(), tmpExpanded.toString());

			// Overwrites the properties file inside the expanded archive with the live one, under
			// the same file name.
			FileUtil.copyFile(props.getFile().toString(), 
					new File(tmpExpanded, props.getFile().getName()).toString(), false);

			File skinDir = new File(FileUtil.getRealLocation(SCHEME + ssr));
			// Each image entry whose value names an existing regular file under the deployed skin
			// directory is copied into the archive at the same relative path.
			List<SkinProperty> imageProperties = props.listProperties("images");
			if (imageProperties!=null) for (SkinProperty prop : imageProperties) {
				String propVal = prop.getValue();
				if (StringTools.notEmpty(propVal)) {
					File imgFile = new File(skinDir, propVal);
					if (imgFile.exists() && imgFile.isFile()) {
						FileUtil.copyFile(imgFile.toString(), 
								new File(tmpExpanded, prop.getValue()).toString(), false);
					}
				}
			}

			File skinDeploy = new File(tmpExpanded, FILE_SKIN_DEPLOY);
			// The supplied properties override matching keys read from skinDeploy.xml, and keys
			// not supplied keep their archived values.
			Map<String,String> origProps = readSkinDeploy(skinDeploy);
			origProps.putAll(properties);
			writeSkinDeploy(skinDeploy, origProps);

			File tmpManifest = new File(tmpExpanded, FILE_MANIFEST);
			tmpManifest.getParentFile().mkdirs();
			// A fresh manifest is written, creating META-INF when the archive lacked it.
			writeManifest(tmpManifest);
			
			// The expanded tree is zipped back over the temporary archive file, replacing the copy
			// downloaded earlier.
			FileUtil.zipUp(tmpExpanded.getPath(), tmpArchived.getPath());

			in = new FileInputStream(tmpArchived);
			try {
				// The rebuilt archive replaces the stored content, keeping the existing MIME type.
				cm.updateContent(archiveId, null, in, store.getMimeType(), false, "");
			} finally {
				try { in.close(); } catch (Exception e) {}
			}

			File deployedArchive = new File(FileUtil.getRealLocation("deploy:/" + skinId.getThing().getName() + EXTENSION_SKIN));
			// The replacement gets the deployed file's modification time, so the deploy directory
			// shows the same timestamp as before.
			tmpArchived.setLastModified(deployedArchive.lastModified());
			File oldArchive = new File(tmpDir, "old.skin");

			// The old deployed archive is moved aside first, and if the move that follows fails it
			// is renamed back before the error is thrown again.
			deployedArchive.renameTo(oldArchive);
			try {
				Files.move(tmpArchived.toPath(), deployedArchive.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				oldArchive.renameTo(deployedArchive);
				throw e;
			}
		} catch (PortalException e) {
			throw e;
		} catch (Exception e) {
			throw new PortalException(e);
		} finally {
			// The temporary directory is removed whether the update succeeded or not, and cleanup
			// failures are only logged.
			try { FileUtil.removeDir(tmpDir); } catch (Exception e) { logger.debug(e.getMessage(), e); }
		}
	}
	
	protected Map<String,String> readSkinDeploy(File skinDeploy) throws IOException, SAXException, ParserConfigurationException {
		// use jaxp parser
		SkinDeployHandler handler = new SkinDeployHandler();

		// The stream is closed in the finally block even when parsing fails.
		InputStream in = new FileInputStream(skinDeploy);
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		// do not resolve external entities from the archive's descriptor
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);

		try {
			reader.parse(new InputSource(in));
		} finally {
			try { in.close(); } catch (Exception e) {}
		}
		
		// Returns whatever map the handler collected during the parse, which updateSkinArchive
		// then modifies.
		return handler.getProperties();
	}

	protected void writeSkinDeploy(File skinDeploy, Map<String,String> properties) throws IOException {
		// The same system encoding is used for the writer and for the XML declaration, so the two
		// always agree.
		Writer writer = new OutputStreamWriter(
				new FileOutputStream(skinDeploy), StringTools.SYSTEM_ENCODING);
		try {
			writer.write("<?xml version='1.0' encoding='");
			writer.write(StringTools.SYSTEM_ENCODING);
			writer.write("'?>\n");

			// Writes a single empty wm_xt_skin element with one attribute per entry, in the map's
			// iteration order.
			writer.write("<wm_xt_skin\n");
			Iterator<Map.Entry<String,String>> i = properties.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String,String> entry = i.next();
				writer.write("\t");
				writer.write(entry.getKey());
				writer.write("='");
				// Only attribute values are XML-encoded; keys are written as given, so they must
				// already be valid attribute names.
				XMLEncoder.encoder().encode(entry.getValue(), writer);
				writer.write("'\n");
			}
			writer.write("></wm_xt_skin>\n");
		} finally {
			try { writer.close(); } catch (Exception e) {}
		}
	}
	
	protected static final DateFormat BUILD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Both formats render the same instant; the timestamp form is twelve digits with no
	// separators.
	protected static final DateFormat BUILD_TIMESTAMP_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

	protected void writeManifest(File manifest) throws IOException {
		Date now = new Date();

		Writer writer = new OutputStreamWriter(
				new FileOutputStream(manifest), StringTools.SYSTEM_ENCODING);
		try {
			// A blank line follows Manifest-Version, so the build attributes come after it in the
			// written text.
			writer.write("Manifest-Version: 1.0\n");
			writer.write("\n");
			writer.write("Build-Date: ");
			writer.write(BUILD_DATE_FORMAT.format(now));
			writer.write("\n");
			writer.write("Build-Timestamp: ");
			writer.write(BUILD_TIMESTAMP_FORMAT.format(now));
			writer.write("\n");
			writer.write("\n");
		} finally {
			try { writer.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Adds calculated properties from the given raw properties (i.e. server
	 * side and client side information).
	 * @param skin ID of the skin being added
	 * @param rawProps skin properties with raw values read from skin.properties
	 * @param serverProps skin properties with server side information added
	 * @param clientProps skin properties with client side information added
	 * @throws PortalException if no other exception is appropriate
	 */
	protected void addCalculatedProperties(
			IThingID skin,
			Map<String,String> rawProps, 
			Map<String,String> serverProps, 
			Map<String,String> clientProps) throws PortalException {
	}

	/**
	 * Processes the javascript and css files as necessary.
	 * @param skin ID of the skin being added
	 * @param rawProps skin properties with raw values read from skin.properties
	 * @param serverProps skin properties with server side information added
	 * @param clientProps skin properties with client side information added
	 */
	protected void processFiles(
			IThingID skin,
			Map<String,String> rawProps, 
			Map<String,String> serverProps, 
			Map<String,String> clientProps) throws PortalException {

		// The path prefixes are computed again from the skin and match those used by loadSkin.
		String ssr = getServerSideResourcePath(skin);
		String dcr = getDynamicCssResourcePath(skin);
		String djr = getDynamicJsResourcePath(skin);

		// The version is read again, so generated URLs carry the same "?v=" suffix that loadSkin
		// used.
		String version = ScriptServletCache.getVersion(VERSION_KEY);
		String csq = (version!=null && version.length()>0) ? "?v=" + version : "";

		try {
			// build base css file
			String serverProp = ssr + PROPERTY_MAIN_CSS;
			String serverProp7 = ssr + PROPERTY_MAIN_IE7_CSS;
			String serverProp6 = ssr + PROPERTY_MAIN_IE6_CSS;
			String serverPropSaf = ssr + PROPERTY_MAIN_SAF_CSS;
			String clientProp = dcr + PROPERTY_MAIN_CSS + csq;
			String clientProp7 = dcr + PROPERTY_MAIN_IE7_CSS + csq;
			String clientProp6 = dcr + PROPERTY_MAIN_IE6_CSS + csq;
			String clientPropSaf = dcr + PROPERTY_MAIN_SAF_CSS + csq;

			// The main generated files are registered in all three maps before parsing, so
			// templates can refer to them by key.
			rawProps.put(PROPERTY_MAIN_CSS, PROPERTY_MAIN_CSS);
			rawProps.put(PROPERTY_MAIN_IE7_CSS, PROPERTY_MAIN_IE7_CSS);
			rawProps.put(PROPERTY_MAIN_IE6_CSS, PROPERTY_MAIN_IE6_CSS);
			rawProps.put(PROPERTY_MAIN_SAF_CSS, PROPERTY_MAIN_SAF_CSS);
			serverProps.put(PROPERTY_MAIN_CSS, serverProp);
			serverProps.put(PROPERTY_MAIN_IE7_CSS, serverProp7);
			serverProps.put(PROPERTY_MAIN_IE6_CSS, serverProp6);
			serverProps.put(PROPERTY_MAIN_SAF_CSS, serverPropSaf);
			clientProps.put(PROPERTY_MAIN_CSS, clientProp);
			clientProps.put(PROPERTY_MAIN_IE7_CSS, clientProp7);
			clientProps.put(PROPERTY_MAIN_IE6_CSS, clientProp6);
			clientProps.put(PROPERTY_MAIN_SAF_CSS, clientPropSaf);

			// Four outputs are built: the base CSS alone, and the base CSS followed by the IE7,
			// IE6 or Safari additions; sources that are missing are skipped by processMainCSI.
			File[] csi = new File[] {
				new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_BASE_CSS)))
			};
			File[] csi7 = new File[] {
				new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_BASE_CSS))),
				new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_IE7_CSS))),
			};
			File[] csi6 = new File[] {
				new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_BASE_CSS))),
				new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_IE6_CSS))),
			};
			File[] safari = new File[] {
					new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_BASE_CSS))),
					new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_SAF_CSS))),
				};
			File css = new File(FileUtil.getRealLocation("webroot:" + serverProp));
			File css7 = new File(FileUtil.getRealLocation("webroot:" + serverProp7));
			File css6 = new File(FileUtil.getRealLocation("webroot:" + serverProp6));
			File cssSafari = new File(FileUtil.getRealLocation("webroot:" + serverPropSaf));
			processMainCSI(skin, csi, css, rawProps, serverProps, clientProps);
			processMainCSI(skin, csi7, css7, rawProps, serverProps, clientProps);
			processMainCSI(skin, csi6, css6, rawProps, serverProps, clientProps);
			processMainCSI(skin, safari, cssSafari, rawProps, serverProps, clientProps);
		} catch (IOException e) {
			throw new PortalException(e);
		}

		try {
			// build base js file
			String serverProp = ssr + PROPERTY_MAIN_JS;
			String clientProp = djr + PROPERTY_MAIN_JS + csq;
			rawProps.put(PROPERTY_MAIN_JS, PROPERTY_MAIN_JS);
			serverProps.put(PROPERTY_MAIN_JS, serverProp);
			clientProps.put(PROPERTY_MAIN_JS, clientProp);
			
			File jsi = new File(FileUtil.getRealLocation("webroot:" + serverProps.get(PROPERTY_BASE_JS)));
			File js = new File(FileUtil.getRealLocation("webroot:" + serverProp));
			processMainJSI(skin, jsi, js, rawProps, serverProps, clientProps);
		} catch (IOException e) {
			throw new PortalException(e);
		}

		// point client properties of .csi/.jsi templates at their generated .css/.js files
		Iterator<Map.Entry<String,String>> i = serverProps.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String,String> entry = i.next();
			String value = entry.getValue();
			// Every template URL is rewritten first, so that during the generation pass below each
			// template sees the final URLs of all the others.
			if (value.endsWith(".csi")) {
				String cssRaw = rawProps.get(entry.getKey());
				// Replaces the final character to get the CSS name, so "css/menu.csi" becomes
				// "css/menu.css".
				cssRaw = cssRaw.substring(0, cssRaw.length()-1) + "s";
				String cssClient = dcr + cssRaw + csq;
				clientProps.put(entry.getKey(), cssClient);
			} else if (value.endsWith(".jsi")) {
				String jsRaw = rawProps.get(entry.getKey());
				// Drops the final character, so "scripts/menu.jsi" becomes "scripts/menu.js".
				jsRaw = jsRaw.substring(0, jsRaw.length()-1);
				String jsClient = djr + jsRaw + csq;
				clientProps.put(entry.getKey(), jsClient);
			}
		}

		i = serverProps.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String,String> entry = i.next();
			String value = entry.getValue();
			if (value.endsWith(".csi")) {
				try {
					// A template inherited from the parent is read from the parent's server path
					// but written under this skin's own resource path.
					File csi = new File(FileUtil.getRealLocation("webroot:" + value));
					String cssRaw = rawProps.get(entry.getKey());
					cssRaw = cssRaw.substring(0, cssRaw.length()-1) + "s";
					String cssServer = getServerSideResourcePath(skin) + cssRaw;
					File css = new File(FileUtil.getRealLocation("webroot:" + cssServer));
					// Output directories are created as needed before the parser writes the file.
					css.getParentFile().mkdirs();
					(new CSSParser()).parse(csi, css, rawProps, serverProps, clientProps);
				} catch (IOException e) {
					throw new PortalException(e);
				}
			} else if (value.endsWith(".jsi")) {
				try {
					File jsi = new File(FileUtil.getRealLocation("webroot:" + value));
					String jsRaw = rawProps.get(entry.getKey());
					jsRaw = jsRaw.substring(0, jsRaw.length()-1);
					String jsServer = getServerSideResourcePath(skin) + jsRaw;
					File js = new File(FileUtil.getRealLocation("webroot:" + jsServer));
					js.getParentFile().mkdirs();
					(new JavascriptParser()).parse(jsi, js, rawProps, serverProps, clientProps);
				} catch (IOException e) {
					throw new PortalException(e);
				}
			}
		}
	}

	/**
	 * Runs the css parser on the <code>skin</code>'s <code>srcs</code> and
	 * writes it to <code>dst</code>
	 * @param skin ID of the skin being added
	 * @param srcs source input files (.csi)
	 * @param dst source output file (.css)
	 * @param rawProps skin properties with raw values read from skin.properties
	 * @param serverProps skin properties with server calculated properties
	 * @param clientProps skin properties with client calculated properties
	 * @throws PortalException if no other exception is appropriate
	 */
	protected void processMainCSI(IThingID skin, File[] srcs, File dst,
			Map<String,String> rawProps, 
			Map<String,String> serverProps, 
			Map<String,String> clientProps) throws PortalException {
		// The whole output is buffered in memory, so dst is opened only after every source has
		// been parsed and a parse error throws before dst is touched.
		Reader in = null;
		CharArrayWriter out = new CharArrayWriter(8192);
		Writer replace = null;
		try {
			// The shared cafshared CSS always comes first, so rules from the skin's own sources
			// that follow it can override it.
			processOtherCSS(skin, out, rawProps, serverProps, clientProps); 
			for (File src : srcs) {
				// Sources are parsed in array order, so the browser-specific file comes after
				// base.css.
				if (src.exists()) {
					in = new BufferedReader(new InputStreamReader(new FileInputStream(src), StringTools.SYSTEM_ENCODING), 8192);
					(new CSSParser()).parse(in, out, rawProps, serverProps, clientProps);
				}
			}
			dst.getParentFile().mkdirs();
			replace = new OutputStreamWriter(new FileOutputStream(dst), StringTools.SYSTEM_ENCODING);
			out.writeTo(replace);
		} catch (IOException e) {
			throw new PortalException(e);
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) {}
			if (out != null) try { out.close(); } catch (Exception e) {}
			if (replace != null) try { replace.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Generates the css content of the <code>base.css</code>, including
	 * import of <code>ui/css/skin.css</code> from
	 * <code>wm_cafshared</code>, for inclusion in the main <code>skin.css</code> 
	 * @param skin ID of the skin being added
	 * @param out output writer to append generated statements to
	 * @param rawProps skin properties with raw values read from skin.properties
	 * @param serverProps skin properties with server calculated properties
	 * @param clientProps skin properties with client calculated properties
	 * @throws PortalException if no other exception is appropriate
	 */
	protected void processOtherCSS(IThingID skin, Writer out,
			Map<String,String> rawProps, 
			Map<String,String> serverProps, 
			Map<String,String> clientProps) throws PortalException {

		try {
			// The copied stylesheet is wrapped in start and end marker comments so it can be found
			// inside the generated file.
			out.write("\n\n/* @import ");
			out.write("wm_cafshared/");
			out.write(CAFSHARED_SKIN_CSS);
			out.write(" */\n\n");
			
			// Opens the deployed wm_cafshared.war directly as a jar and streams the entry in
			// chunks of up to 1024 chars; try-with-resources closes both the jar and the reader.
			try (JarFile jar = new JarFile(FileUtil.getRealLocation("deploy:/wm_cafshared.war"))) {
				ZipEntry entry = jar.getEntry(CAFSHARED_SKIN_CSS);
				try (InputStreamReader in = new InputStreamReader(jar.getInputStream(entry))) {
					char[] buf = new char[1024];
					int len = in.read(buf);
					while (len != -1) {
						out.write(buf, 0, len);
						len = in.read(buf);
					}
				}
			}

			out.write("\n\n/* @end ");
			out.write(CAFSHARED_SKIN_CSS);
			out.write(" */\n\n");
		} catch (IOException e) {
			throw new PortalException(e);
		}
	}

	/**
	 * Runs the javascript parser on the <code>skin</code>'s <code>src</code> and
	 * writes it to <code>dst</code>
	 * @param skin ID of the skin being added
	 * @param src source input file (.jsi)
	 * @param dst source output file (.js)
	 * @param rawProps skin properties with raw values read from skin.properties
	 * @param serverProps skin properties with server calculated properties
	 * @param clientProps skin properties with client calculated properties
	 * @throws PortalException if no other exception is appropriate
	 */
	protected void processMainJSI(IThingID skin, File src, File dst,
			Map<String,String> rawProps, 
			Map<String,String> serverProps, 
			Map<String,String> clientProps) throws PortalException {
		// Same buffering as processMainCSI, but with a single optional source that is parsed after
		// the generated preamble.
		Reader in = null;
		CharArrayWriter out = new CharArrayWriter(8192);
		Writer replace = null;
		try {
			// The generated skin object is written first, so code in skin.jsi can use it.
			processOtherJS(skin, out, rawProps, serverProps, clientProps); 
			if (src.exists()) {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(src), StringTools.SYSTEM_ENCODING), 8192);
				(new JavascriptParser()).parse(in, out, rawProps, serverProps, clientProps);
			}
			dst.getParentFile().mkdirs();
			replace = new OutputStreamWriter(new FileOutputStream(dst), StringTools.SYSTEM_ENCODING);
			out.writeTo(replace);
		} catch (IOException e) {
			throw new PortalException(e);
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) {}
			if (out != null) try { out.close(); } catch (Exception e) {}
			if (replace != null) try { replace.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Generates the <code>skin</code> global object for inclusion in the
	 * <code>skin.js</code>.
	 * @param skin ID of the skin being added
	 * @param out output writer to append generated statements to
	 * @param rawProps skin properties with raw values read from skin.properties
	 * @param serverProps skin properties with server calculated properties
	 * @param clientProps skin properties with client calculated properties
	 * @throws PortalException if no other exception is appropriate
	 */
	protected void processOtherJS(IThingID skin, Writer out,
			Map<String,String> rawProps, 
			Map<String,String> serverProps, 
			Map<String,String> clientProps) throws PortalException {

		try { 
			out.write("// auto-generated skin javascript\n");
			// The text direction comes from the raw dir/text property, and CAF.rtl is set to true
			// only when that value is exactly "rtl".
			String dir = rawProps.get("dir/text");
			out.write("if(typeof CAF!='undefined') CAF.rtl=");
			out.write(DIRECTION_RTL.equals(dir) ? "true" : "false");
			out.write(";\n");
			out.write("var skin={\n");
			out.write("'dir/text':'");
			out.write(dir);
			out.write("'");
			Iterator<Map.Entry<String,String>> i = clientProps.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String,String> entry = i.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// Only client entries whose keys start with "images/" are exported, each as a
				// quoted key and URL pair, for example 'images/logo':'/skins/a/img/logo.png?v=7'.
				if (key.startsWith("images/")) {
					out.write(",\n'");
					out.write(key);
					out.write("':'");
					out.write(value);
					out.write("'");
				}
			}
			out.write("\n};\n\n");
		} catch (IOException e) {
			throw new PortalException(e);
		}
	}

	// Raw values per skin, the same map instances that loadSkin stores and processFiles later adds
	// to.
	protected Map<IThingID,Map<String,String>> m_properties = new HashMap<IThingID,Map<String,String>>(64);
	// Server-side paths per skin; reloadSkins takes its list of loaded skins from this map's keys.
	protected Map<IThingID,Map<String,String>> m_serverProperties = new HashMap<IThingID,Map<String,String>>(64);
	// Client URLs per skin, including the dynamic CSS/JS URLs that the template pass rewrites.
	protected Map<IThingID,Map<String,String>> m_clientProperties = new HashMap<IThingID,Map<String,String>>(64);
	// Parent to children links, filled by loadSkin and doAfterInstall and walked by reloadSkin,
	// isDescendantOrSelf and forceReloadOrphans.
	protected Map<IThingID,List<IThingID>> m_children = new HashMap<IThingID,List<IThingID>>(64);
	// Skins whose parent URI could not be acquired at install, keyed by that URI string until the
	// parent installs and adopts them.
	protected Map<String,List<IThingID>> m_orphans = new HashMap<String,List<IThingID>>(64);

	protected static final String PARENT_ID = "parentID";
	protected static final String SKIN_ID = "skinID";
	// Webroot scheme prefix, which updateSkinArchive uses when it resolves the deployed skin
	// directory.
	protected static final String SCHEME = "webroot:";
	protected static final String PROPERTIES_FILE = "skin.properties";
	protected static final String PROPERTIES_XML_FILE = "skin.properties.xml";
}
