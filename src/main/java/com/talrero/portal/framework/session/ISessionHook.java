/*
 * Marker subtype of ISessionHandler that adds no members, so a hook uses the same handle contract.
 */
package com.talrero.portal.framework.session;

public interface ISessionHook extends ISessionHandler
{
}
