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
 * Registered as the "setSubscription" command in the restricted security realm. It subscribes one
 * user to one resource.
 */
@Component(service = ICommand.class, property = { "name:String=setSubscription", "category:String=subscription", "securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" }, immediate = true)
public class SetSubscriptionCommand extends Command {
	public static final String COMMAND_NAME = "setSubscription";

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

	@Override
	protected String getCommandBeanClassName() {
		return SetSubscriptionCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return IThingID.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// This command ignores the bean's subscriber list and uses only its single user.
		SetSubscriptionCommandBean setSubCmdBean = (SetSubscriptionCommandBean) commandBean;
		return setSub(context, setSubCmdBean.getResourceURI(), setSubCmdBean.getUser(), setSubCmdBean.getDeliveryMethods(), setSubCmdBean.getCriteriaIDs(), setSubCmdBean
				.isRecursive());
	}

	/**
	 * Sets the subscription.
	 * 
	 * @param context
	 *            IContext
	 * @param itemID
	 *            IThingID
	 * @param deliveryMethod
	 *            int
	 * @param criteria
	 *            IThingIDList
	 * @return IThingID
	 * @throws BizException
	 */
	public IThingID setSub(IContext context, IThingID itemID, int deliveryMethod, IThingIDList criteria) throws BizException {
		// This overload subscribes the calling user non-recursively.
		return setSub(context, itemID, context.getUserID(), deliveryMethod, criteria, false);
	}

	/**
	 * Sets the subscription.
	 * 
	 * @param context
	 *            IContext
	 * @param itemID
	 *            IThingID
	 * @param user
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
	public IThingID setSub(IContext context, IThingID itemID, IThingID user, int deliveryMethods, IThingIDList criteria, boolean isRecursive) throws BizException {
		// Pass to mechanics
		try {
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics) getMechanics("subscribable");
			// A null user defaults to the calling user, so a bean with no user subscribes the
			// caller.
			if (user == null) {
				user = context.getUserID();
			}
			// Check access and workflow
			checkAccess(context, itemID, user, subscriptionMechanics);
			if (checkWorkflow(context, itemID, user, subscriptionMechanics) == false) {
				return null;
			}
			// Run the command
			IThingID newChildID = setSubscriptionCommand(context, itemID, user, deliveryMethods, criteria, isRecursive, subscriptionMechanics);
			// Fire any post-execution events at the end
			fireEvents(context, newChildID, user, subscriptionMechanics);
			return newChildID;
		} catch (PortalException e) {
			throw new BizException(e, SetSubscriptionCommand.COMMAND_NAME);
		}
	}

	/**
	 * Sets the subscription.
	 * 
	 * @param context
	 *            IContext
	 * @param itemID
	 *            IThingID
	 * @param properties
	 *            Map
	 * @param isRecursive
	 *            boolean
	 * @return IThingID
	 * @throws BizException
	 */
	public IThingID setSub(IContext context, IThingID itemID, Map<String, ?> properties, boolean isRecursive) throws BizException {
		try {
			// This overload always subscribes the calling user. The user cannot be chosen through
			// the map.
			IThingID user = context.getUserID();
			// Pass to mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics) getMechanics("subscribable");
			// Check access and workflow
			checkAccess(context, itemID, user, subscriptionMechanics);
			if (checkWorkflow(context, itemID, user, subscriptionMechanics) == false) {
				return null;
			}
			// Pull parms
			String strDeliveryMethods = (String) properties.get("deliveryMethod");
			// A missing "deliveryMethod" entry means 0. A value that is not an integer throws
			// NumberFormatException, which is not wrapped in BizException.
			int deliveryMethods = 0;
			if (strDeliveryMethods != null) {
				deliveryMethods = Integer.parseInt(strDeliveryMethods.trim());
			}
			// "criterion" is a CSV of integer ids, for example "3, 7" gives two criteria. Each id
			// uses type argument 1 and the item's meta context. A missing entry passes null
			// criteria.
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
			IThingID newSubID = setSubscriptionCommand(context, itemID, user, deliveryMethods, criteria, isRecursive, subscriptionMechanics);
			// Fire any post-execution events at the end
			fireEvents(context, newSubID, user, subscriptionMechanics);
			return newSubID;
		} catch (PortalException e) {
			throw new BizException(e, SetSubscriptionCommand.COMMAND_NAME);
		}
	}

	/**
	 * <code>checkAccess</code> Checks to ensure that the user has permission to run the command.
	 * 
	 * @param context
	 * @param itemID
	 * @param userID
	 * @param subscriptionMechanics
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IThingID itemID, IThingID userID, ISubscribableMechanics subscriptionMechanics) throws PortalException,
			PortalAccessException {
		ITraits traits = context.getTraits();
		// This checks the caller from context. The userID parameter is not used.
		if (traits.hasAccess()) {
			subscriptionMechanics.checkEditSubscription(itemID, context.getUserID());
		}
	}

	/**
	 * <code>checkWorkflow</code>
	 * 
	 * @param context
	 * @param itemID
	 * @param userID
	 * @param subscriptionMechanics
	 * @return always true
	 * @throws PortalException
	 */
	protected boolean checkWorkflow(IContext context, IThingID itemID, IThingID userID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// Workflow traits are read but not acted on, so this always returns true.
		if (traits.hasWorkflow()) {
			// *********need to add workflow check here*********
		}
		return true;
	}

	/**
	 * <code>setSubscriptionCommand</code>
	 * 
	 * @param context
	 * @param itemID
	 * @param user
	 * @param deliveryMethods
	 * @param criteria
	 * @param isRecursive
	 * @param subscriptionMechanics
	 * @return newSubID
	 * @throws PortalException
	 */
	protected IThingID setSubscriptionCommand(IContext context, IThingID itemID, IThingID user, int deliveryMethods, IThingIDList criteria, boolean isRecursive,
			ISubscribableMechanics subscriptionMechanics) throws PortalException {
		return subscriptionMechanics.setSubscription(itemID, user, deliveryMethods, criteria, isRecursive);
	}

	/**
	 * <code>fireEvents</code>
	 * 
	 * @param context
	 * @param newSubID
	 * @param user
	 * @param subscriptionMechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IThingID newSubID, IThingID user, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		// Unlike the group command, the event names the subscribed user rather than the caller.
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			subscriptionMechanics.fireSetSubscriptionEvent(newSubID, user, 512);
		}
	}
}
