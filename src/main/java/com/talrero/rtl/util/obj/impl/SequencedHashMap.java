package com.talrero.rtl.util.obj.impl;

import java.util.LinkedHashMap;

/**
 * A hash map that keeps its keys in insertion order.
 */
public class SequencedHashMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Putting a key that is already present keeps its place in the order.
     */
    private static final long serialVersionUID = 1L;
}
