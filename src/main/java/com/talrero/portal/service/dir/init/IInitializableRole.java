/*
 * Marker for role principals; it adds nothing to IInitializablePrincipal.
 */
package com.talrero.portal.service.dir.init;

public interface IInitializableRole extends IInitializablePrincipal {
}
