/*
 * Declares an OSGi business-policy component registered under the name "subscription", the key
 * PubSubServiceProvider uses to find it. Each business method fetches a named command and forwards
 * its arguments, so the subscription logic itself lives in the command classes. init installs a
 * new PubSubServiceProvider into PubSubServiceProviderFactory, and shutdown clears it.
 * getWebServiceCommands adds seven of these commands to those the parent exposes.
 */
package com.talrero.portal.bizPolicy.biz.meta.subscription.impl;

import com.talrero.caf.faces.data.pubsub.impl.PubSubServiceProviderFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.subscription.ISubscriptionPolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewablePolicy;
import com.talrero.portal.bizPolicy.command.meta.subscription.CreateAppCriteriaFolderCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.CreateAppCriterionCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.CreatePortletSubscriptionCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.GetAppCriteriaCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.GetUserSubscriptionCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.SetGroupSubscriptionCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.SetSubscriptionCommand;
import com.talrero.portal.bizPolicy.command.meta.subscription.UnsubscribeCommand;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The "name" property must match the string passed to getBizPolicy elsewhere; immediate activates
 * the component without waiting for a consumer.
 */
@Component(
    service = {ISubscriptionPolicy.class,IBizPolicy.class},
    property = {"name:String=subscription","category:String=subscription"},
    immediate = true)
