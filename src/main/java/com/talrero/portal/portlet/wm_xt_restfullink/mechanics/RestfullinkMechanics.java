/*
 * An OSGi component, registered as both link mechanics and mechanics for the wm_xt_restfullink
 * type. Its activate and deactivate methods only delegate to the parent class. getURL turns a
 * stored link into a URL string. When the link's destination URI resolves, it builds a render URL
 * for that target's portlet bean, puts it on the stored base URL and adds the stored parameters.
 * Otherwise it falls back to the base URL alone. Within a servlet request, any dynamic expressions
 * in the result are then evaluated against the request parameters.
 */
package com.talrero.portal.portlet.wm_xt_restfullink.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.ILinkMechanics;
import com.talrero.portal.mech.storage.impl.LinkMechanics;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.portlet.wm_xt_restfullink.RestfullinkThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.DynamicExpressionTools;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * LinkMechanics implementation for the RestfullinkThing.
 */
@Component(
        service = {ILinkMechanics.class, IMechanics.class},
        property = {"name:String=wm_xt_restfullink","category:String=wm_xt_restfullink"},
        immediate = true
        )
public class RestfullinkMechanics extends LinkMechanics {

    /**
     * @see com.talrero.portal.mech.storage.impl.LinkMechanics#activate(Map)
     */
	@Override
	@Activate                                                                                                                                                  
	protected void activate(Map<String, Object> config) throws InitializationException {
	    super.activate(config);
	}
	
    /**
     * @see com.talrero.portal.mech.storage.impl.LinkMechanics#deactivate()
     */
	@Override
	@Deactivate  
	protected void deactivate() {
	    super.deactivate();
	}

	 /**
     * Returns the URL for the link.
     * @param linkID the link identifier within the portal
     * @param userID the user identifier within the portal
     * @return the URL as a String
     * @throws PortalException Thrown if there is an issue with the link processing.
     */
    public String getURL(IThingID linkID, IThingID userID) throws PortalException {

        // The cast requires the ID to name a RestfullinkThing; a link of any other type throws
        // ClassCastException here.
        RestfullinkThing restfullink = (RestfullinkThing) linkID.getThing();

        // The request is null when no servlet request is current, and in that case the final
        // expression step is skipped and the link is returned unevaluated.
        HttpServletRequest request = PortalServlet.getCurrentRequest();

        // The same context is used both to build the target bean and to evaluate expressions.
        IContext context = ContextFactory.acquireContext(true);

        String link = null;
        try {
	        // The first getter call loads baseID, uriID and newTab from storage in one read, so
	        // the later getBaseID call reuses the loaded values.
	        String uri = restfullink.getUriID();
	        if (!StringTools.isEmpty(uri)) {
	            // If the URI cannot be resolved, link stays null and the fallback below supplies
	            // the base URL.
	            IURI childURI = PortalSystem.getPortalSystem().acquireURI(uri);
	            if (childURI != null) {
	                PortletHelper portletHelper = new PortletHelper();
	                IPortletBean bean = portletHelper.instantiateBean(context, childURI);
	                IPortletURL url  = bean.createRenderUrl();
	                String baseID = restfullink.getBaseID();
	                url.setBaseURL(baseID);
	                String paramString = restfullink.getLinkParams();
	                if ( ! StringTools.isEmpty(paramString) ) {

		                Map<String,String> params = ListTools.stringToMap(paramString);
		                Iterator<Map.Entry<String,String>> it = params.entrySet().iterator();
		                while (it.hasNext()) { 	                	
		                	Map.Entry<String,String> entry = it.next();
		                	String key = entry.getKey();
		                	String value = entry.getValue();

							// Check for dynamic parameter values that might not be valid URLs (e.g. '{comments.Name}')
							boolean encode = value == null || value.indexOf('{') < 0 || value.indexOf('}') < 0;
							// With encode false, a value such as "{comments.Name}" keeps its
							// braces raw, so the evaluation step can still find it. A value such
							// as "a{b", which has no closing brace, is encoded normally.
							url.setParameter(key, value, encode);
		                }
	                }

		            link = url.toString();
	            }
        	}
            // This fallback also covers an empty uriID. If baseID is null as well, null is
            // returned, since evaluation needs a non-null link.
            if (link == null) {
                link = restfullink.getBaseID();
            }

            // Run the dynamic link through the expression tools to make sure any dynamic parameters in the URL are evaluated.
            if (request != null && link != null) {
            	Map<String,String[]> requestParams = request.getParameterMap();
                StringWriter out = new StringWriter(256);
                // Evaluation writes the result into the StringWriter rather than returning it,
                // which is why the link is replaced from out afterwards.
                DynamicExpressionTools.evaluate(link, out, requestParams, linkID, context, request);
                link = out.toString();
            }	            

            return link;
        }
        catch (IOException e) {
            // Only IOException from this block is wrapped, and the original error is kept as the
            // cause.
            throw new PortalException(e);
        }
    }
}
