/*
 * Handles the exportDataX command in two passes. It first reads the descriptor and resolves every
 * listed item, then creates the target folder and writes one export per item, followed by the
 * listing. Because all resolving finishes before the first write, a bad descriptor line stops the
 * command with nothing written. Sub-folders are numbered item1, item2 and so on in descriptor
 * order, and the same depth and exportAcls apply to every item.
 */
package com.talrero.portal.portlet.wm_migration.bizPolicy.command;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Exports the items that a descriptor file lists into a target folder, the layout the import
 * (importObject) and the asset listing readers take: one sub-folder per item holding its
 * xmlImport.xml, and info.properties with one line {@code <item>=<sub-folder>} per item.
 * <p>
 * The descriptor (exportDescFilePath) names one item per line, by alias, URI or path; empty lines
 * and lines starting with '#' are skipped. A relative targetFolderName is taken next to the
 * descriptor.
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=exportDataX",
		"type:String=wm_migration",
		"category:String=wm_migration",
		"securityRealm:String=securityrealm.command.administrative",
		"allowedResultSerializers:String=text,true"
	},
	immediate = true
)
public class ExportDataX extends Command
{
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
		String descPath = MigrationTools.getString(bean, "exportDescFilePath");
		String target = MigrationTools.getString(bean, "targetFolderName");
		// The emptiness test comes first so that a null path short-circuits before new File(null),
		// which would throw a NullPointerException.
		if (StringTools.isEmpty(descPath) || !new File(descPath).isFile())
		{
			throw new BizException("Export descriptor file not found: " + descPath, getComponentName());
		}
		if (StringTools.isEmpty(target))
		{
			throw new BizException("No target folder given", getComponentName());
		}
		// The path is made absolute so that getParentFile is not null for a bare name such as
		// list.txt, which is needed when resolving a relative target below.
		File descFile = new File(descPath).getAbsoluteFile();
		File targetFolder = new File(target);
		if (!targetFolder.isAbsolute())
		{
			// For example, descriptor /data/exp/list.txt with target out writes into
			// /data/exp/out.
			targetFolder = new File(descFile.getParentFile(), target);
		}
		int depth = MigrationTools.getInt(bean, "depth", -1);
		boolean acls = MigrationTools.getBoolean(bean, "exportAcls", false);
		try
		{
			// every line must name an item before anything is written
			List<String> refs = new ArrayList<String>();
			List<IThingID> items = new ArrayList<IThingID>();
			for (String line : Files.readAllLines(descFile.toPath(), StandardCharsets.UTF_8))
			{
				// The reference is trimmed, so indentation and trailing spaces do not affect
				// resolution. The trimmed text is also what is written to info.properties.
				String ref = line.trim();
				if (ref.isEmpty() || ref.startsWith("#"))
				{
					continue;
				}
				IThingID item = MigrationTools.resolveThing(ref);
				if (item == null)
				{
					throw new BizException("Export descriptor line does not name a portal item: " + ref, getComponentName());
				}
				// refs and items stay index-aligned: refs.get(i) is the line that resolved to
				// items.get(i).
				refs.add(ref);
				items.add(item);
			}
			if (items.isEmpty())
			{
				throw new BizException("Export descriptor names no item: " + descPath, getComponentName());
			}
			// An existing target folder is reused. Files.newBufferedWriter and Files.write
			// truncate any file of the same name that is already there.
			targetFolder.mkdirs();
			StringBuilder info = new StringBuilder();
			for (int i = 0; i < items.size(); i++)
			{
				// Folder names come from position, not from the reference. For example, the third
				// listed item goes to item3 whatever its alias or path.
				String folderName = "item" + (i + 1);
				File itemFolder = new File(targetFolder, folderName);
				itemFolder.mkdirs();
				// Each writer is closed before the next item is exported, so at most one file is
				// open at a time.
				try (Writer writer = Files.newBufferedWriter(new File(itemFolder, MigrationTools.XML_IMPORT_FILE).toPath(), StandardCharsets.UTF_8))
				{
					writer.write(XMLUtil.toString(MigrationTools.exportDocument(context, items.get(i), depth, acls)));
				}
				// importObject takes the part after the '=' as the sub-folder to read.
				info.append(refs.get(i)).append('=').append(folderName).append('\n');
			}
			// The listing is written only after every item file is written, so it exists only when
			// all exports succeeded.
			Files.write(new File(targetFolder, MigrationTools.INFO_FILE).toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
			return "Exported " + items.size() + " item(s) to " + targetFolder.getPath();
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
