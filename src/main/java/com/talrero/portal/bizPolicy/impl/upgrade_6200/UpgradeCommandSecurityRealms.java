/*
 * Copies the "securityRealm" property of command components onto their stored things as a security
 * realm binding. Initialization walks every component registered with the command manager. For
 * each one whose component data has a non-empty realm name, it resolves that name to a thing ID
 * and sets it through the component's basic mechanics. Names that do not resolve to a thing are
 * logged and skipped. A PortalException anywhere in the walk stops it and is rethrown as an
 * InitializationException, so components after the failing one stay untouched.
 */
package com.talrero.portal.bizPolicy.impl.upgrade_6200;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.storage.IThingComponentData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeCommandSecurityRealms implements IInitializable {

    @SuppressWarnings("hiding")
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void init(IComponentData componentData, String phaseName) throws InitializationException {
        upgradeSecurityRealms();
    }

    public void upgradeSecurityRealms() throws InitializationException {

        ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);

        try {
            Collection<? extends IComponent> components = cm.getComponents().values();
            for (Iterator<? extends IComponent> it = components.iterator(); it.hasNext();) {
                IComponent c = it.next();
                IComponentData cd = c.getComponentData();

                // The value is cast to String, so a non-string property fails with a
                // ClassCastException, which the PortalException catch below does not convert.
                String securityRealm = (String) cd.getProperties().get("securityRealm");

                if (StringTools.notEmpty(securityRealm)) {
                    logger.info("Setting securityRealm " + securityRealm + " on command " + c.getComponentName());
                    // A component carrying a realm must have thing-backed component data for this
                    // cast to hold.
                    setSecurityRealm(securityRealm, (IThingComponentData) cd);
                }
            }
        } catch (PortalException e) {
            throw new InitializationException(e, 1);
        }
    }

    /**
     * An empty realm name removes whatever realm is currently bound, and any other name is
     * resolved and bound. The loop above passes only non-empty names, so the removal branch serves
     * other callers.
     */
    protected void setSecurityRealm(String securityRealm, IThingComponentData thingComponentData) throws PortalException {
        IThingID componentID = thingComponentData.getThingID();
        IBasicMechanics mech = (IBasicMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class).getMechanics(componentID);

        if(StringTools.isEmpty(securityRealm)) {
            IThingID securityRealmID = mech.getSecurityRealm(componentID);
            if (securityRealmID != null) {
                mech.removeSecurityRealm(componentID, securityRealmID, false);
            }
        } else {
            IURI securityRealmUri = PortalSystem.getPortalSystem().acquireURI(securityRealm);
            // A name that resolves to null or to a URI that is not a thing ID fails this test and
            // lands in the skip branch.
            if (securityRealmUri instanceof IThingID) {
                IThingID securityRealmID = (IThingID)securityRealmUri;
                mech.setSecurityRealm(componentID, securityRealmID, false);
            } else {
                logger.info("Security realm " + securityRealm + " not found, skipping");
            }
            
        }
    }

    @Override
    public void shutdown() {
        // Nothing to shutdown
    }

}
