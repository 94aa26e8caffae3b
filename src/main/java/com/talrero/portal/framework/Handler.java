/*
 * Base framework handler with empty initialize and postInitialize hooks and a lazily built
 * performance token. getPerfToken builds the token on first use from the component key and the
 * provider name, through the perf service looked up in OSGi. setComponentProvider clears the token
 * when an initialized handler gets a different provider, and shutdown clears it too, so the next
 * getPerfToken rebuilds it. The config element is read from the component data.
 */
package com.talrero.portal.framework;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.perf.IPerfService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class Handler extends BaseComponent implements IHandler {

	private Logger logger = LoggerFactory.getLogger(getClass());

	public final static String PERF_CAT_HANDLER = "Handler";

	protected Object m_perfToken;

	/**
	 * Does nothing once a token exists; a PortalException is logged, not thrown, and leaves the
	 * token null so a later call tries again.
	 */
	protected void createPerfToken(IComponentData componentData) {
		try {
			if (m_perfToken == null) {
				String name = ComponentUtil.constructComponentKey(componentData.getProperties());
				IComponentProvider componentProvider = getComponentProvider();
				String providerName = null;
				if (componentProvider != null) {
					providerName = componentProvider.getComponentName();
				} else {
					providerName = "Unknown";
				}
				// With no perf service available the token stays null, and every getPerfToken call
				// repeats this lookup.
				IPerfService perfService = MWSServiceHelper.lookupOSGIService(IPerfService.class);
				if (perfService != null)
					m_perfToken = perfService.actionInit(PERF_CAT_HANDLER, providerName + '/' + name);
			}
		} catch (PortalException e) {
			logger.error("Failed to init perf token", e);
		}
	}

	@Override
	public void setComponentProvider(IComponentProvider componentProvider) {
		// Computed before the super call, so it compares against the provider held before the
		// update; a null provider never counts as a change.
		boolean changedProvider = (componentProvider != null && !componentProvider.equals(getComponentProvider()));
		super.setComponentProvider(componentProvider);
		// Only an initialized handler drops its token here; otherwise the token is kept.
		if (m_isInitialized && changedProvider) {
			m_perfToken = null;
		}
	}

	@Override
	public void initialize(IManager manager, Element configElem, String name) throws FrameworkInitException {
		// EMPTY
	}

	@Override
	public void shutdown() {
		m_perfToken = null;
		super.shutdown();
	}

	@Override
	public void postInitialize() throws InitializationException {
		// EMPTY
	}

	@Override
	public Element getConfigElem() {
		IComponentData cd = getComponentData();
		if (cd != null) {
			try {
				return cd.getConfig();
			} catch (PortalException e) {
				// getConfigElem declares no checked exception, so a PortalException is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		}
		// Null when the component has no data.
		return null;
	}

	@Override
	public String getName() {
		return getComponentName();
	}
	
	@Override
	public Object getPerfToken() {
		// May still return null afterwards if createPerfToken could not build a token.
		if (m_perfToken == null) {
			createPerfToken(getComponentData());
		}
		return m_perfToken;
	}

	@Override
	public IHandlerBean getHandlerBean() throws FrameworkException {
		// The base handler has no bean.
		return null;
	}
}
