/*
 * Exposes web space operations as an OSGi business policy registered under the name "webspace". On
 * activation it wraps the component configuration and initializes the inherited policy state from
 * it; on deactivation it shuts that state down. Each operation looks up a command by a fixed
 * string name through the inherited getCommand, casts it to the matching command type and
 * delegates to it with the same arguments. The same four names are appended to the parent's web
 * service command collection.
 */
package com.talrero.portal.bizPolicy.biz.webspace.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.webspace.IWebSpacePolicy;
import com.talrero.portal.bizPolicy.command.webspace.AddWebSpace;
import com.talrero.portal.bizPolicy.command.webspace.GetWebSpaceName;
import com.talrero.portal.bizPolicy.command.webspace.ListWebSpaces;
import com.talrero.portal.bizPolicy.command.webspace.RemoveWebSpace;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under both the specific and the generic policy interface, so lookups by either type
 * find this instance; immediate makes it activate as soon as its dependencies are satisfied.
 */
@Component(service = {IWebSpacePolicy.class, IBizPolicy.class},
    property = {"name:String=webspace", "category:String=webspace"},
    immediate = true)
public class WebSpacePolicy extends BizPolicy implements IWebSpacePolicy
{
  // Uses the runtime class, so a subclass logs under its own name.
  private Logger logger = LoggerFactory.getLogger(((Object)this).getClass());
  @Override
  @Activate
  protected void activate(Map<java.lang.String, java.lang.Object> config) throws InitializationException
  {
    if (logger.isInfoEnabled())
    {
      logger.info("Activating service");
    }
    // Builds the component data from the configuration map and this instance.
    OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
    // Initializes the inherited policy from the component data under the "services" key.
    init(data, "services");    
  }
  
     /**
      * Deactivates this component.
      */
    @Override
    @Deactivate
    protected void deactivate()
    {
      if (logger.isInfoEnabled())
      {
        logger.info("Deactivating service");
      }
      // Releases what init set up, mirroring activate.
      shutdown();
    }

	
	@Override
  public String getWebSpaceName(IContext oContext, IThingID webspaceID) throws BizException
  {
    // The name must resolve to a GetWebSpaceName command; a different command type under this name
    // makes the cast throw ClassCastException.
    GetWebSpaceName c = (GetWebSpaceName) getCommand(oContext, "getWebSpaceName");
    return c.getWebSpaceName(oContext, webspaceID);
  }

  @Override
  public IListView<IView> listWebSpaces(IContext oContext) throws BizException
  {
    ListWebSpaces lws = (ListWebSpaces) getCommand(oContext, "listWebSpaces");
    
    return lws.listWebSpaces(oContext);
  }

  @Override
  public void addWebSpace(IContext oContext, IThingID webspaceID, String alias) throws BizException
  {
    AddWebSpace aws = (AddWebSpace) getCommand(oContext, "addWebSpace");
    
    aws.addWebSpace(oContext, webspaceID, alias);
  }

  @Override
  public void removeWebSpace(IContext oContext, IThingID webspaceID) throws BizException
  {
    RemoveWebSpace aws = (RemoveWebSpace) getCommand(oContext, "removeWebSpace");
    
    aws.removeWebSpace(oContext, webspaceID);
  }

  /**
   * Returns a collection of web service commands in the policy.
   * @param oContext The IContext object that contains environmental information specific to the request.
   * @return a collection of web service commands in the policy.
   */
  @Override
  public Collection getWebServiceCommands(IContext oContext) throws PortalException{
  	// Adds to the collection returned by the parent, so the result holds the inherited commands
  	// plus these four, looked up by the same names the methods above use.
  	Collection commands = super.getWebServiceCommands(oContext);
  	commands.add(getCommand(oContext,"getWebSpaceName"));
  	commands.add(getCommand(oContext,"listWebSpaces"));
  	commands.add(getCommand(oContext,"addWebSpace"));		
  	commands.add(getCommand(oContext,"removeWebSpace"));
  	return commands;
  }
}
