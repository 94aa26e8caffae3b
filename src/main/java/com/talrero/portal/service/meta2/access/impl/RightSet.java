/*
 * Subclass that passes each constructor argument unchanged to the matching superclass constructor
 * and adds no behaviour.
 */
package com.talrero.portal.service.meta2.access.impl;

import java.util.Collection;

/**
 * Right set.
 */
@Deprecated
public class RightSet extends com.talrero.portal.service.meta2.access.RightSet
{
    public RightSet() {}
    public RightSet(Collection<? extends Object> c) {
        // The raw cast lets a collection of any element type through.
        super((Collection) c);
    }
    public RightSet(int... rightValue) {
        super(rightValue);
    }
    @Deprecated
    public RightSet(int rightValues) {
        super(rightValues);
    }
    public RightSet(com.talrero.portal.service.meta2.access.RightSet rs) {
        super(rs);
    }
    public RightSet(String rightValues) {
        super(rightValues);
    }
}
