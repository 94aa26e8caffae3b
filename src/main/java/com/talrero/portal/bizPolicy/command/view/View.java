package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <code>ICommand</code> implementation that views an item.
 * 
 */
@Component(
		service = ICommand.class, 
		property = {
				"name:String=" + View.COMMAND_NAME, 
				"category:String=viewable", 
				"securityRealm:String=securityrealm.command.public"
		}, 
		immediate = true)
public class View extends Command {
	// Registered as the component "name" property, and used as the command name on every
	// BizException this class throws.
	public static final String COMMAND_NAME = "view";

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#activate(Map)
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#deactivate()
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	@Override
	protected String getCommandBeanClassName() {
		return ViewBean.class.getName();
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		return IView.class;
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext, ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		ViewBean bean = (ViewBean) commandBean;
		return view(context, bean.getItemId());
	}

	/**
	 * Views an item subject to the context's <code>ITraits</code>.
	 * 
	 * @param context
	 *            the context to use.
	 * @param itemId
	 *            the id of the item.
	 * 
	 * @throws BizException
	 */
	public IView view(IContext context, IURI itemId) throws BizException {
		// A null item id yields a null view rather than an exception, and no event is fired.
		if (itemId == null) {
			return null;
		}
		IView view = null;
		IViewableMechanics mechanics = null;
		try {
			// A failure to resolve mechanics for the item is wrapped and rethrown, not turned into
			// a null result.
			mechanics = (IViewableMechanics) getMechanics(itemId);
		} catch (PortalException pe) {
			throw new BizException(pe, COMMAND_NAME);
		}
		try {
			// An access refusal fires a denied event and any other check failure fires a failed
			// event; both are rethrown as a BizException.
			checkAccess(context, itemId, mechanics);
		} catch (PortalAccessException pae) {
			fireDeniedEvent(context, itemId, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		} catch (PortalException e1) {
			fireFailedEvent(context, itemId, mechanics);
			throw new BizException(e1, COMMAND_NAME);
		}
		try {
			// When workflow is initiated the view is skipped and null is returned without a
			// success event. As written this method always returns false, so execute always runs.
			if (initiateWorkflow(context, itemId, mechanics)) {
				return null;
			} else {
				view = execute(context, itemId, mechanics);
			}
		} catch (PortalAccessException pae) {
			fireDeniedEvent(context, itemId, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		} catch (Exception e) {
			fireFailedEvent(context, itemId, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		// Runs outside the try block, so a failure while firing the success event surfaces as its
		// own BizException and does not also fire a failed event.
		fireSuccessEvent(context, itemId, mechanics);
		return view;
	}

	/**
	 * Checks access.
	 * 
	 * @param context
	 *            the current biz context.
	 * @param itemId
	 *            the id of the item.
	 * @param mechanics
	 *            the mechanics object for the item type.
	 * 
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IURI itemId, IViewableMechanics mechanics) throws PortalException {
		// The check is skipped entirely when the access trait is off.
		if (context.getTraits().hasAccess()) {
			mechanics.checkView(itemId, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
		}
	}

	/**
	 * Initiates workflow if the workflow trait is enabled.
	 * 
	 * @param context
	 *            the current biz context.
	 * @param itemId
	 *            the id of the item.
	 * @param mechanics
	 *            the mechanics object for the item type.
	 * 
	 * @return whether or not workflow was initiated.
	 * 
	 * @throws PortalException
	 */
	protected boolean initiateWorkflow(IContext context, IURI itemId, IViewableMechanics mechanics)
			throws PortalException {
		if (context.getTraits().hasWorkflow()) {
			// TODO if workflow trait is enabled
			// request that the workflow be initiated
		}
		return false;
	}

	/**
	 * Executes the view operation.
	 * 
	 * @param context
	 *            the current biz context.
	 * @param itemId
	 *            the id of the item.
	 * @param mechanics
	 *            the mechanics object for the item type.
	 * 
	 * @throws PortalException
	 */
	protected IView execute(IContext context, IURI itemId, IViewableMechanics mechanics) throws PortalException {
		// Follows the same access trait as checkAccess, so a user id is passed only when access
		// checking is enabled.
		if (context.getTraits().hasAccess()) {
			return mechanics.view(itemId, context.getUserID());
		} else {
			return mechanics.view(itemId);
		}
	}

	/**
	 * Fires success events.
	 * 
	 * @param context
	 *            the current biz context.
	 * @param itemId
	 *            the id of the item.
	 * @param mechanics
	 *            the mechanics object for the item type.
	 * 
	 * @throws BizException
	 */
	protected void fireSuccessEvent(IContext context, IURI itemId, IViewableMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				// The event code differs per outcome: 512 for success, 1024 for denied and 1280
				// for failed. The denied and failed events must keep their distinct codes.
				mechanics.fireViewEvent(itemId, context.getUserID(), 512);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}

	/**
	 * Fires failed events.
	 * 
	 * @param context
	 *            the current biz context.
	 * @param itemId
	 *            the id of the item.
	 * @param mechanics
	 *            the mechanics object for the item type.
	 * 
	 * @throws BizException
	 */
	protected void fireFailedEvent(IContext context, IURI itemId, IViewableMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireViewEvent(itemId, context.getUserID(), 1280);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}

	/**
	 * Fires denial events.
	 * 
	 * @param context
	 *            the current biz context.
	 * @param itemId
	 *            the id of the item.
	 * @param mechanics
	 *            the mechanics object for the item type.
	 * 
	 * @throws BizException
	 */
	protected void fireDeniedEvent(IContext context, IURI itemId, IViewableMechanics mechanics) throws BizException {
		if (context.getTraits().hasEvents()) {
			try {
				mechanics.fireViewEvent(itemId, context.getUserID(), 1024);
			} catch (PortalException pe) {
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}
}
