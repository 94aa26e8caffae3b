/*
 * Registers user mechanics for wm_xt_extdirsvc, tagged with type user. They behave as
 * UserMechanics except for list columns: "uid" is resolved as the user's "name" property and
 * "name" as "fullName".
 */
package com.zallador.dir.extdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.dir.impl.UserMechanics;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = {IUserMechanics.class,
                IMechanics.class
        },
        property = {
                "name:String=wm_xt_extdirsvc",
                "category:String=wm_xt_extdirsvc",
                "type:String=user"
        },
        immediate = true
)
public class ExtDirUserMechanics
        extends UserMechanics
        implements IDirConstants{
    @Override
    @Activate
    protected void activate(final Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    @Override
    public String getListProperty(final IView v, String p)
            throws PortalException
    {
        // "uid" maps to the user name, "name" to the full name
        if ("uid".equalsIgnoreCase(p))
            p = "name";
        else if ("name".equalsIgnoreCase(p))
            p = "fullName";

        // The checks form an else-if chain, so a column mapped from "uid" to "name" is not
        // remapped to "fullName". For example, "UID" reaches the base as "name" and "Name" as
        // "fullName", while any other value, including null, is passed through.
        return super.getListProperty(v, p);
    }

}
