package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.subscription.ISubscribableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "unsubscribe" command in the restricted security realm. It returns nothing.
 */
@Component(service = ICommand.class, property = { "name:String=unsubscribe", "category:String=subscription", "securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" }, immediate = true)
public class UnsubscribeCommand extends Command {
	public static final String COMMAND_NAME = "unsubscribe";

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getCommandBeanClassName() {
		return SubscriptionCommandBean.class.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getReturnType() {
		return Void.TYPE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		SubscriptionCommandBean unSubCmdBean = (SubscriptionCommandBean) commandBean;
		// When a delete list is set, the single resource URI is ignored. Each id is unsubscribed
		// in turn, and a failure stops the loop, leaving earlier removals in place.
		if (unSubCmdBean.getDeleteURIs() != null) {
			for (int i = 0; i < unSubCmdBean.getDeleteURIs().size(); i++)
				unsub(context, unSubCmdBean.getDeleteURIs().getThingID(i));
		} else {
			unsub(context, unSubCmdBean.getResourceURI());
		}
		return null;
	}

	/**
	 * Removes the subscription.
	 * 
	 * @param context
	 *            a context object
	 * @param subscriptionID
	 *            the URI of the item to unsubscribe
	 * @throws BizException
	 */
	public void unsub(IContext context, IThingID subscriptionID) throws BizException {
		// Unlike the set commands, the mechanics are looked up from the subscription id itself.
		try {
			// Pass to mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics) getMechanics(subscriptionID);
			// Check access and workflow
			checkAccess(context, subscriptionID, subscriptionMechanics);
			// Because checkWorkflow always returns true, unsubscribe and the event always follow a
			// passed access check.
			if (checkWorkflow(context, subscriptionID, subscriptionMechanics)) {
				// Run the command
				unsubscribe(context, subscriptionID, subscriptionMechanics);
				// Fire any post-execution events at the end
				fireEvents(context, subscriptionID, subscriptionMechanics);
			}
		} catch (PortalException e) {
			throw new BizException(e, UnsubscribeCommand.COMMAND_NAME);
		}
	}

	/**
	 * <code>checkAccess</code> Checks to ensure that the user has permission to run the command.
	 * 
	 * @param context
	 *            context object
	 * @param subscriptionID
	 *            the item to unsubscribe
	 * @param subscriptionMechanics
	 *            the valid mechanics for the subscribable object
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			// The access check is on the subscription id passed in, for the calling user.
			subscriptionMechanics.checkEditSubscription(subscriptionID, context.getUserID());
		}
	}

	/**
	 * <code>checkWorkflow</code> Checks whether the request may proceed. No workflow check is done yet, so this always returns true.
	 * 
	 * @param context
	 *            context object
	 * @param subscriptionID
	 *            the item to unsubscribe
	 * @param subscriptionMechanics
	 *            the valid mechanics for the subscribable object
	 * @throws PortalException
	 */
	protected boolean checkWorkflow(IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
			// *********need to add workflow check here*********
		}
		return true;
	}

	/**
	 * <code>unsubscribe</code> Removes the subscription.
	 * 
	 * @param context
	 *            context object
	 * @param subscriptionID
	 *            the item to unsubscribe
	 * @param subscriptionMechanics
	 *            the valid mechanics for the subscribable object
	 * @throws PortalException
	 */
	protected void unsubscribe(IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		subscriptionMechanics.unsubscribe(subscriptionID);
	}

	/**
	 * <code>fireEvents</code> Sends any events associated with this transaction.
	 * 
	 * @param context
	 *            context object
	 * @param subscriptionID
	 *            the item to unsubscribe
	 * @param subscriptionMechanics
	 *            the valid mechanics for the subscribable object
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			// The event fires only when the traits enable events, after the removal, and names the
			// caller.
			subscriptionMechanics.fireUnsubscribeEvent(subscriptionID, context.getUserID(), 512);
		}
	}
}
