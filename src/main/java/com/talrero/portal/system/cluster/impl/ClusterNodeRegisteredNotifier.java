package com.talrero.portal.system.cluster.impl;

import com.talrero.portal.event.system.impl.ClusterSystemEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.ECS;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * Notify about cluster nodes changes
 */
public class ClusterNodeRegisteredNotifier implements IInitializable {

  /**
   * Executes property change for nodes only if local server if found in cluster nodes AS SOON AS it is registered
   */
  @Override
  public void init(IComponentData componentData, String phase) throws InitializationException {

    // The cast assumes the registered cluster provider is this package's ClusterProvider; another
    // implementation causes ClassCastException.
    ClusterProvider clusterProv = (ClusterProvider) PortalSystem.getComponentProvider(IClusterProvider.class);

    if (clusterProv.hasRegisteredLocalNode && clusterProv.isClustered()) {

      DifferenceMap pendingPropertyChanges = new DifferenceMap();
      // The entry carries no old or new value; it only marks the nodes property as changed so
      // listeners reread it.
      pendingPropertyChanges.put(new DifferenceEntry(ClusterProvider.NODES_PROPERTY, null, null));

      // Without ECS the change is dropped silently, not queued for later.
      if (ECS.getECS() != null){
        // Raise the event only when ECS is available
        new ClusterSystemEvent(pendingPropertyChanges).raise();
      }
    }
  }

  /**
   * Empty shutdown
   */
  @Override
  public void shutdown() {}

}
