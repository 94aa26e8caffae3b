package com.talrero.portal.system.cluster.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.impl.SystemPropertyEventListener;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that initializes the maintenance mode service
 */
@Component(service = { IInitializable.class}, property = {"name:String=maintenanceInit"}, immediate = true)
public class MaintenanceInit implements IInitializable {

  private Logger logger = LoggerFactory.getLogger(getClass());

  /** Binds the cluster provider; only logs the binding */
  @Reference
  protected void bindClusterProvider(IClusterProvider service) {
    if (logger.isTraceEnabled()) {
      logger.trace("Bound IClusterProvider");
    }
  }

  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    if (logger.isInfoEnabled()) {
      logger.info("Activating service");
    }
    OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
    init(data, "services");
  }

  @Deactivate
  protected void deactivate() {
    if (logger.isInfoEnabled()) {
      logger.info("Deactivating service");
    }
    shutdown();
  }

  /**
   * Listener for system property changes
   */
  SystemPropertyEventListener speListener = null;

  /**
   * Initialize
   * 
   * @param componentData to initialize
   * @param phase init phase
   */
  @Override
  public void init(IComponentData componentData, String phase) throws InitializationException {

    IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
    IServer server = clusterProvider.getServer();
    // Only temporary maintenance is reconciled here; permanent maintenance mode is left as set.
    if (server != null && server.isMaintenanceTemporary()) {

      try {
        // if we should be in temporary maintenance mode due to upgrade, check if clustering is present
        // if not, disable maintenance mode
        // if there is clustering, but the jms url is not configured
        // enable maintenance mode to avoid problems/jms exceptions
        // ..but only if not running in library mode
        if (!clusterProvider.isClustered() || !StringTools.isEmpty(clusterProvider.getJNDIProviderURL())
            || System.getProperty("com.talrero.library.mode") != null) {
          logger.info("Disabling the temporary maintenance mode.");

          server.setMaintenanceMode(false);
        }
        else {
          // The trailing true is passed with the localized reason explaining why maintenance stays
          // on.
          server.setMaintenanceMode(true, PortalSystem.localizeMessage(Ui.class, "mws.maitenance.jms.not.configured", null, false), true);
        }
      }
      catch (PortalException pe) {
        // A failure switching the mode aborts initialization, and the listener below is not
        // started.
        throw InitializationException.reuseOrWrap(pe, 1);
      }
    }

    // subscribe to the changes of the maintenance mode setting.
    speListener = new SystemPropertyEventListener();
    speListener.start();
  }

  /**
   * Stops the system property listener
   */
  @Override
  public void shutdown() {
    if (speListener != null) {
      speListener.stop();
    }
    speListener = null;
  }

}
