/*
 * Marker for user principals; it adds nothing to IInitializablePrincipal.
 */
package com.talrero.portal.service.dir.init;

public interface IInitializableUser extends IInitializablePrincipal {
}
