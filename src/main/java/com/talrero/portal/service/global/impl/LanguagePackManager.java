package com.talrero.portal.service.global.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.global.ILanguagePack;
import com.talrero.portal.service.global.ILanguagePackManager;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.util.tracker.BundleTracker;
import org.osgi.util.tracker.BundleTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { ILanguagePackManager.class, IComponentProvider.class }, property = { 
		"name:String=languagePackManager", 
		"configFile:String=config:/langPacks.xml" 
		}, immediate = true)
public class LanguagePackManager extends BaseProvider implements ILanguagePackManager, BundleTrackerCustomizer<List<LanguagePack>> {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	protected BundleTracker<List<LanguagePack>> bundleTracker = null;
    
    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
    	if (logger.isTraceEnabled()) {
    		logger.trace("Bound IEventContainerSupport");
    	}
    }
    
    @Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config, false, false);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
 
	/** 
	 * Pseudo-provider: there are no registry based components.
	 */
    @Override
	protected Collection<?> getRegistryBasedComponentCollection() throws InitializationException, PortalException {
		return Collections.emptyList();
	}
	
	@Override
	protected void initSubscriptions() {
		// create the bundle tracker
        int trackStates = Bundle.INSTALLED | Bundle.ACTIVE;
		// Bundles are tracked from INSTALLED or ACTIVE, but addingBundle only builds language
		// packs for ACTIVE hosts, so an installed-only bundle is tracked with a null list.
		bundleTracker = new BundleTracker<List<LanguagePack>>(PortalSystemActivator.getBundleContext(), trackStates, this);
		
		// start tracking Bundles and process all bundles already installed
		bundleTracker.open();

		//init base class subscriptions
		super.initSubscriptions();
	}

	@Override
	protected void shutdownSubscriptions() {
		//shut down bundle tracking
		if (bundleTracker != null) {
			bundleTracker.close();
			bundleTracker = null;
		}		

		//shut down base class subscriptions
		super.shutdownSubscriptions();
	}
	
	/**
	 * Also shuts down {@link DateUtils}.
	 */
	@Override
	public void shutdown() {
		super.shutdown();
		// DateUtils is shut down only after the base provider has finished its own shutdown.
		DateUtils.shutdown();
	}
	
	@SuppressWarnings("unchecked")
	public Collection<ILanguagePack> getRegisteredLanguagePacks() {
	    // The components map holds only LanguagePack instances, so its values can be viewed as
	    // ILanguagePack through the double cast.
	    return (Collection<ILanguagePack>) (Collection<?>) getComponents().values();
	}
	
	public ILanguagePack getLanguagePack(Locale locale, String componentName) {
        // build the locale string: language[_country[_variant]]
        StringBuffer buffer = new StringBuffer(locale.getLanguage());
        String country = locale.getCountry();
        if (!StringTools.isEmpty(country)) {
            buffer.append("_").append(country);
        }
        String variant = locale.getVariant();
        if (!StringTools.isEmpty(variant)) {
            buffer.append("_").append(variant);
        }

        return (ILanguagePack) getComponent(ComponentUtil.constructComponentKey(buffer.toString(), componentName));
	}
    
    public Collection<Locale> getRegisteredLocales() {
        return getRegisteredLocales(null);
    }
    
    @Override
    public Collection<Locale> getRegisteredLocales(String componentName) {
        // A null componentName matches packs for every component; the result is a set, so a locale
        // shared by several packs appears once.
        if (getComponents() == null) {
            return Collections.emptyList();
        }

        Set<Locale> set = new HashSet<Locale>();
        for (Iterator<?> it = getComponents().values().iterator(); it.hasNext();) {
            LanguagePack lp = (LanguagePack) it.next();
            try {
                if (componentName == null || componentName.equals(lp.getTargetComponentName())) { 
                    set.add(lp.getLocale());
                }
            }
            catch (PortalException e) {
                logger.error(e.getMessage(), e);
            }
        }

        return set;
    }
	
	@Override
	protected IComponentData registerNewComponentData(IInitializableComponentData initializableComponentData) throws InitializationException, PortalException {
		String name = (String)initializableComponentData.getProperties().get("name");
		String type = (String)initializableComponentData.getProperties().get("type");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("enabled", Boolean.toString(true));
		properties.put("name", name);
		properties.put("type", type);
		properties.put("class", LanguagePack.class.getName());

		return new SimpleComponentData(properties, this);
	}
	
	/**
	 * Inspect the specified {@link Bundle} for resources to be provided as
	 * {@link ILanguagePack}s.
	 * 
	 * @param bundle the {@link Bundle} to introspect
	 * 
	 * @return a <code>List</code> of initialized {@link ILanguagePack}s or
	 * <code>null</code> if the <code>Bundle</code> didn't provide any
	 */
    @Override
	public List<LanguagePack> addingBundle(Bundle bundle, BundleEvent event) {
    	List<LanguagePack> langPacksForBundle = null;
    	
    	/*
    	 * Don't check the bundle unless it is in the ACTIVE state
    	 */
		String fragmentHost = bundle.getSymbolicName();
    	// Only ACTIVE hosts whose symbolic name starts with "mws.war." or "mws.pdp." are
    	// inspected; any other bundle, or one with no symbolic name, yields null and contributes
    	// no packs.
    	if (fragmentHost == null || bundle.getState() != Bundle.ACTIVE
    			// break out now if it's not a MWS pkg
    			|| !(fragmentHost.startsWith("mws.war.")
    					|| fragmentHost.startsWith("mws.pdp."))) {
    		return langPacksForBundle;
    	}
    	
		/*
		 * Check for hosted language bundles
		 */
		BundleWiring myWiring = bundle.adapt(BundleWiring.class);
		if (myWiring != null) {
			// Wires provided in the host namespace lead to the fragments attached to this bundle;
			// each one that is a language pack fragment becomes a component.
			List<BundleWire> wires = myWiring.getProvidedWires("osgi.wiring.host");
			for (BundleWire wire : wires) {
				/*
				 * If we found a Bundle using this one as a fragment host then
				 * hook up the language packs for each matching language 
				 * pack fragment
				 */
				Bundle fragment = wire.getRequirerWiring().getBundle();
				String symbolicName = fragment.getSymbolicName();
				if (symbolicName != null && (symbolicName.startsWith("mws.war_lp.") || symbolicName.startsWith("mws.lp."))) {
					// this looks like a language pack fragment, let's init it...
					String type = StringTools.getSegment(fragmentHost, ".", 2);
					// The name is whatever follows the host's third dot-separated segment plus one
					// separator in the fragment name; indexOf finds the first occurrence, so a
					// type string that also appears earlier in the fragment name shifts the cut.
					String name = symbolicName.substring(symbolicName.indexOf(type) + type.length() + 1);
					
					/*
					 * Create the properties to initialize	
					 */
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("enabled", Boolean.toString(true));
					properties.put("name", name);
					properties.put("type", type);
					properties.put("class", LanguagePack.class.getName());
					IInitializableComponentData componentData = InitComponentData.newInstance((Object) properties);
					boolean shouldFireEvents = false;
					try {
						// Events are not fired while registering from the tracker; a failure is
						// logged and that fragment is skipped while the rest are still processed.
						LanguagePack lpComponent = (LanguagePack)registerComponent(componentData, shouldFireEvents);
						if (lpComponent != null) {
							// The list is created lazily, so a host with no matching fragment
							// returns null, which BundleTracker treats as a bundle it need not
							// track.
							if (langPacksForBundle == null) {
								langPacksForBundle = new ArrayList<LanguagePack>();
							}
							langPacksForBundle.add(lpComponent);
						}
					} catch (PortalException e) {
						logger.warn("Error initializing component [" + 
									(componentData == null ? "unknown" : (String)componentData.getProperties().get("name")) + 
									"] for provider [" + 
									(getComponentName() == null ? "unknown" : getComponentName()) + "]", e);
					}					
				}
			}
		}
		
		return langPacksForBundle;
    }

    @Override
	public void modifiedBundle(Bundle bundle, BundleEvent event, List<LanguagePack> lpList) {
    	// DO NOTHING presently
    }

    /**
     * Given a list of {@link LanguagePack}s that now no longer have the 
     * <code>Bundle</code> to fulfill their resource needs remove them
     *  
     * @param bundle
     * @param event
     * @param lpList
     */
	@Override
	public void removedBundle(Bundle bundle, BundleEvent event, List<LanguagePack> lpList) {
		/*
		 * If we have a list of language packs check to see if the bundle was stopped or uninstalled
		 */
		if (lpList != null && event != null
				&& (event.getType() == BundleEvent.STOPPING || event.getType() == BundleEvent.UNINSTALLED)) {
			// this bundle went away, so let's deregister the associated language packs...
			boolean shouldFireEvents = false;
			for (LanguagePack lp : lpList) {
				IComponentData componentData = lp.getComponentData(); 
				try {
					unregisterComponent(componentData, shouldFireEvents);
				} catch (PortalException e) {
					logger.warn("Error unregistering component [" + 
								(componentData == null ? "unknown" : lp.getComponentName()) + 
								"] for provider [" + 
								(getComponentName() == null ? "unknown" : getComponentName()) + "]", e);
				}					
			}
		}
	}

}
