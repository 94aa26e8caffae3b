/*
 * Registers as an OSGi component that prepares the shared WSClient when activated and tears it
 * down when deactivated. A WSClientConfig is built with an artifact factory chosen by runtime
 * (PortalArtifactFactory inside OSGi, OldPortalArtifactFactory otherwise) and a socket timeout
 * from a system property. WSClient is then initialized with that config. Only after that are a log
 * listener and a session listener attached, and shutdown detaches both before stopping WSClient.
 */
package com.talrero.portal.webservices.wsclient;

import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IInitializable.class, property = { "name:String=wsClientInitializer" }, immediate = true)
public class WSClientIniitializer implements IInitializable {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	protected static final String SOCKET_TIMEOUT_PROP = "WSClientConfig.SocketTimeout";
	// Kept as a string in milliseconds because it is the fallback for getSystemProperty and then
	// goes through Integer.parseInt.
	protected static final String SOCKET_TIMEOUT_DEFAULT = "60000";

	private WSLogListener fLoglistener;
	private WSClientSessionListener fSessionListener;

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
		
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
		// Activation goes through the same init path used by the portal initializer, with phase
		// "services".
		init(data, "services");
	}
	
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}
		
		shutdown();
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
	        WSClientConfig wsClientConfig = new WSClientConfig();
	        if(RuntimeUtil.isInOsgiRuntime()) {
	        	wsClientConfig.setArtifactFactory(new PortalArtifactFactory());
	        } else {
	        	wsClientConfig.setArtifactFactory(new OldPortalArtifactFactory());
	        }
	        String sto = PortalSystem.getSystemProperty(SOCKET_TIMEOUT_PROP, SOCKET_TIMEOUT_DEFAULT);
	        if (sto != null) {
	        	// A value that is not an integer, e.g. "60s", throws at parseInt and is only
	        	// printed. The config then keeps its own timeout and WSClient still initializes.
	        	try {
		            wsClientConfig.setSocketTimeout(Integer.parseInt(sto));
		            LogHandler.getInstance().fireLogEvent("INFO", "WSClient", "System property \"" + SOCKET_TIMEOUT_PROP
		                            + "\" overriding WSClient socket timeout to " + wsClientConfig.getSocketTimeout() + " ms");
		        } catch (Exception x) {
		            x.printStackTrace();
		        }	        	
	        }
		        
	        // Must run before the listeners below are registered, since they are added to WSClient
	        // and its session manager.
	        WSClient.init(wsClientConfig);
	
	        fLoglistener = new WSLogListener();
	        WSClient.addLogListener(fLoglistener);
	        fSessionListener = new WSClientSessionListener();
	        WSClient.getSessionManager().registerListener(fSessionListener);
		} catch (Throwable t) {
			// Any Throwable, errors included, is wrapped with code 1 so activation fails as an
			// InitializationException.
			throw new InitializationException(t, 1); 
		}
	}

    @Override
    public void shutdown()
    {
        WSClient.getSessionManager().unregisterListener(fSessionListener);
        WSClient.removeLogListener(fLoglistener);
        WSClient.shutdown();

        // Clearing the fields lets a later init create fresh listeners.
        fLoglistener = null;
        fSessionListener = null;
    }

}
