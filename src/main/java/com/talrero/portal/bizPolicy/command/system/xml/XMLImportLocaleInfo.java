package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.meta.ListChildren;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.XMLEncoder;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Import handler that sets the parent thing's name and description for one language.
 */
@Component(
        service = ICommand.class,
        property = {
                "name:String=xmlImport",
                "type:String=localeinfo",
                "category:String=system",
                "securityRealm:String=securityrealm.command.restricted",
                "axsrft:Boolean=true"
        },
        immediate = true
)
public class XMLImportLocaleInfo extends XMLImport 
{
	
  private Logger logger;	
  
  public XMLImportLocaleInfo() {
    logger = LoggerFactory.getLogger(getClass());
  }
  
  protected static final String PROP_LANG = "language";
  protected static final String PROP_NAME = "name";
  protected static final String PROP_DESC = "desc";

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
  
  protected IURI importNode
  (
      IContext          context,        
      Element           configElem, 
      IURI              parent,
      List<IURI>        uriList
  ) throws BizException, PortalException, PortalAccessException
	{
    // The parent must be an IThingID, or the cast throws. A null parent, or one without a thing,
    // is passed through unchanged.
    IThingID thingID = (IThingID)parent;
    if (thingID != null && thingID.getThing() != null)
    {
  		Map<String,String> properties = XMLUtil.getMapFromElementAttributes(configElem);
  		String language = properties.get(PROP_LANG);
  		// Without a language attribute, the element changes nothing.
  		if (StringTools.isEmpty(language)) {
  		  return parent;
  		}
  		
  		String name = properties.get(PROP_NAME);
  		if (StringTools.notEmpty(name)) {
  		  // Stored values are XML-decoded first, so the comparison and duplicate check see the
  		  // decoded text.
  		  name = XMLEncoder.encoder().decode(name);
  		  // The name is written only if it differs from the current one and no sibling already
  		  // uses it in that language.
  		  if (!name.equals(thingID.getThing().getName(language))) {
  		    if (!alreadyExist(context, name, language, thingID)) {
  		      thingID.getThing().setName(name, language);
  		    }
  		  }
  		}
  		
  		String desc = properties.get(PROP_DESC);
  		if (StringTools.notEmpty(desc)) {
        desc = XMLEncoder.encoder().decode(desc);
        // The description is written without any duplicate check.
        thingID.getThing().setDescription(desc, language);
      }
    }		
		return parent;
  }
  
  // Returns true, blocking the rename, when the thing has no parent. It also returns true when
  // another child of the same parent already has this name in this language, and logs that case as
  // a warning.
  private boolean alreadyExist(IContext ctx, String name, String language, IThingID targetThingID)
      throws PortalException, BizException
  {
    if (targetThingID.getThing().getParentID() != null) {
      IThing targetThing = targetThingID.getThing();
      IThingID parentThingID = targetThing.getParentID();
      
      ListChildren listChildren = new ListChildren();
      IListView<? extends IView> list = listChildren.listChildren(ctx, parentThingID, "cookie_folder_list", 3, new RightSet(new int[]{0}), 1, true);
      for (int i = 0; i < list.size(); i++) {
        IThingView view = (IThingView)list.get(i);
        // The target itself is excluded, so its own current name never counts as a clash.
        if ((view.getThingID() != null) &&
            !targetThingID.equals(view.getThingID())) {
          if (name.equals(view.getThingID().getThing().getName(language))) {
            BizException e = new BizException(BizPolicy.class, "POP.002.0118", 
                new Object[]{name, language, parentThingID, targetThing});
            logger.warn(e.getMessage(), e);
            return true;
          }
        }
      }
    } else {
      return true;
    }
    return false;
  }
}
