/*
 * Reads and writes portlet descriptors with JAXB, and serves as the OSGi provider that turns
 * stored xtype records into portlet type components. A descriptor is a pair of portlet XML and an
 * optional extended XML, held in PortletDescriptorWrapper. The pair moves through one combined
 * text format written by savePortletDescriptor and read by loadPortletDescriptor. At init the
 * provider resolves its meta context, adds itself as a synchronous update listener and, outside
 * library mode, registers a PortletProviderFactory. initComponents then builds a PortletInfo from
 * each enabled xtype's info text, and initComponent instantiates the PortletType and keys it in
 * m_components. Registration and unregistration also create or remove the xtype record and the
 * portlet's OSGi bundle, and shutdown drops the shared static JAXB objects.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.wmportletapp.PortletAppType;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;
import com.talrero.rtl.util.thread.RtlThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Declarative Services component published under both interfaces and created immediately once its
 * references are bound; the three properties arrive in the config map handed to activate and from
 * there to BaseProvider.activate.
 */
@Component(service = { IPortletProvider.class,
		IComponentProvider.class }, property = {
				"name:String=portlet",
				"initFile:String=config:/defaultPartitionPortlets.properties",
				"initFileComponentsEnabled:String=false" }, immediate = true)
public class PortletProvider extends BaseProvider implements IPortletProvider, IUpdateEvent.ISynchronousListener {

	// Static so that the static load and save helpers can log as well as the instances.
	private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(PortletProvider.class);
	// Set by bindMetaContext, or in init from the IMetaManager default context if still null, and
	// cleared by unbindMetaContext; getXTypes, registerXType and unregisterXType dereference it
	// directly, so it must be set before they run.
	protected IMetaContext m_metaContext = null;

	protected static final String PORTLET_JAXB_PACKAGE = "com.talrero.portal.schema.portletapp";
	protected static final String WM_PORTLET_JAXB_PACKAGE = "com.talrero.portal.schema.wmportletapp";
	// Portlet objects from compiled schemas.
	protected static JAXBContext s_portletDescriptorContext = null;
	// A single unmarshaller and marshaller serve all threads, and JAXB unmarshallers and
	// marshallers are not thread-safe, so each call site here synchronizes on the object around
	// its use.
	protected static Unmarshaller s_portletDescriptorUnmarshaller = null;
	protected static Marshaller s_portletDescriptorMarshaller = null;
	protected static JAXBContext s_wm_portletDescriptorContext = null;
	protected static Unmarshaller s_wm_portletDescriptorUnmarshaller = null;
	protected static Marshaller s_wm_portletDescriptorMarshaller = null;
	// Created only in init when the library mode property is unset; shutdown unregisters it and
	// sets it back to null.
	protected PortletProviderFactory providerFactory;

	// Pairs the parsed portlet XML with the parsed extended XML; the second member is null when no
	// extended descriptor was supplied.
	public static class PortletDescriptorWrapper implements Cloneable {
		private PortletApp m_portletApp = null;
		private PortletAppType m_wmPortletApp = null;

