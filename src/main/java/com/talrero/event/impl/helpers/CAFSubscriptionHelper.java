package com.talrero.event.impl.helpers;

import com.talrero.caf.faces.render.util.Base64;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.event.ICAFSubscriptionBean;
import com.talrero.event.beans.CAFSubscriptionBean;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;

/**
 * Stores subscription beans as Base64-encoded serialized objects in a thing's info property.
 */
public class CAFSubscriptionHelper
{
   /*--------------------------------------------------------------------*\
   |  Methods
   \*--------------------------------------------------------------------*/
   
   /**
	* Gets the subscription bean associated with a given subscription ID.
	* @param webAppID - the containing web application
	* @param subscriptionID - the fully qualified ID of the subscription
	* @return The subscription bean.
	*/
   public static ICAFSubscriptionBean getSubscriptionBean(
	  String webAppID, IThingID subscriptionID) throws Exception
   {
	  // Any failure, including a missing info value, a decode error or a class mismatch, is logged
	  // and yields null instead of propagating.
	  try
	  {
		 // Get the serialized bean from the info field
		 String infoBlob = subscriptionID.getThing().getInfo();
		 // Uses the platform default charset for the bytes; saveSubscription builds the string the
		 // same way, so the round trip relies on matching defaults.
		 byte[] serializedBean = Base64.decode(infoBlob.getBytes());
		 
		 // Deserialize the bean and restore the serialization info
		 ClassLoader classLoader = CAFEventClassLoaderHelper.getClassLoader(webAppID);
		 ByteArrayInputStream bais = new ByteArrayInputStream(serializedBean);
		 // Deserializes with the web app's classloader so its bean classes resolve; if that loader
		 // is null the choice of loader is left to ObjectUtil.load.
		 CAFSubscriptionBean subscriptionBean = (CAFSubscriptionBean)
			ObjectUtil.load(bais, classLoader);
		 ICAFSubscriptionBean.SerializationInfo info = 
			new ICAFSubscriptionBean.SerializationInfo();
		 info.setWebAppID(webAppID);
		 info.setSubscriptionID(subscriptionID.toString());
		 // Serialization info is set after loading, giving the bean its web app and subscription
		 // IDs.
		 subscriptionBean.setSerializationInfo(info);
		 return subscriptionBean;
	  }
	  catch (Exception e)
	  {
		 LogUtils.log(e);
		 return null;
	  }
   }
   

   /**
	* Saves the serialized subscription bean in the infoBlob of the 
	* given thing.
	* @param subBean - the subscription bean to save
	* @param thingID - the fully qualified ID of the thing associated 
	* with the subscription
	*/
   public static void saveSubscription(
	  ICAFSubscriptionBean subBean, IThingID thingID) throws Exception
   {
	  // Serialize the subscription bean and convert to a string
	  byte[] serializedBean = ObjectUtil.save(subBean);
	  String stringBean = new String(Base64.encode(serializedBean));
	  
	  // Get hold of the command manager so we can update the thing properties
	  IContext context = ContextFactory.acquireContext(new HashMap());
	  ICommandManager cm =
		 PortalSystem.getComponentProvider(ICommandManager.class);
	  // The command is looked up by name and cast; a command of another type fails here.
	  UpdateProperties up =
		 (UpdateProperties)cm.getCommand(context, "updateProperties");
	  
	  // Save the serialized bean as the object's info
	  up.updateProperties(context, thingID, 
		 Collections.singletonMap("info", stringBean));
   }
}
