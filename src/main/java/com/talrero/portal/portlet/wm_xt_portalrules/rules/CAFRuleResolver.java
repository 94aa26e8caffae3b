/*
 * Evaluates an EL expression inside the JSF environment of a named portlet application, so portal
 * rules can read that application's beans. handlesObject accepts any String starting with "caf".
 * invoke cuts the application ID out of that string and finds the portlet application. It then
 * swaps the thread's context class loader and FacesContext details for ones built from that
 * application, and passes the first argument to evaluate. The finally block releases the temporary
 * FacesContext and restores the thread's previous FacesContext details and class loader.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.faces.application.CAFMethodExpression;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.Debug;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.naming.Context;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.jndi.ContextFactory;

/**
 * The CAFRuleResolver handles terms starting with "caf" and evaluates the given expression
 * within the FacesContext of the referenced portlet application.
 */
public class CAFRuleResolver extends BaseRuleObjectResolver
{
    public boolean handlesObject(Object object) throws RuleException 
    {
        if (object instanceof String)
        {
            String obj = object.toString();            
            // The check is case-sensitive and applies only to Strings; anything else, including
            // null, returns false.
            if (obj.startsWith("caf"))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#invoke(java.lang.String, java.lang.Object, java.lang.Object[])
     */
    public Object invoke(String functionName, Object object, Object[] args) throws Exception
    {
        String webAppID = object.toString();
        // Drops the first five and last two characters, so a 12-character term keeps the five
        // characters at indexes 5 to 9; a term shorter than seven characters throws
        // StringIndexOutOfBoundsException here.
        webAppID = webAppID.substring(5, webAppID.length() - 2);        
        
        IWebApplication webapp = (IWebApplication) PortalSystem.getWebAppProvider();
        IPortletContainer container = webapp.getPortletContainer();        
        IPortletApplication app = container.getPortletApplication(webAppID);
        // An unknown application ID fails the rule with a RuleException carrying the ID and the
        // function name; functionName is otherwise unused in this method.
        if(app == null)
            throw new RuleException("POP.012.0004.wm_xt_portalrules", new Object [] {webAppID, functionName});
        
        Object result = null;
        
        /* Stores the current thread's class loader during this method.  This 
         * is reset in the finally block.  The class loader is stored off 
         * because we will be switching the class loader to the application's.
         */
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        /* The FacesContextDetails saves off the background thread's FacesContext
         * since we'll be temporarily overriding the current threads.  Restore it
         * in the finally block.
         */
        ContextUtils.FacesContextDetails oldFC = null;
        FacesContext facesContext = null;

        try
        {
            // Clearing returns the thread's current FacesContext details, which are captured
            // before a new context is created so the finally block can put them back.
            oldFC = ContextUtils.clearFacesContextDetails();

            HttpServletRequest request = PortalServlet.getCurrentRequest();
            HttpServletResponse response = PortalServlet.getCurrentResponse();

            ClassLoader contextClassLoader = app.getClassLoader();
            // FactoryFinder locates factories through the thread context class loader, so this
            // switch must come before the lookups below for them to return the application's JSF
            // factories.
            Thread.currentThread().setContextClassLoader(contextClassLoader);

            /* Need to generate a FacesContext using the application's servlet context */
            FacesContextFactory facesContextFactory
                = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
            ServletContext servletContext = app.getServletContext();
            LifecycleFactory lifecycleFactory
                = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
            Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
            // The new context pairs the application's servlet context with the portal's current
            // request and response; if the factory returns null, no evaluation happens and null is
            // returned.
            facesContext = facesContextFactory.getFacesContext(servletContext, request, response, lifecycle);    
            
            if (facesContext != null)
            {
                /* Get the expression from the first argument */
                
                String bindingExpression = args[0].toString();
                if(RuntimeUtil.isInOsgiRuntime())
                {
                    /* If running in an OSGi runtime we have to worry about ContextFactory. We have to associate
                     * the context and classloader explicitly with the the rules resolver thread and remove
                     * them when we are done to avoid leaks.
                     */
                    Context prevCtx = null;
                    ClassLoader prevCl = null;
                    try
                    {
                        Context appCtx = findNamingContextForApp(app);
                        // Each associate call returns the previously associated value, which the
                        // inner finally hands back so the thread's naming state is restored even
                        // if evaluation throws.
                        prevCtx = ContextFactory.associateContext(appCtx);
                        prevCl = ContextFactory.associateClassLoader(app.getClassLoader());
                        result = evaluate(facesContext, bindingExpression);
                    }
                    finally
                    {
                        ContextFactory.associateContext(prevCtx);
                        ContextFactory.associateClassLoader(prevCl);
                    }
                }
                else
                {
                    result = evaluate(facesContext, bindingExpression);                    
                }
            }
        }
        finally
        {
            if (facesContext != null)
            {
                // Cleanup runs in reverse of setup: the temporary context is released, then the
                // old FacesContext details return, then the original class loader.
                facesContext.release();
                facesContext = null;
            }
            ContextUtils.restoreFacesContextDetails(oldFC);
            Thread.currentThread().setContextClassLoader(oldCL);
        }
        
        return result;
    }
    
    private Context findNamingContextForApp(IPortletApplication app) 
    {
        Context appCtx = null;
        ContextFactory factory = new ContextFactory();
        // Looks up the naming context registered for the application's class loader through a
        // fresh ContextFactory instance on every call.
        appCtx = factory.getContextForClassLoader(app.getClassLoader());        
        return appCtx;
    }

    private Object evaluate(final FacesContext fc, final String expression)
        throws RuleException
    {
        // Any exception below is logged as a warning and not propagated, so a failing expression
        // yields null to the rule.
        Object value = null;
        final ELContext elContext;
        final ExpressionFactory expressionFactory;
        final ValueExpression valueExpression;
        final MethodExpression methodExpression;        
        
        try
        {
            elContext = fc.getELContext();
            expressionFactory = fc.getApplication().getExpressionFactory();
            /* try evaluating the expression as a getter method */
            valueExpression = expressionFactory.createValueExpression
                (elContext, expression, java.lang.Object.class);
            if(valueExpression instanceof CAFValueExpression)
            {
                ((CAFValueExpression)valueExpression).setShouldSuppressWarning(true);
            }
            value = valueExpression.getValue(elContext);                                    
            
            if(valueExpression instanceof CAFValueExpression)
            {
                ((CAFValueExpression)valueExpression).setShouldSuppressWarning(false);
            }
                        
            // A getter that returns null also lands here, so the same text is then evaluated a
            // second time as a method call.
            if (value == null)
            {
                /* try evaluating the expression as a method expression */
                methodExpression = expressionFactory.createMethodExpression
                    (elContext, expression, null, new Class[]{});
                
                if(methodExpression instanceof CAFMethodExpression)
                {
                    ((CAFMethodExpression)methodExpression).setShouldSuppressWarning(true);
                }
                value = methodExpression.invoke(elContext, null);
                if(methodExpression instanceof CAFMethodExpression)
                {
                    ((CAFMethodExpression)methodExpression).setShouldSuppressWarning(false);
                }
            }
        }
        catch (Exception e)
        {
            Debug.warn(e);
        }
        return value;
    }
}
