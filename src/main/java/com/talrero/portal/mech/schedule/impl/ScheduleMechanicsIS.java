package com.talrero.portal.mech.schedule.impl;

import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.PortalSystem;

/**
 * Schedule mechanics instantiable on IS; resolves the schedule XType
 * through the portal meta provider instead of the bound meta context.
 */

public class ScheduleMechanicsIS extends ScheduleMechanics
{
    /**
     * Initialize the XType ID for Schedules
     */
    @Override
    void initXType()
    {
        // Resolves through the portal meta provider rather than the bound metaCtx, so it works
        // even when no IMetaContext reference was bound.
        SCHEDULE_XTYPE_ID = ((IMetaManager) PortalSystem.getMetaProvider()).getDefaultContext().getThingIDService().createThingID(
            "xtype",
            ((IMetaManager) PortalSystem.getMetaProvider()).getDefaultContext().getXTypeService().getXTypeID("schedule"));
    }
}