public class SubscriptionPolicy extends ViewablePolicy implements ISubscriptionPolicy 
{
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException 
    {
        // All activation work happens in ViewablePolicy.
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() 
    {
        super.deactivate();
    }

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
    {
        // Parent initialisation runs before the provider is published, so the policy is set up
        // before pub/sub callers can reach it.
        super.init(componentData, phase);

        try {
            // A BizException from the provider constructor is rethrown as InitializationException,
            // which fails init.
            PubSubServiceProviderFactory.setProvider(new PubSubServiceProvider());
        } catch (BizException e) {
            throw new InitializationException(e);
        }
    }

    @Override
    public void shutdown()
    {
        // The provider is cleared before parent shutdown, so pub/sub callers stop reaching this
        // policy first.
        PubSubServiceProviderFactory.setProvider(null);
        super.shutdown();
    }

	// Uses the command's four-argument setSub, which takes no subscriber and no recursion flag.
	public IThingID SetSubscription(
	        IContext context,
	        IThingID maID,
	        int deliveryMethod,
	        IThingIDList criteria)
		throws BizException 
	{
		SetSubscriptionCommand setSubCommand = (SetSubscriptionCommand)getCommand(context, "setSubscription");
		return setSubCommand.setSub(context, maID, deliveryMethod, criteria);
	}
	
    // Non-recursive form with an explicit subscriber; PubSubServiceProvider.subscribePrincipal
    // reaches the command through this overload.
    @Override
    public IThingID SetSubscription(IContext context, 
            IThingID resource, 
            IThingID subscriber,
            int delivMethods, 
            IThingIDList criteria
    ) throws BizException
    {
        SetSubscriptionCommand setSubCommand = (SetSubscriptionCommand)getCommand(context, "setSubscription");
        return setSubCommand.setSub(context, resource, subscriber, delivMethods, criteria, false);
    }

    // The subscriber is taken from the context's user ID.
    public IThingID SetSubscription(IContext context, 
            IThingID resource, 
            int delivMethods, 
            IThingIDList criteria, 
            boolean isRecursive
    ) throws BizException
    {
        SetSubscriptionCommand setSubCommand = (SetSubscriptionCommand)getCommand(context, "setSubscription");
        return setSubCommand.setSub(context, resource, context.getUserID(), delivMethods, criteria, isRecursive);
    }

    // Most general single-subscriber form; the three overloads above use the same
    // "setSubscription" command.
    @Override
    public IThingID SetSubscription(IContext context, 
            IThingID resource, 
            IThingID subscriber,
            int delivMethods, 
            IThingIDList criteria, 
            boolean isRecursive
    ) throws BizException
    {
        SetSubscriptionCommand setSubCommand = (SetSubscriptionCommand)getCommand(context, "setSubscription");
        return setSubCommand.setSub(context, resource, subscriber, delivMethods, criteria, isRecursive);
    }
    
    // Group subscriptions use a separate "setGroupSubscription" command, which also receives the
    // delivery group ID.
    public IThingID SetGroupSubscription(IContext context, 
            IThingID resource,
            IThingID subscriber,
            IThingID deliveryGrpID, 
            int delivMethods, 
            IThingIDList criteria, 
            boolean isRecursive
    ) throws BizException
    {
        SetGroupSubscriptionCommand setSubCommand = 
            (SetGroupSubscriptionCommand)getCommand(context, "setGroupSubscription");
        
        return setSubCommand.setSub(context, resource, subscriber, deliveryGrpID, 
                                    delivMethods, criteria, isRecursive);
    }
    
    // Convenience form that passes isRecursive false to the overload above.
    public IThingID SetGroupSubscription(IContext context, 
            IThingID maID,
            IThingID memberID,
            IThingID deliveryGrpID, 
            int deliveryMethod, 
            IThingIDList criteria
    ) throws BizException
    {
        return SetGroupSubscription(context, maID, memberID, deliveryGrpID, 
                                    deliveryMethod, criteria, false);
    }

    // PubSubServiceProvider treats a null return as "not subscribed" and uses a non-null one as
    // the subscription to remove.
    @Override
    public IThingID getUserSubscription(IContext context, IThingID userID, IThingID sourceID)
            throws BizException
    {
        GetUserSubscriptionCommand cmd = (GetUserSubscriptionCommand)getCommand(
                context, "getUserSubscription");
        return cmd.getSubscription(context, userID, sourceID);
    }

    public IThingID createPortletSubscription(IContext context, 
                                              IThingID subscriberPortlet,
                                              IThingID source, 
                                              ICriterion crit)
        throws BizException
    {
        // Fetches the command through getCommandManager() directly, whereas the methods above call
        // getCommand(context, name).
        CreatePortletSubscriptionCommand cmd = (CreatePortletSubscriptionCommand)getCommandManager().getCommand(
            context, "createPortletSubscription");
        return cmd.createPortletSub(context, subscriberPortlet, source, crit);
    }


    @Override
    public void unsubscribe(IContext context, IThingID subscriptionID) throws BizException
    {
        // unsubscribe takes the subscription's own thing ID, not the subscriber or the resource.
        UnsubscribeCommand cmd =(UnsubscribeCommand)getCommandManager().getCommand(context, "unsubscribe");
        cmd.unsub(context, subscriptionID);
    }

    public IThingID createAppCriteriaFolder(IContext context,
                           String folderName,
                           String type,
                           String description)
            throws BizException
    {
        CreateAppCriteriaFolderCommand cmd = (CreateAppCriteriaFolderCommand)getCommandManager().getCommand(
            context, "createAppCriteriaFolder"
        );
        return cmd.creatAppCriteriaFolder(context, folderName, type, description);
    }

    public IThingID createAppCriterion(IContext context,
                          IThingID criteriaFolderID,
                          String id,
                          String label,
                          String defaultOperator,
                          int propertyType,
                          String appProperty)
            throws BizException
    {
        CreateAppCriterionCommand cmd = (CreateAppCriterionCommand)getCommandManager().getCommand(
            context, "createAppCriterion"
        );
        // Arguments are forwarded unchanged; any checking of propertyType or defaultOperator
        // happens inside the command.
        return cmd.createAppCriterion(context, criteriaFolderID, id, label, 
            defaultOperator, propertyType, appProperty);
    }
    @Override
    public IThingIDList getAppCriteria(IContext context, String typeName) throws BizException
    {
        GetAppCriteriaCommand cmd = (GetAppCriteriaCommand)getCommandManager().getCommand(
            context, "getAppCriteria"
        );
        return cmd.getAppCriteria(context, typeName);
    }

    @Override
    public Collection getWebServiceCommands(IContext context) throws PortalException
    {
        // The parent's collection must accept add, because the seven names below are appended to
        // it in place.
        Collection commands = super.getWebServiceCommands(context);

        commands.add(getCommand(context, "setSubscription"));
        commands.add(getCommand(context, "setGroupSubscription"));
        commands.add(getCommand(context, "createPortletSubscription"));
        commands.add(getCommand(context, "unsubscribe"));
        commands.add(getCommand(context, "createAppCriteriaFolder"));
        commands.add(getCommand(context, "createAppCriterion"));
        // getUserSubscription is not added, so it is absent from the returned web-service
        // commands.
        commands.add(getCommand(context, "getAppCriteria"));

        return commands;
    }
}
