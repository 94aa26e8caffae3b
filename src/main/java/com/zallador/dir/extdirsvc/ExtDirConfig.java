/*
 * Holds settings for the external directory service, read once in the constructor from the
 * service's ExtDirSvcThing and afterwards changed only through plain setters. A MetaException
 * while reading is logged, and the fields not yet read keep their defaults.
 */
package com.zallador.dir.extdirsvc;

import com.zallador.dir.extdirsvc.thing.ExtDirSvcThing;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.dir.impl.DirConfig;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.MetaException;

import org.slf4j.Logger;

public class ExtDirConfig extends DirConfig {
	private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "extdirsvc" });
	private String name;
	private String dirDataServiceName;
	private String configData;

	private boolean cacheEnabled;
	private boolean serviceEnabled;

	/**
	 * The cast requires the directory service thing to be an ExtDirSvcThing. serviceEnabled starts
	 * as true, so it stays enabled if reading fails before getServiceEnabled. Fields are read in
	 * order, so a failure leaves the earlier ones set and the later ones null or false.
	 */
	protected ExtDirConfig(DirService dirService) {
		super(dirService);
		serviceEnabled = true;
		ExtDirSvcThing thing = (ExtDirSvcThing) m_dirService.getDirectoryServiceThing();

		try {
			this.name = thing.getName();
			this.dirDataServiceName = thing.getDataProviderName();
			this.cacheEnabled = thing.getCacheEnabled();
			this.serviceEnabled = thing.getServiceEnabled();
			this.configData = thing.getConfigData();
		} catch (MetaException e) {
			this.logger.error(e.getMessage(), e);
		}

	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirDataServiceName() {
		return this.dirDataServiceName;
	}

	public void setDirDataServiceName(String dirDataServiceName) {
		this.dirDataServiceName = dirDataServiceName;
	}

	public boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public boolean isServiceEnabled() {
		return this.serviceEnabled;
	}

	public void setServiceEnabled(boolean serviceEnabled) {
		this.serviceEnabled = serviceEnabled;
	}

	public String getConfigData() {
		return this.configData;
	}

	public void setConfigData(String configData) {
		this.configData = configData;
	}

}
