/*
 * Exposes the two import operations of the wm_xt_sysdirsvc portlet type as an OSGi
 * directory-service business-policy component, layered on the inherited directory service policy.
 * Each import method looks up its command from the command manager by context, command name and
 * portlet type. If no command is found, it fails with a BizException that carries message key
 * POP.002.0005 and the command name. Otherwise it hands every argument unchanged to that command.
 * getWebServiceCommands appends both commands to the inherited list, and activation and
 * deactivation only pass through to the parent.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.bizPolicy;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.impl.DirServiceBizPolicy;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.bizPolicy.command.ImportLDIF;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.bizPolicy.command.ImportLegacySystemDirXML;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.IPortalFileBean;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The SysdirsvcBizPolicy is the service layer for managing system directory service portlet resources.
 * It extends the directory service biz policy with the LDIF and legacy
 * system directory XML import commands.
 */
@Component(
                property = { "name:String=wm_xt_sysdirsvc", "category:String=wm_xt_sysdirsvc" },
                service = { IDirServiceBizPolicy.class, IBizPolicy.class },
                immediate = true )
public class SysdirsvcBizPolicy extends DirServiceBizPolicy
{  
  // The portlet type used as the third key in every command lookup here; it matches the "type"
  // property declared on both command components.
  protected static final String PORTLET_TYPE = "wm_xt_sysdirsvc";

  @Override
  @Activate
  protected void activate( Map<String, Object> config_ ) throws InitializationException
  {
		super.activate( config_ );
  }
	
  @Override
  @Deactivate
  protected void deactivate()
  {
		super.deactivate();
	}
  
  public IDirPrincipalList importLDIF(IContext context_, IURI resourceURI_, IPortalFileBean ldifFile_, String userObjectClass_,
		  String groupObjectClass_, String userIDLdifAttributeName_, String groupIDLdifAttributeName_, String firstNameLdifAttributeName_,
		  String lastNameLdifAttributeName_, String emailLdifAttributeName_, String passwordLdifAttributeName_) throws BizException {
	  
	  // The lookup is keyed by context, command name and portlet type, and the cast assumes
	  // whatever is registered under importLDIF is an ImportLDIF.
	  ImportLDIF command = (ImportLDIF) getCommandManager().getCommand(context_,
		  		ImportLDIF.COMMAND_NAME, PORTLET_TYPE);
		  		
	  // A missing command becomes a BizException naming the command instead of a
	  // NullPointerException on the call below.
	  if (command == null) {
		throw new BizException(BizPolicy.class, "POP.002.0005", new Object[]{ ImportLDIF.COMMAND_NAME });
	  }
		  		
	  // The seven String settings after the file are all positional and share one type, so
	  // swapping two of them still compiles but imports with the wrong attribute names.
	  return command.importLDIF(context_, resourceURI_, ldifFile_, userObjectClass_, groupObjectClass_, userIDLdifAttributeName_, groupIDLdifAttributeName_,
			  firstNameLdifAttributeName_, lastNameLdifAttributeName_, emailLdifAttributeName_, passwordLdifAttributeName_);
  }

  // Same lookup, check and delegate sequence as importLDIF, but only the context, resource URI and
  // XML file are passed on.
  public IDirPrincipalList ImportLegacySystemDirXML(IContext context_, IURI resourceURI_, IPortalFileBean xmlFile_) throws BizException {
	  
	  ImportLegacySystemDirXML command = (ImportLegacySystemDirXML) getCommandManager().getCommand(context_,
		  		ImportLegacySystemDirXML.COMMAND_NAME, PORTLET_TYPE);
		  		
	  if (command == null) {
		throw new BizException(BizPolicy.class, "POP.002.0005", new Object[]{ ImportLegacySystemDirXML.COMMAND_NAME });
	  }
		  		
	  return command.importLegacySystemDirXML(context_, resourceURI_, xmlFile_);
  }

  @Override
  public Collection getWebServiceCommands(IContext context_) throws PortalException
  {
    // The collection returned by the parent is extended in place and returned, so it must accept
    // add.
    Collection commands = super.getWebServiceCommands(context_);
    // These entries come from the inherited getCommand helper rather than the command manager
    // lookup used by the import methods.
    commands.add(getCommand(context_, ImportLDIF.COMMAND_NAME, PORTLET_TYPE));
    commands.add(getCommand(context_, ImportLegacySystemDirXML.COMMAND_NAME, PORTLET_TYPE));
    return commands;
  }

}
