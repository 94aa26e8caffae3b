/*
 * Manages enabled HANDLER and HOOK components loaded through ThingComponentProvider and adds a
 * post-initialization step for handlers. postInitialize walks every loaded component and calls
 * postInitialize on those that are IHandler. Recoverable InitializationExceptions are logged, and
 * a non-recoverable one stops the walk. Components registered or reloaded later get the same step
 * at once, and a component that comes back null raises an InitializationException.
 */
package com.talrero.portal.framework.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;
import com.talrero.portal.framework.IManager;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.impl.ThingComponentProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingComponentManager extends ThingComponentProvider implements IManager {

	private Logger				logger					= LoggerFactory.getLogger (getClass ());

	/**
	 * XPath query that selects elements named HANDLER or HOOK whose enabled attribute is 'true'.
	 */
	public static final String	QUERY_STRING = "//*[(@enabled='true' and name()='HANDLER') or (@enabled='true' and name()='HOOK')]";

	//-------------------------------------------------------------------------
	// Implementation of IManager

	public void postInitialize() throws InitializationException {
		// m_components is the map filled by the superclass; components that are not IHandler are
		// skipped.
		Iterator<IComponent> it = m_components.values().iterator();

		while (it.hasNext ()) {
			IComponent next = it.next ();

			if (next instanceof IHandler) {
				IHandler handler = (IHandler) next;
				
				try {
					handler.postInitialize();
				}
				catch (InitializationException e) {
					logger.warn ("Caught exception while initializing: " + e);
					// A non-recoverable error is rethrown and the components not yet visited get
					// no postInitialize call.
					if (!e.canRecover ()) {
						throw e;
					}
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	// Overriden Methods

	@Override
	public String getComponentQueryString () {
		return QUERY_STRING;
	}

	@Override
	protected IComponentData _reloadComponent (IComponentData componentData) throws InitializationException, PortalException {
		// The superclass reloads the component first; the result is then cast to IHandler, so a
		// component of another type fails here.
		componentData = super._reloadComponent (componentData);

		IHandler handler = (IHandler) componentData.getComponent ();

		if (handler == null) {
			throw new InitializationException (1);
		}

		// Reloaded handlers are post-initialized right away, and any failure propagates to the
		// caller.
		handler.postInitialize ();

		return componentData;
	}

	@Override
	protected IComponentData _registerComponent (IInitializableComponentData initializableComponentData) throws InitializationException, PortalException {
		// Registration adds the same post-initialization step that postInitialize applies at
		// startup.
		IComponentData componentData = super._registerComponent (initializableComponentData);

		IHandler handler = (IHandler) componentData.getComponent ();

		if (handler == null) {
			throw new InitializationException (1);
		}

		handler.postInitialize ();

		return componentData;
	}
}
