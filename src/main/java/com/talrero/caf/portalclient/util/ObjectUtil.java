package com.talrero.caf.portalclient.util;

import com.talrero.caf.common.CommonException;
import com.talrero.portal.PortalException;

/**
 * The portal client's name for the CAF object utilities (equal, getProperty, ...); all of them are
 * those of com.talrero.caf.common.ObjectUtil.
 */
public class ObjectUtil extends com.talrero.caf.common.ObjectUtil
{
    /**
     * Reads a bean property (a map key for maps), reporting failures as portal exceptions.
     */
    public static Object getProperty(Object bean, String name) throws PortalException
    {
        try {
            // The lookup is the inherited one; only the exception type changes.
            return getPropertyValue(bean, name);
        } catch (CommonException e) {
            // The CommonException stays as the cause, so its trace is kept.
            throw new PortalException(e);
        }
    }
}
