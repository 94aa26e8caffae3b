/*
 * Renders a notification's JSF view to a string for one recipient, outside any live HTTP request.
 * render() saves the thread's class loader and any current faces context, then switches to the web
 * application's class loader. It builds a fresh FacesContext over in-process portal request and
 * response objects, fills the request map, and renders the view into a StringWriter. Finally
 * blocks release the new context and restore what was saved. Subclasses choose the renderer type
 * of the top-level panel that should show.
 */
package com.talrero.event.render;

import com.talrero.caf.faces.context.BaseFacesContext;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.beans.RecipientPair;
import com.talrero.event.impl.helpers.CAFEventClassLoaderHelper;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.faces.context.PortalInprocRequest;
import com.talrero.portal.framework.faces.context.PortalInprocResponse;

import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.FactoryFinder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.context.ResponseWriter;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;

public abstract class BaseNotificationRenderer {

    protected RecipientPair recipientPair;
    protected ICAFNotificationBean bean;
    protected String renderedPanelType;
    /**
     * Set only while render() runs; the finally block releases it and sets it to null.
     */
    protected FacesContext facesContext;
    /**
     * Holds the markup from the last render() that returned normally; if render() throws, the
     * earlier value stays.
     */
    protected String renderResults;

    public BaseNotificationRenderer(RecipientPair recipientPair, String renderedPanelType) {
        this.recipientPair = recipientPair;
        this.renderedPanelType = renderedPanelType;
        this.bean = recipientPair.getEvent().getCafNotificationBean();
    }

    public void render() throws Exception {
        // The recipient's locale is applied to the view root, so each recipient gets text in their
        // own locale.
        Locale locale = recipientPair.getRecipient().getLocale();
        String webAppID = bean.getWebAppID();
        // Save the incoming context class loader to restore later
        ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
        ContextUtils.FacesContextDetails oldFC = null;
        // Looked up before the try, so a failure here happens before the class loader or faces
        // context is touched.
        ServletContext context = CAFEventClassLoaderHelper.getServletContext(webAppID);
        try {
            // if we are in a faces context already, clear it out.
            oldFC = ContextUtils.clearFacesContextDetails();
            // FactoryFinder finds JSF factories per context class loader, so the loader must be
            // switched before the factory lookups below.
            ClassLoader contextClassLoader = ContextUtils.getWebAppClassLoader(context);
            Thread.currentThread().setContextClassLoader(contextClassLoader);

            FacesContextFactory facesContextFactory =
                    (FacesContextFactory) javax.faces.FactoryFinder.getFactory(javax.faces.FactoryFinder.FACES_CONTEXT_FACTORY);
            IContext ctx = ContextFactory.acquireContext(true);
            PortalInprocRequest request = new PortalInprocRequest(ctx);
            PortalInprocResponse response = new PortalInprocResponse(ctx);
            LifecycleFactory lifecycleFactory =
                    (LifecycleFactory) javax.faces.FactoryFinder.getFactory(javax.faces.FactoryFinder.LIFECYCLE_FACTORY);
            Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
            this.facesContext = facesContextFactory.getFacesContext(context, request, response, lifecycle);
            prepareFacesContext(facesContext, recipientPair);
            // Runs only after prepareFacesContext has filled the request map, so the view's
            // expressions can read those entries.
            this.renderResults = render(facesContext, bean.getNotificationView(), locale);
        } finally {
            if (this.facesContext != null) {
                this.facesContext.release();
                this.facesContext = null;
            }
            // restore if we need to
            ContextUtils.restoreFacesContextDetails(oldFC);
            // Restored last, so releasing the faces context still happens with the web
            // application's class loader in place.
            Thread.currentThread().setContextClassLoader(oldCL);
        }
    }

    public String getRenderResults() {
        return renderResults;
    }

    /**
     * Reads a request attribute, such as one stored by prepareFacesContext. facesContext is
     * non-null only while render() runs. A value that is not a String causes ClassCastException.
     */
    public String getRenderedValue(String key) {
        Map<String, Object> requestMap = facesContext.getExternalContext().getRequestMap();
        return (String) requestMap.get(key);
    }

