/*
 * Imports XML configuration from the file system paths on the command bean, expanding each
 * directory into every regular file beneath it. handle first flattens the paths through
 * processFilesList and processFile, then loads each file as a DOM document and passes its root
 * element to the inherited xmlImport, collecting all returned URIs. While the imports run, the
 * given context is the thread's current context. Whatever context was current before is put back
 * afterwards, even when an import fails.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Registered under the name held in COMMAND_NAME, unlike the other xmlImport components, which
 * share one name and differ by their type property.
 */
@Component(service = ICommand.class, property = { //
        "name:String=" + XMLImportFiles.COMMAND_NAME, //
        "category:String=system", //
        "securityRealm:String=securityrealm.command.restricted", //
        "axsrft:Boolean=true" //
}, immediate = true)
public class XMLImportFiles extends XMLImport {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
    public static final String COMMAND_NAME = "xmlImportFiles";
	
	// Overridden only to carry the activation annotation; all setup is inherited.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	// Carries the command's inputs: the paths to import and the locale passed to every xmlImport
	// call.
	public static class XMLImportFilesCommandBean extends CommandBean {

		private static final long serialVersionUID = -5799098902945494481L;
		
		protected Locale m_locale;
		protected String[] files;
		
		public XMLImportFilesCommandBean() {
			super();
		}
		
		public Locale getLocale() {
			return m_locale;
		}

		public void setLocale(Locale m_locale) {
			this.m_locale = m_locale;
		}
		
		public String[] getFiles() {
			return files;
		}
		
		public void setFiles(String[] files) {
			this.files = files;
		}
	}
	
	@Override
	protected String getCommandBeanClassName() {
		return XMLImportFilesCommandBean.class.getName();
	}
	
	@Override
	public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException {
		ICommandBean commandBean = createNewCommandBean();
		return initializeBean(context, commandBean, properties);
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		XMLImportFilesCommandBean bean = (XMLImportFilesCommandBean) commandBean;
		
		// The provider is fetched on each call, so the thread-context swap below works on whatever
		// provider is registered at that moment.
		IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
		IContext savedContext = null;
		try {
			// If the current context cannot be read, savedContext stays null, and the finally
			// block then sets the thread's context to null.
			savedContext = contextProvider.getCurrentContextForThread();
		} catch (PortalException e) {
			// ignore
		}
		
		List<IURI> result;
		try {
			contextProvider.setCurrentContext(context);
			
			String[] files = bean.getFiles();
			// Every path is expanded before any file is loaded, so a path that does not exist is
			// dropped quietly instead of failing partway through.
			List<String> filesList = processFilesList(files);
			
			result = new ArrayList<IURI>();
			for (String fileName : filesList) {
				Document doc = XMLUtil.loadDocument(fileName);
				
				logger.debug("Processing file: " + fileName);
				// URIs are appended in file order. A PortalException from any file stops the
				// remaining files and is rethrown wrapped as a BizException.
				result.addAll(xmlImport(context, doc.getDocumentElement(), null, bean.getLocale()));
			}
		} catch (PortalException e) {
			throw new BizException(e, "xmlImport");
		} finally {
			try {
				// Runs on success and on failure, so the caller's thread never keeps the command's
				// context.
				contextProvider.setCurrentContext(savedContext);
			} catch (PortalException e) {
				logger.warn(e.getMessage(),e);
			}
		}
		return result;
	}
	
	protected List<String> processFilesList(String[] files) {
		List<String> result = new ArrayList<String>();
		// For {"a.xml", "conf"}, where conf holds b.xml and sub/c.xml, the result is a.xml
		// followed by the absolute paths of b.xml and c.xml, in the order listFiles returns them.
		for (String file : files) {
			processFile(file, result);
		}
		
		return result;
	}
	
	protected void processFile(String fileName, List<String> result) {
		File file = new File(fileName);
		if (!file.exists()) {
			// ignore nonexisting files
			return;
		}
		
		// not a directory:
		if (file.isFile()) {
			// append it to the result
			result.add(fileName);
		} else {
			// Recursively process directory
			File[] dirFiles = file.listFiles();
			if (dirFiles == null) {
				// directory could not be read
				return;
			}
			for (File dirFile : dirFiles) {
				// Children are passed as absolute paths, so only top-level entries keep the form
				// the caller gave.
				processFile(dirFile.getAbsolutePath(), result);
			}
		}
	}
}
