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
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Application criteria retrieval command.
 */
@Component( service=ICommand.class,
property={ "name:String=" + GetAppCriteriaCommand.COMMAND_NAME,
	   "category:String=subscription",
	   "securityRealm:String=securityrealm.command.restricted" },
immediate=true )
public class GetAppCriteriaCommand extends Command {
	
	/** The name of this command. */
	public static final String COMMAND_NAME = "getAppCriteria";
	
	/**
	 * Default constructor
	 */
	public GetAppCriteriaCommand() {
		// No state of its own; all setup happens in activate().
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
		return GetAppCriteriaCommandBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() {
		// Callers receive the list of criteria IDs, or null when no workflow check allowed the
		// lookup.
		return IThingIDList.class;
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
		GetAppCriteriaCommandBean getAppCriteriaCmdBean = (GetAppCriteriaCommandBean)commandBean;
		// The criteria folder name comes from the bean as given; it is passed on without any null
		// check here.
		return getAppCriteria( context, getAppCriteriaCmdBean.getCriteriaFolderName() );
	}
	
	public IThingIDList getAppCriteria(IContext context, String criteriaFolderName) throws BizException {
		try {
			//look up the subscribable mechanics
			ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics( "subscribable" );
		
			// Stays null unless the workflow check passes; since that check always passes, the
			// mechanics result is what gets returned.
			IThingIDList critIDs = null;
			
			//optionally check the PAA
			checkAccess( context, criteriaFolderName, subscriptionMechanics );
			
			//optionally check the RAA
			if( checkWorkflow( context, criteriaFolderName, subscriptionMechanics ) ) {
				//execute the operation
				critIDs = executeCommand( context, criteriaFolderName, subscriptionMechanics );
				//optionally fire the events
				fireEvents( context, criteriaFolderName, subscriptionMechanics );
			}
			return critIDs;
		} catch( PortalException ex ) {
			throw new BizException( ex, COMMAND_NAME );
		}
	}

	/*
	 * optional access check...performed if the caller requests it
	 * @param context the context
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	protected void checkAccess( IContext context, String criteriaFolderName, ISubscribableMechanics subscriptionMechanics )
		throws PortalException, PortalAccessException {
		//perform an access check only if the traits request it
		ITraits traits = context.getTraits();
		// Even when the traits request an access check, none is performed here; only the command's
		// restricted realm limits who can call it.
		if( traits.hasAccess() ) {}
	}
	
	/*
	 * optional workflow check
	 * @param context the context
	 * @param subscriptionMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 * @return success or fail for the workflow
	 */
	protected boolean checkWorkflow( IContext context, String criteriaFolderName, ISubscribableMechanics subscriptionMechanics )
		throws PortalException {
		//perform a workflow check only if traits request it
		ITraits traits = context.getTraits();
		// The workflow trait is read but changes nothing, so this always returns true.
		if( traits.hasWorkflow() ) {}
		return true;
	}

	/*
	 * execute the command against the mechanics
	 * @param context the context
	 * @param subscribableMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	private IThingIDList executeCommand( IContext context, String criteriaFolderName, ISubscribableMechanics subscribableMechanics )
		throws PortalException {
		return subscribableMechanics.getAppCriteria( criteriaFolderName );
	}
	
	/*
	 * fire any events required by this command...performed if the caller requests it
	 * @param context the context
	 * @param subscribableMechanics the mechanics against which to perform the invocation
	 * @exception PortalException if anything goes wrong
	 */
	protected void fireEvents( IContext context, String criteriaFolderName, ISubscribableMechanics subscribableMechanics )
		throws PortalException {
		//publish events only if the traits request it
		ITraits traits = context.getTraits();
		// Events are published only when the traits request them, and only after the lookup has
		// succeeded.
		if( traits.hasEvents() )
			subscribableMechanics.fireGetAppCriteriaEvent( criteriaFolderName, context.getUserID(), 512 );
	}
}
