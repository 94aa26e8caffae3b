/*
 * Converts a map of portlet preference names and values to an XML document and back, using one
 * JAXB context built at class load for the portletprefs schema package. save walks the inherited
 * property map and writes one preference element per non-null entry, then marshals it to a string;
 * save(Writer) writes that string out. load(String) accepts only text starting with "<" and hands
 * it to load(Reader), which unmarshals it and passes the decoded entries to setProperties. Values
 * with characters XML cannot carry are stored base64-encoded behind a marker prefix and decoded
 * again on load.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.schema.portletprefs.ObjectFactory;
import com.talrero.portal.schema.portletprefs.PortletPreferences;
import com.talrero.portal.schema.portletprefs.PreferenceType;
import com.talrero.rtl.encode.Base64;
import com.talrero.rtl.util.obj.impl.MapPropertyBag;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.jackrabbit.util.XMLChar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: PortletPreferencesPropertyBag<br>
 * </p>
 * <p>
 * Description: Custom PropertyBag used to encode/decode portlet preferences.<br>
 * </p>
 */
public class PortletPreferencesPropertyBag extends MapPropertyBag {

	private static final long serialVersionUID = -4533467951620070211L;

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	static final String PORTLET_PREFS_JAXB_PACKAGE = "com.talrero.portal.schema.portletprefs";

	private static final String UTF_8 = "UTF-8";

	private static final String BASE64_PREFIX = "{base64}";

	static JAXBContext jaxbContext;
	static {
		// The thread's context class loader is swapped to this class's loader while the context is
		// built, and restored in finally so the calling thread leaves unchanged; a JAXBException
		// fails class initialization.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(PortletPreferencesPropertyBag.class.getClassLoader());
			jaxbContext = JAXBContext.newInstance(PORTLET_PREFS_JAXB_PACKAGE, PortletPreferences.class.getClassLoader());
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		} finally {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}

	/**
	 * Constructs a PortletPreferencesPropertyBag object
	 */
	public PortletPreferencesPropertyBag() {
		super();
	}

	/**
	 * Constructs a PortletPreferencesPropertyBag object which wraps the specified property map.
	 *
	 * @param props
	 *            the initial property map
	 */
	public PortletPreferencesPropertyBag(Map<String, Object> props) {
		super(props);
	}

	public PortletPreferencesPropertyBag(PortletPreferencesImpl prefs) {
		// determine map of properties to load from PortletPreferencesImpl object
		for (Iterator<PreferenceImpl> iterator = prefs.m_currentPreferences.values().iterator(); iterator.hasNext();) {
			PreferenceImpl portletPref = iterator.next();
			// Each preference is stored as the array from getValuesAsArray, which save later
			// writes element by element.
			this.setProperty(portletPref.getName(), portletPref.getValuesAsArray());
		}
	}

	/**
	 * A value that already starts with the marker counts as invalid, so it is encoded too;
	 * otherwise load would wrongly strip and decode a plain value such as "{base64}abc".
	 */
	private boolean hasInvalidChars(String value) {
		if (value.startsWith(BASE64_PREFIX)) {
			return true;
		} else {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (!XMLChar.isValid(c)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * For example, a value containing a control character not allowed in XML becomes the marker
	 * followed by the base64 of its UTF-8 bytes, while "abc" is returned unchanged.
	 */
	private String encodeValue(String value) throws UnsupportedEncodingException {
		if (hasInvalidChars(value)) {
			StringBuilder builder = new StringBuilder();
			builder.append(BASE64_PREFIX);
			builder.append(new String(Base64.encode(value.getBytes(UTF_8)), UTF_8));
			value = builder.toString();
		}
		return value;
	}

	/**
	 * Inverse of encodeValue: strips the marker, base64-decodes the rest and reads the bytes as
	 * UTF-8; values without the marker pass through.
	 */
	private String decodeValue(String value) throws UnsupportedEncodingException {
		if (value.startsWith(BASE64_PREFIX)) {
			String trimmedString = value.substring(BASE64_PREFIX.length());
			byte[] bytes = Base64.decode(trimmedString.getBytes(UTF_8));
			return new String(bytes, UTF_8);
		}
		return value;
	}

	/**
	 * @see com.talrero.rtl.util.obj.ISerializableAnalog#load(java.io.Reader)
	 */
	@Override
	public void load(Reader storage) throws IOException {
		try {
			// unmarshal the stored preferences and populate the properties
			Unmarshaller um = jaxbContext.createUnmarshaller();
			PortletPreferences pp = (PortletPreferences) um.unmarshal(storage);
			Map<String, Object> props = new HashMap<String, Object>();
			for (PreferenceType pt : pp.getPreference()) {
				String name = pt.getName();

				List<String> values = pt.getValue();

				// Entries with an empty name are dropped. No values give null, one value gives a
				// String, several give a String[], so a saved one-element array reloads as a plain
				// String.
				if (!StringTools.isEmpty(name)) {
					Object value;
					if (values == null || values.size() == 0) {
						value = null;
					} else if (values.size() == 1) {
						value = decodeValue(values.get(0));
					} else {
						String strings[] = new String[values.size()];
						for (int i = 0; i < values.size(); i++) {
							strings[i] = decodeValue(values.get(i));
						}
						value = strings;
					}
					props.put(name, value);
				}
			}
			setProperties(props);
		} catch (JAXBException e) {
			logger.warn(e.getMessage(), e);
			// JAXB failures are logged and rethrown as IOException carrying only the message text.
			throw new IOException(e.getLocalizedMessage());
		}
	}

	/**
	 * @see com.talrero.rtl.util.obj.PropertyBag#load(java.lang.String)
	 */
	@Override
	public void load(String storage) throws IOException {
		if (storage == null) {
			return;
		}
		// Null input or text not starting with "<" is ignored, leaving the current properties
		// untouched.
		if (!storage.startsWith("<")) {
			return;
		}
		load(new StringReader(storage));
	}

	/**
	 * @see com.talrero.rtl.util.obj.ISerializableAnalog#save(java.io.Writer)
	 */
	@Override
	public void save(Writer storage) throws IOException {
		if (storage == null) {
			return;
		}

		storage.write(save());
	}

	/**
	 * @see com.talrero.rtl.util.obj.PropertyBag#save()
	 */
	@Override
	public String save() throws IOException {
		ObjectFactory of = new ObjectFactory();
		PortletPreferences pp = of.createPortletPreferences();
		List<PreferenceType> preferences = pp.getPreference();
		for (Map.Entry<String, Object> entry : m_props.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// Null values are skipped, so after a reload that name is absent from the map.
			if (value == null) {
				continue;
			}

			PreferenceType pt = of.createPreferenceType();
			preferences.add(pt);
			pt.setName(name);
			// Arrays of any component type are read by reflection; each element goes through
			// String.valueOf, so int[]{1, 2} becomes two values "1" and "2", and a null element
			// becomes "null".
			if (value.getClass().isArray()) {
				int length = Array.getLength(value);
				for (int i = 0; i < length; i++) {
					Object val = Array.get(value, i);
					String encoded = encodeValue(String.valueOf(val));;
					pt.getValue().add(encoded);
				}
			} else {
				String encoded = encodeValue(String.valueOf(value));
				pt.getValue().add(encoded);
			}
		}

		try {
			Marshaller m = jaxbContext.createMarshaller();
			StringWriter sw = new StringWriter();
			m.marshal(pp, sw);
			return sw.toString();
		} catch (JAXBException e) {
			logger.warn(e.getMessage(), e);
			throw new IOException(e.getLocalizedMessage());
		}
	}
}
