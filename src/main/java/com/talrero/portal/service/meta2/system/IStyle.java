package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.thing.IThing;

/**
 * The Interface IStyle defines a theme or skin for the GUI widgets,
 * allowing the user to choose their favorite look and feel.
 *
 */
public interface IStyle extends IThing, IStyleInfo {

}
