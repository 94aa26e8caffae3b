package com.talrero.portal.mech.classmanager.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.classmanager.IClassManagerMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.portlet.IPortletProviderMechanics;
import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.SystemPaths;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Default implementation of IClassManagerMechanics that reloads and registers
 * deployment classes through the class manager.
 */
@Component(
		service = {IClassManagerMechanics.class,IMechanics.class},
		property = {"name:String=classmanager","category:String=classmanager"},
		immediate = true)
public class ClassManagerMechanics extends Mechanics implements IClassManagerMechanics {

	@Activate
	@Override
	protected void activate( Map<String, Object> config ) throws InitializationException
	{
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * Reloads the deployment classes for a thing type, so that new changes
	 * take effect right away (thing type specific classes)
	 * @param thingTypeName Thing type to reload
	 * @throws PortalException
	 */
	@Override
	public void reloadClassesForThingType(String thingTypeName) throws PortalException
	{
		// If the thing type has no portlet info, nothing is reloaded and no error is raised. This
		// assumes the "portletprovider" mechanics are registered. If they are not, a null ppm
		// causes a NullPointerException.
		IClassManager classManager = (IClassManager)PortalSystem.getClassManager();
		
		// get portlet info
		IMechanicsManager mm = (IMechanicsManager)PortalSystem.getMechanicsProvider();
		IPortletProviderMechanics ppm = (IPortletProviderMechanics)mm.getMechanics("portletprovider");
		IPortletInfo portletInfo = ppm.getPortletInfo(thingTypeName);
		if (portletInfo != null)
		{
			String groupName = portletInfo.getBundleName();
			// reset class cache for this thing type
			classManager.reloadClasses(groupName);
		}
	}
	
	@Override
	public void checkAndReloadClasses() throws PortalException
	{
		IClassManager classManager = (IClassManager)PortalSystem.getClassManager();
		classManager.checkForAutoReload();
	}
	
	// Maps are keyed by class-file name, such as "com/x/Foo.class", with the on-disk source path
	// as the value. Every file is read and copied into the system "classes" folder before any
	// class is registered. An IOException partway through leaves the earlier copies in place and
	// registers nothing.
	public void registerClassesFromFiles(Map<String,String> fileNames, String groupName) throws PortalException {
		try {
			Map<String, byte[]> classes = new HashMap<String, byte[]>(fileNames.size());
			for (Iterator<Map.Entry<String, String>> it = fileNames.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String,String> entry = it.next();
				
			    String classFileName = entry.getKey();
				String className = getClassNameFromFileName(classFileName);
				String classFilePath = entry.getValue();
				
				byte[] classData = FileUtil.getContentToByteArray(classFilePath);
				classes.put(className, classData);
				// copy .class file to the classes folder
				String destFilePath = SystemPaths.getSystemPath("classes", true) + classFileName;
				// The destination is the classes folder followed by the file name as given, so any
				// subfolders in the name are kept beneath that folder.
				FileUtil.copyFile(classFilePath, destFilePath, false);
			}
			
		    IClassManager classManager = (IClassManager)PortalSystem.getClassManager();
			classManager.registerClasses(classes, groupName);
		} catch (IOException ioe) {
			throw new PortalException(ioe);
		}

	}	

	
	// Converts a file name to a class name. For example, "\com\x\Foo.class" becomes "com.x.Foo".
	// The name must contain a '.'; otherwise substring throws.
	protected String getClassNameFromFileName(String fileName) {
		// extract java classname from fileName (path)
		// and ensure consistent format of class name
		String classname = fileName;
		// remove extension .class or .java 
		classname = classname.substring(0, classname.lastIndexOf('.'));
		// ensure forward slash only
		classname = PathUtil.ensureForwardSlashes(classname);
		// remove leading '/'
		classname = PathUtil.removeStartingSlash(classname);
		// replace all '/' with '.' to obtain java classname format
		classname = classname.replace('/', '.');
		return classname;
	}
	
}
