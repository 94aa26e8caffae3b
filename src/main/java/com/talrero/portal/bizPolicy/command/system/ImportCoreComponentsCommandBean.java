package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IComponentProvider;

/**
 * Bean to store provider for importing components.
 */
public class ImportCoreComponentsCommandBean extends CommandBean {
	
	private static final long serialVersionUID = 8308892265936836835L;
	/**
	 * The provider may be null until set; the command passes it on unchecked.
	 */
	protected IComponentProvider m_provider;
	protected String m_configLocation;

	/*
	 *  (non-Javadoc)
	 * @see com.talrero.portal.bizPolicy.command.IInitializableCommandBean#release()
	 */
	@Override
	public void release() {
		// The bean's fields are cleared after the superclass releases, so a reused bean keeps no
		// provider or location from an earlier call.
		super.release();
		m_provider = null;
		m_configLocation = null;
	}	

	/**
	 * Gets the provider.
	 *
	 * @return the provider
	 */
	public IComponentProvider getProvider() {
		return m_provider;
	}

	/**
	 * Sets the provider.
	 *
	 * @param provider the new provider
	 */
	public void setProvider(IComponentProvider provider) {
		m_provider = provider;
	}

	/**
	 * @return the configLocation
	 */
	public String getConfigLocation() {
		return m_configLocation;
	}

	/**
	 * @param configLocation the configLocation to set
	 */
	public void setConfigLocation(String configLocation) {
		m_configLocation = configLocation;
	}

}
