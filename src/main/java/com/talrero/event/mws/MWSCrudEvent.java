/*
 * Adapts a wrapped portal CRUD event into status, user, item and container models, each built on
 * first request and then cached. Each getter checks the runtime type of the wrapped event through
 * the private helpers, trying the two-thing event first, then the single portal event, then the
 * get event. getContainer falls back on the "parentID" value of getItem's model. toString calls
 * all four getters, so printing the event fills every cache that can be filled.
 */
package com.talrero.event.mws;

import com.talrero.caf.event.impl.MWSCAFEvent;
import com.talrero.caf.faces.data.dir.UserModel;
import com.talrero.caf.faces.data.portal.PortalItemModel;
import com.talrero.portal.event.IGetEvent;
import com.talrero.portal.event.IPortal2ThingsEvent;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.IEvent;

/**
 * This is the base for all the MWS CAF wrapped CRUD events firing whenever a
 * portal object is created, viewed, modified, or deleted
 */
public abstract class MWSCrudEvent extends MWSCAFEvent {

  private static final long serialVersionUID = 1L;

  /**
   * These are the status flags tracking whether an object was created,
   * modified, viewed, or deleted successfully or not.
   * 
   */
  public enum Status {
    /**
     * Integer status codes from the wrapped event map onto these constants; fromInt turns any
     * unlisted code, e.g. 768, into STATUS_UNKNOWN, as it does 0.
     */
    STATUS_UNKNOWN(0), STATUS_SUCCESS(512), STATUS_DENIED(1024), STATUS_ERROR(
        1280);

    private int value;

    private Status(int value) {
      this.value = value;
    }

    /**
     * Linear scan over values() comparing the stored code; the first match wins.
     */
    static Status fromInt(int value) {
      Status[] ary = Status.values();

      for (Status element : ary) {
        if (value == element.value)
          return element;
      }
      return Status.STATUS_UNKNOWN;
    }
  }

  private Status status;
  private UserModel user;
  private PortalItemModel item;
  private PortalItemModel container;

  public Status getStatus() {
    if (this.status == null) {
      // The wrapped integer status is converted once and cached, so later calls skip the lookup.
      this.status = Status.fromInt(getPortalEvent().getStatus());
    }

    return this.status;
  }

  public UserModel getUser() {
    if (this.user == null) {
      IPortalEvent portalEvent = getPortalEvent();
      

      // A portal event supplies the user id; otherwise a get event's URI is used as the principal
      // URI. If neither type matches, user stays null and this lookup runs again on the next call.
      if (portalEvent != null) {
        this.user = new UserModel();
        this.user.setPrincipalURI(portalEvent.getUserId()); 
      } else {
        IGetEvent getEvent = getGetEvent();

        if (getEvent != null) {
          this.user = new UserModel();
          this.user.setPrincipalURI(getEvent.getURI());
        }
      }
    }

    return this.user;
  }

  public PortalItemModel getItem() {
    if (this.item == null) {
      IPortal2ThingsEvent portalEvent2 = getPortal2Event();

      // For a two-thing event the containee is the item; when none of the three types matches,
      // null is returned and the lookup is retried on the next call.
      if (portalEvent2 != null) {
        this.item = new PortalItemModel(portalEvent2.getContaineeID());
      } else {
        IPortalEvent portalEvent = getPortalEvent();

        if (portalEvent != null) {
          this.item = new PortalItemModel(portalEvent.getThingId());
        } else {
          IGetEvent getEvent = getGetEvent();

          if(getEvent != null) {
            // A get event has no thing ID, so an empty model is built and the URI's string form is
            // set as the item ID.
            this.item = new PortalItemModel();
            this.item.setItemID(getEvent.getURI().toString());
          }
        }
      }
    }

    return this.item;
  }

  public PortalItemModel getContainer() {
    if (this.container == null) {
      IPortal2ThingsEvent portalEvent2 = getPortal2Event();

      // A two-thing event names its container directly; otherwise the item's "parentID" value,
      // cast to IThingID, gives the container, and a missing item or parent leaves it null.
      if (portalEvent2 != null) {
        this.container = new PortalItemModel(portalEvent2.getContainerID());
      } else {
        PortalItemModel pim = getItem();
        if (pim != null) {
          IThingID parentID = (IThingID) pim
              .getValue("parentID");
          if(parentID != null) {
              this.container = new PortalItemModel(parentID);
          }
        }
      }
    }

    return this.container;
  }

  // Helper method to return the IPortalEvent that was wrapped inside this event
  private IPortalEvent getPortalEvent() {
    // instanceof is false for a null wrapped event as well as a different type, which gives the
    // getters their fallback chain.
    IEvent event = getWrappedEvent();
    return (event instanceof IPortalEvent) ? (IPortalEvent) event : null;
  }

  // Helper method to return the IPortal2ThingsEvent that was wrapped inside
  // this event
  private IPortal2ThingsEvent getPortal2Event() {
    IEvent event = getWrappedEvent();
    return (event instanceof IPortal2ThingsEvent) ? (IPortal2ThingsEvent) event
        : null;
  }

  // Helper method to return the IGetEvent that was wrapped inside this event
  private IGetEvent getGetEvent() {
    IEvent event = getWrappedEvent();
    return (event instanceof IGetEvent) ? (IGetEvent) event : null;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    // Each getter here may build and cache its model as a side effect.
    sb.append("; status=").append(getStatus());
    sb.append("; user=(").append(getUser()).append(")");
    sb.append("; item=(").append(getItem()).append(")");
    sb.append("; container=(").append(getContainer()).append(")");

    return sb.toString();
  }
}
