package com.talrero.event.impl.helpers;

import com.talrero.caf.event.ICAFEvent;
import com.talrero.caf.event.IMWSCAFEvent;
import com.talrero.rtl.event.IEvent;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Maps event class names to the CAF wrapper classes named in the eventMap properties file.
 */
public class CAFEventMapHelper
{
  /*--------------------------------------------------------------------*\
  |  Constants
  \*--------------------------------------------------------------------*/
  
  /** The URI of the file containing the Event mapping. */
  private static final String EVENT_CONFIG = "config:/eventMap.properties";
  
  /*--------------------------------------------------------------------*\
  |  Attributes
  \*--------------------------------------------------------------------*/
  
  /** The map of events to be used. */
  private static volatile Map<String,String> eventMap;
  
  /*--------------------------------------------------------------------*\
  |  Public Methods
  \*--------------------------------------------------------------------*/
  
  /**
	* Wraps the given OOTB Event with a CAF event.
	* @param event - the OOTB IEvent
	* @return The wrapper for the given OOTB event
	*/
  public static ICAFEvent wrapEvent(IEvent event)
	 throws Exception
  {
	 // Lazily loaded on first use; the null check is outside the synchronized initializer, so two
	 // threads may both load the map.
	 if (eventMap == null) initializeEventMap();
	 String eventClass = event.getClass().getName();
	 String targetClass = eventMap.get(eventClass);
	 // Events whose class has no entry in the mapping are not wrapped and yield null.
	 if (targetClass == null) return null;
	 Class targetClazz = ObjectUtil.getClass(targetClass);
	 // The target class must have a no-argument constructor and implement IMWSCAFEvent, or this
	 // throws.
	 IMWSCAFEvent cafEvent = (IMWSCAFEvent)targetClazz.newInstance();
	 cafEvent.setWrappedEvent(event);
	 return cafEvent;
  }
  
  /**
	* Initializes the set of events to be used in mapping IEvents to ICAFEvents.
	*/
  @SuppressWarnings("unchecked")
  private static synchronized void initializeEventMap()
	 throws Exception
  {
	 // The map is filled locally and assigned to the field only once complete.
	 Map<String,String> map = new HashMap<String,String>();
	 Properties configProps = FileUtil.loadPropertiesFile(EVENT_CONFIG);
	 Iterator keys = configProps.keySet().iterator();
	 while (keys.hasNext())
	 {
		Object keyObj = keys.next();
		Object valObj = configProps.get(keyObj);
		map.put(keyObj.toString(), valObj.toString());
	 }
	 eventMap = map;
  }
}
