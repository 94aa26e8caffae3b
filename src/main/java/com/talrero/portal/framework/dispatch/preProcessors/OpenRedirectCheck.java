package com.talrero.portal.framework.dispatch.preProcessors;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPreProcessor;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.whitelist.ServerWhiteListProvider;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for verifying that the URL values of request parameters whose names
 * end with "cancelUrl", "finishUrl" or "returnUrl" are in the redirection whitelist.
 * <p>
 */
@Component(
	service = IDispatchPreProcessor.class,
	property = {
		"name:String=openRedirectCheck",
		"category:String=hooks",		
		"authLevel:String=anonymous"
	},
	immediate = true
)
public class OpenRedirectCheck extends Handler implements IDispatchPreProcessor
{
    private Logger logger = LoggerFactory.getLogger(getClass());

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
     * Process prior to handling the request.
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
        // get the request parameters (name/value pairs.)
        Map<String,String[]> parameterMap = request.getParameterMap();

        // if no request parameters then nothing for us to do
        if (parameterMap != null)
        {
            Set<Map.Entry<String,String[]>> entrySet = parameterMap.entrySet();
            for (Map.Entry<String,String[]> entry : entrySet)
            {
                // get the request parameter name
                String key = entry.getKey();

                // Matching is by suffix and is case-sensitive, so "wizardReturnUrl" is checked but
                // "returnURL" is not. Parameters with any other name are never checked.
                if (key.endsWith("cancelUrl") || key.endsWith("finishUrl") || key.endsWith("returnUrl")) {                
	                // get the request parameter value(s), wizard passes in URL in string array
	                String[] urlValues = entry.getValue();
	
	                // verify if the URL(s) are valid
	                if (urlValues != null)
	                {
	                	    // Every value of a repeated parameter is checked, so one bad value
	                	    // among several still rejects the request.
	                	    int length = urlValues.length;
		                for (int index = 0; index < length; index++ )
		                {
		                    String url = urlValues[index];
		                    if (!ServerWhiteListProvider.validateURL(url, request))
		                    {
		        
		                        // The warning records both the parameter name and the rejected URL
		                        // so that an administrator can add the URL to the whitelist if it
		                        // is legitimate.
		                        logger.warn(String
		                                        .format("The %s request parameter value is not in the redirection whitelist.  If this is a valid redirect, please add it to the whitelist via the Redirection Whitelist Administration porlet.  URL=%s",
		                                                        key, url));
		                        // Throwing here stops dispatch before the handler runs, so an
		                        // unlisted URL is rejected outright instead of being rewritten.
		                        // Only the first failing value is reported.
		                        throw new PortalException(Framework.class, "POP.007.0111", new Object[] { key });
		                    }
		                } // for each url string in the 'name' request params
	                } // if url values passed for a request param 'name'
                } // process parameter if request name parameter looks like a url
            } // for each parameter passed
        } // if some request parameters sent

    } // preProcess

} // OpenRedirectCheck
