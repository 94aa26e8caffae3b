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

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component( service=ICommand.class,
property={ "name:String=" + GetGroupSubscriptionCommand.COMMAND_NAME,
	   "category:String=subscription",
	   "securityRealm:String=securityrealm.command.restricted" },
immediate=true )
public class GetGroupSubscriptionCommand extends Command {

	public static final String COMMAND_NAME = "getGroupSubscription";
	
	/**
	 * Default constructor
	 */
	public GetGroupSubscriptionCommand() {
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
		// handle() casts the bean to this class, so the group and owner fields are available
		// alongside the resource URI.
		return GetGroupSubscriptionCommandBean.class.getName();
	}
	
        @Override
	protected ICommandBean initializeBean( IContext context, ICommandBean commandBean, Map<String,?> properties ) throws BizException {
		//"ownerpURI" is an alias of "ownerURI": when both are given keep only one, preferring a non-null "ownerURI"
		if( properties.containsKey( "ownerpURI" ) && properties.containsKey( "ownerURI" ) ) {
			Map<String,Object> newProps = new HashMap<String,Object>( properties );
			if( newProps.get( "ownerpURI" ) == null )
				newProps.remove( "ownerpURI" );
			else if( newProps.get( "ownerURI" ) != null )
				newProps.remove( "ownerpURI" );
			else
				newProps.remove( "ownerURI" );
			properties = newProps;
		}
		// The property map is changed only when both keys are present; with one key or neither it
		// is passed through as given.
		return super.initializeBean( context, commandBean, properties );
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
		GetGroupSubscriptionCommandBean getSubCmdBean = (GetGroupSubscriptionCommandBean)commandBean;
		// Group, resource and owner IDs are forwarded as given; any of them may be null.
		return getSubscription( context, getSubCmdBean.getGroupURI(), getSubCmdBean.getResourceURI(), getSubCmdBean.getOwnerURI() );
	}
	
	public IThingID getSubscription( IContext context, IThingID groupID, IThingID itemID, IThingID ownerID ) 
		throws BizException {
		IThingID subId = null;
		try {
			//first try to cast the resource mechanics into a subscribable mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics( itemID );
			
			//optionally check the PAA
			checkAccess( context, itemID, subscriptionMechanics );
			
			//optionally check the RAA
			if( checkWorkflow( context, itemID, subscriptionMechanics ) ) {
				//execute the operation
				subId = executeCommand( context, ownerID, groupID, itemID, subscriptionMechanics );
				//optionally fire the events
				fireEvents( context, subId, subscriptionMechanics );
			}
			// Null only if the mechanics found no subscription, because the workflow check always
			// passes.
			return subId;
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
		// The access check is made against the item, not the group or owner, and only when the
		// traits request it.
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
	 * @param ownerID the thingID of the owner
	 * @param groupID the thingID of the group
	 * @param itemID the thingID of the subscribed item
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	private IThingID executeCommand( IContext context, IThingID ownerID, IThingID groupID, IThingID itemID, ISubscribableMechanics subscriptionMechanics ) throws PortalException {
		// The mechanics take the arguments in the order item, group, owner, which differs from the
		// parameter order of this method.
		return subscriptionMechanics.getGroupSubscription( itemID, groupID, ownerID );
	}
	
	protected void fireEvents( IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// The event is fired with the subscription ID found, which may be null when no
		// subscription exists.
		if( traits.hasEvents() )
			subscriptionMechanics.fireGetSubscriptionEvent( subscriptionID, context.getUserID(), 512 );
	}
}
