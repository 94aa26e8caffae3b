/*
 * Role mechanics, adding nothing to the principal mechanics it extends.
 */
package com.talrero.portal.mech.dir;

public interface IRoleMechanics extends IPrincipalMechanics
{

}
