/*
 * Marker type for mechanics objects that adds nothing to ISystemHandler; managers and resolvers
 * return it.
 */
package com.talrero.portal.mech;

import com.talrero.portal.system.ISystemHandler;

public interface IMechanics extends ISystemHandler {
}
