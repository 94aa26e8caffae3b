/*
 * Portal event about two things. The container id goes to the PortalEvent base as its thing id,
 * and the containee id is kept here. The six constructors match PortalEvent overloads with or
 * without a relation id and direction flag, a status and a user id. Each one forwards everything
 * except the containee to super.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Portal2ThingsEvent extends PortalEvent implements IPortal2ThingsEvent {
  private static final long serialVersionUID = 5513410042770010639L;
  
  private IThingID m_thing2Id = null;
  
  public Portal2ThingsEvent(IThingID container_id, IThingID containee_id, IThingID relation_id,
      boolean from, int operation, int status, IThingID user_id) {
    super(container_id, relation_id, from, operation, status, user_id);
    m_thing2Id = containee_id;
  }
  
  public Portal2ThingsEvent(IThingID container_id, IThingID containee_id, IThingID relation_id,
      boolean from, int operation, int status) {
    super(container_id, relation_id, from, operation, status);
    m_thing2Id = containee_id;
  }
  
  public Portal2ThingsEvent(IThingID container_id, IThingID containee_id, int operation, int status,
      IThingID user_id) {
    super(container_id, operation, status, user_id);
    m_thing2Id = containee_id;
  }
  
  public Portal2ThingsEvent(IThingID container_id, IThingID containee_id, int operation, int status) {
    super(container_id, operation, status);
    m_thing2Id = containee_id;
  }
  
  public Portal2ThingsEvent(IThingID container_id, IThingID containee_id, int operation, IThingID user_id) {
    super(container_id, operation, user_id);
    m_thing2Id = containee_id;
  }
  
  public Portal2ThingsEvent(IThingID container_id, IThingID containee_id, int operation) {
    super(container_id, operation);
    m_thing2Id = containee_id;
  }
  
  // IPortal2ThingsEvent implementation.
  
  public IThingID getContainerID() {
    // Read back from the base class, so it returns whatever PortalEvent stored as its thing id,
    // i.e. the first constructor argument.
    return getThingId();
  }
  
  public IThingID getContaineeID() {
    return m_thing2Id;
  }
  
}
