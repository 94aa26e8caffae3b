package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.caf.common.StringTools;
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
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "setGroupSubscription" command in the restricted security realm. It subscribes
 * either one group, or each subscriber listed in the bean, to one resource on behalf of an owner.
 */
@Component(service = ICommand.class, property = { "name:String=setGroupSubscription", "category:String=subscription", "securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" }, immediate = true)
public class SetGroupSubscriptionCommand extends Command {
	public static final String COMMAND_NAME = "setGroupSubscription";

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
		return SetGroupSubscriptionCommandBean.class.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getReturnType() {
		return IThingID.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The cast assumes the framework built the bean from getCommandBeanClassName, so it is
		// always a SetGroupSubscriptionCommandBean.
		SetGroupSubscriptionCommandBean setSubCmdBean = (SetGroupSubscriptionCommandBean) commandBean;
		// A group URI takes precedence. When it is set, the subscriber list is ignored and the new
		// subscription id is returned.
		if (setSubCmdBean.getGroupURI() != null) {
			return setSub(context, setSubCmdBean.getResourceURI(), setSubCmdBean.getOwnerURI(), setSubCmdBean.getGroupURI(), setSubCmdBean.getDeliveryMethods(),
					setSubCmdBean.getCriteriaIDs(), setSubCmdBean.isRecursive());
		} else {
			// Without a group URI the subscriber list must be set, or size() fails on null. Each
			// subscriber gets the same resource, owner, delivery methods and criteria. The ids
			// created are discarded, so this branch always returns null.
			for (int i = 0; i < setSubCmdBean.getSubscribeURIs().size(); i++)
				setSub(context, setSubCmdBean.getResourceURI(), setSubCmdBean.getOwnerURI(), setSubCmdBean.getSubscribeURIs().getThingID(i),
						setSubCmdBean.getDeliveryMethods(), setSubCmdBean.getCriteriaIDs(), setSubCmdBean.isRecursive());
			return null;
		}
	}

