/*
 * Holds one subscription's view name, recipients, serialization info and the ID of an optional
 * condition rule, and decides through match whether a notification satisfies that rule. match gets
 * the rule by ID through getSubscriptionRule. It then builds a temporary FacesContext inside the
 * web application the notification names, with that application's classloader set on the current
 * thread, and puts the notification and this bean into a rule context before evaluating the rule.
 * The thread's previous classloader and faces context details are restored on every exit path.
 */
package com.talrero.event.beans;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.ICAFSubscriptionBean;
import com.talrero.event.INotificationRecipient;
import com.talrero.event.impl.helpers.CAFEventClassLoaderHelper;
import com.talrero.event.impl.helpers.CAFEventRuleHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.faces.context.PortalInprocRequest;
import com.talrero.portal.framework.faces.context.PortalInprocResponse;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;

public abstract class CAFSubscriptionBean implements ICAFSubscriptionBean
{
	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The subscription view
	 */
	private String subscriptionView;
	
	/**
	 * List of recipients
	 */
    private List<INotificationRecipient> recipients = new ArrayList<INotificationRecipient>();
    
    /**
     * Serialization information
     */
    private SerializationInfo serializationInfo;

    /**
     * The subscription rule ID
     */
	private String subscriptionConditionID;
    
	/**
	 * Returns the live list, so callers add recipients by changing it, since there is no setter.
	 */
	@Override
	public List<INotificationRecipient> getNotificationRecipients()
	{
		return recipients;
	}
	
   public String getSubscriptionView()
    {
        return subscriptionView;
    }

    public void setSubscriptionView(String subscriptionView)
    {
        this.subscriptionView = subscriptionView;
    }
    
    public String getSubscriptionConditionID()
    {
        return subscriptionConditionID;
    }

    public void setSubscriptionConditionID(String subscriptionConditionID)
    {
        this.subscriptionConditionID = subscriptionConditionID;
    }

    @Override
    public SerializationInfo getSerializationInfo()
    {
    	return serializationInfo;
    }
    
    public void setSerializationInfo(SerializationInfo serializationInfo)
    {
    	this.serializationInfo = serializationInfo;
    }

    /* (non-Javadoc)
     * @see com.talrero.event.ICAFSubscriptionBean#match(ICAFNotificationBean)
     */
    public boolean match(ICAFNotificationBean notif) throws PortalException
    {
        // When no condition ID is set, or the ID resolves to nothing, the rule is null and every
        // notification matches.
        IRule rule = getSubscriptionRule();
        if (rule == null)
        {
            return true;
        }
        boolean condition = false;
        // Looked up from the notification's web application ID, so the rule is evaluated inside
        // the application that the notification names.
        ServletContext context = CAFEventClassLoaderHelper.getServletContext(notif.getWebAppID());
        
        // Save the context classloader.
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();     
        ContextUtils.FacesContextDetails oldFC = null;
        FacesContext facesContext = null;
        IRuleContext ruleContext = null;
        try
        {
        	// Do this no matter what so I don't get in an invalid state
        	oldFC = ContextUtils.clearFacesContextDetails();
        	
        	// The web application's classloader has to be set before the factory lookups below so
        	// that FactoryFinder returns the JSF factories that belong to that application.
        	ClassLoader contextClassLoader = ContextUtils.getWebAppClassLoader(context);
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			
            // Create a FacesContext.
            FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
            // The request and response are in-process objects built on the acquired portal
            // context.
            IContext ctx =    ContextFactory.acquireContext(true);
            PortalInprocRequest request = new PortalInprocRequest(ctx);
            PortalInprocResponse response = new PortalInprocResponse(ctx);
            LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
            Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
            facesContext = facesContextFactory.getFacesContext(context, request, response, lifecycle);
            ruleContext = CAFEventRuleHelper.getRuleContext(facesContext);
        	// A missing rule context is logged on the servlet context and treated as no match, and
        	// the finally block still releases the context and restores state.
        	if (ruleContext == null)
        	{
        		context.log("Unable to create ruleContext for: "+ context.getServletContextName());
        		return false;
        	}
        	// Registers the notification and this bean under the names notification and
        	// subscription for the rule to evaluate against.
        	CAFEventRuleHelper.addObjectToContext("notification", notif, ruleContext);
        	CAFEventRuleHelper.addObjectToContext("subscription", this, ruleContext);
        	
        	// Evaluate the rule.
        	condition = rule.evaluateCondition(ruleContext);
        }
        catch (Exception e)
        {
        	// Any failure inside the try is rethrown as a PortalException, after the finally block
        	// has restored the thread state.
        	throw new PortalException(e);
        }
		finally
		{
			// Must release the faces context
			if (facesContext != null)
			{
				// Released only if it was created; release clears the per-thread FacesContext so
				// it does not carry over into later work on this thread.
				facesContext.release();
				facesContext = null;
			}
			
			// Restore the context
			ContextUtils.restoreFacesContextDetails(oldFC);

			// Restore the context classloader.
			Thread.currentThread().setContextClassLoader(oldCL);
		}
        
		return condition;
    }

    /**
     * Returns the IRule object for this subscription's condition.
     * 
     * @return The IRule object, or <code>null</code> if there is no condition.
     * @throws PortalException if any exception occurs.
     */
    protected IRule getSubscriptionRule() throws PortalException
    {
        // Null is returned both when no condition ID is set and when the ID resolves to no object;
        // otherwise the rule comes from CAFEventRuleHelper.
        String subID = getSubscriptionConditionID();
        if (subID == null)
        {
        	return null;
        }

		IThingID ruleID = (IThingID)PortalSystem.getPortalSystem().acquireURI(subID);
		if (ruleID == null)
		{
			return null;
		}

		return CAFEventRuleHelper.getRule(ruleID);
    }
}
