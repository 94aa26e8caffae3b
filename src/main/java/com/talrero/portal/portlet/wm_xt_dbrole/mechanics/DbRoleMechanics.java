/*
 * Registers as the OSGi mechanics for wm_xt_dbrole and supplies a DbRoleProvider for each role
 * thing. Before a role is created or updated, it runs both configured queries against the
 * datasource with empty placeholder values. If either query fails, the properties are rejected,
 * unless a skipValidation key is present. All other work is left to the base role mechanics.
 */
package com.talrero.portal.portlet.wm_xt_dbrole.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.wm_xt_dbrole.DbroleThing;
import com.talrero.portal.portlet.wm_xt_dbrole.provider.DbRoleProvider;
import com.talrero.portal.portlet.wm_xt_dbrole.resources.DbroleResources;
import com.talrero.portal.portlet.wm_xt_dbrole.resources.Xt_dbroleDescriptorResources;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.impl.role.RoleDboProviderMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = { IBasicMechanics.class, IMechanics.class }, 
	property = { "name:String=wm_xt_dbrole", "category:String=wm_xt_dbrole" }, 
	immediate=true)
public class DbRoleMechanics extends RoleDboProviderMechanics {
	// Only the key's presence is checked; any value, even null or "false", turns validation off.
	static final String PROPERTY_SKIP_VALIDATION = "skipValidation";
	
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
    	super.activate(config);
    }

    @Deactivate
    protected void deactivate() {
    	super.deactivate();
    }

    // Each call builds a new provider for the given thing ID.
    public IRoleProvider newInstance(IThingID thingID) throws PortalException {
        return new DbRoleProvider(thingID);
    }

    public String getStorageTypeName() {
        return "wm_xt_dbrole";
    }
    
    public IThingID create(IThingID container, IThingID principalID, int type, Map<String, ? extends Object> properties, Locale locale) throws PortalException
    {
    	// Validation runs before the base create, so a failing query stops the role from being
    	// created.
    	validateConfiguration(properties);
    	return super.create(container, principalID, type, properties, locale);
    }
    
    public DifferenceMap updateProperties(IThingID itemID, IThingID principalID, Map<String, ? extends Object> properties, Locale locale) throws PortalException
    {
    	// An update is checked the same way. A map without the query keys passes null queries,
    	// which executeQuery treats as empty, so they pass without touching the datasource.
    	validateConfiguration(properties);
    	
    	return super.updateProperties(itemID, principalID, properties, locale);
    }

	protected void validateConfiguration(Map properties) throws PortalException
	{
		if (!properties.containsKey(PROPERTY_SKIP_VALIDATION))
		{
            String datasource = (String)properties.get(DbroleThing.PROPERTY_DATASOURCE);
            String query = null;
            
            try
            {
            	// The placeholders are filled with empty strings, so this only tests whether the
            	// query runs; the rows it returns are ignored.
            	query = (String)properties.get(DbroleThing.PROPERTY_QUERYUSER);
                DbRoleProvider.executeQuery(datasource, query, 
                    new String[] { DbRoleProvider.ATTRIB_UID, DbRoleProvider.ATTRIB_DN },
                    new String[] { "", "" });

            	// query is reassigned before each call so the error message names the query that
            	// failed.
            	query = (String)properties.get(DbroleThing.PROPERTY_QUERYGROUP);
                DbRoleProvider.executeQuery(datasource, query, 
                    new String[] { DbRoleProvider.ATTRIB_UID, DbRoleProvider.ATTRIB_DN },
                    new String[] { "", "" });
            }
            catch (PortalException e)
            {
                // The original error text is attached as a detail to a localized message that
                // carries the failing query.
                PortalException pe = new PortalException(DbroleResources.class, "POP.012.0001.wm_xt_dbrole", new Object[] { query });
                pe.addDetailsMessage(e.getLocalizedMessage());
                throw pe;
            }			
		}
	}

	public static String localize(String key)
    {
        // A key such as datasource is looked up as javax.portlet.preference.name.datasource in the
        // descriptor resources.
        return PortalSystem.localizeMessage(Xt_dbroleDescriptorResources.class, "javax.portlet.preference.name." + key, new Object[0], false);
    }
}
