package com.talrero.rtl.logging;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.logging.impl.NoFolderCreator;
import com.talrero.rtl.util.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the name of the logging directory, using the folder creator class
 * given by the "log4j.folder.class" system property and the folder mask given
 * by the "log4j.folder.mask" system property.
 */
public class LoggingFolderManager implements IInitializable{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static LoggingFolderManager m_folderManager = null;
	/** The default folder creator class. */
	private static Class m_defaultFolderClass = NoFolderCreator.class;
	/** The folder creator class used to get the logging directory. */
	private Class m_folderCreatorClass = null;
	/** The mask for the folder name. */
	private String m_folderMask = null;
	
	/** Constructs the logging folder manager. */
	public LoggingFolderManager(){
		// When the property is unset, the NoFolderCreator class name is used.
		String folderClassName = System.getProperty("log4j.folder.class", m_defaultFolderClass.getName());
		try {
			m_folderCreatorClass = ObjectUtil.getClass(folderClassName);
		} catch(ClassNotFoundException cnfe) {
			// An unloadable class name is logged only at debug level, and the default creator
			// class is used instead.
			logger.debug(cnfe.getMessage(), cnfe);
			m_folderCreatorClass = m_defaultFolderClass;
		}
		// There is no default mask. It stays null when the property is unset and is passed
		// unchanged to createFolder.
		m_folderMask = System.getProperty("log4j.folder.mask");
	}

	/** Does nothing. */
	public void init(IComponentData data, String phase)	throws InitializationException {}
	/** Does nothing. */
	public void shutdown() {}
	
	/** Returns manager instance. */
	public static LoggingFolderManager getInstance() {
		// The instance is created lazily on the first call, and later calls return that same
		// instance.
		if (m_folderManager == null) {
			m_folderManager = new LoggingFolderManager();
		}
		return m_folderManager;
	}

	/** Returns folder creator object, or null if it cannot be created. */
	private ILoggingFolderCreator getFolderCreator() {
		ILoggingFolderCreator folderCreator = null;
		try {
			// A fresh creator is built on every call. Instantiation or cast failures are logged,
			// and the method returns null.
			Object instance = m_folderCreatorClass.newInstance();
			folderCreator = (ILoggingFolderCreator)instance;
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
		}
		return folderCreator;
	}

	/** Returns name of logging folder. */
	public String getLoggingDir(String primaryDir) {
		ILoggingFolderCreator folderCreator = getFolderCreator();
		return folderCreator.createFolder(primaryDir, m_folderMask);
	}

	/** Returns symbol mask of folder. */
	public String getFolderMask() {
		return m_folderMask;
	}
}
