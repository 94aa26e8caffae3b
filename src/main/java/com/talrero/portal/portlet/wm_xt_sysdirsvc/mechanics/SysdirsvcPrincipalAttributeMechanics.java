package com.talrero.portal.portlet.wm_xt_sysdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.impl.PrincipalAttributeMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * system object attribute mechanics
 *
 * Principal attribute mechanics for the system directory service.
 *
 */
@Component(
    service = {IPrincipalAttributeMechanics.class, IMechanics.class},
    property = {
        "name:String=principalattribute",
        "category:String=wm_xt_sysdirsvc",
        "type:String=wm_xt_sysdirsvc"
    }
    ,immediate=true 
)
public class SysdirsvcPrincipalAttributeMechanics extends PrincipalAttributeMechanics {
    
    // Activation and deactivation only hand off to the superclass; they exist so the OSGi
    // annotations attach to this component.
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    /**
     * <p>This method returns true if the caller of this method is allowed to modify
     * his/her own object attributes.
     * 
     * This should be true in system dirs, false otherwise.</p>
     * 
     * @param dirPrincipal principal to check
     * @return true if system dir
     * @throws PortalException
     */
    protected boolean allowSelfModification(IDirPrincipal dirPrincipal)
        throws PortalException {
        return true;
    }
    
}
