/*
 * Paging cookie type for thing lists, adding nothing to its base class.
 */
package com.talrero.portal.service.meta2.view.impl;

import com.talrero.portal.service.view.impl.BasePagingCookie;

public class ThingListCookie extends BasePagingCookie
{
}
