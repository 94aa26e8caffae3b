/*
 * Portal2ThingsEvent extended with a third id. The destination container becomes the inherited
 * container id, the containee is passed through, and the source container is kept here. The six
 * constructors match the six of Portal2ThingsEvent, with the source container added as the third
 * argument and stored locally rather than passed to super.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPortal3ThingsEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Portal3ThingsEvent extends Portal2ThingsEvent implements IPortal3ThingsEvent {
  private static final long serialVersionUID = 947634240262681844L;
  
  private IThingID m_thing3Id = null;
  
  public Portal3ThingsEvent(IThingID dst_container_id, IThingID containee_id,
      IThingID src_container_id, IThingID relation_id, boolean from, int operation, int status,
      IThingID user_id) {
    // The argument order differs from the parent: the source container is third here, so the
    // relation id shifts to fourth before it is forwarded.
    super(dst_container_id, containee_id, relation_id, from, operation, status, user_id);
    m_thing3Id = src_container_id;
  }
  
  public Portal3ThingsEvent(IThingID dst_container_id, IThingID containee_id,
      IThingID src_container_id, IThingID relation_id, boolean from, int operation, int status) {
    super(dst_container_id, containee_id, relation_id, from, operation, status);
    m_thing3Id = src_container_id;
  }
  
  public Portal3ThingsEvent(IThingID dst_container_id, IThingID containee_id,
      IThingID src_container_id, int operation, int status, IThingID user_id) {
    super(dst_container_id, containee_id, operation, status, user_id);
    m_thing3Id = src_container_id;
  }
  
  public Portal3ThingsEvent(IThingID dst_container_id, IThingID containee_id,
      IThingID src_container_id, int operation, int status) {
    super(dst_container_id, containee_id, operation, status);
    m_thing3Id = src_container_id;
  }
  
  public Portal3ThingsEvent(IThingID dst_container_id, IThingID containee_id,
      IThingID src_container_id, int operation, IThingID user_id) {
    super(dst_container_id, containee_id, operation, user_id);
    m_thing3Id = src_container_id;
  }
  
  public Portal3ThingsEvent(IThingID dst_container_id, IThingID containee_id,
      IThingID src_container_id, int operation) {
    super(dst_container_id, containee_id, operation);
    m_thing3Id = src_container_id;
  }
  
  // IPortal3ThingsEvent implementation.
  
  public IThingID getSrcContainerID() {
    return m_thing3Id;
  }
  
  /**
   * Resolves through getContainerID to the base thing id, so it equals the first constructor
   * argument.
   */
  public IThingID getDstContainerID() {
    return getContainerID();
  }
  
}
