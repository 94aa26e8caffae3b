/*
 * Portlet-specific mechanics that adds portlet behaviour on top of the basic storage mechanics. It
 * gets portlet beans from the portlet provider, renders their content, calls their controller
 * methods by reflection, builds mode and window-state links, and splits property updates between
 * thing metadata and portlet type properties. Wiring lets one portlet property take its value from
 * another portlet's property: resolveWiring follows those links through PortletHelper and keeps a
 * stack of PortletData to catch loops. Controllers are cached per portlet URI in session scope and
 * marked in request scope, and configuration defaults are parked in thread-local storage by
 * doBeforeUpgrade and read back by doAfterUpgrade on the same thread.
 */
package com.talrero.portal.mech.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portlet.beans.CachePortletBean;
import com.talrero.portal.framework.portlet.beans.PortletControllerBean;
import com.talrero.portal.framework.portlet.beans.rest.NewRestfulControllerBean;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletConstants;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyInfo;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published both as the portlet-specific service and as a generic mechanics service, with name and
 * category portlet, and created immediately rather than on first use.
 */
@Component(service = { IPortletMechanics.class, IMechanics.class }, property = {"name:String=portlet", "category:String=portlet" }, immediate = true)
public class PortletMechanics extends BasicMechanics implements IPortletMechanics, IPortletConstants
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	// Properties stored as thing meta data rather than portlet properties
    public static final String[] META_PROPERTIES = { "name", "description", "parentID", "referenceIDs", "keywords", "authLevel" };

	// Repair Properties
	private Properties repairProps = null;

	/**
	 * Initializes the mechanics object.
	 * 
	 * @throws InitializationException Thrown if initialization fails.
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		// Only delegates to the basic mechanics; no portlet state is prepared here, and the repair
		// properties stay unloaded until getRepairProps first needs them.
		super.activate(config);
	}

	/**
	 * Shuts down the mechanics object.
	 */
	@Override
	@Deactivate
	protected void deactivate()
	{
		// Only delegates; the cached repair properties are kept as they are.
		super.deactivate();
	}

	// //////////////////////////////////////////////////////////////
	// IMechanics Interface
	// //////////////////////////////////////////////////////////////
	@Override
	public void checkUninstall(IThingID itemID) throws PortalException {
		// Intentially Blank
	}

	// //////////////////////////////////////////////////////////////
	// IPortletMechanics Interface
	// //////////////////////////////////////////////////////////////

	@Override
	public IPortletBean getPortletBean(IURI portletUri, IThingID userID) throws PortalException {
		// The user ID is passed through unchanged; callers in this class pass null when they need
		// only type-level data such as URLs or titlebar properties.
		return getPortletProvider().getPortletBean(portletUri, userID);
	}

	// The context is set on the bean before getContent, so rendering sees the caller's context; an
	// IOException from rendering is rethrown wrapped in PortalException.
	@Override
	public Reader getPortletContent(IPortletBean portletBean, IContext context) throws PortalException
	{
		try
		{
			portletBean.setPortletContext(context);
			return portletBean.getContent();
		} catch (IOException ioe)
		{
			throw new PortalException(ioe);
		}
	}

	// Looks up the named method in the bean's controller info and calls it by reflection on the
	// bean itself with no arguments, timing it under a PerfUtil label built from type and method
	// names, e.g. type Foo and method save give "PCA Method/Foo/save". Returns null when the bean
	// has no portlet info or the method has no implementation, otherwise the method's own result.
	@Override
	public Object executePortletMethod(IPortletBean portletBean, IContext context, String method) throws PortalException
	{
		try
		{
			IPortletInfo pi = portletBean.getPortletInfo();
			if(pi == null) {
				return null;
			}
			IPortletControllerInfo pci = pi.getControllerInfo();
			IPortletMethodInfo pmi = pci.getMethod(method);
			if (!pmi.hasImplementation())
				return null;

			Method portletMethod = pmi.getMethod();

			Object actionToken = PerfUtil.actionInit("Portlet", "PCA Method/" + portletBean.getPortletTypeName() + "/" + method);
			PerfUtil.actionStart(actionToken);
			try
			{
				// A null argument array counts as an empty one for Method.invoke, so only
				// no-argument methods can be called this way.
				return portletMethod.invoke(portletBean, (Object[]) null);
			} finally
			{
				// Ending the perf action in finally keeps start and end paired even when the
				// invoked method throws.
				PerfUtil.actionEnd(actionToken);
			}
		} catch (Exception e)
		{
			// Unwraps InvocationTargetException so the PortalException carries what the portlet
			// method itself threw; any other failure, such as an access error, is wrapped as it
			// is.
			if (e instanceof InvocationTargetException)
				throw new PortalException(((InvocationTargetException) e).getTargetException());
			else
				throw new PortalException(e);
		}
	}

	@Override
	public String getDefaultLinkType(IURI itemId)
	{
		// Every item gets the standalone content link type by default, which getLink turns into a
		// maximized view-mode render URL.
		return "portlet_standalone_content";
	}

	// A null type goes straight to the basic link. Each known type creates a render URL from the
	// bean and sets a mode, a window state or both. When the target mode differs from the
	// controller's current mode, cleanPortletUrlForPortletModeSwitch adjusts the URL for the
	// switch. An unknown type leaves portletURL null and falls through to the superclass with that
	// type.
	@Override
	public String getLink(IURI itemId, String type) throws PortalException
	{
		if (type == null)
			return super.getLink(itemId, null);

		IPortletBean portletBean = getPortletBean(itemId, null);
		if (portletBean == null)
		{
			// A missing portlet records a detail message and gives an empty string instead of
			// throwing.
			PortalException.addDetailsMesasge(getGlobalProvider().getMessageInfo(Mech.class, "POP.003.0024", new Object[] { itemId.toString() }));
			return "";
		}

		IPortletURL portletURL = null;
		
		IPortletControllerBean pcb = portletBean.getControllerBean();
		// Without a controller bean the portlet counts as already in view mode, so view-mode links
		// skip the mode-switch cleanup.
		PortletMode currentPortletMode = (pcb != null)? pcb.getPortletMode() : PortletMode.VIEW;

		try
		{
			if (type.equals("portlet_standalone_content"))
			{
				portletURL = portletBean.createRenderUrl();
				// Only this link type clears the URL's existing state; portal_content keeps
				// whatever state the render URL already holds.
				portletURL.clearState();
				portletURL.setPortletMode(PortletMode.VIEW);
				portletURL.setWindowState(WindowState.MAXIMIZED);
				// The item's plain mechanics link becomes the base URL here and for helpmaximized;
				// the other types keep the render URL's own base.
				portletURL.setBaseURL(super.getLink(itemId));
				if (!PortletMode.VIEW.equals(currentPortletMode)) cleanPortletUrlForPortletModeSwitch(portletURL, currentPortletMode, PortletMode.VIEW);
			}
			
			else if (type.equals("portal_content"))
			{
				portletURL = portletBean.createRenderUrl();
				portletURL.setPortletMode(PortletMode.VIEW);
				if (!PortletMode.VIEW.equals(currentPortletMode)) cleanPortletUrlForPortletModeSwitch(portletURL, currentPortletMode, PortletMode.VIEW);
			}
			
			else if (type.equals("edit"))
			{
				portletURL = portletBean.createRenderUrl();
				portletURL.setPortletMode(PortletMode.EDIT);
				if (!PortletMode.EDIT.equals(currentPortletMode)) cleanPortletUrlForPortletModeSwitch(portletURL, currentPortletMode, PortletMode.EDIT);
			}
			
			else if (type.equals("help"))
			{
				portletURL = portletBean.createRenderUrl();
				portletURL.setPortletMode(PortletMode.HELP);
				if (!PortletMode.HELP.equals(currentPortletMode)) cleanPortletUrlForPortletModeSwitch(portletURL, currentPortletMode, PortletMode.HELP);
			}
			
			else if (type.equals("helpmaximized"))
			{
				portletURL = portletBean.createRenderUrl();
				portletURL.setPortletMode(PortletMode.HELP);
				portletURL.setWindowState(WindowState.MAXIMIZED);
				portletURL.setBaseURL(super.getLink(itemId));
				if (!PortletMode.HELP.equals(currentPortletMode)) cleanPortletUrlForPortletModeSwitch(portletURL, currentPortletMode, PortletMode.HELP);
			}
			
			else if (type.equals("maximized"))
			{
				// Window-state-only types leave the portlet mode untouched, so no mode-switch
				// cleanup is done.
				portletURL = portletBean.createRenderUrl();
				portletURL.setWindowState(WindowState.MAXIMIZED);
			}
			
			else if (type.equals("restored"))
			{
				portletURL = portletBean.createRenderUrl();
				portletURL.setWindowState(WindowState.NORMAL);
			}
			
			else if (type.equals("minimized"))
			{
				portletURL = portletBean.createRenderUrl();
				portletURL.setWindowState(WindowState.MINIMIZED);
			}
		} catch (PortletModeException e)
		{
			// An unsupported mode or window state gives null, unlike the empty string returned for
			// an unknown portlet.
			return null;
		} catch (WindowStateException e)
		{
			return null;
		}

		if(portletURL != null) {
			return portletURL.toString();
		}

		// Let superclass handle the default
		return super.getLink(itemId, type);
	}

	// Non-thing URIs give null. The view built here has no user, so portlet type properties are
	// read with a null user ID.
	@Override
	public IView view(IURI itemId) throws PortalException
	{
		IView view = null;
		if (itemId instanceof IThingID)
		{
			IThingID thingId = (IThingID) itemId;
			view = new PortletView(thingId);
		}
		return view;
	}

	@Override
	public IView view(IURI itemId, IThingID userId) throws PortalException
	{
		IView view = null;
		if (itemId instanceof IThingID)
		{
			IThingID thingId = (IThingID) itemId;
			// Rights come from the access mechanics for this user and are stored in the view as an
			// int; depth 0, no subcontainers, no path and relation type 0 are fixed.
			IAccessMechanics access = (IAccessMechanics) getManager().getMechanics("access");
			IRightSet rights = access.getAccessEx(thingId, userId);
			view = new PortletView(thingId, rights.toInt(), 0, false, null, 0, userId);
		}
		return view;
	}

	// Thing view that lays the portlet's declared properties, and the thing's portlet type
	// properties, over the thing metadata. The portlet map is filled once in the constructor. The
	// merged map and the name collection are built lazily on first request and then kept for the
	// life of the view.
	public static class PortletView extends ThingView
	{
		private static final long serialVersionUID = -5415983708109998672L;
		/**
		 * Transient, so it is null after deserialization until readResolve sets it again.
		 */
		private transient Logger logger = LoggerFactory.getLogger(getClass());

		/**
		 * Merged metadata and portlet properties, null until getProperties first runs.
		 */
		protected Map<String, Object> m_properties = null;
		/**
		 * Portlet info properties overlaid with the thing's type properties; stays null when no
		 * portlet type is found or the lookup throws.
		 */
		protected Map<String, Object> m_portletProperties = null;
		/**
		 * Cached result of getPropertyNames, null until first asked.
		 */
		protected Collection<String> m_names = null;

		/**
		 * Called by Java serialization on the read object; it restores the logger so error logging
		 * works after a round trip.
		 */
		private Object readResolve()
		{
			logger = LoggerFactory.getLogger(getClass());
			return this;
		}

		public PortletView(IThingID thingID, int accessRights, int depth, boolean hasSubContainers, String path, int relType, IThingID userID)
		{
			super(thingID, accessRights, depth, hasSubContainers, path, relType, userID);

			try
			{
				// Info properties go in first and the thing's own type properties are put over
				// them, so per-thing values win on clashing keys: info title=A and type title=B
				// give title=B.
				IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
				IPortletType portletType = pp.getPortletType(thingID);
				if (portletType != null)
				{
					IPortletInfo portletInfo = portletType.getPortletInfo();
					if(portletInfo != null) {
						m_portletProperties = portletInfo.getProperties();
					}
					if (m_portletProperties == null) {
						// An empty map is used when the info has none, so the putAll below always
						// has a target.
						m_portletProperties = new HashMap<String, Object>();
					}
					m_portletProperties.putAll(portletType.getProperties(thingID, userID));
				}
			} catch (PortalException pe)
			{
				// A provider failure is only logged; the view is still built, just without portlet
				// properties.
				logger.error(pe.getMessage(), pe);
			}
		}

		/**
		 * Same lookup as the full constructor, but getProperties is given a null user ID.
		 */
		public PortletView(IThingID thingID)
		{
			super(thingID);
			try
			{
				IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
				IPortletType portletType = pp.getPortletType(thingID);
				if (portletType != null)
				{
					IPortletInfo portletInfo = portletType.getPortletInfo();
					if(portletInfo != null) {
						m_portletProperties = portletInfo.getProperties();
					}
					if (m_portletProperties == null) {
						m_portletProperties = new HashMap<String, Object>();
					}
					m_portletProperties.putAll(portletType.getProperties(thingID, null));
				}
			} catch (PortalException pe)
			{
				logger.error(pe.getMessage(), pe);
			}
		}

		// //////////////////////////////////////////////////////////////
		// IView Interface
		// //////////////////////////////////////////////////////////////

		@Override
		public Map<String, Object> getProperties() throws PortalException
		{
			// Built once from the superclass map with portlet properties added over it, so portlet
			// values override metadata of the same key. Later calls return the same map object.
			if (m_properties == null)
			{
				m_properties = super.getProperties();
				if (m_portletProperties != null)
					m_properties.putAll(m_portletProperties);
			}
			return m_properties;
		}

		@Override
		public Collection<String> getPropertyNames() throws PortalException
		{
			if (m_names == null)
			{
				// Portlet property names are added to the superclass collection once and the
				// result is cached.
				m_names = super.getPropertyNames();
				if (m_portletProperties != null)
					m_names.addAll(m_portletProperties.keySet());
			}
			return m_names;
		}

		/**
		 * After getProperties has run, the merged map answers; before that only the portlet map is
		 * checked. A key present with a null value returns null at once, and only a missing key
		 * reaches the superclass.
		 */
		@Override
		public Object getProperty(String name) throws PortalException
		{
			Object o = null;

			if (m_properties != null)
			{
				if (m_properties.containsKey(name))
				{
					o = m_properties.get(name);
					return o;
				}
			} else
			{
				if (m_portletProperties != null && m_portletProperties.containsKey(name))
				{
					o = m_portletProperties.get(name);
					return o;
				}
			}

			// o is always null here, so any name not found above is looked up in the thing
			// metadata.
			if (o == null)
				o = super.getProperty(name);

			return o;
		}

	}

	// Splits one update into thing metadata (the META_PROPERTIES keys) and portlet properties, and
	// merges both difference maps into one result; a step that returns null adds nothing.
	@Override
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String, ?> properties, Locale locale) throws PortalException
	{
		DifferenceMap diff = new DifferenceMap();
		
		// Work on a copy so the caller's map is left unchanged
		properties = new HashMap<String, Object>(properties);

		// Both steps work on the copy, so whatever either does to the map never reaches the
		// caller's map.
		DifferenceMap metaDiff = updateMetaProperties(itemId, userId, properties, locale);
		if(metaDiff != null) {
			diff.putAll(metaDiff);
		}
		@SuppressWarnings("unchecked")
		DifferenceMap portletDiff = updatePortletProperties(itemId, userId, (Map<String, Object>)properties);
		if(portletDiff != null) {
			diff.putAll(portletDiff);
		}
		
		return diff;
	}

	protected DifferenceMap updateMetaProperties(IThingID itemId, IThingID userId, Map<String, ? extends Object> properties, Locale locale)
			throws PortalException
	{
		// Only META_PROPERTIES keys are passed on to the basic update, so these values are stored
		// on the thing itself.
		Map<String, ? extends Object> metaProperties = MapUtils.getSubMapForKeys(META_PROPERTIES, properties, true);
		return super.updateProperties(itemId, userId, metaProperties, locale);
	}

	protected DifferenceMap updatePortletProperties(IThingID itemId, IThingID userId, Map<String, Object> properties) throws PortalException
	{
		// With no portlet type for the item nothing is stored and an empty difference map is
		// returned.
		IPortletType portletType = getPortletProvider().getPortletType(itemId);

		if (portletType != null)
		{
			return portletType.setProperties(itemId, userId, properties);
		}

		return new DifferenceMap();
	}

	// Empty body: no event is fired when a portlet method is executed.
	@Override
	public void fireExecuteMethodEvent(IThingID itemId, IThingID userId, String method, int status) throws PortalException
	{
	}

	@Override
	public boolean canUpdateProperties(IThingID itemId, IThingID userId) throws PortalException
	{
		// True only when the access mechanics grant the user right 4 on the item.
		IAccessMechanics access = (IAccessMechanics) getManager().getMechanics("access");
		IRightSet rights = access.getAccessEx(itemId, userId);

		return rights.hasRight(4);
	}

	/**
	 * Checks whether the user may update the portlet's properties or its user level properties.
	 * 
	 * This method is invoked by the {@link PortletMechanics#checkUpdateProperties(IThingID, IThingID)} method. 
	 * 
	 * @param itemID the portlet ID
	 * @param userID the user doing the update
	 * @return true if the user has write or user_write right on the portlet
	 * @throws PortalException If the rights search fails
	 */
	public boolean canUpdateUserProperties(IThingID itemID, IThingID userID) throws PortalException 
	{
		IAccessMechanics access = (IAccessMechanics) getManager().getMechanics("access");
		IRightSet rights = access.getAccessEx(itemID, userID);
		// Either right is enough; checkUpdateProperties depends on this broader test.
		return rights.hasRight(4) || rights.hasRight(8);
	}
	
	@Override
	public void checkUpdateProperties(IThingID itemId, IThingID userId) throws PortalException, PortalAccessException
	{		
		// canUpdateProperties runs first; its right 4 test is repeated inside
		// canUpdateUserProperties, so the second call only adds the right 8 case. Denial throws
		// PortalAccessException naming user and item.
		if (!canUpdateProperties(itemId, userId) && !canUpdateUserProperties(itemId, userId))
			throw new PortalAccessException(Mech.class, "POP.003.0034", userId, itemId);
	}

	
	public IPortletProvider getPortletProvider()
	{
		// Fetched from PortalSystem on every call; this class keeps no reference to the provider.
		return PortalSystem.getComponentProvider(IPortletProvider.class);
	}

	// Adds things referenced by the portlet's property values to the inherited dependency list.
	// Properties with subtype bit 1 are read and each value is parsed as a URI. Every valid thing
	// ID found, other than this item, has its own dependencies merged in recursively through its
	// mechanics and is then added itself if absent, so dependencies come before the things that
	// need them.
	@Override
	public IThingIDList getDependencyList(IThingID thingID, IThingIDList mergeList) throws PortalException
	{
		mergeList = super.getDependencyList(thingID, mergeList);

		IThingIDList childIDList = new ThingIDList();

		IPortletInfo portletInfo = getPortletProvider().getPortletInfo(thingID);
		// No portlet info means there are no properties to scan, so only the inherited
		// dependencies come back.
		if (portletInfo == null)
		{
			return mergeList;
		}

		// Values are taken from the type properties with a null user ID.
		Map<String, Object> properties = getPortletProvider().getPortletType(thingID).getProperties(thingID, null);

		// The filter hides any property whose subtype has no bit in common with mask 1.
		for (Iterator<IPortletPropertyInfo> it = portletInfo.getPropertyInfos(new SubtypePropertyFilter(1)); it.hasNext();)
		{
			IPortletPropertyInfo prop = it.next();
			try
			{
				// Any failure for a property, whether a missing value or text that is not a URI,
				// just skips it.
				String value = properties.get(prop.getName()).toString();
				IURI uri = PortalSystem.getPortalSystem().acquireURI(value);
				if (uri != null && uri instanceof IThingID)
					childIDList.add((IThingID) uri);
			} catch (Exception e)
			{
				// Not a uri
			}
		}

		if (childIDList != null && childIDList.size() > 0)
		{
			// Removing the item itself stops a portlet that points to itself from recursing into
			// its own list.
			childIDList.remove(thingID);

			for (Iterator<IThingID> it = childIDList.getList().iterator(); it.hasNext();)
			{
				IThingID childID = it.next();
				// Invalid IDs are skipped with no recursion and are not added.
				if (childID.isValid())
				{
					IBasicMechanics basicMechanics = (IBasicMechanics) getManager().getMechanics(childID);
					mergeList = basicMechanics.getDependencyList(childID, mergeList);
					if (!mergeList.contains(childID))
					{
						mergeList.add(childID);
					}
				}
			}
		}
		return mergeList;
	}

	// The wiring for property name is stored on the bean as wiring.<name> holding <source
	// URI>:<source property>; for example wiring.city holding X:town wires city to property town
	// of portlet X. The value must split on ':' into exactly two parts; any other count or an
	// empty value gives null.
	@Override
	public WiredProperty getWiredProperty(IContext context, IPortletBean portletBean, String name) throws PortalException
	{
		String wiredName = "wiring." + name;
		String value = (String) portletBean.getProperty(wiredName);

		if (StringTools.isEmpty(value))
			return null;

		List<?> list = StringTools.getDelimitedList(value, ":");
		if (list.size() == 2)
		{
			IURI portletURI = PortalSystem.getPortalSystem().acquireURI((String) list.get(0));
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IBasicMechanics mech = (IBasicMechanics) mm.getMechanics(portletURI);

			String propName = (String) list.get(1);
			// The wiring counts only when the source is a thing ID in normal state for its
			// mechanics, the property name is not empty and the current user can view the source;
			// otherwise it is treated as unwired.
			if (
				(portletURI instanceof IThingID) && mech.isNormal((IThingID)portletURI) && 
				!StringTools.isEmpty(propName) && 
				mech.canView(portletURI, context.getUserID(), null)
			)
			{
				return new WiredProperty(portletURI, propName);
			}
		}

		return null;
	}

	@Override
	public Map<String, WiredProperty> getAllWiredProperties(IContext context, IPortletBean portletBean) throws PortalException
	{
		// Checks each declared property of the bean for a wiring, keyed by property name; without
		// portlet info the map is empty.
		Map<String, WiredProperty> wiredProps = new HashMap<String, WiredProperty>();

		IPortletInfo portletInfo = portletBean.getPortletInfo();
		if (portletInfo == null)
			return wiredProps;

		for (Iterator<IPortletPropertyInfo> it = portletInfo.getPropertyInfos(); it.hasNext();)
		{
			IPortletPropertyInfo propInfo = it.next();
			WiredProperty value = getWiredProperty(context, portletBean, propInfo.getName());
			if (value != null)
			{
				wiredProps.put(propInfo.getName(), value);
			}
		}

		return wiredProps;
	}

	@Override
	public void resolveWiring(IContext context, IPortletBean portletBean) throws PortalException
	{
		// Starts with no helper, page data or stack; the full overload creates what it needs.
		resolveWiring(
			context, 
			portletBean, 
			/* helper */ null, 
			/* portlet data */ null,
			/* circular wiring stack */ null
		);
	}

	// Sets each wired property of portletBean from its source portlet. When portletData forces its
	// wiring, only its wirings are used; otherwise the bean's own wirings are put over them. This
	// portlet is pushed on circularWiringStack before its sources are resolved and popped after.
	// The stack is handed to PortletHelper when each source bean is built, so reaching a portlet
	// already on the stack means a loop.
	public void resolveWiring(IContext context, IPortletBean portletBean, PortletHelper portletHelper, PortletData portletData, List<PortletData> circularWiringStack) throws PortalException
	{
		if (portletHelper == null)
			portletHelper = new PortletHelper();
		if (circularWiringStack == null)
			circularWiringStack = new ArrayList<PortletData>(16);

		Map<String, WiredProperty> wiredProperties = null;
		if (portletData != null)
		{
			if (portletData.isForceThisWiring())
				wiredProperties = portletData.getWiredPropertiesTyped();
			else
			{
				// Copy so the bean's own wirings, added next, override page-level ones of the same
				// name without changing the PortletData.
				wiredProperties = new HashMap<String, WiredProperty>(portletData.getWiredPropertiesTyped());
				wiredProperties.putAll(getAllWiredProperties(context, portletBean));
			}
		} else
		{
			wiredProperties = getAllWiredProperties(context, portletBean);
		}

		// With no wirings the portlet never goes on the stack, so an unwired portlet cannot take
		// part in a reported loop.
		if (!wiredProperties.isEmpty())
		{
			// Prepare portlet data for candidates to circular wiring searching
			if (portletData == null)
			{
				// Gives the stack an entry for this portlet, built from getURI().
				portletData = new PortletData(getURI());
			}

			// If there is circular wiring detected, throw an exception
			if (circularWiringStack.contains(portletData))
			{
				// The message lists each link of the loop: stack [A, B, C] with current portlet A
				// gives lines A to B, B to C, then C to A, each written by
				// addToDependencyErrorMessage.
				StringBuffer msg = new StringBuffer(256);
				IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

				// Add description
				msg.append(gp.getMessageInfo(Mech.class, "POP.003.0131", null).getLocalizedMessage(false)).append("\n");

				// Add all but last to complain
				for (int i = 1; i < circularWiringStack.size(); i++)
				{
					PortletData previousPortlet = circularWiringStack.get(i - 1);
					PortletData currentPortlet = circularWiringStack.get(i);
					addToDependencyErrorMessage(gp, msg, previousPortlet, currentPortlet);

					// Add new line, to make complain standard
					msg.append("\n");
				}

				// Add last to complain
				PortletData lastPortlet = circularWiringStack.get(circularWiringStack.size() - 1);
				addToDependencyErrorMessage(gp, msg, lastPortlet, portletData);

				throw new PortalException(msg.toString());
			} else
				circularWiringStack.add(portletData);

			for (Iterator<Map.Entry<String, WiredProperty>> i = wiredProperties.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry<String, WiredProperty> entry = i.next();
				String property = entry.getKey();
				WiredProperty wiringValue = entry.getValue();
				if (wiringValue != null && wiringValue.getPortlet() != null && !StringTools.isEmpty(wiringValue.getProperty()))
					resolveWiringProperty(portletBean, property, wiringValue, portletHelper, circularWiringStack);
			}

			// Popping keeps the stack equal to the current chain, so one source reached by two
			// separate branches is not taken for a loop.
			circularWiringStack.remove(circularWiringStack.size() - 1);
		}
	}

	// The source is taken from the helper's page when it is there, so its page entry is used;
	// otherwise a bare PortletData for the source URI is made.
	protected void resolveWiringProperty(IPortletBean portletBean, String propertyName, WiredProperty wiringValue, PortletHelper portletHelper, List<PortletData> circularWiringStack)
			throws PortalException
	{
		PageData pageData = portletHelper.getPage();
		PortletData src = null;
		if (pageData != null)
			src = pageData.findPortlet(wiringValue.getPortlet());
		if (src == null)
			src = new PortletData(wiringValue.getPortlet());

		IPortletBean srcBean = null;
		try
		{
			// The shared stack goes to the helper; any failure, even an Error, is rethrown as a
			// PortalException naming the property, with the cause's message set to be ignored.
			srcBean = portletHelper.getFullyInitializedBean(portletBean.getPortletContext(), src, circularWiringStack, true);
		} catch (Throwable t)
		{
			PortalException pe = new PortalException(t, Mech.class, "POP.003.0160", new Object[] { propertyName });
			pe.setIgnoreTargetMessage(true);
			throw pe;
		}
		
		if (srcBean != null)
		{
			// Record the source portlet as a dependency of a cached portlet bean
			if(portletBean instanceof CachePortletBean && wiringValue.getPortlet() instanceof IThingID) {
				((CachePortletBean) portletBean).addDependency((IThingID) wiringValue.getPortlet());
			}
			
			Object value;
			// Wiring preferences for the source take priority. When present, the value comes only
			// from them, even if the key is missing there, and the source bean is not asked.
			Map<String, Object> preferences = portletHelper.getWiringPreferences(portletBean.getPortletContext(), wiringValue.getPortlet());
			if (preferences != null)
				value = preferences.get(wiringValue.getProperty());
			else
				value = srcBean.getProperty(wiringValue.getProperty());
			// Null becomes an empty string and is never wrapped. An array is turned into a list
			// string for non-JSR 168 beans and kept for JSR 168 ones. A single value is wrapped in
			// a one-element String array for JSR 168, e.g. Integer 5 becomes {"5"}, and is kept as
			// it is otherwise.
			if (value == null)
				value = "";
			else
			{
				// Check for array type
				if (value.getClass().isArray())
				{
					// Non JSR 168 portlets get the array as a string list
					if (!portletBean.getPortletInfo().isJSR168())
						value = ListTools.objectToString(value);
				} else
				{
					// JSR 168 portlets need an array, even if its only
					// one "element" array
					if (portletBean.getPortletInfo().isJSR168())
						value = new String[] { String.valueOf(value) };
				}
			}

			portletBean.setProperty(propertyName, value);
		}
	}

	// Names each portlet by its name property, then by the thing's name when the URI is a thing
	// ID, then by the URI itself; a lookup error just drops to the next choice. Appends one
	// localized line pairing the two names, with no trailing newline.
	protected void addToDependencyErrorMessage(IGlobalProvider gp, StringBuffer msg, PortletData previousPortlet, PortletData currentPortlet) throws PortalException
	{
		IURI previousUri = previousPortlet.getUri();
		IURI currentUri = currentPortlet.getUri();
		Object previousName = previousPortlet.getProperty("name");
		if (previousName == null && previousUri instanceof IThingID)
		{
			try
			{
				previousName = ((IThingID) previousUri).getThing().getName();
			} catch (Exception e)
			{
				// Fall back to the URI
			}
		}
		if (previousName == null)
			previousName = previousUri;
		Object currentName = currentPortlet.getProperty("name");
		if (currentName == null && currentUri instanceof IThingID)
		{
			try
			{
				currentName = ((IThingID) currentUri).getThing().getName();
			} catch (Exception e)
			{
				// Fall back to the URI
			}
		}
		if (currentName == null)
			currentName = currentUri;
		msg.append(gp.getMessageInfo(Mech.class, "POP.003.0132", new Object[] { previousName, currentName }).getLocalizedMessage(false));
	}

	@Override
	public IPortletInfo getPortletInfo(IURI portletUri) throws PortalException
	{
		return getPortletProvider().getPortletInfo(portletUri);
	}

	@Override
	public String getPortletApplicationName(IURI portletUri) throws PortalException
	{
		// Application name and portlet name are the same here: the type name from portlet info, or
		// null without info.
		return getPortletName(portletUri);
	}

	@Override
	public String getPortletName(IURI portletUri) throws PortalException
	{
		IPortletInfo portletInfo = getPortletInfo(portletUri);
		if (portletInfo != null)
			return portletInfo.getTypeName();

		return null;
	}

	public String makePortletTypeName(String portletAppName, String portletName)
	{
		// The portlet name is used as the portlet type name
		return portletName;
	}
	
	/**
	 * Check if title bar action can be called.
	 * 
	 * @param thingID item ID to call action on
	 * @param titlebarAction portlet mode name
	 * @return true if titlebar action is supported true, false otherwise
	 * @throws PortalException
	 */
	@Override
	public boolean canDoTitlebarAction(IThingID thingID, String titlebarAction) throws PortalException {
		// A non-empty bean property titlebar_<action> decides, parsed by StringTools.toBoolean;
		// e.g. titlebar_edit set to false makes the edit action return false. With no bean or an
		// empty value the superclass answers.
		IPortletBean portletBean = getPortletBean(thingID, null);
		if(portletBean != null) {
			String showAction = (String)portletBean.getProperty("titlebar_" + titlebarAction);
			if(StringTools.notEmpty(showAction)) {
				return StringTools.toBoolean(showAction);
			}
		}//if
		return super.canDoTitlebarAction(thingID, titlebarAction);
	}
	
	@Override
    public IPortletController getPortletController(IContext context, IURI portletUri) throws PortalException {
        // Controllers live in the session under PCB_KEY plus the portlet URI, so there is one per
        // portlet per session. A new controller gets its thing ID, either from the URI or from the
        // portlet info's type ID, before it is stored. The same key in request scope marks a
        // controller already handed out in this request. The first hand-out of an existing type 2
        // controller in a request clears its navigational state, and parameters from the request's
        // "sh" group are then merged over the state.
        String key = IPortletControllerBean.PCB_KEY + portletUri.toString();

        IPortletController portletController = (IPortletController) context.getAttribute(key, IContext.SCOPE_SESSION);
        if(portletController == null) {
        	portletController = createPortletController(context, portletUri);
        	if(portletController != null) {
        		if (portletUri instanceof IThingID) {
            		portletController.setThingID((IThingID)portletUri);
            	} else {
            		IPortletInfo portletInfo = getPortletInfo(portletUri);
            		if(portletInfo != null) {
            			// Reload the portlet component before reading its type ID
            			IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            			pp.reloadComponent(portletInfo, false);
            			IThingID thingID = portletInfo.getTypeID();
            			portletController.setThingID(thingID);
            		}//if
            	}//else
                // Only non-null controllers are stored, so a portlet without info gives null and
                // is tried again on the next call.
                context.setAttribute(key, portletController, IContext.SCOPE_SESSION);
            }//if
        } else if (context.getAttribute(key, IContext.SCOPE_REQUEST) == null) { // Check if portlet was already
            // dispatched during this request
            IPortletInfo portletInfo = getPortletInfo(portletUri);            
            if (portletInfo != null && portletInfo.getControllerInfo().getType() == 2) {
                portletController.setNavigationalState(Collections.<String, Object> emptyMap());
            }
        }
        
        // Apply any shared navigational state from the current request
        HttpServletRequest request = PortalServlet.getCurrentRequest();
        if (request != null) {
            try {
                RestfulURLBuilder builder = RestfulURLBuilder.getInstance(request);
                RestfulURLBuilder.ParamGroupInfo shared = builder.getParamGroupsInfo().getGroupInfo("sh");
                if (shared != null) {
                    // Parameters in the group override keys of the same name; the state is copied
                    // first so the controller's own map is not changed in place.
                    Map<String, Object> currentState = new HashMap<String, Object>(portletController.getNavigationalState());
                    currentState.putAll(shared.getParameterMap());
                    portletController.setNavigationalState(currentState);
                }
            } catch (Exception e) {
                // A failure here only logs a warning; setNavigationalState comes last, so the
                // controller keeps its earlier state.
                logger.warn(e.getMessage(), e);
            }
        }
        // Mark the controller as dispatched during the current request
        context.setAttribute(key, key, IContext.SCOPE_REQUEST);        
        return portletController;
    }

    // Types 0 and 1 get PortletControllerBean and type 2 NewRestfulControllerBean; any other type,
    // or missing portlet info, gives null, and getPortletController then stores nothing.
    protected IPortletController createPortletController(IContext context, IURI portletUri) throws PortalException {
        IPortletInfo portletInfo = getPortletInfo(portletUri);
        if(portletInfo == null) {
        	return null; //Simply bail out if portlet info was not found
        }
    	
        IPortletController controllerBean = null;
        switch (portletInfo.getControllerInfo().getType()) {
            case 0:
                controllerBean = new PortletControllerBean();
                break;

            case 1:
                controllerBean = new PortletControllerBean();
                break;

            case 2:
                controllerBean = new NewRestfulControllerBean();
                break;

            default:
                break;
        }

        return controllerBean;
    }

	// Hides properties whose subtype shares no bit with the mask: mask 1 hides subtype 2 but shows
	// subtype 3. It never marks a property read-only.
	protected static class SubtypePropertyFilter implements IPortletPropertyListFilter
	{
		protected int m_subtypemask = 0;

		public SubtypePropertyFilter(int subtypemask)
		{
			m_subtypemask = subtypemask;
		}

		@Override
		public boolean isHidden(IPortletPropertyInfo propertyInfo)
		{
			return ((propertyInfo.getSubtype() & m_subtypemask) == 0);
		}

		public boolean isReadonly(IPortletPropertyInfo propertyInfo)
		{
			return false;
		}
	}

	// Config properties saved per thread before an upgrade and restored after it
	private static final String XTYPE_CONFIG_PROPS_BAG = XTypeMechanics.class.getName();
	// Each key is a portlet type name mapped to a comma-separated list of property names that
	// rescueIncorrectProps adds to the saved set.
	private static final String PORTLET_PROP_REPAIR = "config:/portletrepair.properties";
	
	@Override
	public void doBeforeUpgrade(IThingID itemID) throws PortalException {
		// Superclass work runs first, then configuration defaults are captured in thread-local
		// storage for doAfterUpgrade.
		super.doBeforeUpgrade(itemID);
		saveXTypeConfProps(itemID);		
	}

	@Override
	public void doAfterUpgrade(IThingID itemID) throws PortalException {
		super.doAfterUpgrade(itemID);					
		// Runs after the superclass step, and also clears the thread-local entry.
		restoreXTypeConfProps(itemID);
	}

	@Override
	public void saveXTypeConfProps(IThingID itemID) throws PortalException {
		// Maps name to default values for the properties returned by getPropertyInfos(4), adds the
		// repair-list properties for this type, and stores the map in thread-local storage under
		// the bag key followed by the item ID. The map is stored even when empty, and
		// restoreXTypeConfProps must run later on the same thread to use and remove it. Without
		// portlet info nothing is stored.
		Map<String, Object> props = new HashMap<String, Object>();
		IPortletInfo info = getPortletInfo(itemID);
		if(info == null) {
			return;
		}
		Iterator<IPortletPropertyInfo> it = info.getPropertyInfos(4);
		while(it.hasNext()) {
			IPortletPropertyInfo propInfo = it.next();
			props.put(propInfo.getName(), propInfo.getDefaultValues());
		}
		rescueIncorrectProps(props, info);
		ThreadUtil.putTLS(XTYPE_CONFIG_PROPS_BAG + itemID, props);
	}
	
	private Properties getRepairProps() {
		// Loaded once, on demand. If opening the file fails, the field stays null, a warning is
		// logged, an empty Properties is returned, and the next call tries again. If reading fails
		// after the field is set, the empty or partly filled Properties is kept.
		if(this.repairProps == null) {
		    try (InputStream is = FileUtil.getInputStream(PORTLET_PROP_REPAIR)) {
		        this.repairProps = new Properties();
		        this.repairProps.load(is);
	        }catch (Exception ex) {
	            logger.warn("Could not load " + PORTLET_PROP_REPAIR + " -> " + ex.getMessage());
	        }
		}
		return this.repairProps != null ? this.repairProps : new Properties();
	}
	
	private void rescueIncorrectProps(Map<String, Object> props, IPortletInfo info) {
		String typeName = info.getTypeName();
		// For a type in the repair file, each listed property not already collected is added with
		// its default values; e.g. entry MyType=a,b with {a} collected adds b if the type declares
		// b. Names are split on ',' exactly, so spaces around a name prevent a match.
		if(getRepairProps().containsKey(typeName)) {
			List<String> toRescueList = Arrays.asList(getRepairProps().get(typeName).toString().split(","));
			Iterator<IPortletPropertyInfo> it = info.getPropertyInfos();
			while(it.hasNext()) {
				IPortletPropertyInfo propInfo = it.next();
				String propName = propInfo.getName();
				if(toRescueList.contains(propName) && !props.containsKey(propName)) {
					logger.info("Preserving extra property " + propName + " for [" + typeName + "]");
					props.put(propName, propInfo.getDefaultValues());
				}
			}
		}
	}
	
	@Override
	public void restoreXTypeConfProps(IThingID itemID) throws PortalException {
		@SuppressWarnings("unchecked")
		Map<String, Object> props = (Map<String, Object>)ThreadUtil.getTLS(XTYPE_CONFIG_PROPS_BAG + itemID);
		if(props != null && !props.isEmpty()) {
			IPortletInfo info = getPortletInfo(itemID);
			if(info != null) {
				updateProperties(info.getXTypeID(), itemID.getMetaContext().getUserService().getAdminUserID(), props, null);
			}
		}
		ThreadUtil.removeTLS(XTYPE_CONFIG_PROPS_BAG + itemID);
	}
}
