/*
 * Publishes an OSGi component that plugs DbattributesProvider into the inherited
 * principal-attribute provider mechanics, registered under the name and category wm_dbattributes.
 * Beyond delegating to the base class, it supplies the provider for each thing ID and allows
 * self-modification.
 */
package com.talrero.portal.portlet.wm_dbattributes.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.provider.PrincipalAttrProviderMechanics;
import com.talrero.portal.portlet.wm_dbattributes.provider.DbattributesProvider;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * With immediate set, Declarative Services activates the component as soon as its references are
 * satisfied rather than on first lookup.
 */
@Component(
        property = {
                "name:String=wm_dbattributes",
                "category:String=wm_dbattributes",
        },
        service = {IPrincipalAttributeMechanics.class, IMechanics.class},
        immediate = true
)
public class DbattributesMechanics extends PrincipalAttrProviderMechanics {

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        // The overrides carry the lifecycle annotations on this class and hand the config
        // unchanged to the base class.
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    protected IPrincipalAttributeProvider newInstance(IThingID thingID) throws PortalException {
        // Each call builds a new provider bound to the given thing ID.
        return new DbattributesProvider(thingID);
    }

    public boolean canModifyPrincipal(IThingID userID, IURI principalURI, IThingID principalAttributeProviderID) throws PortalException, PortalAccessException {
        // Adds no rule of its own and returns the inherited decision unchanged.
        return super.canModifyPrincipal(userID, principalURI, principalAttributeProviderID);
    }

    // Principals may always edit their own attributes through this provider.
    protected boolean allowSelfModification(IDirPrincipal dirPrincipal) throws PortalException {
        return true;
    }
}
