/*
 * Installs and uninstalls skins. prepare reads skinDeploy.xml from the temp folder and rejects
 * names that are not a single path segment. It then stores the descriptor element, the skin name
 * and the skin home (webroot/ui/skins/<name>) in the shared properties map. install always runs
 * register, which creates the skin under the "folder.skins" container through a system XML import,
 * or, if a skin of that name exists, updates its properties from the descriptor attributes.
 * uninstall reruns prePrepare and prepare to rebuild those entries, deletes the stored skin if one
 * is found, and removes its directory.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;

/**
 * This class is a service to install skin.
 * 
 * <p>
 * Overview of the deployment process is:
 * <ol>
 * <li>pre-prepare</li>
 * <li>prepare : read the skin descriptor</li>
 * <li>deploy</li>
 * <li>register : create or update the skin in the skins folder.</li>
 * </ol>
 * 
 * During the deployment, any exception in the steps above is considered as fatal. The exception will be passed out to
 * be processed by the component deployment service.
 */
@Component(service = IInstallService.class, property = { "name:String=skin", "category:String=services" }, immediate = true)
public class SkinInstallService extends BaseInstallService
{

	// Properties key under which prepare stores the validated skin name.
	public static final String PROP_SKIN_NAME = "skin.name"; // NON-NLS

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	@Override
	public void install(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		prePrepare(componentLocation, properties);
		boolean preDeployed = prepare(properties);
		if (!preDeployed)
			deploy(properties);
		// Unlike the language pack service, there is no optimized-install check, so register
		// always runs.
		register(properties);
	}

	@Override
	public void uninstall(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		prePrepare(componentLocation, properties);
		prepare(properties);

		//removing from the bo store
		Element deployElement = (Element) properties.get("descriptorSrc"); // NON-NLS
		// Same descriptor attribute that prepare validated and stored under PROP_SKIN_NAME.
		String childName = deployElement.getAttribute("name");
		IThingID targetFolder = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.skins"); // NON-NLS
		IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics containerMech = (IContainerMechanics) mechManager.getMechanics(targetFolder);
		IThingID childID = containerMech.getPrimaryChild(targetFolder, childName);
		// If the store has no skin of that name, the delete is skipped but the skin directory is
		// still removed.
		if (childID != null)
		{
			IContext context = ContextFactory.acquireContext(true);
			IBizPolicyManager bizManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IContainerPolicy containerPolicy = (IContainerPolicy) bizManager.getBizPolicy(targetFolder);
			containerPolicy.delete(context, childID);
		}
		
		//removing folder from the file system
		FileUtil.removeDirIgnoreException(new File((String) properties.get("skin.home")));
	}
	
	@Override
	protected boolean prepare(Map<String, Object> properties) throws PortalException
	{
		boolean preDeployed = super.prepare(properties);

		File file = new File((String) properties.get("temp.folder"), "skinDeploy.xml"); // NON-NLS
		Element descr = XMLUtil.loadDocument(file.getAbsolutePath()).getDocumentElement();

		String skinName = descr.getAttribute("name"); // NON-NLS
		// Keeps the name a single segment under ui/skins: "a/b", "a\b", "." and ".." are all
		// rejected, as is an empty name.
		if (StringTools.isEmpty(skinName) || skinName.contains("/") || skinName.contains("\\") // NON-NLS
			|| skinName.equals(".") || skinName.equals("..")) // NON-NLS
		{
			throw new PortalException(BizPolicy.class, "POP.002.0035", null);
		}

		properties.put("descriptorSrc", descr);
		properties.put(PROP_SKIN_NAME, skinName);
		String deployHome;
		try
		{
			// Resolves the web root so the skin home can be an absolute file path; IOExceptions
			// are rethrown as PortalException.
			deployHome = FileUtil.getRealLocation("webroot:/");
		}
		catch (IOException e)
		{
			throw PortalException.reuseOrWrapException(e);
		}
		// Example: a web root of "/srv/web" and the skin "blue" give "/srv/web/ui/skins/blue".
		properties.put("skin.home", String.format("%s/ui/skins/%s", deployHome, skinName)); // NON-NLS
		
		return preDeployed;
	}

	@Override
	protected FilenameFilter getUnpackFilenameFilter()
	{
		return new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				String manifest = "MANIFEST.MF";
				// Any name containing MANIFEST.MF, such as "META-INF/MANIFEST.MF", is left out of
				// the unpack; all other entries pass.
				if (name.contains(manifest))
				{
					return false;
				}
				return true;
			}
		};
	}

	@Override
	protected void deploy(Map<String, Object> properties) throws PortalException
	{
		super.deploy(properties);
		// Runs only when deploy itself runs, that is, when prepare did not report the skin as
		// pre-deployed.
		registerComponent("name=JSP", "properties", "classManager");
	}

	@Override
	protected void register(Map<String, Object> properties) throws PortalException
	{
		Element deployElement = (Element) properties.get("descriptorSrc"); // NON-NLS
		String childName = deployElement.getAttribute("name");
		IThingID targetFolder = (IThingID) PortalSystem.getPortalSystem().acquireURI("folder.skins"); // NON-NLS
		IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics containerMech = (IContainerMechanics) mechManager.getMechanics(targetFolder);
		// A null child means no skin of this name exists yet, which selects the create branch.
		IThingID childID = containerMech.getPrimaryChild(targetFolder, childName);

		IBizPolicyManager bizManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IContext context = ContextFactory.acquireContext(true);
		if (childID == null)
		{
			ISystemPolicy systemPolicy = (ISystemPolicy) bizManager.getBizPolicy("system"); // NON-NLS
			// The first object returned by the import is taken as the new skin's ID, and
			// doAfterInstall runs on that skin's own mechanics.
			childID = (IThingID) systemPolicy.xmlImport(context, deployElement, targetFolder).get(0); // NON-NLS
			IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(childID);
			basicMechanics.doAfterInstall(childID);
		}
		else
		{
			IContainerPolicy containerPolicy = (IContainerPolicy) bizManager.getBizPolicy(targetFolder);
			// An existing skin is updated in place from the descriptor attributes as a property
			// map; doAfterInstall is not run again.
			containerPolicy.updateProperties(context, childID, XMLUtil.getMapFromElementAttributes(deployElement));
		}
	}
	
	// Looks up the mechanics for the given URI through the mechanics manager on each call.
	protected IMechanics getMechanics(IURI uri) throws PortalException
	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		return mm.getMechanics(uri);
	}

	
}
