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

@Component( service=ICommand.class,
property={ "name:String=" + GetUserSubscriptionCommand.COMMAND_NAME,
	   "category:String=subscription",
	   "securityRealm:String=securityrealm.command.restricted" },
immediate=true )
public class GetUserSubscriptionCommand extends Command {

	public static final String COMMAND_NAME = "getUserSubscription";
	
	/**
	 * Default constructor
	 */
	public GetUserSubscriptionCommand() {
		super();
	}
	
	@Override
        @Activate
	protected void activate( Map<String, Object> configProperties ) throws InitializationException {
		super.activate( configProperties );
	}

	@Override
        @Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	/*
	 * gets the expected command bean object class name
	 * @return the class name
	 */
	protected String getCommandBeanClassName() {
		return GetUserSubscriptionCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return IThingID.class;
	}
	
	/*
	 * handle the command invocation
	 * @param context the context
	 * @param commandBean the command bean that will hold the params for the invocation
	 * @exception BizException if anything goes wrong
	 * @return the results of the command invocation
	 */
	@Override
	public Object handle( IContext context, ICommandBean commandBean ) throws BizException {
		GetUserSubscriptionCommandBean getSubCmdBean = (GetUserSubscriptionCommandBean)commandBean;
		// The user ID comes from the bean, not from the context, so one user may query another
		// user's subscription.
		return getSubscription( context, getSubCmdBean.getUserID(), getSubCmdBean.getResourceURI() );
	}
	
	public IThingID getSubscription( IContext context, IThingID userID, IThingID itemID ) 
		throws BizException {
		try {
			//first try to cast the resource mechanics into a subscribable mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics( itemID );
			
			// Stays null unless the workflow check passes; since that check always passes, the
			// mechanics result is what gets returned.
			IThingID subID = null;
			
			//optionally check the PAA
			checkAccess( context, itemID, subscriptionMechanics );
			
			//optionally check the RAA
			if( checkWorkflow( context, itemID, subscriptionMechanics ) ) {
				//execute the operation
				subID = getSubscription( context, itemID, userID, subscriptionMechanics );
				//optionally fire the events
				fireEvents( context, itemID, subscriptionMechanics );
			}
			return subID;
		} catch( PortalException ex ) {
			throw new BizException( ex, COMMAND_NAME );
		}
	}
	
	/*
	 * optional access check...performed if the caller requests it
	 * @param context the context
	 * @param itemID the thingID of the subscribed item
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	protected void checkAccess( IContext context, IThingID itemID, ISubscribableMechanics subscriptionMechanics) 
		throws PortalException, PortalAccessException {
		//perform an access check only if the traits request it
		ITraits traits = context.getTraits();
		// The edit permission on the item is checked for the calling user from the context, not
		// for the queried userID.
		if( traits.hasAccess() ) 
			subscriptionMechanics.checkEditSubscription( itemID, context.getUserID() );
	}
	
	/*
	 * optional workflow check
	 * @param context the context
	 * @param itemID the thingID of the subscribed item
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 * @return success or fail for the workflow
	 */
	protected boolean checkWorkflow( IContext context, IThingID itemID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		//perform a workflow check only if traits request it
		ITraits traits = context.getTraits();
		if( traits.hasWorkflow() ) {}
		return true;
	}

	/*
	 * execute the command against the mechanics
	 * @param context the context
	 * @param itemID the thingID of the subscribed item
	 * @param userID the thingID of the user
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	protected IThingID getSubscription( IContext context, IThingID itemID, IThingID userID, ISubscribableMechanics subscriptionMechanics ) throws PortalException {
		// The mechanics take the item first and the user second.
		return subscriptionMechanics.getSubscription( itemID, userID );
	}
	
	protected void fireEvents( IContext context, IThingID itemID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// This event carries the item ID, unlike the group command, which passes the subscription
		// ID found.
		if( traits.hasEvents() )
			subscriptionMechanics.fireGetSubscriptionEvent( itemID, context.getUserID(), 512 );
	}
}
