/*
 * Rolls back a component by installing its rollback archive. importNode derives the archive
 * location from a <rollback> tag, and handle takes it from a command bean; both call rollback.
 * rollback resolves the location to a file and, only if that file exists, hands the location to
 * the installComponent command. It returns whether the file was found.
 */
package com.talrero.portal.bizPolicy.command.system.xml.record;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.install.InstallComponent;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Tag handler for the "xmlImport_rollback" command.
 */
@Component(
		service = ICommand.class,
		property = { 
				"name:String=xmlImport",
				"type:String=rollback",
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true" },
		immediate = true)
public class XMLImportRollback  extends XMLImport
{

    public static final String COMMAND_NAME = "xmlImport_rollback";
    private Logger logger = LoggerFactory.getLogger(getClass());
	
	// Bean for handle; its single value is what handle passes to rollback as the archive location.
	final static class XMLImportRollbackCommandBean extends CommandBean {
		private String componentName;
		public XMLImportRollbackCommandBean() {
		}
		
		public String getComponentName() {
			return this.componentName;
		}
		
		public void setComponentName(String componentName) {
			this.componentName = componentName;
		}
	}
	
    @Activate
	protected void activate(final Map<String, Object> config) throws InitializationException
	{
    	super.activate(config);
	}
	
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

    /**
     * Overrides base class implementation
     */
    protected IURI importNode(IContext ctx, Element configElem, IURI parent, List<IURI> namer)
        throws BizException, PortalException, PortalAccessException
    {
    	// An explicit recordingLocation takes precedence; componentName is only consulted when
    	// recordingLocation is empty.
    	String recordingLocation = configElem.getAttribute("recordingLocation");
		if ( StringTools.isEmpty(recordingLocation) ) {
			String componentName = configElem.getAttribute("componentName");
			if ( !StringTools.isEmpty(componentName) ) {
				String componentBaseName = StringTools.getFirstSegment(componentName, ".");
				
				String recordingFolder = configElem.getAttribute("recordingFolder");
				if ( StringTools.isEmpty(recordingFolder)) {
					// The folder falls back in order: the tag's recordingFolder, then the
					// context's recording folder, then ".".
					recordingFolder = XMLImport.getRecordingFolder(ctx);
					if ( StringTools.isEmpty(recordingFolder)) {
						recordingFolder = ".";
					}
				}
				//make it a bit easier for the user to rollback 
				//allow them to specify just a component name
				recordingLocation = String.format("home:/recordings/%s/%s-rollback.cdp", recordingFolder, componentBaseName);
			}
		}

		// Reached when neither recordingLocation nor componentName is set on the tag.
		if ( StringTools.isEmpty(recordingLocation) ) {
			throw new BizException("Rollback tag missing required properties");
		}
    	
		//call the command implementation
		rollback(ctx, recordingLocation);
        // The boolean from rollback is dropped, so a missing archive does not stop the import;
        // parent is returned unchanged.
        return parent;
    }

    protected String getCommandBeanClassName() {
        return XMLImportRollbackCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return String.class;
    }

    public Object handle(IContext ctx, ICommandBean cmdBean) throws BizException {
        if ( !(cmdBean instanceof XMLImportRollbackCommandBean ) ) {
        	// A null bean also reaches this line and fails with NullPointerException from getClass
        	// rather than IllegalArgumentException.
        	throw new IllegalArgumentException("Wrong Command Bean Type: " + cmdBean.getClass().getName());
        }
        XMLImportRollbackCommandBean rollbackCmdBean = (XMLImportRollbackCommandBean) cmdBean;
        // The bean value goes straight to rollback as the archive location, without the path
        // building that importNode applies.
        return rollback(ctx, rollbackCmdBean.getComponentName());
    }

    public boolean rollback(IContext ctx, String rollbackLocation) throws BizException {
    	logger.debug("rollback called for :" + rollbackLocation);
    	boolean rollbackFileExists  = false;
    	try {
	    	//See if it exists, if not then no need to perform rollback
	    	File rollbackFile = new File(FileUtil.getRealLocation(rollbackLocation));
	    	// A missing archive is not an error: the install is skipped and false is returned.
	    	rollbackFileExists = rollbackFile.exists();
	    	if ( rollbackFileExists ) {
		    	ICommandManager commandMgr = PortalSystem.getComponentProvider(ICommandManager.class);
				// The command is looked up through the command manager and cast, so an
				// "installComponent" command of another type would fail with ClassCastException.
				InstallComponent installComponent = (InstallComponent) commandMgr.getCommand(ctx, "installComponent");
				//assumes that no exception means everything turned out OK
				//nothing to really check here
				installComponent.installComponent(ctx, rollbackLocation, 4);
	    	}
    	} catch ( IOException ex ) {
    		// An IOException raised in the try is wrapped with the location as its component name.
    		throw new BizException(ex, rollbackLocation);
    	}
    	return rollbackFileExists;
    }
}
