package com.talrero.portal.framework.dispatch.resolvers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.framework.IHandlerData;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.IDispatchResolver;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = IDispatchResolver.class,
		property = { "name:String=meta",
					 "category:String=hooks",
					 "authLevel:String=anonymous",
					 "default:Boolean=true"},
		immediate = true)
public class DefaultResolver extends Handler implements IDispatchResolver {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Constants
	 */
	public static final String ALIAS_VALUE_ATTR_KEY = "portal.alias.value";

	/**
	 * Instance attributes
	 */
    protected IStorageNamesResolver m_storageNamesResolver = new StorageNamesResolver();
    private List<IURI> allowedResources = null;

	/**
	 * Constructors
	 */
	public DefaultResolver() {
		super();
	}

	/**
	 * activation (start) method.
	 * Called by OSGI to make the component available (publish endpoint).
	 * @param config the configuration properties
	 */
	@Override
	@Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
    	super.activate(config);
    }
    
	/**
	 * deactivation (stop) method.
	 * Called by OSGi to make the component unavailable (unpublish endpoint).
	 */
	@Override
	@Deactivate
	protected void deactivate() {
        super.deactivate();
    }

	// Built lazily once from system properties resource.allow.1, resource.allow.2, ... and cached;
	// numbering must be contiguous, as the first missing index stops the scan. Entries that fail
	// to resolve are logged and skipped.
	private synchronized List<IURI> getAllowedResources()
	{
		if (allowedResources == null)
		{
			allowedResources = new ArrayList<>();

			int i = 1;
			while (true)
			{
				String key = "resource.allow."+(i++);
				String uriValue = System.getProperty(key);
				if (uriValue == null)
					break;

				try
				{
					allowedResources.add(PortalSystem.getPortalSystem().acquireURI(uriValue));
				}
				catch (Exception e)
				{
					logger.warn(e.getMessage(), e);
				}
			}
		}

		return allowedResources;
	}

	private boolean isParentOf(IURI parentUri, IURI objectUri)
	{
		// Only thing IDs carry a parent chain, so any other URI kind counts as inside the allowed
		// root.
		if (!(parentUri instanceof IThingID) || !(objectUri instanceof IThingID))
			return true;			// Do not care about non-thing

		IThingID parentID = (IThingID)parentUri;
		IThingID objectID = (IThingID)objectUri;

		try
		{
			boolean equal;
			// Walks up from the object through its parents until it meets the candidate parent, or
			// runs past the root where the parent ID becomes null.
			while (true)
			{
				equal = parentID.equals( objectID );
				if (equal)
					break;		// equal

				if (objectID == null)
					break;		// not equal as the root has been passed

				objectID = objectID.getThing().getParentID(); // get next parent
			}

			return equal;
		}
		catch (Exception e)
		{
			// A failure while walking the chain is logged and treated as not contained, so the
			// resource is denied.
			logger.warn(e.getMessage(), e);
		}

		return false;
	}

    // While true, the portlet alias cache reload below is skipped.
    static boolean NOT_RELOAD_ALIAS_CACHE = true;
	/**
	 * IDispatchResolver methods
	 */
    @Override
    public IDispatchHandler resolveHandler(HttpServletRequest request, HttpServletResponse response, String rawMethod, Map<String, IDispatchHandler> dispatchHandlerMap) throws PortalException {

        //gathering request data before registering the request with the context
        String requestURI = getRequestURI(request);
        IURI uri = null;

  		// An unresolvable URI is not an error here; uri stays null and alias lookup is tried next.
  		try {
  			uri = PortalSystem.getPortalSystem().acquireURI(requestURI);
		} catch (PortalException e) {
			//no exception handling needed
		}
		

		IAliasMechanics aliasMechanics = getAliasMechanics();

        // A /portlet/ path that does not resolve to a thing is retried once after reloading the
        // alias cache.
        if((!(uri instanceof IThingID)) && (requestURI != null && requestURI.startsWith("/portlet/")) && !NOT_RELOAD_ALIAS_CACHE) {
            logger.warn("Portlet alias returned IURI: " + requestURI + " -> " + uri + ". Reloading alias cache trying to resolve this problem!");
            aliasMechanics.reloadAliasCache();
            IAliasValue aliasValue = aliasMechanics.lookupAlias(requestURI);
            if(aliasValue != null) {
                uri = aliasValue.getUri();
                if(uri != null) {
                    logger.info("Alias cache reload solved the problem. Alias: " + requestURI + " -> " + uri);
                }
            }
        }

		if (uri == null)
		{
			// Aliases are stored without a leading slash.
			IAliasValue aliasValue = aliasMechanics.lookupAlias(PathUtil.removeStartingSlash(requestURI));
			if (aliasValue != null)
			{
				uri = aliasValue.getUri();
				// Aliases of any type other than 2, or carrying parameters, go to the "alias"
				// handler with the alias value stored on the request; others just supply the URI.
				if (aliasValue.getType() != IAliasValue.THING_TYPE ||
					StringTools.notEmpty(aliasValue.getParams())) {
					//check if an alias exists with the request uri
					request.setAttribute(ALIAS_VALUE_ATTR_KEY, aliasValue);
					return (IDispatchHandler) getDispatchManager().getComponent("alias");
				}
			}
		}

		if (uri == null)
		{
			// Clears any resource left in thread-local storage so later steps do not act on a
			// stale value.
			ThreadUtil.removeThreadLocalStorage("current.resource");					// Remove current resource from TLS as it is not found

			return dispatchHandlerMap.get(rawMethod);
		}

		// check if client is allowed to read the uri
		IContext context = ContextFactory.acquireContext(request);

		// Admin sessions skip the allow-list. An empty list allows everything; otherwise the URI
		// must be one of the allowed roots or a descendant, or it is replaced by the
		// "restricted.page" URI.
		if (!context.isAdminSession()) {
			List<IURI> allowedResource = getAllowedResources();
			boolean allowed = allowedResource.isEmpty();
			for (int i=0; i<allowedResource.size(); i++) {
				IURI parentURI = allowedResource.get(i);
				if (isParentOf(parentURI, uri)) {
					allowed = true;
					break;
				}
			}

			if (!allowed) {
				uri = PortalSystem.getPortalSystem().acquireURI(System.getProperty("restricted.page"));
			}
		}


		// Stored both in thread-local storage and on the context; setHandlerResources later reads
		// the thread-local copy.
		ThreadUtil.putTLS("current.resource",uri);			// Add the URI to TLS so that load URI can be avoided later
		context.setCurrentResource(uri);

		IDispatchHandler dispatchHandler = resolveHandlerFromURI(uri,request,response,rawMethod,dispatchHandlerMap);		// Resolve the handler, may have been already resolved by alias is only one

		if(dispatchHandler != null) {
            // The resource type comes from the thing's xtype, or else from the handler's data or
            // its "type" property; it stays null if that property is absent.
            String type = "";
            if(uri instanceof IThingID) {
                IThingID thingID = (IThingID) uri;
                type = thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
            }
            else {
                IComponentData componentData = dispatchHandler.getComponentData();
                if(componentData instanceof IHandlerData) {
                    IHandlerData handlerData = (IHandlerData) componentData;
                    type = handlerData.getType();
                }
                else {
                    Map<String,?> properties = componentData.getProperties();
                    type = MapUtils.getStringDef(properties, "type", null);
                }
            }
            //set the resource type on the context
            context.setCurrentResourceType(type);
        }

        return dispatchHandler;
	}

	@Override
	public void setHandlerResources(HttpServletRequest request, HttpServletResponse response) throws PortalException {

		// Relies on resolveHandler having run earlier on this thread to set the resource.
		IURI uri = (IURI)ThreadUtil.getTLS("current.resource");
		if (uri == null)
			return;				// Trivial just case -- if not set just ignore

		IPresentationData presentationData = PresentationData.getPresentationData(request);

        //set the resource uri
        presentationData.setResourceURI(uri);
	}

    protected IDispatchHandler resolveHandlerFromURI(IURI uri, HttpServletRequest request, HttpServletResponse response, String rawMethod, Map<String, ?> dispatchHandlerMap) throws PortalException {
    	IDispatchHandler handler = null;
        // Thing IDs are mapped to a handler by storage name and method; other URIs fall back to
        // the plain method key.
        if(uri instanceof IThingID) {
            handler = (IDispatchHandler) m_storageNamesResolver.resolve((IThingID) uri, rawMethod, dispatchHandlerMap, rawMethod);
        }
		else {
            handler = (IDispatchHandler) dispatchHandlerMap.get(rawMethod);
        }

        return handler;
    }

    /**
     * Gets the request uri to use during the resolution. No trailing slash in the generated uri.
     *
     * @param request the servlet request
     * @return the normalized request uri
     */
    protected String getRequestURI(HttpServletRequest request) throws PortalException {
        return getDispatchManager().getNormalizedRequestURI(request);
    }

    /**
     * Gets the alias mechanics.
     *
     * @return the alias mechanics
     */
    protected IAliasMechanics getAliasMechanics() throws PortalException {
		IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		return (IAliasMechanics)mechanicsManager.getMechanics("alias");
    }

    /**
     * Gets the dispatch manager.
     *
     * @return the dispatch manager
     */
    protected IDispatchManager getDispatchManager() {
        return PortalSystem.getComponentProvider(IDispatchManager.class);
    }
}
