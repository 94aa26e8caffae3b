/*
 * Handles the exportData command by resolving the thing to export through
 * ExportDataAsXML.exportRoot, building its xmlImport document with MigrationTools.exportDocument,
 * and zipping that document in memory into a one-entry archive that is returned as a file bean.
 * Depth and exportAcls come from the same bean and default to -1 and false, as in exportDataAsXML,
 * so both commands build the same document from the same input. IOException and PortalException
 * are both wrapped in a BizException carrying this component's name.
 */
package com.talrero.portal.portlet.wm_migration.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Document;

/**
 * Exports a thing like exportDataAsXML, packed as a component archive: the document is the entry
 * WEB-INF/config/xmlImport.xml, which the install of the archive imports again. The archive is
 * named after exportName.
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=exportData",
		"type:String=wm_migration",
		"category:String=wm_migration",
		"securityRealm:String=securityrealm.command.administrative",
		"allowedResultSerializers:String=true"
	},
	immediate = true
)
public class ExportData extends Command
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
		return IPortalFileBean.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		MigrationBean bean = (MigrationBean)commandBean;
		try
		{
			// The lookup is shared with exportDataAsXML, so both commands accept the same
			// exportRoot or resourceURI and refuse it in the same way, before any archive is
			// built.
			IThingID root = ExportDataAsXML.exportRoot(bean);
			Document doc = MigrationTools.exportDocument(context, root,
					MigrationTools.getInt(bean, "depth", -1), MigrationTools.getBoolean(bean, "exportAcls", false));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Try-with-resources closes the zip before bytes.toByteArray() is read below. Closing
			// writes the archive's central directory, and without it the returned bytes would not
			// be a complete zip.
			try (ZipOutputStream zip = new ZipOutputStream(bytes))
			{
				zip.putNextEntry(new ZipEntry("WEB-INF/config/xmlImport.xml"));
				// The XML text is encoded as UTF-8 explicitly, not with the platform's default
				// charset.
				zip.write(XMLUtil.toString(doc).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			String name = MigrationTools.getString(bean, "exportName");
			// Without exportName the archive takes the exported thing's own name. For example, a
			// thing named Reports downloads as Reports.zip.
			if (name == null)
			{
				name = root.getThing().getName();
			}
			return new PortalFileBean("exportData", bytes.toByteArray(), name + ".zip", "application/zip", false);
		}
		catch (IOException e)
		{
			// An IOException here can only come from writing the archive into memory.
			throw new BizException(e, getComponentName());
		}
		catch (PortalException e)
		{
			throw new BizException(e, getComponentName());
		}
	}
}
