/*
 * Adapts one portlet that is not a JSR168 portlet, found by name through the portlet provider, to
 * the IPortletApplication interface the container queries. The constructor resolves the portlet's
 * URI and PortletInfo, then caches the first portlet entry of both the standard and the wm
 * descriptor, and later lookups answer from these whatever name they are given. Mode and
 * window-state queries start from fixed defaults and add descriptor entries only when the owning
 * container, which is the component provider, supports them. Windows get preferences that are
 * loaded on the server, read back from state saved on the client, or created fresh.
 */
package com.talrero.portal.framework.portlet.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletPreferencesImpl;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PortletWindow;
import com.talrero.portal.framework.portletcontainer.portletapi.impl.PreferenceImpl;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.PortletPreferencesType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.schema.wmportletapp.PortletAppType;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.impl.PortletInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.webapp.config.WebDescriptorAdapter;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;

import org.slf4j.Logger;

public class LegacyPortletApplication extends BaseProvider implements IPortletApplication{
	/**
	 * The classes of the preferences LegacyPortletContainer and PortletContainer serialize into the
	 * client state (their loggers are let in by type, whatever the logging binding).
	 */
	private static final Set<Class<?>> STATE_CLASSES = new HashSet<Class<?>>(Arrays.asList(
		LegacyPortletPreferences.class, PortletPreferencesImpl.class, PreferenceImpl.class,
		HashMap.class, ArrayList.class));
	private String m_portletName;
	private IURI m_portletUri;
	private PortletInfo m_portletInfo;
	private PortletType m_portletType;
	private com.talrero.portal.schema.wmportletapp.PortletType m_wmPortletType;
    public LegacyPortletApplication(String portletName) throws PortalException{
		m_portletName = portletName;
		IPortletProvider portletProvider =
		 PortalSystem.getComponentProvider(IPortletProvider.class);
		// The URI is the portlet name under "/portlet/", so the name "news" gives "/portlet/news".
		m_portletUri = PortalSystem.getPortalSystem().acquireURI("/portlet/" + m_portletName);
		m_portletInfo = (PortletInfo)portletProvider.getPortletInfo(m_portletUri);
		// iterator().next() throws NoSuchElementException if either descriptor lists no portlet,
		// so construction needs at least one entry in each.
		m_portletType =getPortletApp().getPortlets().iterator().next();
		m_wmPortletType = getWmPortletApp().getWmPortlet().iterator().next();
	}
	public PortletApp getPortletApp() {
		return m_portletInfo.getPortletDescriptorWrapper().getPortletApp();
	}
	public PortletAppType getWmPortletApp() {
		return m_portletInfo.getPortletDescriptorWrapper().getWmPortletApp();
	}
	/**
	 * Callers get null here, just as from getServletContext.
	 */
	public WebDescriptorAdapter getWebApp() {
		return null;
	}
	/**
	 * The name is ignored: every call returns the portlet cached by the constructor.
	 */
	public PortletType getPortletType(
		String portletName) {
		return m_portletType;
	}
	public com.talrero.portal.schema.wmportletapp.PortletType getWmPortletType(
		String portletName) {
		return m_wmPortletType;
	}
	public String[] getPortletNames() {
		return new String[]{m_portletName};
	}
	public Portlet getPortlet(String portletName)
		throws PortletException {
		// Each JSR168 accessor throws for every name, since no Portlet, PortletConfig or
		// PortletContext exists for this application.
		throw new IllegalStateException("This is not a JSR168 portlet"+portletName);
	}
	public PortletConfig getPortletConfig(String portletName) {
			throw new IllegalStateException("This is not a JSR168 portlet"+portletName);
	}
	public PortletContext getPortletContext(String portletName) {
		throw new IllegalStateException("This is not a JSR168 portlet"+portletName);
	}
	public ResourceBundle getResourceBundle(String portletName, Locale l) {
		// The bundle base name is the name of the portlet's resource bundle class, loaded through
		// the same class loader that getClassLoader returns.
		return ResourceBundle.getBundle(m_portletInfo.getResourceBundleClass().getName(),l,ObjectUtil.getClassLoader());
	}
	public ClassLoader getClassLoader() {
		return ObjectUtil.getClassLoader();
	}
	public boolean isModeSuported(
		String portletName,
		String markup,
		PortletMode mode) {
		// VIEW is answered without reading the descriptor, which matches getPortletModes adding
		// VIEW first on every call.
		if  (PortletMode.VIEW == mode) {
			return true;
		}
		// Lowercasing does not change which entry matches, because getPortletModes compares names
		// ignoring case.
		Collection<PortletMode> modesSupported = getPortletModes(portletName.toLowerCase(),markup);
		Iterator<PortletMode> i = modesSupported.iterator();
		while  (i.hasNext()) {
			PortletMode portletMode = i.next();
			if (portletMode.equals(mode))
			return true;
		}
		return false;
	}
	/**
	 * The list is rebuilt on each call: MINIMIZED, NORMAL and MAXIMIZED first, then each custom
	 * descriptor state that the container accepts.
	 */
	public Collection<WindowState> getWindowStates() {
		Collection<WindowState> states = new ArrayList<>();
		states.add(WindowState.MINIMIZED);
		states.add(WindowState.NORMAL);
		states.add(WindowState.MAXIMIZED);
		List<CustomWindowStateType> customStates = getPortletApp().getCustomWindowStates();
		Iterator<CustomWindowStateType> i = customStates.iterator();
		while (i.hasNext()) {
			CustomWindowStateType customWindowState = i.next();
			WindowState state = new WindowState(customWindowState.getWindowState().getValue());
			if (this.getPortletContainer().isWindowStateSupported(state))
			states.add(state);
		}
		return states;
	}
	public boolean isStateSupported(WindowState state) {
		// Each call rebuilds the full list, so the container is asked about each custom state
		// again.
		Collection<WindowState> c = getWindowStates();
		Iterator<WindowState> i = c.iterator();
		while  (i.hasNext()) {
			WindowState windowState = i.next();
			// States are matched by their string form, so a separately built WindowState with the
			// same name still matches.
			if (windowState.toString().equals(state.toString())) return true;
		}
		return false;
	}
	/**
	 * For a portlet "News" that supports text/html with modes edit and help, the call ("news",
	 * "text/html") gives [view, edit, help] when the container supports both modes, while
	 * "text/xml" gives only [view]. A descriptor that also lists view adds it a second time.
	 */
	public Collection<PortletMode> getPortletModes(String portletName, String markup) {
		Collection<PortletMode> modes = new ArrayList<>();
		modes.add(PortletMode.VIEW);
		List<PortletType> portlets = this.getPortletApp().getPortlets();
		Iterator<PortletType> i = portlets.iterator();
		while (i.hasNext()){
			PortletType portlet = i.next();
			// Names are trimmed and compared ignoring case, but the markup must equal the MIME
			// type exactly.
			if (portlet.getPortletName().getValue().trim().equalsIgnoreCase(portletName)){
				List<SupportsType> l = portlet.getSupports();
				PortletMode tmpMode = null;
				Iterator<SupportsType> i2 = l.iterator();
				while (i2.hasNext()) {
					SupportsType supports = i2.next();
					String mimeType = supports.getMimeType().getValue();
					if (mimeType.equals(markup)) {
						List<PortletModeType> modesR = supports.getPortletModes();
						Iterator<PortletModeType> i1 = modesR.iterator();
						while (i1.hasNext()) {
							String s = i1.next().getValue();
							tmpMode = new PortletMode(s);
							if (this.getPortletContainer().isPortletModeSupported(tmpMode)) {
								modes.add(tmpMode);
							}

						}
					}
				}
			}
		}
		return modes;
	}
	/**
	 * The cast throws ClassCastException if the component provider set on this BaseProvider is not
	 * an IPortletContainer.
	 */
	private IPortletContainer getPortletContainer() {
		return (IPortletContainer)this.getComponentProvider();
	}
	public PortletWindow getPortletWindow(IPortletRequestData portletRequestData) {
		IThingID windowId = (IThingID)portletRequestData.getPortletWindow();
		IThingID userId = (IThingID)portletRequestData.getUser();
		String portletAppName = portletRequestData.getPortletApp();
		String portletName = portletRequestData.getPortletName();
		// Both stay null on every path, so no preferences built here get a validator or initial
		// values.
		PreferencesValidator validator = null;
		PortletPreferencesType currentPreferences = null;
		// Server-side state loads stored preferences. Client-side state is deserialized when bytes
		// are present; otherwise the preferences are new and never loaded.
		if (!portletRequestData.isStateSaveOnClient()) {
			LegacyPortletPreferences preferences = new LegacyPortletPreferences(validator,
	 					       currentPreferences,windowId,userId);
			preferences.load();
			return new PortletWindow(windowId, portletAppName, portletName, preferences);// portlet preferences
		} else {
			byte[] portletState = portletRequestData.getPortletState();
			if (portletState != null) {
				// preferences saved on the client
				return new PortletWindow(windowId, portletAppName, portletName,
				 loadPreferences(portletState));
			} else {
				LegacyPortletPreferences preferences = new LegacyPortletPreferences(validator,
										       currentPreferences,windowId,userId);
				return new PortletWindow(windowId, portletAppName, portletName,
				 preferences); // portlet preferences
			}
		}
	}
	/**
	 * Reads preferences saved on the client, resolving classes as ObjectUtil.load does; state
	 * holding a class outside STATE_CLASSES and loggers reads as null, as a broken stream does.
	 */
	public static PortletPreferences loadPreferences(byte[] portletState) {
		// resolveClass first asks the portal class loader without initializing the class, then
		// falls back to default resolution. The allow check runs after either lookup, so a
		// rejected class fails before any of its data is read.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(portletState)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> cls;
				try {
					cls = Class.forName(desc.getName(), false, ObjectUtil.getClassLoader());
				} catch (ClassNotFoundException e) {
					cls = super.resolveClass(desc);
				}
				// Logger is tested by assignability rather than membership, so any logger
				// implementation class passes, while every other class must appear exactly in
				// STATE_CLASSES.
				if (!STATE_CLASSES.contains(cls) && !Logger.class.isAssignableFrom(cls))
					throw new InvalidClassException(desc.getName(), "not part of portlet preferences");
				return cls;
			}
		}) {
			// A top-level HashMap or ArrayList passes the class check but is not a
			// PortletPreferences, so this cast would throw ClassCastException, which the catch
			// below does not handle.
			return (PortletPreferences)in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
	/**
	 * This application declares no security roles, so the list is always empty.
	 */
	public Collection<String> getRoles() {
		return Collections.emptyList();
	}
	public ServletContext getServletContext() {
		return null;
	}
}
