/*
 * Registers a group mechanics component for the wm_xt_extdirsvc directory. It keeps GroupMechanics
 * behaviour but rewrites one list column: a requested "name" property is looked up as "groupName"
 * before the base class resolves it.
 */
package com.zallador.dir.extdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IGroupMechanics;
import com.talrero.portal.mech.dir.impl.GroupMechanics;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published under both IGroupMechanics and IMechanics, and activated as soon as its dependencies
 * are met because immediate is true.
 */
@Component(
        service = {
                IGroupMechanics.class,
                IMechanics.class
        },
        property = {
                "name:String=wm_xt_extdirsvc",
                "category:String=wm_xt_extdirsvc"
        },
        immediate = true
)
public class ExtDirGroupMechanics
        extends GroupMechanics
        implements IDirConstants
{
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
    public String getListProperty(final IView v, String p) throws PortalException
    {
        // list columns named "name" map to the group's name property
        if ("name".equalsIgnoreCase(p))
        {
            // Matching ignores case, so "Name" and "NAME" also become "groupName"; other names,
            // and null, reach the base lookup unchanged.
            p = "groupName";
        }
        return super.getListProperty(v, p);
    }
}
