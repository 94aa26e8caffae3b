package com.talrero.portal.event.install.impl;

import com.talrero.portal.event.install.IComponentDeploymentEvent;
import com.talrero.rtl.event.Event;

import java.io.IOException;

public class ComponentDeploymentEvent extends Event implements IComponentDeploymentEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 only if never assigned; both constructors overwrite it with the caller's action.
	 */
	private int m_action = -1;
	private String m_componentName = null;
	private String m_componentSourceLocation = null;
	/**
	 * Never assigned in this class, so getComponentDeployablePackage returns null unless a
	 * subclass sets it.
	 */
	private byte[] m_componentDeployablePackage = null;
	
	/**
	 * @param action the action type
	 * @param componentName the component name
	 */
	public ComponentDeploymentEvent(final int action, final String componentName) {
		m_action = action;
		m_componentName = componentName;
	}
	/**
	 * @param action the action type
	 * @param componentName the component name
	 * @param componentSourceLocation the component source location
	 * @throws IOException if an I/O error occurs.
	 */
	public ComponentDeploymentEvent(final int action, final String componentName, final String componentSourceLocation) throws IOException {
		m_action = action;
		m_componentName = componentName;
		m_componentSourceLocation = componentSourceLocation;
	}

	@Override
	public int getAction() {
		 return m_action;
	}

	@Override
	public String getComponentSourceLocation() {
		return m_componentSourceLocation;
	}
	@Override
	public String getComponentName() {
		return m_componentName;
	}
	@Override
	public byte[] getComponentDeployablePackage() {
		return m_componentDeployablePackage;
	}
}
