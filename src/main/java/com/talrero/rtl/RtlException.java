/*
 * Portal exception for the rtl package that either wraps a cause or builds its message from a key
 * looked up against the Rtl resources class.
 */
package com.talrero.rtl;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Rtl;

public class RtlException extends PortalException
{
    private static final long serialVersionUID = -4235665492366534360L;

    public RtlException(Throwable target)
    {
        super(target);
    }

    public RtlException(Throwable target, boolean isExpected)
    {
        super(target, isExpected);
    }

    /**
     * Both message-key constructors pass Rtl.class, so the key must exist in that resource class.
     */
    public RtlException(String messageKey)
    {
        super(Rtl.class, messageKey);
    }

    public RtlException(String messageKey, Object[] messageParams)
    {
        super(Rtl.class, messageKey, messageParams);
    }
}
