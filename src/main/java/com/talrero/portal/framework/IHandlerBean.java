/*
 * Marker type: a command bean that adds no members of its own.
 */
package com.talrero.portal.framework;

import com.talrero.portal.bizPolicy.command.ICommandBean;

public interface IHandlerBean extends ICommandBean {
}
