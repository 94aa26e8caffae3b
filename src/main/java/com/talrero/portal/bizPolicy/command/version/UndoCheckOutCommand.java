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
 * Command that drops a check-out and returns the item to its latest version.
 */
public class UndoCheckOutCommand extends Command {
  public static final String UNDOCHECKOUT_COMMAND = "undoCheckOut";

  /**
   * @see Command#getCommandBeanClassName()
   */
  protected String getCommandBeanClassName() {
    return UndoCheckOutCommandBean.class.getName();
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
    UndoCheckOutCommandBean undocheckoutCommandBean = (UndoCheckOutCommandBean) commandBean;
    undoCheckOut(context, undocheckoutCommandBean.getResourceURI());
    return null;
  }

  /**
   * Reverts the uri item to the latest version.
   *
   * @param context the current context.
   * @param uri id of the item to undo check out.
   * @throws BizException
   */
  public void undoCheckOut(IContext context, IURI uri) throws BizException {
    // Null or non-item URIs fail here with the same error code SetCurrentVersionCommand uses.
    if (!(uri instanceof IThingID)) {
      throw new BizException(
          BizPolicy.class, "POP.002.0079", new Object[] {uri}, UNDOCHECKOUT_COMMAND);
    }
    IThingID itemId = (IThingID) uri;
    try {
      IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(itemId);
      if (!(basicMechanics instanceof IVersionableMechanics)) {
        throw new BizException(
            BizPolicy.class, "POP.002.0078", new Object[] {itemId}, UNDOCHECKOUT_COMMAND);
      }
      IVersionableMechanics vm = (IVersionableMechanics) basicMechanics;

      // The access check comes before the workflow gate, so a denied user never reaches the
      // workflow hook.
      checkAccess(context, itemId, vm);

      if (!checkWorkflow(context, itemId, vm)) {
        // A false from the workflow gate stops the command with no undo and no event.
        return;
      }

      // Calls the protected overload that takes an IThingID, not this public method, so there is
      // no recursion.
      undoCheckOut(context, itemId, vm);

      fireEvents(context, itemId, vm);
    } catch (PortalException e) {
      throw new BizException(e, UNDOCHECKOUT_COMMAND);
    }
  }

  /**
   * Checks the user's undo check out permission to the given item. Intended for overriding by
   * subclasses.
   *
   * @param itemId id of the item.
   * @param context the current context.
   * @param versionableMechanics mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   * @throws PortalAccessException
   */
  protected void checkAccess(
      IContext context, IThingID itemId, IVersionableMechanics versionableMechanics)
      throws PortalException, PortalAccessException {
    ITraits traits = context.getTraits();
    if (traits.hasAccess()) {
      versionableMechanics.checkUndoCheckOut(itemId, context.getUserID());
    }
  }

  /**
   * Call workflow before reverting operation. Intended for overriding by subclasses.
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
    // The empty branch means the gate always passes in this class.
    if (traits.hasWorkflow()) {}

    return true;
  }

  /**
   * Revert the special item to current version. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param itemId id of the item with version. Accurate and must not be Null.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   */
  protected void undoCheckOut(
      IContext context, IThingID itemId, IVersionableMechanics versionableMechanics)
      throws PortalException {
    versionableMechanics.undoCheckOut(itemId, context.getUserID());
  }

  /**
   * Fires version changing audit events. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param thingID id of the item with versions. Accurate and must not be Null.
   * @param versionableMechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   */
  protected void fireEvents(
      IContext context, IThingID thingID, IVersionableMechanics versionableMechanics)
      throws PortalException {
    ITraits traits = context.getTraits();
    if (traits.hasEvents()) {
      versionableMechanics.fireUndoCheckOutEvent(
          thingID, context.getUserID(), 512);
    }
  }
}
