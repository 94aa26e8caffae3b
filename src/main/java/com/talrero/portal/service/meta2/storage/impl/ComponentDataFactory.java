/*
 * Abstract factory base for component data things, adding nothing to FormFactory.
 */
package com.talrero.portal.service.meta2.storage.impl;

public abstract class ComponentDataFactory extends FormFactory {
}
