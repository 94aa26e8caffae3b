package com.talrero.portal.mech.storage.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsResolver;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Impementation of the information model mechanics resolver.
 * The resolver is responsible for looking up mechanics for various
 * items in the metadata model.
 * @see com.talrero.portal.mech.IMechanicsResolver
 * @see com.talrero.portal.mech.resolver.impl.StorageNamesResolver
 */


@Component(service = IMechanicsResolver.class, property = {"name:String=meta", "category:String=resolvers"} , immediate = true)
public class StorageResolver extends BaseComponent implements IMechanicsResolver {

    /**
     * The key for base type to be associated with the conventional storage services like 
     * containers and content nodes.
     */
    public static final String BASIC_TYPE = "basic";

    /**
     * The worker appliance doing the hard mapping for this resolver.
     */
    protected IStorageNamesResolver m_storageNamesResolver = new StorageNamesResolver();

    // OSGi container controls lifecycles through the activate() method and this method will gets called
    // only when all required dependencies are resolved.
    @Activate
    @Override
    protected void activate(Map<String,Object> config) throws InitializationException {
       super.activate(config);
    }

    // OSGi container controls lifecycles through the activate() method and this method will gets called
    // whenever any required dependencies are going to be unbound by the OSGi container.
    @Deactivate
    @Override
    protected void deactivate(){
       super.deactivate();
    }

    /**
     * Return the metadata access mechanics to use for a particular item
     * @param id the id of the metadata item to get access mechanics for
     * @param mechanicsMap map of names to their mechanics, used to resolve the
     *                mechanics implementations.
     * @see com.talrero.portal.mech.IMechanicsResolver
     */
    @Override
    public IMechanics getMechanics(final IURI id, final Map<String, ? extends Object> mechanicsMap)
		throws PortalException  {

        IMechanics mechanics = null;
        // Thing IDs are resolved by their storage names with BASIC_TYPE as the fallback; other
        // URIs are looked up by their lower-cased service name.
        if (id instanceof IThingID) {
            mechanics = (IMechanics)m_storageNamesResolver.resolve(
                (IThingID)id, null, mechanicsMap, BASIC_TYPE);
        }
        else {
            // The map keys are expected in lower case; a missing key returns null.
            mechanics = (IMechanics)mechanicsMap.get(id.getServiceName().toLowerCase());
        }
        return mechanics;
	
 }
    
    /**
     * Return the metadata access mechanics to use for a particular item. 
     * This method allows to select implementation based on both type and id.
     * Type is some additional information required for the right mechanics.
     * The id is the id of the metadata item to get access mechanics for
     * @param type the additional type information
     * @param id the id of the metadata item to get access mechanics for
     * @param mechanicsMap map of names to their mechanics, used to resolve the
     *                mechanics implementations.
     * @see com.talrero.portal.mech.IMechanicsResolver
     */
    @Override
    public IMechanics getMechanics(final String type, final IURI id, final Map<String, ? extends Object> mechanicsMap)
            throws PortalException  {
        IMechanics mechanics = null;
        // Same as the two-argument lookup, but the extra type is passed to the names resolver to
        // narrow the choice.
        if (id instanceof IThingID) {
            mechanics = (IMechanics)m_storageNamesResolver.resolve(
                (IThingID)id, type, mechanicsMap, BASIC_TYPE);
        }
        else {
            mechanics = (IMechanics)mechanicsMap.get(id.getServiceName().toLowerCase());
        }
        return mechanics;
    }
    
    /**
     * Return the metadata access mechanics to use for a particular item type 
     * @param typeName the type of the metadata item 
     * @param mechanicsMap map of names to their mechanics, used to resolve the
     *                mechanics implementations.
     * @see com.talrero.portal.mech.IMechanicsResolver#getMechanicsByType(String, Map)
     */
    @Override
    public IMechanics getMechanicsByType(final String typeName, final Map<String, ? extends Object> mechanicsMap)
    	throws PortalException {
		
        String defaultName = null;
        // The "access" type gets no fallback, so an unknown access type resolves to null instead
        // of the basic mechanics.
        if (!"access".equals(typeName)) {
            defaultName = BASIC_TYPE;
        }
        return (IMechanics)m_storageNamesResolver.resolve(typeName, null, mechanicsMap, defaultName);
  }
}
