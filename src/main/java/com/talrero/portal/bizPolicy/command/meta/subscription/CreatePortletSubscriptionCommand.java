/*
 * Registers the createPortletSubscription command, which subscribes the given subscriber to an
 * item and returns the new subscription's ID. handle builds a Criterion from the bean's operation
 * and status and passes it, along with the subscriber and item IDs, to createPortletSub. That
 * method fetches the subscribable mechanics and looks up the portlet type ID from the meta
 * manager's default context. It then runs the edit-subscription access check on the item, consults
 * checkWorkflow, creates the subscription and fires the set-subscription event for the new ID. A
 * PortalException from any step is rethrown as a BizException tagged with the command name.
 */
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
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.subscription.impl.Criterion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = ICommand.class,
	property = { "name:String=createPortletSubscription",
		"category:String=subscription",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" },
	immediate = true
)
public class CreatePortletSubscriptionCommand
    extends Command
{
    public static final String COMMAND_NAME = "createPortletSubscription";

    @Override
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException
    {
		super.activate(config);
    }

    @Override
    @Deactivate
	protected void deactivate()
    {
    	super.deactivate();
    }

    @Override
	protected String getCommandBeanClassName()
    {
        return CreatePortletSubscriptionBean.class.getName();

    }

    @Override
	public Class<?> getReturnType()
    {
        return IThingID.class;
    }

    @Override
	public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    {
        CreatePortletSubscriptionBean cmdBean = (CreatePortletSubscriptionBean)commandBean;
        // The bean's resource ID becomes the item ID. A fresh Criterion is built from the two ints
        // on each call, so -1 or 0 pass through when they were never set.
        return createPortletSub(context, cmdBean.getSubscriberID(), cmdBean.getResourceURI(), 
        		new Criterion(cmdBean.getOperation(), cmdBean.getStatus()));
   }

    public IThingID createPortletSub(IContext context, IThingID subscriberID, IThingID itemID, ICriterion crit)
        throws BizException
    {
        try
        {
            ISubscribableMechanics subscriptionMechanics = (ISubscribableMechanics)getMechanics("subscribable");
            // The type ID for "portlet" is resolved through the system-wide meta manager on each
            // call, before the access check, and then handed to checkAccess.
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    		IXTypeService service = mm.getDefaultContext().getXTypeService();
    		final int xtypeID = service.getXTypeID("portlet");
            checkAccess(context, itemID, xtypeID, subscriptionMechanics);
            // Returning null here means no subscription was created and no event was fired.
            if(!checkWorkflow(context, itemID, subscriptionMechanics))
                return null;
            // The mechanics receive the subscriber first, then the item, then the criterion; the
            // ID they return is what the caller gets back.
            IThingID newSubID = createPortalSubscriptionCommand(subscriberID, itemID, crit, subscriptionMechanics);
            fireEvents(context, newSubID, subscriptionMechanics);
            return newSubID;
        }
        catch(PortalException e)
        {
            throw new BizException(e, "createPortletSubscription");
        }
    }

    protected void checkAccess(IContext context, IThingID itemID, int xtypeID, ISubscribableMechanics subscriptionMechanics)
        throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();
        // The acting user needs edit-subscription rights only when access control is on, and the
        // check is made against the item, not the subscriber.
        if(traits.hasAccess())
            subscriptionMechanics.checkEditSubscription(itemID, context.getUserID());
    }

    protected boolean checkWorkflow(IContext context, IThingID itemID, ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        if(traits.hasWorkflow());
        return true;
    }

    protected IThingID createPortalSubscriptionCommand(IThingID subscriberID, IThingID itemID, ICriterion criteria,
                                                       ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        return subscriptionMechanics.createPortletSubscription(subscriberID, itemID, criteria);
    }

    protected void fireEvents(IContext context, IThingID subscriptionID, ISubscribableMechanics subscriptionMechanics)
        throws PortalException
    {
        ITraits traits = context.getTraits();
        // The event is raised for the new subscription ID with the acting user and the constant
        // 512, the same code the schedule property command passes.
        if(traits.hasEvents())
            subscriptionMechanics.fireSetSubscriptionEvent(subscriptionID, context.getUserID(), 512);
    }
}
