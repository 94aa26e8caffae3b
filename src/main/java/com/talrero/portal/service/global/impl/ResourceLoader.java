/*
 * Resolves resource bundles and locale-specific copies of static web UI files for the portal, as
 * an immediate OSGi component published as IResourceLoader. init prepares wmResourceBundleLoader
 * and then subscribes to synchronous component events; shutdown unsubscribes and empties every
 * cache. getResourceLocation rewrites a path containing /ui/ to its nls/<language>/ counterpart
 * when that file exists on disk. It tries the requested locale, then the default one, and stores
 * the answer in a static map. Events from the language pack manager clear that map and both bundle
 * caches.
 */
package com.talrero.portal.service.global.impl;

import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.portal.event.IComponentEvent;
import com.talrero.portal.service.global.IResourceLoader;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = IResourceLoader.class,
		property = { 
				"name:String=resourceLoader" 
		},
		immediate = true
)
public class ResourceLoader extends BaseComponent 
			implements
				IResourceLoader,	
				IComponentEvent.ISynchronousListener 
{

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// This marks the static webroot resources that may have language pack copies, and its length
	// gives the offset just past the marker where nls/<language>/ is inserted.
	protected final String STATIC_UI_PATH  = "/ui/";     
	protected final int STATIC_UI_PATH_LENGTH = STATIC_UI_PATH.length();

	protected final String NLS_PATH = "nls"; //$NON-NLS-1$
	// The map is static and synchronized, so all instances and threads share it; keys are the
	// resource string followed by the locale's toString, and values are the resolved path.
	protected static Map<String, String> s_resourcesCache = Collections.synchronizedMap(new HashMap<String, String>());	


	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled())
			logger.trace("Bound IEventContainerSupport");
	}

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);

		try {
			wmResourceBundleLoader.init(25, 600);
		} catch (Exception e) {
			// Any loader setup failure aborts initialization, so the listener below is then never
			// registered.
			throw new InitializationException(e, 2);
		}
			
		IComponentEvent.SynchronousListeners.add(this);
	}

	@Override
	public void shutdown() {
		IComponentEvent.SynchronousListeners.remove(this);

		s_resourcesCache.clear();
		wmResourceBundleLoader.cleanUpCache();
		java.util.ResourceBundle.clearCache();
		super.shutdown();
	}

	@Override
	 public ResourceBundle getResourceBundle(Class<?> resourceBundleClass, Locale locale) {
		ResourceBundle rb;
		try {
			// The class loader from ObjectUtil is tried first; if that lookup throws, the bundle
			// class's own loader is used, and a failure there propagates to the caller.
			rb =  wmResourceBundleLoader.getBundle( resourceBundleClass.getName(), locale, ObjectUtil.getClassLoader() );
		} catch ( Exception e ) {
			rb = wmResourceBundleLoader.getBundle( resourceBundleClass.getName(), locale, resourceBundleClass.getClassLoader() );
		}

		return rb;
	}
	
	/**
	 * Resolves the resource location for the user's locale.
	 */
	public String getResourceLocation(String resource ){
		return getResourceLocation(resource, null);
	}

	/**
	 * <p>Results are cached unless the portal runs in dev mode.<p>
	 * @return the language pack path of a static UI resource for the given locale, else for the
	 * default locale, else the original resource
	 * @param locale the locale to resolve for; if null, the user's locale is used
	 */
	@Override
	public String getResourceLocation(String resource, Locale locale){
		if(locale == null){
			locale = getGlobalProvider().getUserLocale();
		}
		// Requests in the portal system locale skip all lookup and caching and get the path
		// unchanged.
		if(getGlobalProvider().getPortalSystemLocale().equals(locale)){
			return resource;
		}
		
		String originalResource = resource, result = null;
		int originalIndex;

		// Allow only components static resources, aka webroot resources.
		if ( ( originalIndex = resource.indexOf( STATIC_UI_PATH ) ) == -1 )
			 return  resource;

		// For example, "app/ui/a.js" in fr_FR gets the key "app/ui/a.jsfr_FR".
		String cacheKey = resource + locale.toString();

		// Dev mode skips reading the cache, but results are still written to it.
		if ( !PortalSystem.inDevMode() && ( result = s_resourcesCache.get( cacheKey ) ) != null )
			return  result;				

		try {
			// A path that cannot be resolved is cached as given, so the failure is not retried
			// until a flush.
			resource = FileUtil.getRealLocation("webroot:/"+resource);
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
			result = resource;
			s_resourcesCache.put( cacheKey, result );
			return result;
		}
		// The marker is searched for again because the resolved real path may have a different
		// prefix than the request.
		int index = resource.indexOf( STATIC_UI_PATH );

		// With no /ui/ in the real path, the resolved path itself, not the request, is returned
		// and cached.
		if ( index == -1 ) result = resource;
		else {
			// first check using passed locale
	
			int indexPlus = index + STATIC_UI_PATH_LENGTH;
			// For example, "/abc/ui/img/a.png" resolving to "/opt/web/abc/ui/img/a.png" with
			// French gives "/opt/web/abc/ui/nls/fr/img/a.png".
			String tempResourcePath = new StringBuilder()
											.append( resource.substring(0, indexPlus) )
											.append( NLS_PATH )
											.append( '/' )
											.append( locale.getLanguage() )
											.append( '/' )
											.append( resource.substring( indexPlus) )
											.toString();

				if ( new File( tempResourcePath ).exists() )
					result = trimToOriginalStart( tempResourcePath, originalIndex, index );
				else {
					// and falling back to the default locale
					tempResourcePath = new StringBuilder()
													.append( resource.substring(0, indexPlus) )
													.append( NLS_PATH )
													.append( '/' )
													.append( getDefaultLocale().getLanguage() )
													.append( '/' )
													.append( resource.substring( indexPlus) )
													.toString();
	
					// The second try uses the default locale's language; if neither copy exists,
					// the unmodified request is returned.
					if ( new File( tempResourcePath ).exists() )
						result = trimToOriginalStart( tempResourcePath, originalIndex, index );
					else 
						result = originalResource;
				} 
		}

		s_resourcesCache.put( cacheKey, result );
		return  result;
	}

	/**
	 * @return A resource path, allowing stripping off any portal component indentifier at
	 * 			the beginning of the path
	 */
	private String trimToOriginalStart(String path, int originalStart,
			int expandedStart) {
		// This removes the extra real-path prefix so the result starts like the request. In the
		// example above, the marker sits at 12 in the real path and at 4 in the request, so
		// substring(8) gives "/abc/ui/nls/fr/img/a.png".
		if (originalStart < expandedStart) {
			return path.substring(expandedStart - originalStart);
		} else
			return path;
	}
	
	protected Locale getDefaultLocale(){
		return getGlobalProvider().getDefaultLocale();
	}

	/**
	 * Flushes the resource caches when the language pack manager fires an event.
	 */
	public void onSynchronousEvent(IComponentEvent ev) {
		// Only events whose provider is named languagePackManager flush the three caches; all
		// other events are ignored.
		String providerName = ev.getComponentProviderName();
		if ("languagePackManager".equals(providerName)) {
			logger.debug("Flushing resource bundle caches");
			s_resourcesCache.clear();
			wmResourceBundleLoader.cleanUpCache();
			ResourceBundle.clearCache();
		}
	}



}
