package com.talrero.portal.portlet.impl.wm_xt_rule.mechanics;

import com.talrero.portal.mech.storage.IBasicMechanics;

/**
 * API into the rule mechanics.
 */
public interface IRuleMechanics extends IBasicMechanics
{
}
