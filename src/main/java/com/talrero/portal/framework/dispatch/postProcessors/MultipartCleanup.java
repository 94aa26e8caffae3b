package com.talrero.portal.framework.dispatch.postProcessors;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPostProcessor;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.MultiParts;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This class is used to cleanup the multi part content temporary files being submitted to the
 * portal server.
 * 
 */
@Deprecated
@Component(
    service = IDispatchPostProcessor.class,
    property = {
        "name:String=multipartCleanup",
        "category:String=hooks",
        "authLevel:String=anonymous"
    },
    immediate = true
)
public class MultipartCleanup extends Handler implements
                IDispatchPostProcessor
{
    /**
     * Activate handler.
     * 
     * @param config Initialization properties.
     * @throws InitializationException if problems initializing component.
     * @see com.talrero.portal.framework.Handler#activate(Map)
     */
    @Override
    @Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		super.activate(config);
	}

	/**
     * Deactivate handler.
     * 
     * @see com.talrero.portal.framework.Handler#deactivate()
     */
    @Override
    @Deactivate    
    protected void deactivate()
    {
        super.deactivate();
    }

    /**
     * Post process the response.
     * 
     * @param request servlet request.
     * @param response servlet response.
     * @throws PortalException if problems postprocessing dispatch
     * @see com.talrero.portal.framework.dispatch.IDispatchPostProcessor#postProcess(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public void postProcess(HttpServletRequest request, HttpServletResponse response) throws PortalException {
        // Jetty allows multiparts to be converted to a disk file, so we need to clean that file up
        MultiParts mpis = (MultiParts) request.getAttribute("org.eclipse.jetty.multiParts");
        // The attribute is absent on requests that were not multipart, and then there is nothing
        // to clean up.
        if (mpis != null) {
            ContextHandler.Context context = mpis.getContext();
            // The parts are closed only when they were created for this servlet context; parts
            // owned by another context are left to it.
            if (context == request.getServletContext()) {
                try {
                    // Closing the MultiParts removes the temporary files Jetty wrote to disk for
                    // large uploads. If this step is left out, those files stay on disk after the
                    // request ends.
                    mpis.close(); // removes all the temp files
                } catch (Exception e) {
                    // A failure here is only logged to the servlet context, so a cleanup error
                    // never fails a response that has already been produced.
                    request.getServletContext().log("Errors deleting multipart tmp files", e);
                }
            }
        }
    }

} // MultipartCleanup
