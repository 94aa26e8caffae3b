/*
 * Marker for group principals; it adds nothing to IInitializablePrincipal.
 */
package com.talrero.portal.service.dir.init;

public interface IInitializableGroup extends IInitializablePrincipal {
}
