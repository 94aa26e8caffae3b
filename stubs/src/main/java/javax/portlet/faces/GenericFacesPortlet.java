package javax.portlet.faces;

import java.io.IOException;

import javax.faces.FactoryFinder;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.event.PhaseId;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.context.FacesContextWrapper;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Stands in for the JSR-301 portlet bridge's GenericFacesPortlet. The served bridge
 * (portlet-bridge-impl 1.0.0) is JSF 1.2 and breaks Mojarra 2.1, and the JSF 2 bridges need Portlet 2.0
 * while the container is Portlet 1.0. This portlet runs Mojarra's JSF lifecycle for the view in the
 * init-param javax.portlet.faces.defaultViewId.view on the container's request and response (which are
 * servlet request/response wrappers); a post of the view's form comes back to the portlet's render URL,
 * whose posted values the container passes on, and runs the lifecycle's postback phases there.
 */
public class GenericFacesPortlet extends GenericPortlet {

    public static final String DEFAULT_VIEWID_VIEW = "javax.portlet.faces.defaultViewId.view";

    /**
     * Only the view mode is served. Action requests and the edit and help modes fall to
     * GenericPortlet, which throws PortletException, while the JSR-301 GenericFacesPortlet hands
     * them to its bridge.
     */
    protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        String viewId = getPortletConfig().getInitParameter(DEFAULT_VIEWID_VIEW);
        if (viewId == null) {
            throw new PortletException("no " + DEFAULT_VIEWID_VIEW + " init-param");
        }
        ServletContext servletContext = ((HttpServletRequest) request).getServletContext();
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        FacesContext context = new PortletFacesContext(
                contextFactory.getFacesContext(servletContext, request, response, lifecycle),
                viewId, response.createRenderURL().toString());
        try {
            ViewHandler viewHandler = context.getApplication().getViewHandler();
            UIViewRoot root = null;
            context.setCurrentPhaseId(PhaseId.RESTORE_VIEW);
            if (request.getParameter("javax.faces.ViewState") != null) {
                root = viewHandler.restoreView(context, viewId);
            }
            if (root == null) {
                root = viewHandler.createView(context, viewId);
            }
            context.setViewRoot(root);
            lifecycle.execute(context);
            if (!context.getResponseComplete()) {
                lifecycle.render(context);
            }
        }
        finally {
            context.release();
        }
    }

    /** The FacesContext of one portlet request: its external context answers with the portlet's URL. */
    private static class PortletFacesContext extends FacesContextWrapper {
        private final FacesContext wrapped;
        private final ExternalContext externalContext;

        PortletFacesContext(FacesContext wrapped, final String viewId, final String portletURL) {
            this.wrapped = wrapped;
            final ExternalContext ec = wrapped.getExternalContext();
            this.externalContext = new ExternalContextWrapper() {
                public ExternalContext getWrapped() {
                    return ec;
                }

                public String getRequestServletPath() {
                    return "";
                }

                public String getRequestPathInfo() {
                    return viewId;
                }

                public String encodeActionURL(String url) {
                    return portletURL;
                }
            };
            setCurrentInstance(this);
        }

        public FacesContext getWrapped() {
            return wrapped;
        }

        public ExternalContext getExternalContext() {
            return externalContext;
        }
    }
}
