/*
 * Security service mechanics, adding no members to the viewable mechanics it extends.
 */
package com.talrero.portal.mech.dir;

import com.talrero.portal.mech.view.IViewableMechanics;

public interface ISecurityServiceMechanics extends IViewableMechanics
{

}
