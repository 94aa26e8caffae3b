package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Command that makes a chosen version the current one of a versioned item.
 */
public class SetCurrentVersionCommand extends Command {
  public static final String SETCURRENTVERSION_COMMAND = "setCurrentVersion";

  /**
   * @see Command#getCommandBeanClassName()
   */
  protected String getCommandBeanClassName() {
    return SetCurrentVersionCommandBean.class.getName();
  }

  /**
   * @see Command#getReturnType()
   */
  public Class<?> getReturnType() {
    return java.lang.Void.TYPE;
  }

  /**
   * @see Command#handle(IContext, ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
    SetCurrentVersionCommandBean setcurrentversionCommandBean =
        (SetCurrentVersionCommandBean) commandBean;

    setCurrentVersion(
        context,
        setcurrentversionCommandBean.getResourceURI(),
        setcurrentversionCommandBean.getVersionId());
    return null;
  }

  /**
   * Sets given version to be current in an versioned item.
   *
   * @param context the current context.
   * @param uri id of the item.
   * @param sVersionId id of the version.
   * @throws BizException
   */
  public void setCurrentVersion(IContext context, IURI uri, String sVersionId) throws BizException {
    // A URI that is not an IThingID, null included, is rejected before any mechanics lookup.
    if (!(uri instanceof IThingID)) {
      throw new BizException(
          BizPolicy.class, "POP.002.0079", new Object[] {uri}, SETCURRENTVERSION_COMMAND);
    }
    IThingID itemId = (IThingID) uri;
    try {
      // The cast throws ClassCastException if the mechanics are not IBasicMechanics, and that is
      // not wrapped in a BizException.
      IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(itemId);
      if (!(basicMechanics instanceof IVersionableMechanics)) {
        throw new BizException(
            BizPolicy.class, "POP.002.0078", new Object[] {uri}, SETCURRENTVERSION_COMMAND);
      }
      IVersionableMechanics vm = (IVersionableMechanics) basicMechanics;

      // Order matters: access check, then workflow gate, then the change, then events, so no event
      // fires for a denied or gated change.
      checkAccess(context, itemId, sVersionId, vm);

      if (!checkWorkflow(context, itemId, vm)) {
        // A workflow veto ends the command quietly, without an exception and without events.
        return;
      }

      setCurrentVersionCommand(context, itemId, sVersionId, vm);

      fireEvents(context, itemId, sVersionId, vm);
    } catch (PortalException e) {
      throw new BizException(e, SETCURRENTVERSION_COMMAND);
    }
  }

  /**
   * Checks the user's version setting permission to the given item. Intended for overriding by
   * subclasses.
   *
   * @param thingID id of the item.
   * @param context the current context.
   * @param sVersionId id of the version to set current.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   * @throws PortalAccessException
   */
  protected void checkAccess(
      IContext context,
      IThingID thingID,
      String sVersionId,
      IVersionableMechanics versionableMechanics)
      throws PortalException, PortalAccessException {
    ITraits traits = context.getTraits();
    if (traits.hasAccess()) {
      // The version id is passed unchecked; whether it exists and may be used is left to the
      // mechanics.
      versionableMechanics.checkSetCurrentVersion(thingID, context.getUserID(), sVersionId);
    }
  }

  /**
   * Call workflow before setting version operation. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param thingID id of the item with version. Accurate and must not be Null.
   * @param basicMechanics item's mechanics to be used for calling actual mechanics methods.
   * @return true - if the operation may proceed, false - if it must stop.
   * @throws PortalException
   */
  protected boolean checkWorkflow(
      IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
    ITraits traits = context.getTraits();
    // The workflow branch is empty, so this always returns true unless a subclass overrides it.
    if (traits.hasWorkflow()) {}

    return true;
  }

  /**
   * Sets current given version to an versioned item. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param itemId id of the item with versions. Accurate and must not be Null.
   * @param sVersionId id of the version.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   */
  protected void setCurrentVersionCommand(
      IContext context,
      IThingID itemId,
      String sVersionId,
      IVersionableMechanics versionableMechanics)
      throws PortalException {
    versionableMechanics.setCurrentVersion(itemId, context.getUserID(), sVersionId);
  }

  /**
   * Fires version changing audit events. Intended for overriding by subclasses.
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
      versionableMechanics.fireSetCurrentVersionEvent(
          thingID, context.getUserID(), 512, sVersionId);
    }
  }
}
