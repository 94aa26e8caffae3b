/*
 * Handles the exportDataAsXML command by resolving the export root and returning the DOM document
 * that MigrationTools.exportDocument builds, which leaves serializing it to the component's
 * declared result serializers. exportRoot is static and package-visible so that exportData can
 * reuse the same lookup. When the bean lacks depth or exportAcls, they default to -1 and false. A
 * PortalException becomes a BizException naming this component.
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

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Document;

/**
 * Exports a thing (exportRoot, else resourceURI) as an xmlImport document
 * {@code <CONFIG><context alias="parent">thing</context></CONFIG>}, down to depth levels of children
 * (-1 for all), with its access entries when exportAcls is true.
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=exportDataAsXML",
		"type:String=wm_migration",
		"category:String=wm_migration",
		"securityRealm:String=securityrealm.command.administrative",
		"allowedResultSerializers:String=xml,true"
	},
	immediate = true
)
public class ExportDataAsXML extends Command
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
		// Matches the Document that handle returns, not a file or text result.
		return Document.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		MigrationBean bean = (MigrationBean)commandBean;
		try
		{
			return MigrationTools.exportDocument(context, exportRoot(bean),
					MigrationTools.getInt(bean, "depth", -1), MigrationTools.getBoolean(bean, "exportAcls", false));
		}
		catch (PortalException e)
		{
			throw new BizException(e, getComponentName());
		}
	}

	/** The thing to export: exportRoot, else the resourceURI; refused when neither names one. */
	static IThingID exportRoot(MigrationBean bean) throws PortalException
	{
		// exportRoot takes precedence. When both properties are set, resourceURI is ignored.
		Object ref = bean.getProperty("exportRoot");
		if (ref == null)
		{
			ref = bean.getProperty("resourceURI");
		}
		// A null result is refused just below, so callers never receive a null root.
		IThingID root = MigrationTools.resolveThing(ref);
		if (root == null)
		{
			// The message quotes the raw reference, so an absent one shows as [null]. The
			// component name is written out because this static method has no instance, which
			// means exportData also reports this failure as exportDataAsXML.
			throw new BizException("Nothing to export: exportRoot/resourceURI [" + ref + "] does not name a portal item", "exportDataAsXML");
		}
		return root;
	}
}