    /**
     * Stores the bean as notification and the recipient as recipient, then evaluates each
     * mapping's EL binding and stores the result under the mapping's name. Because the two fixed
     * entries go in first, bindings can use them. A null result stores nothing, so any existing
     * entry of that name stays. A non-null mapping named notification replaces the bean.
     */
    protected void prepareFacesContext(FacesContext facesContext, RecipientPair pair) {
        ICAFNotificationBean cafNotificationBean = pair.getEvent().getCafNotificationBean();
        Map<String, Object> requestMap = facesContext.getExternalContext().getRequestMap();
        requestMap.put("notification", cafNotificationBean);
        requestMap.put("recipient", pair.getRecipient());
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
        for (ICAFNotificationBean.NotificationMapping mapping : cafNotificationBean.getNotificationMappings()) {
            Object value = expressionFactory.createValueExpression(elContext, mapping.binding, Object.class).getValue(elContext);
            if (value != null) {
                requestMap.put(mapping.name, value);
            }
        }
    }

    /**
     * Builds the view by id and shows only the top-level children whose renderer type matches
     * renderedPanelType. It renders the view into a StringWriter and returns the text. Any
     * Exception, including the IllegalArgumentException below, surfaces as
     * ContentProviderException, while an Error from rendering propagates unchanged. The caller's
     * view root and response writer are put back afterwards if they were non-null.
     */
    protected String render(FacesContext facesContext, String view, Locale locale) throws ContentProviderException {
        ResponseWriter oldResponseWriter = facesContext.getResponseWriter();
        UIViewRoot oldViewRoot = facesContext.getViewRoot();
        try {
            UIViewRoot newView = facesContext.getApplication().getViewHandler().createView(facesContext, view);
            // Only direct children are checked. For example, in RssNotificationRenderer a child
            // with renderer type RssMessagePanel renders, and a child with any other type, or
            // none, is hidden.
            for (UIComponent child: newView.getChildren()) {
                if (!renderedPanelType.equals(child.getRendererType())) {
                    child.setRendered(false);
                } else {
                    child.setRendered(true);
                }
            }
            newView.setLocale(locale);

            facesContext.setViewRoot(newView);
            LifecycleFactory lifecycleFactory =
                    (LifecycleFactory) javax.faces.FactoryFinder.getFactory(javax.faces.FactoryFinder.LIFECYCLE_FACTORY);
            Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
            ExternalContext externalContext = facesContext.getExternalContext();
            // Cleared so the render phase does not write into an earlier writer; output goes to
            // sw, which is installed below.
            facesContext.setResponseWriter(null);
            StringWriter sw = new StringWriter();
            if (!((Object) externalContext instanceof BaseFacesContext.BaseExternalContext)) {
                throw new IllegalArgumentException("externalContext must be an instanceof BaseExternalContext");
            }
            BaseFacesContext.BaseExternalContext baseExternalContext = (BaseFacesContext.BaseExternalContext) (Object) externalContext;
            // Detached in the inner finally, so the external context never keeps sw once this call
            // ends.
            baseExternalContext.setResponseOutputWriter(sw);
            try {
                lifecycle.render(facesContext);
            } catch (Throwable t) {
                LogUtils.log(t);
                // Errors are rethrown unchanged and also pass the outer catch, which handles only
                // Exception.
                if (t instanceof Error) {
                    throw (Error) t;
                }
                // Wrapped here, then wrapped again by the outer catch into
                // ContentProviderException.
                throw new RuntimeException(t);
            } finally {
                if (baseExternalContext != null) {
                    baseExternalContext.setResponseOutputWriter(null);
                }
            }
            return sw.getBuffer().toString();
        } catch (Exception e) {
            throw new ContentProviderException(e);
        } finally {
            if (oldResponseWriter != null) {
                facesContext.setResponseWriter(oldResponseWriter);
            }
            if (oldViewRoot != null) {
                facesContext.setViewRoot(oldViewRoot);
            }
        }
    }
}