		public PortletDescriptorWrapper(PortletApp portletApp, PortletAppType wmPortletApp) {
			m_portletApp = portletApp;
			m_wmPortletApp = wmPortletApp;
		}

		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Object clone() throws CloneNotSupportedException {
			StringWriter writer = new StringWriter();
			try {
				PortletProvider.savePortletDescriptor(this, writer);
				return loadPortletDescriptor((Reader) new StringReader(writer.toString()));
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		public String toString() {
			StringWriter writer = new StringWriter();
			try {
				PortletProvider.savePortletDescriptor(this, writer);
				return writer.toString();
			} catch (IOException e) {
				return null;
			}
		}

		public PortletApp getPortletApp() {
			return m_portletApp;
		}

		public PortletAppType getWmPortletApp() {
			return m_wmPortletApp;
		}

	}

	// Reads the combined format written by savePortletDescriptor(PortletDescriptorWrapper,
	// Writer): a first line with the portlet XML length in chars, exactly that many chars of
	// portlet XML, a line break, then any extended XML up to the end. For example, "850", a
	// newline, 850 chars of XML and a newline come first, and any extended XML follows.
	public static PortletDescriptorWrapper loadPortletDescriptor(Reader combinedReader) throws IOException {
		try {
		    BufferedReader br = new BufferedReader(combinedReader);
		    String portletXMLLengthStr = br.readLine();
			// The count is in chars because the writer takes it from the StringBuffer length of
			// the marshalled text, so it matches the char[] buffer allocated here.
			int len = Integer.parseInt(portletXMLLengthStr);
			char[] chars = new char[len];
			br.read(chars);
			Unmarshaller um = getPortletDescriptorUnmarshaller();
			PortletApp portletApp = null;
			// Held for the whole unmarshal call because the same unmarshaller is shared by every
			// thread and every caller.
			synchronized (um) {
				portletApp = (PortletApp) um.unmarshal(new StreamSource(new CharArrayReader(chars)));
			}
			PortletAppType wmPortletApp = null;
			// Consumes the newline the writer puts between the two sections, so that the extended
			// XML starts at the next read.
			br.readLine(); // Skip over the line break after the portlet.xml section
			if (br.ready()) { // If this scenario does not include WM
								// portlet stuff, skip over this section
				Unmarshaller wmUm = getWmPortletDescriptorUnmarshaller();
				synchronized (wmUm) {
					// The extended descriptor comes back wrapped in a JAXBElement, the same form
					// the save side writes with an explicit element name, so getValue unwraps the
					// PortletAppType.
					JAXBElement<PortletAppType> jaxbElement = (JAXBElement<PortletAppType>) wmUm.unmarshal(new StreamSource(br));
					wmPortletApp = jaxbElement.getValue();
				}
			}
			return new PortletDescriptorWrapper(portletApp, wmPortletApp);
		} catch (JAXBException ex) {
			logger.error(ex.getMessage(), ex);
			throw new IOException(ex.getMessage());
		}
	}

	// Same result as the combined-format loader, but each descriptor comes from its own reader;
	// passing null as the second reader leaves the extended part null.
	public static PortletDescriptorWrapper loadPortletDescriptor(Reader portletXMLReader, Reader wmPortletXMLReader)
			throws IOException {
		try {
			Unmarshaller um = getPortletDescriptorUnmarshaller();
			PortletApp portletApp = null;
			synchronized (um) {
				portletApp = (PortletApp) um.unmarshal(new StreamSource(portletXMLReader));
			}
			PortletAppType wmPortletApp = null;
			if (wmPortletXMLReader != null) {
				Unmarshaller wmUm = getWmPortletDescriptorUnmarshaller();
				synchronized (wmUm) {
					JAXBElement<PortletAppType> jaxbElement = (JAXBElement<PortletAppType>) wmUm.unmarshal(new StreamSource(wmPortletXMLReader));
					wmPortletApp = jaxbElement.getValue();
				}
			}
			return new PortletDescriptorWrapper(portletApp, wmPortletApp);
		} catch (JAXBException ex) {
			logger.error(ex.getMessage(), ex);
			throw new IOException(ex.getMessage());
		}
	}

	// Marshals only the extended descriptor, wrapped as a wm-portlet-app element in the empty
	// namespace, the same element form the loaders unwrap.
	public static void savePortletDescriptor(PortletAppType portletApp, Writer writer) throws IOException {
		try {
			Marshaller m = getWmPortletDescriptorMarshaller();
			m.marshal(new JAXBElement<>(new QName("", "wm-portlet-app"), PortletAppType.class, portletApp), writer);
		} catch (JAXBException ex) {
			logger.error(ex.getMessage(), ex);
			throw new IOException(ex.getMessage());
		}
	}

	// Marshals the portlet XML into a temporary buffer first, because its length has to be written
	// as the first line before the XML itself. The extended XML follows after one newline only
	// when present, so a pair without it ends right after the portlet XML.
	public static void savePortletDescriptor(PortletDescriptorWrapper portletDescriptorWrapper, Writer writer)
			throws IOException {
		try {
			StringWriter tempWriter = new StringWriter();
			Marshaller m = getPortletDescriptorMarshaller();
			synchronized (m) {
				m.marshal(portletDescriptorWrapper.getPortletApp(), tempWriter);
			}
			// The caller's writer is flushed at the end but not closed, so the caller keeps
			// ownership of it.
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.write(String.valueOf(tempWriter.getBuffer().length()));
			bufferedWriter.newLine();
			bufferedWriter.write(tempWriter.toString());
			if (portletDescriptorWrapper.getWmPortletApp() != null) {
				bufferedWriter.newLine();
				Marshaller m2 = getWmPortletDescriptorMarshaller();
				synchronized (m2) {
					m2.marshal(
							new JAXBElement(new QName("", "wm-portlet-app"), PortletAppType.class,
									portletDescriptorWrapper.getWmPortletApp()),
							bufferedWriter);
				}
			}
			bufferedWriter.flush();
		} catch (JAXBException ex) {
			logger.error(ex.getMessage(), ex);
			throw new IOException(ex.getMessage());
		}
	}

	// Swaps the thread context class loader for this class's loader while the context is built, so
	// the lookup does not depend on the calling thread's loader; the finally block puts the
	// caller's loader back even when newInstance throws.
	protected static JAXBContext getPortletDescriptorContext() throws JAXBException {
		if (s_portletDescriptorContext == null) {
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(PortletProvider.class.getClassLoader());
				s_portletDescriptorContext = JAXBContext.newInstance(PORTLET_JAXB_PACKAGE, PortletApp.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(contextClassLoader);
			}
		}
		return s_portletDescriptorContext;
	}

	// Created once from the shared context and then reused; the same lazy pattern applies to the
	// three getters below.
	protected static Unmarshaller getPortletDescriptorUnmarshaller() throws JAXBException {
		if (s_portletDescriptorUnmarshaller == null)
			s_portletDescriptorUnmarshaller = getPortletDescriptorContext().createUnmarshaller();
		return s_portletDescriptorUnmarshaller;
	}

	protected static Marshaller getPortletDescriptorMarshaller() throws JAXBException {
		if (s_portletDescriptorMarshaller == null)
			s_portletDescriptorMarshaller = getPortletDescriptorContext().createMarshaller();
		return s_portletDescriptorMarshaller;
	}

	protected static JAXBContext getWmPortletDescriptorContext() throws JAXBException {
		if (s_wm_portletDescriptorContext == null) {
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(PortletProvider.class.getClassLoader());
				s_wm_portletDescriptorContext = JAXBContext.newInstance(WM_PORTLET_JAXB_PACKAGE, PortletAppType.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(contextClassLoader);
			}
		}
		return s_wm_portletDescriptorContext;
	}

	protected static Unmarshaller getWmPortletDescriptorUnmarshaller() throws JAXBException {
		if (s_wm_portletDescriptorUnmarshaller == null)
			s_wm_portletDescriptorUnmarshaller = getWmPortletDescriptorContext().createUnmarshaller();
		return s_wm_portletDescriptorUnmarshaller;
	}

	protected static Marshaller getWmPortletDescriptorMarshaller() throws JAXBException {
		if (s_wm_portletDescriptorMarshaller == null)
			s_wm_portletDescriptorMarshaller = getWmPortletDescriptorContext().createMarshaller();
		return s_wm_portletDescriptorMarshaller;
	}

	// Binds only the IMetaContext service whose name property is "default".
	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IMetaContext");
		m_metaContext = metaContext;
	}

