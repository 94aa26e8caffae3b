package com.talrero.portal.framework.dispatch.preProcessors;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPreProcessor;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Pre processor registered as the class reload check hook. It performs no processing.
 *
 */
@Component(
	service = IDispatchPreProcessor.class,
	property = {
		"name:String=checkClassesForReload",
		"category:String=hooks",		
		"authLevel:String=anonymous"
	},
	immediate = true
)
public class ClassManagerAutoReloadCheck extends Handler implements IDispatchPreProcessor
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
		// Only delegates to the base class; this component keeps no state of its own.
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
     * Process prior to handling the request. Does nothing.
     * 
     * @param request Servlet request.
     * @param response servlet response.
     * @throws PortalException if problems processing request
     * @see com.talrero.portal.framework.dispatch.IDispatchPreProcessor#preProcess(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public void preProcess(HttpServletRequest request, HttpServletResponse response)
        throws PortalException
    {
    } // preProcess

} // ClassManagerAutoReloadCheck