	/**
	 * Sets the subscription.
	 * 
	 * @param context
	 *            IContext
	 * @param itemID
	 *            IThingID
	 * @param ownerID
	 *            IThingID
	 * @param groupID
	 *            IThingID
	 * @param deliveryMethods
	 *            int
	 * @param criteria
	 *            IThingIDList
	 * @param isRecursive
	 *            boolean
	 * @return IThingID
	 * @throws BizException
	 */
	public IThingID setSub(IContext context, IThingID itemID, IThingID ownerID, IThingID groupID, int deliveryMethods, IThingIDList criteria, boolean isRecursive)
			throws BizException {
		// Pass to mechanics
		try {
			// The mechanics are looked up by the fixed name "subscribable", not from the item, so
			// every item goes to the same mechanics.
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics) getMechanics("subscribable");
			// Check access and workflow
			checkAccess(context, itemID, subscriptionMechanics);
			// checkWorkflow currently always returns true. The early null return is kept so that a
			// real workflow check can stop the command without side effects.
			if (checkWorkflow(context, itemID, subscriptionMechanics) == false) {
				return null;
			}
			// Run the command
			IThingID newSubID = setGroupSubscription(itemID, ownerID, groupID, deliveryMethods, criteria, subscriptionMechanics, isRecursive);
			// Fire any post-execution events at the end
			fireEvents(context, newSubID, subscriptionMechanics);
			return newSubID;
		} catch (PortalException e) {
			// Every PortalException, including an access failure from checkAccess, is wrapped with
			// this command's name.
			throw new BizException(e, SetGroupSubscriptionCommand.COMMAND_NAME);
		}
	}

	/**
	 * Sets the subscription.
	 * 
	 * @param context
	 *            a context object
	 * @param properties
	 *            a map of parameters to use
	 * @return a id describing the relationship that was added
	 * @throws BizException
	 */
	public IThingID setSub(IContext context, IThingID itemID, IThingID ownerID, IThingID groupID, Map<String, ?> properties, boolean isRecursive)
			throws BizException {
		// This overload reads delivery methods and criteria from a property map instead of taking
		// them typed. Access and workflow are checked before parsing, so a denied call never
		// reaches the number parsing.
		try {
			// Pass to mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics) getMechanics("subscribable");
			// Check access and workflow
			checkAccess(context, itemID, subscriptionMechanics);
			if (checkWorkflow(context, itemID, subscriptionMechanics) == false) {
				return null;
			}
			// Pull parms
			String strDeliveryMethods = (String) properties.get("deliveryMethod");
			// A missing "deliveryMethod" entry means 0. A value that is not an integer, such as
			// "a", throws NumberFormatException, which the catch below does not wrap.
			int deliveryMethods = 0;
			if (strDeliveryMethods != null) {
				deliveryMethods = Integer.parseInt(strDeliveryMethods.trim());
			}
			// "criterion" is a CSV of integer ids, for example "3, 7" gives two criteria. Each id
			// is built in the item's meta context with type argument 1. A missing entry passes
			// null criteria.
			String strCritIDs = (String) properties.get("criterion");
			IThingIDList criteria = null;
			if (strCritIDs != null) {
				String[] critIDs = StringTools.getArrayFromCsvString(strCritIDs);
				criteria = new ThingIDList(critIDs.length);
				for (int index = 0; index < critIDs.length; index++) {
					String val = critIDs[index];
					IThingID critid = Atomic.createValidThingId(1, Integer.parseInt(val.trim()), itemID.getMetaContext());
					criteria.add(critid);
				}
			}
			// Run the command
			IThingID newSubID = setGroupSubscription(itemID, ownerID, groupID, deliveryMethods, criteria, subscriptionMechanics, isRecursive);
			// Fire any post-execution events at the end
			fireEvents(context, newSubID, subscriptionMechanics);
			return newSubID;
		} catch (PortalException e) {
			throw new BizException(e, SetGroupSubscriptionCommand.COMMAND_NAME);
		}
	}

	/**
	 * <code>checkAccess</code> Checks to ensure that the user has permission to run the command.
	 * 
	 * @param context
	 * @param itemID
	 * @param subscriptionMechanics
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IThingID itemID, ISubscribableMechanics subscriptionMechanics) throws PortalException, PortalAccessException {
		// The check runs only when the context's traits enable access checking. It tests whether
		// the calling user, not the owner or group, may edit subscriptions on the item.
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			subscriptionMechanics.checkEditSubscription(itemID, context.getUserID());
		}
	}

	/**
	 * <code>checkWorkflow</code>
	 * 
	 * @param context
	 * @param itemID
	 * @param subscriptionMechanics
	 * @return always true
	 * @throws PortalException
	 */
	protected boolean checkWorkflow(IContext context, IThingID itemID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		// Workflow traits are read but not acted on, so this always returns true.
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
			// *********need to add workflow check here*********
		}
		return true;
	}

	/**
	 * <code>setGroupSubscription</code>
	 * 
	 * @param itemID
	 * @param ownerID
	 * @param groupID
	 * @param deliveryMethods
	 * @param criteria
	 * @param subscriptionMechanics
	 * @param isRecursive
	 * @return newSubID
	 * @throws PortalException
	 */
	protected IThingID setGroupSubscription(IThingID itemID, IThingID ownerID, IThingID groupID, int deliveryMethods, IThingIDList criteria,
			ISubscribableMechanics subscriptionMechanics, boolean isRecursive) throws PortalException {
		// All the persistence work is delegated to the mechanics. Subclasses can override this to
		// change how the subscription is stored.
		return subscriptionMechanics.setGroupSubscription(itemID, ownerID, groupID, deliveryMethods, criteria, isRecursive);
	}

	/**
	 * <code>fireEvents</code>
	 * 
	 * @param context
	 * @param newSubID
	 * @param subscriptionMechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IThingID newSubID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		// The event is fired only when the traits enable events and only after the subscription
		// was stored. The acting user is taken from the context.
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			subscriptionMechanics.fireSetSubscriptionEvent(newSubID, context.getUserID(), 512);
		}
	}
}
