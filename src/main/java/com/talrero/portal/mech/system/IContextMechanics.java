package com.talrero.portal.mech.system;

import com.talrero.portal.mech.view.IViewableMechanics;

/**
 * Context mechanics are used to manipulate the context information for 
 * launced location requests.  Unlike user specific state, the context
 * information is global to the launch of a location request within a
 * protocol.  There is typically a number of different contexts in 
 * process at a given time.  The user state represents a single user 
 * in the containing realm and is globl (on a per user basis) to all 
 * active web client connection contexts.
 *
 */
public interface IContextMechanics extends IViewableMechanics {
 
}
