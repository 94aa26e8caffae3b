package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;

/**
 * Implemented by commands that can tell whether their result may be serialized.
 *
 */
public interface ICommandResultSerializable
{
    /**
     * p_name identifies the result being asked about, so the answer can differ from one result to
     * another.
     */
    public boolean canSerializeResult (IContext p_context, String p_name)
        throws BizException;

    // End ICommandResultSerializable
}
