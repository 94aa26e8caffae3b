/*
 * Deprecated alias that adds nothing beyond the superclass and IConstants.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.IConstants;

@Deprecated
public class BaseComponent extends com.talrero.portal.system.BaseComponent implements IConstants {
}
