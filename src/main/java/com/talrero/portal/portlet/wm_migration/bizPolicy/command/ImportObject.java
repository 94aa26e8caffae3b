/*
 * Handles the importObject command. It locates the listing and resolves the optional install
 * parent once. Then, for each listing line, it loads that sub-folder's xmlImport.xml, retargets
 * the document's top-level context elements when a parent is set, and hands the root element to
 * the XMLImport command. Lines whose file is missing are logged and skipped, while an unreadable
 * document stops the run, leaving the earlier files imported. The result reports how many files
 * were imported and how many items XMLImport returned. The locale comes from the context, or from
 * the portal system locale when the context has none.
 */
package com.talrero.portal.portlet.wm_migration.bizPolicy.command;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.system.xml.XMLImport;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Imports what exportDataX (or a component's WEB-INF/assets folder) holds: infoFile is the
 * info.properties listing, or the folder holding it. Each line {@code <item>=<sub-folder>} names a
 * sub-folder whose xmlImport.xml goes through the xmlImport command. When installParent names an
 * item (anything but the placeholder {@value MigrationTools#INSTALL_ROOT_ALIAS}), the top-level
 * contexts are imported under it instead of the exported parents.
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=importObject",
		"type:String=wm_migration",
		"category:String=wm_migration",
		"securityRealm:String=securityrealm.command.administrative",
		"allowedResultSerializers:String=text,true"
	},
	immediate = true
)
public class ImportObject extends Command
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}

	@Override
	protected String getCommandBeanClassName()
	{
		return MigrationBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return String.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		MigrationBean bean = (MigrationBean)commandBean;
		String infoPath = MigrationTools.getString(bean, "infoFile");
		if (StringTools.isEmpty(infoPath))
		{
			throw new BizException("No info file given", getComponentName());
		}
		// Only the scheme is dropped. For example, file:/opt/assets/info.properties becomes
		// /opt/assets/info.properties.
		if (infoPath.startsWith("file:/"))
		{
			infoPath = infoPath.substring("file:".length());
		}
		File infoFile = new File(infoPath);
		// A folder gets info.properties appended, so either the folder or the listing file itself
		// is accepted.
		if (infoFile.isDirectory())
		{
			infoFile = new File(infoFile, MigrationTools.INFO_FILE);
		}
		if (!infoFile.isFile())
		{
			throw new BizException("Import info file not found: " + infoFile.getPath(), getComponentName());
		}
		try
		{
			String installParent = null;
			String parentRef = MigrationTools.getString(bean, "installParent");
			// An empty value or the placeholder leaves installParent null, so documents import
			// under the parents they were exported with.
			if (StringTools.notEmpty(parentRef) && !MigrationTools.INSTALL_ROOT_ALIAS.equals(parentRef))
			{
				IThingID parentID = MigrationTools.resolveThing(parentRef);
				if (parentID == null)
				{
					throw new BizException("installParent does not name a portal item: " + parentRef, getComponentName());
				}
				// Resolved once, before the loop. Its string form becomes the alias of every
				// retargeted context in every file.
				installParent = parentID.toString();
			}
			Locale locale = context.getLocale();
			if (locale == null)
			{
				locale = PortalSystem.getComponentProvider(IGlobalProvider.class).getPortalSystemLocale();
			}
			// The XMLImport command is fetched once and reused for every file in the listing.
			XMLImport xmlImport = (XMLImport)getManager().getCommand(context, XMLImport.XML_IMPORT);
			int files = 0;
			int things = 0;
			for (String line : Files.readAllLines(infoFile.toPath(), StandardCharsets.UTF_8))
			{
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
				{
					continue;
				}
				int eq = line.indexOf('=');
				// A line without '=' is taken whole as the folder name. For example, both item2
				// and reports=item2 point at item2.
				String folderName = eq >= 0 ? line.substring(eq + 1) : line;
				// Sub-folders are taken relative to the listing's own folder, not the working
				// directory.
				File xmlFile = new File(new File(infoFile.getParentFile(), folderName), MigrationTools.XML_IMPORT_FILE);
				if (!xmlFile.isFile())
				{
					logger.warn("importObject: no " + MigrationTools.XML_IMPORT_FILE + " for [" + line + "] in " + xmlFile.getParent());
					continue;
				}
				Document doc = XMLUtil.loadDocument(xmlFile.getPath());
				if (doc == null)
				{
					throw new BizException("Cannot read " + xmlFile.getPath(), getComponentName());
				}
				if (installParent != null)
				{
					// Only direct children of the document element are changed, so nested contexts
					// keep their aliases. The element name is matched without regard to case.
					for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
					{
						if (n instanceof Element && "context".equalsIgnoreCase(n.getNodeName()))
						{
							((Element)n).setAttribute("alias", installParent);
						}
					}
				}
				// files counts each document passed to XMLImport, and things adds up the URIs it
				// returns.
				List<IURI> imported = xmlImport.xmlImport(context, doc.getDocumentElement(), null, locale);
				files++;
				things += imported.size();
			}
			return "Imported " + files + " file(s), " + things + " item(s) from " + infoFile.getPath();
		}
		catch (IOException e)
		{
			throw new BizException(e, getComponentName());
		}
		catch (BizException e)
		{
			// Passed on unchanged, which keeps the messages raised above as they are.
			throw e;
		}
		catch (PortalException e)
		{
			throw new BizException(e, getComponentName());
		}
	}
}
