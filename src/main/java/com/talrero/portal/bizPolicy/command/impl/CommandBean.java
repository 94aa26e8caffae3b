/*
 * Turns loosely typed incoming values (plain strings, JSON text, maps, lists, DataHandlers) into
 * the typed values that a command bean's JavaBean properties declare, and exposes those properties
 * again as a map. The two-argument convertPropertyValue looks up the property descriptor and calls
 * the three-argument overload, which dispatches on the declared type; a null result from it means
 * "not handled", and the superclass conversion runs instead. The overload uses stringToMap and
 * stringToList for text and mapToObject for nested beans; mapToObject calls the overload again for
 * each entry, so nesting works to any depth. getProperties merges the superclass map with values
 * read through the descriptors that getPropertyDescriptors keeps.
 */
package com.talrero.portal.bizPolicy.command.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.parse.xml.DateFormatter;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.MapUtils;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.activation.DataHandler;
import javax.xml.rpc.holders.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommandBean extends MapPropertyBag implements ICommandBean
{
	private static final long serialVersionUID = 5662423930369040809L;
	private static transient Logger logger = LoggerFactory.getLogger(CommandBean.class);

	/**
	 * One static instance is shared by every bean; the Date branch of the conversion overload
	 * tries it first.
	 */
	private static final DateFormatter dateFormatter = new DateFormatter();
	
	public CommandBean()
	{
		super();
	}

	/**
	 * Because a null from the overload means "fall back", a typed conversion that yields null (for
	 * example a URI that neither acquires nor resolves) also falls through to the superclass
	 * conversion. The same happens when the bean has no descriptor for the name.
	 */
	@Override
	protected Object convertPropertyValue(String propertyName, Object propertyValue) throws PortalException
	{
		PropertyDescriptor desc = ObjectUtil.getPropertyDescriptor(this, propertyName);
		Object val = convertPropertyValue(propertyName, propertyValue, desc);
		if (val != null)
			return val;

		return super.convertPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Gets a GMT date format with a literal 'Z' suffix.
	 * 
	 * @return	Returns a GMT date format with a literal 'Z' suffix.
	 */
	protected SimpleDateFormat getSDF()
	{		
		// Times are shifted to GMT, and the 'Z' is quoted, so it is written as literal text and
		// never as a real offset. A new instance is built on every call, so callers never share
		// one SimpleDateFormat.
		SimpleDateFormat zulu = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		zulu.setTimeZone(TimeZone.getTimeZone("GMT"));
		return zulu;
	}
	
	protected SimpleDateFormat getSDFDotNet() 
	{
		// Here Z is unquoted, so the formatter writes a numeric RFC 822 offset, which under GMT is
		// always +0000.
		SimpleDateFormat zulu = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		zulu.setTimeZone(TimeZone.getTimeZone("GMT"));
		return zulu;
	}

	protected Object convertPropertyValue(String propertyName, Object propertyValue, PropertyDescriptor desc)
			throws PortalException
	{
		// Returns null when the descriptor is null or no branch produces a value. Branches are
		// tried in order and the first type test that matches wins, so a type that is both a Map
		// and a Collection takes the Map branch. IPagingCookie is matched with equals, so its
		// subtypes fall to the final branch.
		if (desc != null)
		{
			if (Calendar.class.isAssignableFrom(desc.getPropertyType()))
			{
				// The string is parsed as JSON content, so it must be a JSON number or a quoted
				// string. Values of any other kind return null here.
				if (propertyValue instanceof String)
				{
					try
					{
						ObjectMapper mapper = new ObjectMapper();
						Calendar calendar = mapper.readValue((String)propertyValue, Calendar.class);
						return calendar;
					}
					catch (IOException e)
					{
						throw PortalException.reuseOrWrapException(e);
					}
				}
			}
			else if (Date.class.isAssignableFrom(desc.getPropertyType()))
			{
				if (propertyValue instanceof String)
				{
					String propertyString = (String)propertyValue;
					// Any failure of the shared formatter is swallowed and Jackson is tried next.
					// Only the Jackson failure reaches the caller, wrapped as a PortalException.
					try 
					{
						return dateFormatter.convertToDateTime(propertyString);
					}
					catch (Exception e)
					{
					}
					try 
					{
						ObjectMapper mapper = new ObjectMapper();
						Calendar calendar = mapper.readValue(propertyString, Calendar.class);
						return calendar.getTime();
					}
					catch (Exception e)
					{
						throw PortalException.reuseOrWrapException(e);
					}
				}
			}
			else if (Number.class.isAssignableFrom(desc.getPropertyType()))
			{
				// Only values that are already numbers are converted, e.g. an Integer for a Long
				// property. Numeric strings are left to the superclass conversion.
				if (propertyValue instanceof Number)
				{
					return ObjectUtil.convertToType(propertyValue, desc.getPropertyType());
				}
			}
			else if (IURI.class.isAssignableFrom(desc.getPropertyType()))
			{
				if (propertyValue instanceof Map)
				{
					// A map form carries the text under the "value" key, and that entry must be a
					// String for the cast to succeed.
					propertyValue = (String)((Map)propertyValue).get("value");
				}
				if (propertyValue instanceof String)
				{
					// The trimmed text is first acquired as a URI; only if that yields null is it
					// resolved as a path. Both may yield null.
					IURI uri = PortalSystem.getPortalSystem().acquireURI(((String)propertyValue).trim());
					if (uri == null)
					{
						uri = PortalSystem.getPortalSystem().resolveURIByPath(((String)propertyValue).trim());
					}
					return uri;
				}
			}
			else if (Map.class.isAssignableFrom(desc.getPropertyType()))
			{
				if (propertyValue instanceof String)
				{
					// An empty string gives null, so the property falls through to the superclass
					// conversion.
					Map<String, ?> map = stringToMap((String) propertyValue);
					if (map != null)
						return map;
				}
			}
			else if (Collection.class.isAssignableFrom(desc.getPropertyType()))
			{
				if (propertyValue instanceof String)
				{
					List<?> list = stringToList((String) propertyValue);
					if (list != null)
						return list;
				}
			}
			else if (IRightSet.class.isAssignableFrom(desc.getPropertyType()))
			{
				// Accepts either list text or an existing collection, whose elements are treated
				// as strings by the RightSet constructor.
				Collection<?> rights = null;
				if (propertyValue instanceof String)
				{
					rights = stringToList((String)propertyValue);
				}
				else if (propertyValue instanceof Collection)
				{
					rights = (Collection<?>) propertyValue;
				}
				if (rights != null)
				{
					return new RightSet((Collection<String>) rights);
				}
			}
			else if (IPagingCookie.class.equals(desc.getPropertyType()))
			{
				Map<String, ?> map = null;
				if (propertyValue instanceof String)
				{
					map = stringToMap((String) propertyValue);
				}
				else if (propertyValue instanceof Map)
				{
					@SuppressWarnings("unchecked")
					Map<String, ?> pcm = (Map<String, ?>) propertyValue;
					map = pcm;
				}
				// Missing keys take defaults: order "ascending", pageSize 1, start 0, sort "name",
				// view "view". "resourceURI" is preferred over "resourceID". A value that is
				// neither a String nor an IURI leaves the item id null.
				if (map != null)
				{
					IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
					IDirServiceMechanics mechanics = (IDirServiceMechanics)mm.getMechanics("directoryservice");
					
					String order = MapUtils.getStringDef(map, "order", "ascending");
					int pageSize = MapUtils.getIntDef(map, "pageSize", 1);
					Object resObj = map.get("resourceURI");
					if (resObj == null)
						resObj = map.get("resourceID");
					IURI itemId = null;
					if (resObj instanceof String)
					{
						itemId = PortalSystem.getPortalSystem().acquireURI((String)resObj);
					}
					else if (resObj instanceof IURI)
					{
						itemId = (IURI)resObj;
					}
					String sort = MapUtils.getStringDef(map, "sort", "name");
					int start = MapUtils.getIntDef(map, "start", 0);
					String view = MapUtils.getStringDef(map, "view", "view");
					IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
					// The cookie is built for the user of the current context, acquired with true
					// passed to acquireContext.
					IContext context = cp.acquireContext(true);

					IPagingCookie newPagingCookie = mechanics.createPagingCookie(itemId, context.getUserID(), view, start, pageSize,
							sort, order);
					return newPagingCookie;
				}
			}
			else if (IPortalFileBean.class.isAssignableFrom(desc.getPropertyType()))
			{
				// The stream is not read here; it is handed to PortalFileBean open, together with
				// the handler's name and content type.
				if (propertyValue instanceof DataHandler)
				{
					DataHandler dh = (DataHandler) propertyValue;
					String filename = dh.getName();
					String contentType = dh.getContentType();
					InputStream fileData;
					try
					{
						fileData = dh.getInputStream();
					}
					catch (IOException e)
					{
						throw PortalException.reuseOrWrapException(e);
					}

					return new PortalFileBean(propertyName, fileData, filename, contentType, false);
				}

				Map<String, ?> map = null;
				if (propertyValue instanceof String)
				{
					map = stringToMap((String) propertyValue);
				}
				else if (propertyValue instanceof Map)
				{
					Map<String, String> m = (Map<String, String>) propertyValue;
					map = m;
				}
				if (map != null)
				{
					String filename = MapUtils.getStringDef(map, "filename", null);
					String contentType = MapUtils.getStringDef(map, "contentType", null);
					String data = MapUtils.getStringDef(map, "data", null);

					// Without a "data" entry nothing is built and null is returned. The data is
					// standard Base64, decoded with java.util.Base64.
					if (data != null)
					{
						byte[] fileData = Base64.getDecoder().decode(data);
						return new PortalFileBean(propertyName, fileData, filename, contentType, false);
					}
				}
			}
			else if (IThingIDList.class.isAssignableFrom(desc.getPropertyType()))
			{
				List<?> valuesList = null;
				if (propertyValue instanceof String)
				{
					valuesList = stringToList((String) propertyValue);
				}
				else if (propertyValue instanceof List)
				{
					valuesList = (List<?>) propertyValue;
				}
				if (valuesList != null)
				{
					List<IThingID> list = new ArrayList<IThingID>();
					// Elements that are already IThingIDs are kept. Strings are acquired as URIs
					// and kept only if the result is an IThingID. Anything else is dropped
					// silently, so ["x", 5] gives at most one entry.
					for (Object object : valuesList)
					{
						if (object instanceof IThingID)
						{
							list.add((IThingID) object);
						}
						else if (object instanceof String)
						{
							IURI uri = PortalSystem.getPortalSystem().acquireURI((String) object);
							if (uri instanceof IThingID)
							{
								list.add((IThingID) uri);
							}
						}
					}
					return new ThingIDList(list);
				}
			}
			else if (desc.getPropertyType().isArray())
			{
				List<?> valuesList = null;
				if (propertyValue instanceof String)
				{
					valuesList = stringToList((String) propertyValue);
				}
				else if (propertyValue instanceof List)
				{
					valuesList = (List<?>) propertyValue;
				}
				if (valuesList != null)
				{
					// Each element is converted to the component type. For "[1,2]" and an int[]
					// property, Jackson yields Integers that Array.set unboxes into the primitive
					// array. A map element becomes a bean through mapToObject unless the component
					// type is itself a Map.
					Class<?> propertyType = desc.getPropertyType().getComponentType();
					int len = valuesList.size();
					Object aObject = Array.newInstance(propertyType, len);
					for (int i = 0; i < len; i++)
					{
						Object item = valuesList.get(i);
						try
						{
							if (!Map.class.isAssignableFrom(propertyType) && item instanceof Map)
							{
								Object obj = mapToObject(propertyType, (Map<?, ?>) item);
								Array.set(aObject, i, obj);
							}
							else
							{
								Array.set(aObject, i, ObjectUtil.convertToType(item, propertyType));
							}
						}
						catch (Exception e)
						{
							throw PortalException.reuseOrWrapException(e);
						}
					}
					return aObject;
				}
			}
			else if (Holder.class.isAssignableFrom(desc.getPropertyType()))
			{
				// A value that is already the holder type is returned as is. Otherwise the first
				// public one-argument constructor found is used, and getConstructors returns
				// constructors in no set order. If converting or constructing fails, the exception
				// is thrown and no other constructor is tried.
				if (desc.getPropertyType().isInstance(propertyValue))
				{
					return propertyValue;
				}
				
				Constructor<?>[] constructors = desc.getPropertyType().getConstructors();
				if (constructors != null)
				{
					for (Constructor<?> constructor : constructors)
					{
						Parameter[] parameters = constructor.getParameters();
						if (parameters != null && parameters.length == 1)
						{
							Object convertedValue = null;
							try
							{
								Class<?> propertyType = parameters[0].getType();
								if (!Map.class.isAssignableFrom(propertyType) && propertyValue instanceof Map)
								{
									convertedValue = mapToObject(propertyType, (Map<?, ?>) propertyValue);
								}
								else
								{
									convertedValue = ObjectUtil.convertToType(propertyValue, parameters[0].getType());
								}
								return constructor.newInstance(convertedValue);
							}
							catch (Exception e)
							{
								throw PortalException.reuseOrWrapException(e);
							}
						}
					}
				}
			}
			else if (Locale.class.isAssignableFrom(desc.getPropertyType()))
			{
				if (propertyValue instanceof Map)
				{
					Locale value = null;
					Map<?, ?> m = (Map<?, ?>) propertyValue;
					String language = (String) m.get("language");
					String country = (String) m.get("country");
					String variant = (String) m.get("variant");
					// When "variant" is present but "country" is absent, the variant is ignored
					// and only the language is used.
					if (variant == null)
					{
						if (country == null)
						{
							value = new Locale(language);
						}
						else
						{
							value = new Locale(language, country);
						}
					}
					else
					{
						if (country == null)
						{
							value = new Locale(language);
						}
						else
						{
							value = new Locale(language, country, variant);
						}
					}
					return value;
				}
			}
			else
			{
				if (propertyValue instanceof Map)
				{
					// A map becomes a new instance of the property type, built by mapToObject, so
					// that type needs a public no-argument constructor.
					try
					{
						return mapToObject(desc.getPropertyType(), (Map<?, ?>) propertyValue);
					}
					catch (Exception e)
					{
						throw PortalException.reuseOrWrapException(e);
					}
				}
				else if (propertyValue instanceof String)
				{
					// JSON object text is parsed only when the property type cannot itself hold a
					// String, so String, CharSequence and Object properties keep the raw text.
					// Unlike stringToMap, the text is not trimmed before the "{" check.
					if (!desc.getPropertyType().isAssignableFrom(String.class)) 
					{
						if (((String)propertyValue).startsWith("{"))
						{
							ObjectMapper mapper = new ObjectMapper();
							TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
							try
							{
								HashMap<String, Object> o = mapper.readValue((String)propertyValue, typeRef);
								return mapToObject(desc.getPropertyType(), o);
							}
							catch (Exception e)
							{
								throw PortalException.reuseOrWrapException(e);
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	protected Object mapToObject(Class<?> propertyType, Map<?, ?> item) throws Exception
	{
		
		// Uses the public no-argument constructor. Keys are assumed to be strings; keys that match
		// no property are skipped.
		Constructor<?> constructor = propertyType.getConstructor();
		Object obj = constructor.newInstance();
		Map<String, Object> propsMap = (Map<String, Object>)item;
		Set<Map.Entry<String, Object>> entrySet = propsMap.entrySet();
		for (Map.Entry<String, Object> entry : entrySet)
		{
			PropertyDescriptor propertyDescriptor = ObjectUtil.getPropertyDescriptor(obj, entry.getKey());
			// fall back to the key without a leading underscore
			if (propertyDescriptor == null && entry.getKey().charAt(0)=='_')
			{
				propertyDescriptor = ObjectUtil.getPropertyDescriptor(obj, entry.getKey().substring(1));
			}
			if (propertyDescriptor != null)
			{
				// The recursive typed conversion runs first and the generic type conversion
				// second. If both give null, the property keeps its constructed default.
				Object convertedValue = convertPropertyValue(propertyDescriptor.getName(), entry.getValue(), propertyDescriptor);
				if (convertedValue == null)
				{
					convertedValue = ObjectUtil.convertToType(entry.getValue(), propertyDescriptor.getPropertyType());
				}
				if (convertedValue != null)
				{
					ObjectUtil.setProperty(obj, propertyDescriptor.getName(), convertedValue);
				}
			}
		}
		return obj;
	}

	
	protected Map<String, ?> stringToMap(String propertyValue) throws PortalException
	{
		// An empty string gives null, so callers treat the value as unconvertible rather than as
		// an empty map.
		if (StringTools.isEmpty(propertyValue))
			return null;
		
		String str = propertyValue;
		// Leading whitespace is ignored when detecting a JSON object. Text that is not JSON goes
		// to ListTools' own map format.
		if (str.trim().startsWith("{"))
		{
			ObjectMapper mapper = new ObjectMapper();
			TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
			try
			{
				return mapper.readValue(str, typeRef);
			}
			catch (IOException e1)
			{
				throw new PortalException(e1);
			}
		}
		else
		{
			return ListTools.stringToMap(str);
		}

	}
	
	protected List<?> stringToList(String propertyValue) throws PortalException
	{
		// Same shape as stringToMap: "[" after trimming selects JSON, and other text uses
		// ListTools' list format. Jackson parse errors are wrapped as PortalException.
		if (StringTools.isEmpty(propertyValue))
			return null;
		
		String str = propertyValue;
		if (str.trim().startsWith("["))
		{
			ObjectMapper mapper = new ObjectMapper();
			try
			{
				return mapper.readValue(str, List.class);
			}
			catch (IOException e1)
			{
				throw new PortalException(e1);
			}
		}
		else
		{
			return ListTools.stringToList(str);
		}

	}

	@Override
	public Map<String, Object> getProperties()
	{
		// When any descriptors exist, the superclass map is copied into a new HashMap before bean
		// values are added, and a bean value replaces a same-named bag entry. A descriptor whose
		// read fails, including one with no read method, is logged and skipped.
		Map<String, Object> props = super.getProperties();
		PropertyDescriptor[] propDesc = getPropertyDescriptors();
		if (propDesc.length > 0)
		{
			props = new HashMap<String, Object>(props);
			for (int i = 0; i < propDesc.length; i++)
			{
				try
				{
					Object propValue = propDesc[i].getReadMethod().invoke(this, (Object[])null);
					String propName = propDesc[i].getName();
					props.put(propName, propValue);
				}
				catch (Exception e)
				{
					logger.warn(e.getMessage(), e);
				}
			}
		}
		return props;
	}
	
	/**
	 * Returns the property descriptors used to serialize this object's properties.
	 * 
	 * @return	Returns the property descriptors used to serialize this object's
	 *			properties.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// IObjectPool- and IContext-typed properties are never included. Only descriptors that end
		// up with a write method are returned.
		ArrayList<PropertyDescriptor> descriptorList = new ArrayList<PropertyDescriptor>();
		PropertyDescriptor[] descriptors = ObjectUtil.getPropertyDescriptors(getClass());
		for (int i = 0; i < descriptors.length; i++)
		{
			if (descriptors[i].getPropertyType() == IObjectPool.class || descriptors[i].getPropertyType() == IContext.class)
			{
				continue;
			}
			if (excludePropertyDescriptor(descriptors[i].getName()))
				continue;
			// By default excludePropertyDescriptor has already skipped "properties", so this only
			// runs when a subclass stops excluding it; setProperties(Map) is then attached as its
			// write method.
			if (descriptors[i].getName().equals("properties"))
			{
				try
				{
					Method method = getClass().getMethod("setProperties", Map.class);
					descriptors[i].setWriteMethod(method);
				}
				catch (Exception e)
				{
					logger.warn(e.getMessage(), e);
				}
			}
			Method writeMethod = descriptors[i].getWriteMethod();
			if (writeMethod != null)
			{
				descriptorList.add(descriptors[i]);
			}
		}
		PropertyDescriptor[] descriptorArray = new PropertyDescriptor[descriptorList.size()];
		return descriptorList.toArray(descriptorArray);
	}
	
	/**
	 * Checks to see if the given property descriptor should be used to serialize this
	 * object's properties.
	 * 
	 * @param	propName
	 *			The name of the property descriptor being checked. 
	 * @return	Returns <code>true</code> if the property descriptor should be excluded.
	 */
	protected boolean excludePropertyDescriptor(String propName)
	{
		// Only "properties" is excluded by default, which keeps the bag's own map from appearing
		// as a nested property. Subclasses can override this to exclude more names.
		if ("properties".equals(propName))
			return true;
		return false;
	}
}
