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
 * Registered as an OSGi command service under COMMAND_NAME in the restricted security realm, with
 * the axsrft flag set to true; created immediately rather than on first use.
 */
@Component( service=ICommand.class,
property={ "name:String=" + EnableSubscriptionCommand.COMMAND_NAME,
	   "category:String=subscription",
	   "securityRealm:String=securityrealm.command.restricted",
	   "axsrft:Boolean=true" },
immediate=true )
public class EnableSubscriptionCommand extends Command {

	// Used both as the registered command name and as the label on every BizException this command
	// throws.
	public static final String COMMAND_NAME = "enableSubscription";
	
	/**
	 * Default constructor
	 */
	public EnableSubscriptionCommand() {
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
		// The bean is a SubscriptionCommandBean, so handle() casts to that type; a bean of another
		// class would fail the cast with a ClassCastException.
		return SubscriptionCommandBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() {
		return void.class;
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
		SubscriptionCommandBean scb = (SubscriptionCommandBean)commandBean;
		// A single resource URI takes precedence; otherwise every ID in the delete list is
		// enabled, even though the list is named for deletion.
		if( scb.getResourceURI() != null ) {
			enable( context, scb.getResourceURI() );
		} else {
			// Each ID is enabled in turn, so a failure on one ID stops the loop and leaves the
			// earlier ones already enabled.
			for( int i = 0; i < scb.getDeleteURIs().size(); i++ )
				enable( context, scb.getDeleteURIs().getThingID(i) );
		}
		return null;
	}
	
	public void enable( IContext context, IThingID subscriptionID ) throws BizException {
		// Every PortalException, including an access denial, is rethrown as a BizException tagged
		// with this command's name.
		try {
			//first try to cast the resource mechanics into a subscribable mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics( subscriptionID );
			
			//optionally check the PAA
			checkAccess( context, subscriptionID, subscriptionMechanics );
			
			//optionally check the RAA
			if( checkWorkflow( context, subscriptionID, subscriptionMechanics ) ) {
				//execute the operation
				execute( context, subscriptionID, subscriptionMechanics );
				//optionally fire the events
				fireEvents( context, subscriptionID, subscriptionMechanics );
			}
		} catch( PortalException ex ) {
			throw new BizException( ex, COMMAND_NAME );
		}
	}

	/*
	 * optional access check...performed if the caller requests it
	 * @param context the context
	 * @param subscriptionID the thingID of the subscription
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	protected void checkAccess( IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) 
		throws PortalException, PortalAccessException {
		//perform an access check only if the traits request it
		ITraits traits = context.getTraits();
		// Enabling uses the same edit permission check as disabling, and it runs only when the
		// traits ask for access checks.
		if( traits.hasAccess() ) 
			subscriptionMechanics.checkEditSubscription( subscriptionID, context.getUserID() );
	}
	
	/*
	 * optional workflow check
	 * @param context the context
	 * @param subscriptionID the thingID of the subscription
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 * @return success or fail for the workflow
	 */
	protected boolean checkWorkflow( IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		//perform a workflow check only if traits request it
		ITraits traits = context.getTraits();
		// The workflow trait is read but changes nothing, so this always returns true and
		// execution always proceeds.
		if( traits.hasWorkflow() ) {}
		return true;
	}

	/*
	 * execute the command against the mechanics
	 * @param context the context
	 * @param subscriptionID the thingID of the subscription
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	protected void execute( IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics ) throws PortalException {
		subscriptionMechanics.enable( subscriptionID );
	}
	
	protected void fireEvents( IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// The same set-subscription event is fired as for disable, so listeners get the same event
		// for both operations.
		if( traits.hasEvents() )
			subscriptionMechanics.fireSetSubscriptionEvent( subscriptionID, context.getUserID(), 512 );
	}
}
