package com.talrero.portal.mech.rules;

import com.talrero.portal.service.view.IView;

/**
 * Interface for rule view API.
 * 
 * 
 */
public interface IRuleView extends IView
{
}
