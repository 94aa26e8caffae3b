/*
 * An empty subclass that inherits all ContainerMechanics behaviour unchanged.
 */
package com.talrero.portal.mech.storage.impl;

public class BootstrapContainerMechanics extends ContainerMechanics {
}
