/*
 * A command bean is a property bag that can also be handled as a pooled object.
 */
package com.talrero.portal.bizPolicy.command;

import com.talrero.portal.system.pool.IPooledObject;
import com.talrero.rtl.util.obj.IPropertyBag;

public interface ICommandBean
    extends IPropertyBag, IPooledObject<IPropertyBag>
{
    // End ICommandBean
} // End of interface