	// The reference is declared so that the component is not activated without an IMetaManager
	// service; the service object itself is not kept.
	@Reference
	protected void bindMetaManager(IMetaManager metaManager) {
		if (logger.isTraceEnabled())
			logger.trace("finished waiting for IMetaManager");
	}

	// Drops the context so that a later init fetches the default context from IMetaManager again.
	protected void unbindMetaContext(IMetaContext metaContext) {
		if (logger.isTraceEnabled())
			logger.trace("Unbound IMetaContext");
		m_metaContext = null;
	}

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config, true, false);
	}

	@Deactivate
	@Override
	protected void deactivate() {
	    super.deactivate();
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		if (m_metaContext == null) {
			try {
				IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
				m_metaContext = mm.getDefaultContext();
			} catch (Throwable e) {
				throw new InitializationException(e, 2);
			}
		}
		super.init(data, phase);
		IUpdateEvent.SynchronousListeners.add(this);
		if (System.getProperty("com.talrero.library.mode") == null) {
			providerFactory = new PortletProviderFactory();
			providerFactory.register();
		}
	}

	@Override
	public void shutdown() {
		// Stops listening before dropping the static JAXB objects and the factory, then lets the
		// base class shut down.
		IUpdateEvent.SynchronousListeners.remove(this);
		s_portletDescriptorContext = null;
		s_portletDescriptorUnmarshaller = null;
		s_portletDescriptorMarshaller = null;
		s_wm_portletDescriptorContext = null;
		s_wm_portletDescriptorUnmarshaller = null;
		s_wm_portletDescriptorMarshaller = null;
		if (providerFactory != null) {
			providerFactory.unregister();
			providerFactory = null;
		}
		super.shutdown();
	}

	/*
	 * IPortletProvider
	 */
	@Override
	public IPortletInfo getPortletInfo(IURI portletUri) throws PortalException {
		// A URI that resolves to no registered type gives null here and in getPortletBean rather
		// than an exception.
		IPortletType portletType = getPortletType(portletUri);
		if (portletType == null)
			return null;
		return portletType.getPortletInfo();
    }

	@Override
	public IPortletInfo getPortletInfo(File portletFile, File wmPortletFile) throws PortalException {
		// Both files are opened by try-with-resources, so a missing file surfaces as a
		// PortalException wrapping the IOException.
		try (InputStream portletInput = new FileInputStream(portletFile);
				InputStream wmPortletInput = new FileInputStream(wmPortletFile);) {
			return getPortletInfo(portletInput,	wmPortletInput);
		} catch (IOException ioe) {
			throw new PortalException(ioe);
		}
	}
	
	@Override
	public IPortletInfo getPortletInfo(InputStream portletFileStream, InputStream wmPortletFileStream) throws PortalException {
		Reader r = null;
		Reader r2 = null;
		try {
			// Readers use the platform default charset; closing them in finally also closes the
			// caller's streams, and close failures are only logged.
			r = new InputStreamReader(portletFileStream);
			r2 = new InputStreamReader(wmPortletFileStream);
			return new PortletInfo(r, r2, this);
		} catch (Exception e) {
			throw new PortalException(e);
		} finally {
			if (r != null) 
				try { r.close(); } catch (IOException e) { logger.warn(e.getMessage(), e);}
			if (r2 != null) 
				try { r2.close(); } catch (IOException e) { logger.warn(e.getMessage(), e);}
		}
	}

	@Override
	public IPortletType getPortletType(IURI portletUri) throws PortalException {
		return (IPortletType) lookup(portletUri);
	}

	@Override
	public IComponent getComponent(IInitializableComponentData initializableComponentData)
			throws PortalException {
		// Parses the init data into a PortletInfo only to learn its type name, then returns
		// whatever component is registered under that name.
		IPortletInfo portletInfo = (IPortletInfo) createComponentData(
				initializableComponentData);
		return getComponent(portletInfo.getTypeName());
	}

	// Collects one PortletInfo for each registered component, in the map's iteration order, so
	// every registered value has to be an IPortletType.
	public IListView<IPortletInfo> listPortletInfos() throws PortalException {
		IListView<IPortletInfo> list = new ListView<>();
		Iterator<? extends IComponent> it = getComponents().values().iterator();
		while (it.hasNext()) {
			IPortletType portletType = (IPortletType) it.next();
			list.add(portletType.getPortletInfo());
		}
		return list;
	}

	@Override
	public IPortletBean getPortletBean(IURI portletUri, IThingID userId) throws PortalException {
		IPortletType portletType = getPortletType(portletUri);
		if (portletType == null)
			return null;
		return portletType.getPortletBean(portletUri, userId);
	}

	@Override
	public String getResourceLocation(IURI portletUri, String resource, boolean isWebResource) {
		return getResourceLocation(portletUri, resource, isWebResource, null);
	}

	@Override
	public String getResourceLocation(IURI portletUri, String resource, boolean isWebResource, Locale locale) {
		// Builds an optional cluster context path, then "/ui/portlets/", the portlet type name,
		// and the resource with one separating slash. With context "/portal", type "news" and
		// resource "img/a.png" this gives "/portal/ui/portlets/news/img/a.png". Web resources are
		// then passed through the global resource loader with the locale, while other paths are
		// returned as built.
		StringBuffer buf = new StringBuffer(96);
		if (isWebResource) {
			IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
			buf.append(cp.getContextPath());
		}
		buf.append("/ui/portlets/");
		try {
			buf.append(getPortletTypeName(portletUri));
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
			// When the type name cannot be resolved, the bare resource string is returned
			// unchanged.
			return resource;
		}
		if (resource != null && resource.length() > 0) {
			// Avoids a double slash when the resource already starts with one; a null or empty
			// resource leaves the path ending at the type name.
			if (resource.charAt(0) != '/')
				buf.append('/');
			buf.append(resource);
		}
		if (isWebResource) // TODO add Locale support for non-webResources
			return getGlobalProvider().getResourceLoader().getResourceLocation(buf.toString(), locale);
		return buf.toString();
	}

	// === BaseProvider methods ===

	@Override
	protected IComponentData _registerComponent(
			IInitializableComponentData initializableComponentData) throws 
			InitializationException, PortalException {
		// Registration order matters: the xtype record is written from the new info before the
		// component is initialized, and the true flag lets initComponent also install the OSGi
		// bundle.
		IComponentData componentData = registerNewComponentData(initializableComponentData);
		IPortletInfo portletInfo = (IPortletInfo) componentData;
		registerXType(portletInfo);
		initComponent(componentData, "runtime", true);
		return portletInfo;
	}

	@Override
	protected IComponentData _unregisterComponent(IComponentData componentData)
			throws PortalException {
		// Teardown runs in order: uninstall the bundle when inside OSGi, shut down the component,
		// remove the xtype, mark the info disabled, and drop the map entry keyed by type name.
		// Steps after a throwing unregisterXType do not run.
		IComponent component = componentData.getComponent();
		if (RuntimeUtil.isInOsgiRuntime())
			uninstallOSGiBundle((IPortletInfo) componentData);
		component.shutdown();
		IPortletInfo portletInfo = (IPortletInfo) componentData;
		unregisterXType(portletInfo); // might throw
		portletInfo.setEnabled(false);
		m_components.remove(portletInfo.getTypeName());
		return portletInfo;
	}

	@Override
	protected IComponentData _reloadComponent(IComponentData componentData) 
			throws InitializationException, PortalException {
		componentData.setConfig(componentData.getConfig());
		// Re-initializes in the runtime phase through the two-argument initComponent, which passes
		// false, so no bundle is installed on reload.
		initComponent(componentData, "runtime");
		return componentData;
	}

	// =============================================
	// reloadComponent
	// =============================================
	@Override
	public synchronized IComponent reloadComponent(String componentClassName,
			boolean shouldFireEvents) throws PortalException {
		// Scans the registered components for the first whose bean class name matches and reloads
		// it through the data-based reloadComponent. The scan stops and returns null at the first
		// component that has no data.
		Iterator<IComponent> it = m_components.values().iterator();
		while (it.hasNext()) {
			IComponent component = it.next();
			IPortletInfo portletInfo = (IPortletInfo) component.getComponentData();
			if (portletInfo == null)
				return null;
			if (componentClassName.equals(portletInfo.getBeanClassName())) {
				return reloadComponent(portletInfo, shouldFireEvents);
			}
		}
		return null;
	}

	// =============================================
	// getComponent
	// =============================================
	@Override
	public IComponent getComponent(IComponentData componentData) throws PortalException {
		// Matches on both bean class name and type name by a linear scan over m_components; null
		// when nothing matches.
		IPortletInfo portletInfo = (IPortletInfo) componentData;
		String className = portletInfo.getBeanClassName();
		String componentName = portletInfo.getTypeName();
		Iterator<IComponent> it = m_components.values().iterator();
		while (it.hasNext()) {
			IComponent component = it.next();
			IPortletInfo data = (IPortletInfo) component.getComponentData();
			if (className.equals(data.getBeanClassName())
					&& componentName.equals(data.getTypeName())) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Keeps a per-thread list of the portlet beans being watched, stored on the
	 * RtlThread where available and in thread-local storage otherwise.
	 */
	public void startPortletWatch() {
		// Any list already present on this thread is replaced by a new empty one, so earlier
		// entries are dropped.
		Thread thread = Thread.currentThread();
		if (thread instanceof RtlThread) {
			((RtlThread) thread).setPortletWatch(new ArrayList<IPortletBean>());
		} else {
			ThreadUtil.putTLS("portlet.watch", new ArrayList<IPortletBean>());
		}
	}

	// On an RtlThread the list is emptied but stays attached; on other threads it is removed from
	// thread-local storage and then emptied.
	public void stopPortletWatch() {
		Object watch = null;
		Thread thread = Thread.currentThread();
		if (thread instanceof RtlThread) {
			watch = ((RtlThread) thread).getPortletWatch();
		} else {
			watch = ThreadUtil.getTLS("portlet.watch");
			ThreadUtil.removeTLS("portlet.watch");
		}
		if (watch != null && watch instanceof List) {
			((List<IPortletBean>) watch).clear();
		}
	}

	// Returns null on a thread where startPortletWatch was never called, or, for a plain thread,
	// after stopPortletWatch.
	public List<IPortletBean> getPortletWatch() {
		Thread thread = Thread
				.currentThread();
		if (thread instanceof RtlThread) {
			return ((RtlThread) thread).getPortletWatch();
		} else {
			return (List<IPortletBean>) ThreadUtil
					.getTLS("portlet.watch");
		}
	}

	// Beans added while no watch list exists on this thread are silently discarded.
	public void addPortletToWatch(IPortletBean portletBean) {
		Object watch = null;
		Thread thread = Thread.currentThread();
		if (thread instanceof RtlThread) {
			watch = ((RtlThread) thread).getPortletWatch();
		} else {
			watch = ThreadUtil.getTLS("portlet.watch");
		}
		if (watch != null) {
			((List<IPortletBean>) watch).add(portletBean);
		}
	}

	// == BaseProvider method implementations ===
	protected static class PortletInitComponentData implements
			IInitializableComponentData {
		private Logger logger = LoggerFactory.getLogger(getClass());
		protected IThingID m_thingID = null;

		/**
		 * Supplies only a config stream, read from the thing's info text; every other accessor
		 * returns null, so createComponentData takes its config-stream branch whenever that text
		 * is non-empty.
		 */
		public PortletInitComponentData(IThingID xtypeID) {
			m_thingID = xtypeID;
		}

		@Override
		public String getComponentClassName() {
			return null;
		}

		public Element getConfig() {
			return null;
		}

		@Override
		public String getConfigStream() {
			// Any failure while reading the thing is logged and reported as a null stream.
			try {
				IThing thing = m_thingID.getThing();
				return thing.getInfo();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return null;
			}
		}

		@Override
		public Map<String, Object> getProperties() {
			return null;
		}

		@Override
		public IURI getURI() {
			return null;
		}

		public String getConfigFile() {
			return null;
		}

	}

	@Override
	protected void initComponents(String phase) throws InitializationException {
		// For each enabled xtype with non-empty info text, builds a PortletInfo and initializes it
		// together with its OSGi bundle. A failing portlet is only logged, so the remaining
		// portlets still load; a missing component class gets a short message without a stack
		// trace.
		if (logger.isInfoEnabled())
			logger.info("Initializing components of: " + getComponentName());
		try {
			Collection<IXType> xtypes = getXTypes();
			if (xtypes != null) {
				Iterator<IXType> it = xtypes.iterator();
				while (it.hasNext()) {
					IXType xtype = it.next();
					if (isComponentEnabled(xtype.getName())) {
						IThingID componentDataID = xtype.getThingID();
						if (StringTools.notEmpty(componentDataID.getThing().getInfo())) {
							try {
								PortletInitComponentData initComponentData = new PortletInitComponentData(componentDataID);
								IComponentData componentData = createComponentData(initComponentData);
								initComponent(componentData, phase, true);
							} catch (Throwable e) {
								if (e instanceof PortalException && ((PortalException) e).getTargetException() instanceof ClassNotFoundException) {
									logger.warn("Failed to initialize portlet: " + componentDataID.getThing().getName() + ". Component class not found: "
											+ ((PortalException) e).getTargetException().getMessage() + ". Please make sure the portlet is deployed to this MWS cluster node.");
								} else {
									logger.warn("Failed to initialize portlet: " + componentDataID.getThing().getName(), e);
								}
							}
						}
					}
				}
			}
		} catch (PortalException e) {
			// Casts through Object so the instanceof test compiles whatever the relation between
			// the two exception types; a PortalException from listing xtypes otherwise becomes an
			// InitializationException with code 1.
			if ((Object) e instanceof InitializationException)
				throw (InitializationException) (Object) e;
			throw new InitializationException(e, 1);
		}
	}

	// Post-initializes every component except JSR168 portlets, which wait for
	// initDeferredWebAppComponents. If the info cannot be read, the portlet counts as non-JSR168.
	// Recoverable errors are logged, and any other aborts the loop.
	protected void postInitComponents(String phase) throws InitializationException {
		Iterator<?> it = getComponents().values().iterator();
		while (it.hasNext()) {
			PortletType portletType = (PortletType) it.next();
			IPortletInfo portletInfo = null;
			try {
				portletInfo = portletType.getPortletInfo();
			} catch (PortalException e) {
				// ignore
			}
			if ((portletInfo != null) && portletInfo.isJSR168()) {
				if (logger.isDebugEnabled())
					logger.debug("deferring postInit for CAF portlet until the webapp has started: " + portletType.getComponentName());
				continue;
			}
			try {
				if (logger.isDebugEnabled())
					logger.debug("Post initializing component: " + portletType.getComponentName());
				portletType.postInit(phase);
			} catch (InitializationException e) {
				if (e.canRecover())
					logger.warn(e.getMessage(), e);
				else
					throw e;
			}
		}
	}

	@Override
	public void initDeferredWebAppComponents(String webAppName) throws InitializationException {
		// A null web app name is rejected before the loop starts.
		if (webAppName == null)
			throw new IllegalArgumentException();

		// portlet type names are compared against the lower-cased web app name
		String webAppNameLc = webAppName.toLowerCase();

		// Post-initializes each type whose name, cut at the first "___", equals the lowercased web
		// app name. For web app "NewsApp", the type "newsapp___Feed" matches, but "NewsApp___Feed"
		// does not, because only the web app name is lowercased. The base class then handles its
		// own deferred work.
		Iterator<?> it = getComponents().values().iterator();
		while (it.hasNext()) {
			PortletType portletType = (PortletType) it.next();
			String portletTypeName = portletType.getComponentName();

			// strip everything from the "___" separator on
			int index = (portletTypeName == null ? -1 : portletTypeName
					.indexOf("___"));
			if (index != -1)
				portletTypeName = portletTypeName.substring(0, index);

			if (!webAppNameLc.equals(portletTypeName))
				continue;

			try {
				if (logger.isDebugEnabled())
					logger.debug("Post initializing component: " + portletType.getComponentName());
				portletType.postInit("runtime");
			} catch (InitializationException e) {
				if (e.canRecover())
					logger.warn(e.getMessage(), e);
				else
					throw e;
			}
		}
		super.initDeferredWebAppComponents(webAppName);
	}

	protected Collection<IXType> getXTypes() throws PortalException {
			// Unless library mode is "true", loads the things for the id from getXTypextypeID
			// before listing, so the list reflects the stored records.
			if (!"true".equals(System.getProperty("com.talrero.library.mode"))) {
				int xtypeID = m_metaContext.getXTypeService().getXTypextypeID();
				m_metaContext.getThingService().loadThings(xtypeID);
			}
		return m_metaContext.getXTypeService().getXTypes();
	}

	@Override
	protected IComponent initComponent(IComponentData componentData, String phase)
			throws PortalException, InitializationException {
		// The two-argument form never installs an OSGi bundle.
		return initComponent(componentData, phase, false);
	}

	// Replaces any component already registered under the type name: the old one is shut down
	// first, and its info is cleared only after the new one is fully set up. If init throws, the
	// temporary type-name entry is removed from m_components and the error is rethrown.
	protected IComponent initComponent(IComponentData componentData, String phase, boolean doInitOSGiBundle)
			throws PortalException, InitializationException {
		// A null argument returns null without touching m_components.
		if (componentData == null)
			return null;
		IPortletInfo portletInfo = (IPortletInfo) componentData;
		IComponent existingComponent = m_components.get(portletInfo.getTypeName());
		if (existingComponent != null) {
			logger.debug("Shuting down existing component: " + portletInfo.getTypeName());
			existingComponent.shutdown();
		}

		// The bundle is installed only when PortalSystem.getState() returns 3, the runtime is OSGi
		// and the caller asked for it.
		if ((PortalSystem.getState() == 3) && RuntimeUtil.isInOsgiRuntime() && doInitOSGiBundle)
			initOSGiBundle(portletInfo, phase);

		if (logger.isDebugEnabled())
			logger.debug("Initializing component: " + portletInfo.getTypeName());

		// The PortletType is created reflectively from the info's component class name with this
		// provider as owner; the component and its data then point at each other.
		PortletType component = (PortletType) ObjectUtil.createComponent(this,
				portletInfo.getComponentClassName());
		component.setComponentProvider(this);
		component.setComponentData(componentData);
		componentData.setComponent(component);

		// registered under the type name while initializing, then under the component name
		String tempName = portletInfo.getTypeName();
		m_components.put(tempName, component);

		try {
			component.init(componentData, phase);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			// Removing the temporary entry on failure keeps m_components free of a component whose
			// init failed; any other throwable becomes an InitializationException with code 1.
			m_components.remove(tempName);
			if (t instanceof InitializationException)
				throw (InitializationException) t;
			throw new InitializationException(t, 1);
		}

		// Re-keys the component from type name to component name; when the two are equal this
		// removes and re-adds the same key.
		m_components.remove(tempName);
		m_components.put(component.getComponentName(), component);

		// Under the same state 3 that gates bundle installation, the new component is
		// post-initialized right away in the runtime phase.
		if (PortalSystem.getState() == 3) {
			if (logger.isDebugEnabled())
				logger.debug("Post initializing component: " + portletInfo.getTypeName());
			component.postInit("runtime");
		}
		if (existingComponent != null) {
			// clear the replaced component's portlet info
			IComponentData componentData2 = existingComponent.getComponentData();
			if (componentData2 instanceof IPortletInfo) {
				((IPortletInfo) componentData2).clear();
			}
		}
		return component;
	}

	public void initOSGiBundle(IPortletInfo portletInfo)
			throws PortalException, InitializationException {
		initOSGiBundle(portletInfo, null);
	}

	public void initOSGiBundle(IPortletInfo portletInfo, String phase)
			throws PortalException, InitializationException {
		// Registers the bundle only for a null or "runtime" phase, and only for an enabled,
		// non-JSR168 portlet; the one-argument overload passes null.
		if ((phase == null || "runtime".equals(phase)) && !portletInfo.isJSR168() && portletInfo.getEnabled()) {
			IBundleManager bundleManager = PortalSystem.getComponentProvider(IBundleManager.class);
			bundleManager.registerBundleByBundleName(portletInfo.getBundleName(), phase);
		}
	}

	protected void uninstallOSGiBundle(IPortletInfo portletInfo)
			throws PortalException {
		// Uses the same conditions as initOSGiBundle except for the phase test, so bundles
		// installed there are the ones removed here.
		if (!portletInfo.isJSR168() && portletInfo.getEnabled()) {
			IBundleManager bundleManager = PortalSystem.getComponentProvider(IBundleManager.class);
			bundleManager.unregisterBundleByBundleName(portletInfo.getBundleName());
		}
	}

	@Override
	protected IComponentData createComponentData(IInitializableComponentData initializableComponentData)
			throws InitializationException {
		try {
			PortletInfo portletInfo = null;
			// Prefers the config stream text; when it is empty, the "portlet.xml" and
			// "wm-portlet.xml" entries of the properties map are opened as locations through
			// FileUtil. IO and portal errors both become an InitializationException with code 1.
			if (!StringTools.isEmpty(initializableComponentData.getConfigStream()))
				portletInfo = new PortletInfo(initializableComponentData.getConfigStream(), this);
			else {
				Map<String, Object> properties = initializableComponentData.getProperties();
				String portletXMLLocation = (String) properties.get("portlet.xml");
				String wmPortletXMLLocation = (String) properties.get("wm-portlet.xml");
				portletInfo = new PortletInfo(FileUtil.getReader(portletXMLLocation),
						FileUtil.getReader(wmPortletXMLLocation), this);
			}
			return portletInfo;
		} catch (IOException ioe) {
			throw new InitializationException(ioe, 1);
		} catch (PortalException pe) {
			throw new InitializationException(pe, 1);
		}
	}

	@Override
	public String getComponentQueryString() {
		return "";
	}

	@Override
	public void onSynchronousEvent(IComponentEvent ev) {
		// Handles only events from other nodes addressed to this provider. Action 0 rebuilds the
		// info from the event's config text and re-initializes it, then returns without reaching
		// the base handler. Other actions fall through to super, and exceptions end the handling
		// with only a debug log.
		if (ev.isLocalEvent())
			return;
		if (!getComponentName().equals(ev.getComponentProviderName()))
			return;
		try {
			switch (ev.getAction()) {
			case 0: {
				String configText = ev.getConfigElemText();
				IPortletInfo portletInfo = new PortletInfo(configText, this);
				// in TE library mode, ignore reloads of components that are not loaded
				if (m_components.get(portletInfo.getTypeName()) == null && PortalSystem.isTELibrary()) { 
					return;  
				}
				initComponent(portletInfo, "runtime");
				return;
			}
			default:
				break;
			}
		} catch (Exception e) {
			// errors are only logged at debug level and not passed on
			logger.debug(ev.getComponentName(), e.getMessage());
			return;
		}
		super.onSynchronousEvent(ev);
	}

	@Override
	public Object lookup(IURI objectURI) throws PortalException {
		// Resolves the URI to a type name first; an unresolvable URI gives null rather than a
		// lookup by a null name.
		String portletTypeName = getPortletTypeName(objectURI);
		return (portletTypeName == null) ? null : getComponent(portletTypeName);
	}

	// === private/protected methods ===
	/**
	 * This method insures that a com.talrero.portal.system.IURI is an
	 * com.talrero.portal.service.meta2.thing.IThingID. If it is, then it is
	 * simply cast and passed back. Otherwise, these methods acquire a thingID
	 * from the provided IURI and returns it.
	 */
	protected IThingID insureThingID(IURI portletURI) throws PortalException {
		if (portletURI instanceof IThingID)
			return (IThingID) portletURI;
		else
			return (IThingID) acquireURI(portletURI.toString());
	}

	// Resolution goes through three cases. A one-segment URI gives that segment, so "news" yields
	// "news". A two-segment URI whose service name equals this provider's component name, ignoring
	// case, gives the second segment. Otherwise a thing id yields its xtype name when its type id
	// is not 50, or the thing's name in the portal system locale language when it is. Null means
	// none applied.
	protected String getPortletTypeName(IURI portletURI) throws PortalException {
		if (portletURI == null)
			return null;
		if (portletURI.getSize() == 1) {
			return portletURI.getSegment(0);
		} else if ((portletURI.getSize() == 2) &&
				getComponentName().equalsIgnoreCase(portletURI.getServiceName())) {
			return portletURI.getSegment(1);
		} else if (portletURI instanceof IThingID) {
			IThingID thingID = (IThingID) portletURI;
			if (thingID.getTypeID() != 50) {
                // the portlet type name is the name of the thing's xtype
                IXTypeService xtypeService = thingID.getMetaContext().getXTypeService();
                return xtypeService.getXTypeName(thingID.getXTypeID());
			} else {
				if (thingID.getThing() != null)
				{
                IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
                return thingID.getThing().getName(
                		gp.getPortalSystemLocale().getLanguage());
				}
			}
		}		
		return null; // we finished looking
	}

	protected void registerXType(IPortletInfo portletInfo) throws PortalException {
		String xTypeName = portletInfo.getTypeName();
		String xTypeFactory = portletInfo.getThingFactoryClassName();
		String xTypeBaseType = portletInfo.getBaseTypeName();
		// optional destroy stored procedure
		String spDestroy = portletInfo.getDestroySP();
		if (logger.isDebugEnabled())
			logger.debug("Registering [xtype, basetype] [" + xTypeName + "], [" + xTypeBaseType + "]");
		// The base type must resolve by name, because its type id is used when the xtype is
		// created.
		IThingType baseType = m_metaContext.getTypeService().getTypeFromName(xTypeBaseType);
		IXTypeService xTypeService = m_metaContext.getXTypeService();
		// Invalidates the xtype service before the validity test, so that the test reads current
		// state rather than an earlier answer.
		xTypeService.invalidate();
		if (!xTypeService.isValidXType(xTypeName)) {
			xTypeService.registerXType(baseType.getTypeID(), xTypeName, xTypeFactory, spDestroy);
		}
		// Runs for new and existing xtypes alike, so that re-registering refreshes the stored info
		// text and description and marks the xtype modified.
		IXType xtype = xTypeService.getXType(xTypeName);
		xtype.setInfo(portletInfo.getConfigStream());
		xtype.setDescription(portletInfo.getTitle());
		xtype.setModified();

		if (portletInfo.isAclFree())
			xtype.setThingInfo(xtype.getOwnerID(), xtype.getStyleID(), 1);
	}

	protected void unregisterXType(IPortletInfo portletInfo) throws PortalException {
		String xTypeName = portletInfo.getTypeName();
		if (logger.isDebugEnabled())
			logger.debug("Unregistering xtype [" + xTypeName + "]");
		IXTypeService xTypeService = m_metaContext.getXTypeService();
		// Unregisters only an xtype that currently exists, so a missing one is skipped without
		// error.
		if (xTypeService.isValidXType(xTypeName)) {
			int xtypeID = xTypeService.getXTypeID(xTypeName);
			xTypeService.unregisterXType(xtypeID);
		}
	}
	
	public void onSynchronousEvent(IUpdateEvent ev) {
		// Reacts only to non-local updates while getState() returns 3, and only for a valid thing
		// whose type id is 50; getPortletTypeName resolves such a thing through its localized
		// name.
		if (ev.isLocalEvent() || (PortalSystem.getState() != 3))
			return;
		IThingID thingID = ev.getThingId();
		if ((thingID == null) || !thingID.isValid() || (thingID.getTypeID() != 50))
			return;
		try {
			IPortletType portletType = getPortletType(thingID);
			if (portletType == null)
				return;
			IPortletInfo portletInfo = portletType.getPortletInfo();
			if (portletInfo == null)
				return;
			// Rebuilds the info from the thing's current info text and reloads the component
			// without firing events; portal errors are logged and not passed on.
			PortletInitComponentData initComponentData = new PortletInitComponentData(thingID);
			IComponentData componentData = createComponentData(initComponentData);
			reloadComponent(componentData, false);
		} catch (PortalException pe) {
			logger.warn(pe.getMessage(), pe);
		}
    }
}
