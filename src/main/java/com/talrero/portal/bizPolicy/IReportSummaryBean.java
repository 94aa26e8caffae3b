/*
 * Result record for an operation over many things: an overall success flag, the component that
 * ran, the original URI, and separate lists of the thing IDs that succeeded and failed.
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

/**
* Bean holds success thing ids , failed thing ids and component involved in operation.
**/

public interface IReportSummaryBean
{
    public boolean getSucceeded();

    /**
     * Setter for the flag that getSucceeded returns.
     */
    public void setSucceded(final boolean v);

    public IComponent getComponent();

    public void setComponent(final IComponent lComp);

    public IURI getOriginalURI();

    public void setOriginalURI(final IURI originalURI);

    public IThingIDList getFailedThingIDList();

    public void setFailedThingIDList(final IThingIDList failedList);

    public IThingIDList getSuccessThingIDList();

    public void setSuccessThingIDList(final IThingIDList successList);


}
