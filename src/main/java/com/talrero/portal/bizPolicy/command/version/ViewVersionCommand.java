package com.talrero.portal.bizPolicy.command.version;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IVersionURI;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

/**
 * Command that returns the view of one version of an item, given the version URI and the item URI
 * as a string.
 */
public class ViewVersionCommand extends Command {
  public static final String VIEWVERSION_COMMAND = "viewVersion";

  /**
   * @see Command#getCommandBeanClassName()
   */
  protected String getCommandBeanClassName() {
    return ViewVersionCommandBean.class.getName();
  }

  /**
   * @see Command#getReturnType()
   */
  public Class<?> getReturnType() {
    return IView.class;
  }

  /**
   * @see Command#handle(IContext, ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
    ViewVersionCommandBean viewversionCommandBean = (ViewVersionCommandBean) commandBean;
    return viewVersionCommand(
        context,
        viewversionCommandBean.getResourceURI(),
        viewversionCommandBean.getTargetURI());
  }

  /**
   * Gives the view object of the specified version of an item.
   *
   * @param context the current context.
   * @param uri uri of the version.
   * @param sItemUri uri (in string representation) of the item. Must not be empty.
   * @return the view of the version.
   * @throws BizException
   */
  public IView viewVersionCommand(IContext context, IURI uri, String sItemUri)
      throws BizException {
    // The version id comes from the version URI, not from the item string.
    if (!(uri instanceof IVersionURI)) {
      throw new BizException(
          BizPolicy.class, "POP.002.0080", new Object[] {uri}, VIEWVERSION_COMMAND);
    }
    IVersionURI verUri = (IVersionURI) uri;
    try {
      IThingID itemId = null;

      // An empty or null item string leaves itemId null, and that is rejected just below.
      if (!StringTools.isEmpty(sItemUri)) {
        // The cast throws ClassCastException if the string resolves to something other than an
        // item id.
        itemId = (IThingID) PortalSystem.getPortalSystem().acquireURI(sItemUri);
      }

      if (itemId == null) {
        throw new BizException(
            BizPolicy.class, "POP.002.0081", new Object[] {itemId}, VIEWVERSION_COMMAND);
      }

      IVersionableMechanics vm = null;
      // A non-versioned item is served by the shared "versionable" mechanics rather than its own.
      if (itemId.getThing().getIsVersioned()) {
        vm = (IVersionableMechanics) getMechanics(itemId);
      } else {
        vm = (IVersionableMechanics) getMechanics("versionable");
      }

      checkAccess(context, itemId, verUri.getVersionId(), vm);

      Object returnObject = viewVersionCommand(context, itemId, verUri.getVersionId(), vm);

      fireEvents(context, itemId, verUri.getVersionId(), vm);

      // Cast to IView; whatever object the mechanics return must implement IView.
      return (IView) returnObject;
    } catch (PortalException e) {
      throw new BizException(e, VIEWVERSION_COMMAND);
    }
  }

  /**
   * Checks the user's version viewing permission to the given item. Intended for overriding by
   * subclasses.
   *
   * @param context the current context.
   * @param itemId id of the item.
   * @param sVersionId id of the version to view.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   * @throws PortalAccessException
   */
  protected void checkAccess(
      IContext context,
      IThingID itemId,
      String sVersionId,
      IVersionableMechanics versionableMechanics)
      throws PortalException, PortalAccessException {
    ITraits traits = context.getTraits();
    if (traits.hasAccess()) {
      // A non-versioned item only needs the plain view right.
      if (itemId.getThing().getIsVersioned()) {
        versionableMechanics.checkViewVersion(itemId, context.getUserID(), null, sVersionId);
      } else {
        IMechanicsManager mm =
            PortalSystem.getComponentProvider(IMechanicsManager.class);
        IAccessMechanics am = (IAccessMechanics) mm.getMechanics("access");
        IRightSet rights = am.getAccessEx(itemId, context.getUserID());
        // Without right 0 on a non-versioned item the command fails with an access error.
        if (!rights.hasRight(0)) {
          throw new PortalAccessException(
              BizPolicy.class, "POP.002.0082", context.getUserID());
        }
      }
    }
  }

  /**
   * Gets specified version to an versioned item. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param itemId id of the item with versions. Accurate and must not be Null.
   * @param sVersionId id of the version.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @return the specified version itself.
   * @throws PortalException
   */
  protected Object viewVersionCommand(
      IContext context,
      IThingID itemId,
      String sVersionId,
      IVersionableMechanics versionableMechanics)
      throws PortalException {
    return versionableMechanics.viewVersion(itemId, sVersionId);
  }

  /**
   * Fires version viewing audit events. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param thingID id of the item with versions. Accurate and must not be Null.
   * @param sVersionId id of the version.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   */
  protected void fireEvents(
      IContext context,
      IThingID thingID,
      String sVersionId,
      IVersionableMechanics versionableMechanics)
      throws PortalException {
    ITraits traits = context.getTraits();
    if (traits.hasEvents()) {
      versionableMechanics.fireViewVersionEvent(
          thingID, context.getUserID(), 512, sVersionId);
    }
  }
}
