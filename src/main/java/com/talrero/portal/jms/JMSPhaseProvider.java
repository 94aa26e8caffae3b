/*
 * At init, picks the JMS connection provider from the cluster settings. Database JMS is used when
 * the cluster is set to it; otherwise Universal Messaging is used, secure or plain according to
 * the JNDI provider URL's protocol. In a clustered setup without a URL, library mode only logs a
 * warning, while other modes put the server into maintenance mode. An unclustered server in
 * library mode logs the same warning, and in other modes it leaves a temporary maintenance mode.
 * The chosen provider is kept in a field until shutdown, which shuts it down and clears it.
 */
package com.talrero.portal.jms;

import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.jms.db.DbJMSConnProvider;
import com.talrero.portal.jms.um.UmJMSConnProvider;
import com.talrero.portal.jms.um.UmJMSSecureConnProvider;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.impl.ClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.msg.jms.JMSProvider;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = IComponent.class, 
		property = { "name:String=JMS", "configFile:String=config:/dbJMS.xml" }, 
		immediate = true)
public class JMSPhaseProvider extends BaseComponent {
    
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
	public static final String COMPONENT_NAME = "JMS";

    /**
     * Matches the secure Universal Messaging JNDI protocols (nhps:// and nsps://).
     */
    private static final Pattern NIRVANA_SECURE_PROTOCOL = Pattern.compile("n[h|s]ps://");
    // Stays null unless a clustered init finds database JMS or a JNDI URL; shutdown clears it
    // again.
    private JMSProvider provider = null;

	// Only logs; as a mandatory reference it delays activation until RemoteEventDelivery is
	// available.
	@Reference(target = "(name=RemoteEventDelivery)")
	protected void bindRemoteEventDelivery(IInitializable remoteEventDelivery) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound RemoteEventDelivery");
		}
	}

	@Reference
	protected void bindClusterProvider(IClusterProvider clusterProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IClusterProvider");
		}
	}

	// Not annotated; its name matches the bind method, so Declarative Services can use it as the
	// unbind method.
	protected void unbindClusterProvider(IClusterProvider clusterProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Unbound IClusterProvider");
		}
	}

	@Reference
	protected void bindGlobalProvider(IGlobalProvider globalProvider) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IGlobalProvider");
		}
	}

    @Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        super.init(data, phase);
        
        ClusterProvider cp = (ClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);
        // A missing cluster provider only logs an error, leaving provider null; init still returns
        // normally.
        if(cp == null) {
            logger.error("IClusterProvider is null! Cannot determine JMS connection");
            
        } else {
            if (cp.isClustered()) {
                String realmName = cp.getJNDIProviderURL();
                // Database JMS takes precedence over any configured JNDI URL.
                if (cp.isUseDBJMS()) {
                    provider = new DbJMSConnProvider();
                    provider.init(data, phase);
                } else if(StringTools.notEmpty(realmName)) {
                    Matcher m = NIRVANA_SECURE_PROTOCOL.matcher(realmName.toLowerCase());
                    provider = m.find(0) 
                            ? new UmJMSSecureConnProvider() 
                            : new UmJMSConnProvider();
                    provider.init(data, phase);
                } else {
                    // REALM name not configured for UM JMS. Configure UM JMS to start proper function of clustering.
                    if(ServerCommon.isLibraryMode()) {
                        // Library mode only warns and leaves provider null, so clustered JMS stays
                        // unconfigured.
                        IMessageInfo messageInfo = getGlobalProvider().getMessageInfo(
                                com.talrero.portal.resources.System.class,
                                "POP.005.0043", null);
                        String msg = messageInfo.getSystemMessage(true);
                        logger.warn(msg);
                    } else {
                        // Maintenance mode, which should be temporary
                        try {                            
                            // Maintenance mode is turned on with a localized reason; a failure
                            // aborts init as an InitializationException.
                            cp.getServer().setMaintenanceMode(true, 
                                    PortalSystem.localizeMessage(Ui.class, "mws.maitenance.jms.not.configured", null, false), 
                                    true);
                        } catch (PortalException e) {
                            throw new InitializationException(e, 1);
                        }
                    }
                }
            } else if(ServerCommon.isLibraryMode()) {
                // The same warning appears when library mode runs unclustered.
                IMessageInfo messageInfo = getGlobalProvider().getMessageInfo(
                        com.talrero.portal.resources.System.class,
                        "POP.005.0043", null);
                String msg = messageInfo.getSystemMessage(true);
                logger.warn(msg);
            } else if(cp.getServer().isMaintenanceTemporary()) {
                // Not clustered: cancel a temporary maintenance mode left by a previous start.
                try {
                    // Only a maintenance mode marked temporary is cleared, so maintenance set for
                    // other reasons stays on.
                    cp.getServer().setMaintenanceMode(false);
                } catch (PortalException e) {
                    throw new InitializationException(e, 1);
                }
            }
        }
    }

    @Override
    public void shutdown() {
        // Because the field is cleared after shutdown, a second call does nothing.
        if(provider != null) {
            provider.shutdown();
            provider = null;
        }
    }

}
