package com.talrero.portal.bizPolicy.biz.system;

import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;

/**
 * Adds no methods of its own; contexts are handled only through the viewing calls inherited from
 * IViewablePolicy.
 */
public interface IContextPolicy
        extends IViewablePolicy {
} // End of interface IContextPolicy
