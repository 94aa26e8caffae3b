/*
 * Checks that AccessService.checkAccess grants a request whose rights are all among those
 * getAccess reports.
 */
package com.talrero.portal.service.meta2.impl;

import static org.junit.Assert.assertTrue;

import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;

import org.junit.Test;

/** Access checks of the meta access service. */
public class AccessServiceTest
{
    @Test
    public void checkAccessGrantsRequestedSubsetOfHeldRights() throws Exception
    {
        // getAccess is overridden to report rights 0, 1 and 4 whatever it is given, so the test
        // can pass null IDs.
        AccessService service = new AccessService() {
            @Override
            public IRightSet getAccess(IThingID thingID, IThingID userID, IRightSet rightSet) {
                return new RightSet(0, 1, 4);
            }
        };
        // Right 0 alone is a subset of {0, 1, 4}.
        assertTrue(service.checkAccess(null, null, new RightSet(0)));
    }
}
