/*
 * Reads a servlet web descriptor and exposes its top-level entries as plain Java values. The
 * constructor sniffs the schema location in the XML text, unmarshals with one of four JAXB
 * bindings, and stores the single root in parsedWebApp. Every getter then branches on that root's
 * runtime type and walks the matching shape. The unversioned WebApp has typed fields. The 2.4 root
 * has one mixed child list of bound objects. The 2.5 and 3.0 roots have mixed lists of JAXBElement
 * wrappers. Results are copied into the small static holder classes, so callers never touch
 * binding types unless they use getParsedWebApp.
 */
package com.talrero.portal.webapp.config;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.FileUtil;
import com.talrero.caf.common.XMLUtil;
import com.talrero.portal.schema.web.ContextParam;
import com.talrero.portal.schema.web.Description;
import com.talrero.portal.schema.web.DisplayName;
import com.talrero.portal.schema.web.EnvEntry;
import com.talrero.portal.schema.web.Icon;
import com.talrero.portal.schema.web.ResourceEnvRef;
import com.talrero.portal.schema.web.ResourceRef;
import com.talrero.portal.schema.web.SecurityRole;
import com.talrero.portal.schema.web.SmallIcon;
import com.talrero.portal.schema.web.WebApp;
import com.talrero.portal.schema.web2_4.DescriptionType;
import com.talrero.portal.schema.web2_4.DisplayNameType;
import com.talrero.portal.schema.web2_4.EnvEntryType;
import com.talrero.portal.schema.web2_4.IconType;
import com.talrero.portal.schema.web2_4.ParamValueType;
import com.talrero.portal.schema.web2_4.PathType;
import com.talrero.portal.schema.web2_4.ResourceEnvRefType;
import com.talrero.portal.schema.web2_4.ResourceRefType;
import com.talrero.portal.schema.web2_4.SecurityRoleType;
import com.talrero.portal.schema.web3_0.WebAppType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Construction is the only place parsedWebApp is assigned in this class, so each getter reads a
 * root fixed at creation time. Calling a getter several times re-walks the binding and builds
 * fresh lists and holders each call.
 */
public class WebDescriptorAdapter {
	
	/**
	 * Holds exactly one of four binding roots: WebApp, the 2.4 or 2.5 WebAppType, or the 3.0
	 * WebAppType. Every getter dispatches on which one it is, so adding a schema version means
	 * adding a branch to each getter.
	 */
	protected Object parsedWebApp = null;
	
	/**
	 * Parses a web descriptor from the stream and picks the JAXB binding from the schema location
	 * it references. The stream is consumed here; JAXB and IO errors propagate and leave no
	 * adapter.
	 */
	public WebDescriptorAdapter(InputStream xmlFileStream) throws IOException, JAXBException {
		// Used only to decide the schema version. In the mark branch it holds at most the first
		// 2048 bytes as text. In the other branch it holds the whole document.
		String peekBuffer = null;
		// Whether this branch runs depends on the caller's stream class. A BufferedInputStream
		// supports mark; a plain FileInputStream does not and takes the full-read branch below.
		if (xmlFileStream.markSupported()) {
			// The read limit matches the buffer size so reset() stays valid after reading up to
			// 2048 bytes; a larger read here would need a larger mark limit.
			xmlFileStream.mark(2048);
			// The peek size and the mark limit above must change together.
			byte buffer[] = new byte[2048];
			// A single read may return fewer than 2048 bytes, and unfilled slots stay zero, so the
			// peeked text can be shorter than the buffer; only substring matching is done on it.
			xmlFileStream.read(buffer);
			// Decodes with the platform default charset; the zero bytes left in unfilled slots
			// become NUL characters, which cannot create a false match for the URLs searched
			// below.
			peekBuffer = new String(buffer);
			// Rewinds to the marked start so the unmarshaller sees the document from its first
			// byte. Without it, parsing would begin 2048 bytes in, or wherever the read stopped,
			// and fail.
			xmlFileStream.reset();
		} else {
			// No mark support: buffer the whole stream so it can be read again
			peekBuffer = FileUtil.getContentToString(xmlFileStream);
			// The replacement stream is rebuilt from the decoded string using the platform default
			// charset, and later readers also use the default charset, so both sides must keep the
			// same encoding choice.
			xmlFileStream = new ByteArrayInputStream(peekBuffer.getBytes());
		}
		// The schema version is chosen by plain substring search for the schema location URL
		// within the peeked text, checked newest first; a descriptor naming none of the three URLs
		// falls through to the unversioned WebApp binding. When mark is supported only the first
		// 2048 bytes are searched, so a URL appearing later in the file is not seen there.
		if (peekBuffer.contains("http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd")) {
			// A new Unmarshaller is created for each parse rather than kept on the instance, so
			// adapters built on different threads do not share one.
			JAXBContext webDescriptorContext = WebDescriptorContext.getWeb30JaxbContext();
			Unmarshaller um = webDescriptorContext.createUnmarshaller();
			// Because the parser receives characters rather than bytes, the text is decoded here
			// with the default charset, not by any encoding named in the XML declaration.
			Reader webDescriptorReader = new InputStreamReader(xmlFileStream);
			// The versioned bindings return a JAXBElement wrapper, so the root value has to be
			// unwrapped, unlike the unversioned branch below.
			JAXBElement jaxbEle = (JAXBElement) um.unmarshal(XMLUtil.getSAXSource(webDescriptorReader));
			// If the root element is not bound to the 3.0 WebAppType, this cast throws
			// ClassCastException out of the constructor and parsedWebApp is never set.
			WebAppType webApp = (WebAppType) jaxbEle.getValue();
			// Assigned only after unmarshalling and the cast both succeed, so a half-parsed root
			// is never stored.
			this.parsedWebApp = webApp;
		} else if (peekBuffer.contains("http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd")) {
			JAXBContext webDescriptorContext = WebDescriptorContext.getWeb25JaxbContext();
			Unmarshaller um = webDescriptorContext.createUnmarshaller();
			Reader webDescriptorReader = new InputStreamReader(xmlFileStream);
			JAXBElement jaxbEle = (JAXBElement) um.unmarshal(XMLUtil.getSAXSource(webDescriptorReader));
			com.talrero.portal.schema.web2_5.WebAppType webApp = (com.talrero.portal.schema.web2_5.WebAppType) jaxbEle.getValue();
			this.parsedWebApp = webApp;
		} else if (peekBuffer.contains("http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd")) {
			JAXBContext webDescriptorContext = WebDescriptorContext.getWeb24JaxbContext();
			Unmarshaller um = webDescriptorContext.createUnmarshaller();
			Reader webDescriptorReader = new InputStreamReader(xmlFileStream);
			JAXBElement jaxbEle = (JAXBElement) um.unmarshal(XMLUtil.getSAXSource(webDescriptorReader));
			com.talrero.portal.schema.web2_4.WebAppType webApp = (com.talrero.portal.schema.web2_4.WebAppType) jaxbEle.getValue();
			this.parsedWebApp = webApp;
		} else {
			// Also reached for a schema location this class does not name. For example, a
			// web-app_3_1.xsd reference contains none of the three strings above, so it is
			// unmarshalled with the unversioned binding.
			JAXBContext webDescriptorContext = WebDescriptorContext.getWebJaxbContext();
			Unmarshaller um = webDescriptorContext.createUnmarshaller();
			Reader webDescriptorReader = new InputStreamReader(xmlFileStream);
			// The unversioned binding returns the root object directly with no JAXBElement
			// wrapper.
			WebApp webApp = (WebApp) um.unmarshal(XMLUtil.getSAXSource(webDescriptorReader));
			// The unversioned root is stored as WebApp, which the getters test first.
			this.parsedWebApp = webApp;
		}
	}

	
	/**
	 * Returns the display name for the given language, or null if none matches. For versioned
	 * descriptors the lang is compared exactly through EqualsUtil, so a null lang matches only
	 * entries without a lang attribute, and the first match wins. The unversioned form has a
	 * single display name and ignores lang.
	 */
	public String getDisplayName(String lang) {
		// The unversioned form has a single display-name field, so there is no list to scan.
		if (parsedWebApp instanceof WebApp) {
			DisplayName displayName = ((WebApp)parsedWebApp).getDisplayName();
			if (displayName != null) {
				return displayName.getValue();
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			// In 2.4 the mixed child list holds the bound objects themselves, so the type test is
			// applied to the element directly.
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				if (object instanceof DisplayNameType) {
					DisplayNameType displayNameType = (DisplayNameType) object;
					// Only a matching lang returns a value. If no entry carries the requested
					// lang, the method returns null and does not fall back to an entry without
					// lang.
					if (EqualsUtil.areEqual(lang, displayNameType.getLang())) {
						return displayNameType.getValue();
					}
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			// Only the accessor name matches 2.4. Here each item is a JAXBElement whose declared
			// type identifies the child kind.
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// In 2.5 and 3.0 children are wrapped in JAXBElement, so the declared type is
				// checked before the value is unwrapped and cast.
				if (com.talrero.portal.schema.web2_5.DisplayNameType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					// Guards the cast in case the wrapper's value is of a different class than its
					// declared type.
					if (val instanceof com.talrero.portal.schema.web2_5.DisplayNameType) {
						com.talrero.portal.schema.web2_5.DisplayNameType displayNameType = (com.talrero.portal.schema.web2_5.DisplayNameType) val;
						if (EqualsUtil.areEqual(lang, displayNameType.getLang())) {
							return displayNameType.getValue();
						}
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			// The 3.0 child list is read through a different accessor. Module-name and other
			// non-display-name entries in it are filtered out by the declared-type check.
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				if (com.talrero.portal.schema.web3_0.DisplayNameType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.DisplayNameType) {
						com.talrero.portal.schema.web3_0.DisplayNameType displayNameType = (com.talrero.portal.schema.web3_0.DisplayNameType) val;
						if (EqualsUtil.areEqual(lang, displayNameType.getLang())) {
							return displayNameType.getValue();
						}
					}
				}
			}
		}
		// Also returned when the root matches none of the four branches, for example when a
		// subclass has replaced parsedWebApp.
		return null;
	}



	/**
	 * Returns the description for the given language using the same lookup rules as
	 * getDisplayName; returns null when nothing matches.
	 */
	public String getDescription(String lang) {
		// As with display name, the unversioned form has one description and the lang argument is
		// not consulted.
		if (parsedWebApp instanceof WebApp) {
			Description description = ((WebApp)parsedWebApp).getDescription();
			if (description != null) {
				return description.getValue();
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				if (object instanceof DescriptionType) {
					DescriptionType descriptonType = (DescriptionType) object;
					// The first description whose lang matches ends the scan. Later duplicates
					// with the same lang are never read.
					if (EqualsUtil.areEqual(lang, descriptonType.getLang())) {
						return descriptonType.getValue();
					}
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// Top-level descriptions are told apart from descriptions nested inside other
				// entries because only direct children of the root are in this list.
				if (com.talrero.portal.schema.web2_5.DescriptionType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.DescriptionType) {
						com.talrero.portal.schema.web2_5.DescriptionType descriptionType = (com.talrero.portal.schema.web2_5.DescriptionType) val;
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							return descriptionType.getValue();
						}
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			// Same 3.0 list as getDisplayName, filtered here to description entries.
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				if (com.talrero.portal.schema.web3_0.DescriptionType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.DescriptionType) {
						com.talrero.portal.schema.web3_0.DescriptionType descriptionType = (com.talrero.portal.schema.web3_0.DescriptionType) val;
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							return descriptionType.getValue();
						}
					}
				}
			}
		}
		return null;
	}



	/**
	 * Returns the small icon path from the first icon entry that has one, regardless of language,
	 * or null when there is none.
	 */
	public String getSmallIcon() {
		// Only the small icon is read. Large icons in any form are never returned by this class.
		if (parsedWebApp instanceof WebApp) {
			Icon icon = ((WebApp)parsedWebApp).getIcon();
			if (icon != null) {
				// An icon element without a small-icon child yields null here, because the
				// unversioned form has only one icon.
				SmallIcon smallIcon = icon.getSmallIcon();
				if (smallIcon != null) {
					return smallIcon.getValue();
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				if (object instanceof IconType) {
					IconType iconType = (IconType) object;
					// An icon entry with only a large icon is passed over and the scan continues.
					// For example, icons [large "big.gif"] then [small "a.gif"] return "a.gif".
					PathType smallIcon = iconType.getSmallIcon();
					if (smallIcon != null) {
						return smallIcon.getValue();
					}
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				if (com.talrero.portal.schema.web2_5.IconType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.IconType) {
						com.talrero.portal.schema.web2_5.IconType iconType = (com.talrero.portal.schema.web2_5.IconType) val;
						// Each schema version has its own PathType class, so the small-icon types
						// cannot be shared across branches.
						com.talrero.portal.schema.web2_5.PathType smallIcon = iconType.getSmallIcon();
						if (smallIcon != null) {
							return smallIcon.getValue();
						}
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				if (com.talrero.portal.schema.web3_0.IconType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.IconType) {
						com.talrero.portal.schema.web3_0.IconType iconType = (com.talrero.portal.schema.web3_0.IconType) val;
						// Same first-with-a-small-icon rule as the 2.4 and 2.5 branches.
						com.talrero.portal.schema.web3_0.PathType smallIcon = iconType.getSmallIcon();
						if (smallIcon != null) {
							return smallIcon.getValue();
						}
					}
				}
			}
		}
		// Also reached when icon entries exist but none has a small icon.
		return null;
	}
	
	
	/**
	 * Collects context parameters in document order, returning an empty list when there are none.
	 * A missing name, value or description becomes null instead of raising an error.
	 */
	public List<ContextParamInfo> getContextParams(String lang) {
		// A new list is built per call and is owned by the caller, who may change it without
		// affecting the adapter.
		List<ContextParamInfo> contextParamList = new ArrayList<ContextParamInfo>();
		if (parsedWebApp instanceof WebApp) {
			// The unversioned form keeps context params in their own list, each with at most one
			// description, so lang is not used here.
			List<ContextParam> contextParams = ((WebApp)parsedWebApp).getContextParam();
			for (ContextParam contextParam : contextParams) {
				// Each name, value and description null check is independent, so one missing child
				// does not drop the entry.
				String name = contextParam.getParamName() == null ? null : contextParam.getParamName().getValue();
				String value = contextParam.getParamValue() == null ? null : contextParam.getParamValue().getValue();
				String description = contextParam.getDescription() == null ? null : contextParam.getDescription().getValue();
				ContextParamInfo info = new ContextParamInfo(name, value, description);
				contextParamList.add(info);
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			// In 2.4 the context params are mixed in with every other top-level child. Any
			// top-level child bound to ParamValueType is treated as a context parameter.
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				if (object instanceof ParamValueType) {
					ParamValueType paramType = (ParamValueType) object;
					String description = null;
					// Start at null so an entry whose descriptions have no matching lang reports
					// no description instead of borrowing another language's text.
					List<DescriptionType> descriptions = paramType.getDescription();
					// When several descriptions share the requested lang, the last one wins,
					// unlike getDescription where the first match is returned.
					for (DescriptionType descriptionType : descriptions) {
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							// Keeps overwriting on later matches. For descriptions ("en","A") then
							// ("en","B") and lang "en", the result is "B".
							description = descriptionType.getValue();
						}
					}
					String name = paramType.getParamName() == null ? null : paramType.getParamName().getValue();
					String value = paramType.getParamValue() == null ? null : paramType.getParamValue().getValue();
					// The entry is added even when its name or value is null, so callers must
					// tolerate null names.
					ContextParamInfo info = new ContextParamInfo(name, value, description);
					contextParamList.add(info);
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// Declared-type filter first, then instanceof on the value, as in the 2.5 getters
				// above.
				if (com.talrero.portal.schema.web2_5.ParamValueType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.ParamValueType) {
						com.talrero.portal.schema.web2_5.ParamValueType paramType = (com.talrero.portal.schema.web2_5.ParamValueType) val;
						String description = null;
						List<com.talrero.portal.schema.web2_5.DescriptionType> descriptions = paramType.getDescription();
						for (com.talrero.portal.schema.web2_5.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = paramType.getParamName() == null ? null : paramType.getParamName().getValue();
						String value = paramType.getParamValue() == null ? null : paramType.getParamValue().getValue();
						ContextParamInfo info = new ContextParamInfo(name, value, description);
						contextParamList.add(info);
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				// 3.0 context params are found in the module-name list and use the 3.0
				// ParamValueType.
				if (com.talrero.portal.schema.web3_0.ParamValueType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.ParamValueType) {
						com.talrero.portal.schema.web3_0.ParamValueType paramType = (com.talrero.portal.schema.web3_0.ParamValueType) val;
						String description = null;
						List<com.talrero.portal.schema.web3_0.DescriptionType> descriptions = paramType.getDescription();
						for (com.talrero.portal.schema.web3_0.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = paramType.getParamName() == null ? null : paramType.getParamName().getValue();
						String value = paramType.getParamValue() == null ? null : paramType.getParamValue().getValue();
						ContextParamInfo info = new ContextParamInfo(name, value, description);
						contextParamList.add(info);
					}
				}
			}
		}
		// Empty rather than null when the root has no context params or matches no branch.
		return contextParamList;
	}
	
	/**
	 * Collects env entries in document order with the same null and language rules as
	 * getContextParams.
	 */
	public List<EnvEntryInfo> getEnvEntries(String lang) {
		// Returned empty when nothing matches, never null.
		List<EnvEntryInfo> envEntryList = new ArrayList<EnvEntryInfo>();
		if (parsedWebApp instanceof WebApp) {
			List<EnvEntry> envEntries = ((WebApp)parsedWebApp).getEnvEntry();
			for (EnvEntry envEntry : envEntries) {
				String description = null;
				// The unversioned env entry carries a single optional description and ignores
				// lang.
				if (envEntry.getDescription() != null) {
					description = envEntry.getDescription().getValue();
				}
				String name = envEntry.getEnvEntryName() == null ? null : envEntry.getEnvEntryName().getValue();
				// The type is passed on as the text written in the descriptor. It is not loaded or
				// checked as a Java class.
				String type = envEntry.getEnvEntryType() == null ? null : envEntry.getEnvEntryType().getValue();
				String value = envEntry.getEnvEntryValue() == null ? null : envEntry.getEnvEntryValue().getValue();
				EnvEntryInfo info = new EnvEntryInfo(name, type, value, description);
				envEntryList.add(info);
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				// In 2.4, env entries are picked from the mixed child list by their bound class.
				if (object instanceof EnvEntryType) {
					EnvEntryType envEntry = (EnvEntryType) object;
					String description = null;
					List<DescriptionType> descriptions = envEntry.getDescription();
					for (DescriptionType descriptionType : descriptions) {
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							// Last matching description wins, as in getContextParams.
							description = descriptionType.getValue();
						}
					}
					String name = envEntry.getEnvEntryName() == null ? null : envEntry.getEnvEntryName().getValue();
					String type = envEntry.getEnvEntryType() == null ? null : envEntry.getEnvEntryType().getValue();
					String value = envEntry.getEnvEntryValue() == null ? null : envEntry.getEnvEntryValue().getValue();
					// Argument order is name, type, value, description. All four are Strings, so a
					// swap would still compile.
					EnvEntryInfo info = new EnvEntryInfo(name, type, value, description);
					envEntryList.add(info);
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// Exact declared-type match on the 2.5 EnvEntryType.
				if (com.talrero.portal.schema.web2_5.EnvEntryType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.EnvEntryType) {
						com.talrero.portal.schema.web2_5.EnvEntryType envEntry = (com.talrero.portal.schema.web2_5.EnvEntryType) val;
						String description = null;
						List<com.talrero.portal.schema.web2_5.DescriptionType> descriptions = envEntry.getDescription();
						for (com.talrero.portal.schema.web2_5.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = envEntry.getEnvEntryName() == null ? null : envEntry.getEnvEntryName().getValue();
						String type = envEntry.getEnvEntryType() == null ? null : envEntry.getEnvEntryType().getValue();
						String value = envEntry.getEnvEntryValue() == null ? null : envEntry.getEnvEntryValue().getValue();
						EnvEntryInfo info = new EnvEntryInfo(name, type, value, description);
						envEntryList.add(info);
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				// Exact declared-type match on the 3.0 EnvEntryType.
				if (com.talrero.portal.schema.web3_0.EnvEntryType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.EnvEntryType) {
						com.talrero.portal.schema.web3_0.EnvEntryType envEntry = (com.talrero.portal.schema.web3_0.EnvEntryType) val;
						String description = null;
						List<com.talrero.portal.schema.web3_0.DescriptionType> descriptions = envEntry.getDescription();
						for (com.talrero.portal.schema.web3_0.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = envEntry.getEnvEntryName() == null ? null : envEntry.getEnvEntryName().getValue();
						String type = envEntry.getEnvEntryType() == null ? null : envEntry.getEnvEntryType().getValue();
						String value = envEntry.getEnvEntryValue() == null ? null : envEntry.getEnvEntryValue().getValue();
						EnvEntryInfo info = new EnvEntryInfo(name, type, value, description);
						envEntryList.add(info);
					}
				}
			}

		}
		// Entries appear in the order their elements occur in the descriptor.
		return envEntryList;
	}


	/**
	 * Collects security roles in document order; the description follows the lang rule, and the
	 * last match wins.
	 */
	public List<SecurityRoleInfo> getSecurityRoles(String lang) {
		// A fresh list per call. Roles with no name are still included, with a null name.
		List<SecurityRoleInfo> securityRoleList = new ArrayList<SecurityRoleInfo>();
		if (parsedWebApp instanceof WebApp) {
			List<SecurityRole> secRoles = ((WebApp)parsedWebApp).getSecurityRole();
			for (SecurityRole secRole : secRoles) {
				String description = null;
				// Unversioned roles have one optional description and the lang argument is not
				// used.
				if (secRole.getDescription() != null) {
					description = secRole.getDescription().getValue();
				}
				// A missing role-name child gives null rather than an exception.
				String name = secRole.getRoleName() == null ? null : secRole.getRoleName().getValue();
				SecurityRoleInfo info = new SecurityRoleInfo(name, description);
				securityRoleList.add(info);
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				// In 2.4, security roles are taken from the mixed child list by their bound class.
				if (object instanceof SecurityRoleType) {
					SecurityRoleType secRole = (SecurityRoleType) object;
					String description = null;
					List<DescriptionType> descriptions = secRole.getDescription();
					for (DescriptionType descriptionType : descriptions) {
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							// A later description in the same lang replaces an earlier one.
							description = descriptionType.getValue();
						}
					}
					String name = secRole.getRoleName() == null ? null : secRole.getRoleName().getValue();
					SecurityRoleInfo info = new SecurityRoleInfo(name, description);
					securityRoleList.add(info);
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// Only JAXBElements declared as the 2.5 SecurityRoleType are read.
				if (com.talrero.portal.schema.web2_5.SecurityRoleType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.SecurityRoleType) {
						com.talrero.portal.schema.web2_5.SecurityRoleType secRole = (com.talrero.portal.schema.web2_5.SecurityRoleType) val;
						String description = null;
						List<com.talrero.portal.schema.web2_5.DescriptionType> descriptions = secRole.getDescription();
						for (com.talrero.portal.schema.web2_5.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = secRole.getRoleName() == null ? null : secRole.getRoleName().getValue();
						SecurityRoleInfo info = new SecurityRoleInfo(name, description);
						securityRoleList.add(info);
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				// Only JAXBElements declared as the 3.0 SecurityRoleType are read.
				if (com.talrero.portal.schema.web3_0.SecurityRoleType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.SecurityRoleType) {
						com.talrero.portal.schema.web3_0.SecurityRoleType secRole = (com.talrero.portal.schema.web3_0.SecurityRoleType) val;
						String description = null;
						List<com.talrero.portal.schema.web3_0.DescriptionType> descriptions = secRole.getDescription();
						for (com.talrero.portal.schema.web3_0.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = secRole.getRoleName() == null ? null : secRole.getRoleName().getValue();
						SecurityRoleInfo info = new SecurityRoleInfo(name, description);
						securityRoleList.add(info);
					}
				}
			}
		}
		// Empty when the descriptor declares no roles.
		return securityRoleList;
	}

	/**
	 * Collects resource env refs in document order, with the same rules as the other collectors.
	 */
	public List<ResourceEnvRefInfo> getResourceEnvRefs(String lang) {
		// A fresh list per call, in document order.
		List<ResourceEnvRefInfo> resourceEnvRefs = new ArrayList<ResourceEnvRefInfo>();
		if (parsedWebApp instanceof WebApp) {
			List<ResourceEnvRef> resEnvRefs = ((WebApp)parsedWebApp).getResourceEnvRef();
			for (ResourceEnvRef resEnvRef : resEnvRefs) {
				String description = null;
				if (resEnvRef.getDescription() != null) {
					description = resEnvRef.getDescription().getValue();
				}
				// Name and type are read independently, so either may be null in the resulting
				// holder.
				String name = resEnvRef.getResourceEnvRefName() == null ? null : resEnvRef.getResourceEnvRefName().getValue();
				String type = resEnvRef.getResourceEnvRefType() == null ? null : resEnvRef.getResourceEnvRefType().getValue();
				ResourceEnvRefInfo info = new ResourceEnvRefInfo(name, type, description);
				resourceEnvRefs.add(info);
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				// In 2.4, resource env refs are picked from the mixed child list by their bound
				// class.
				if (object instanceof ResourceEnvRefType) {
					ResourceEnvRefType resEnvRef = (ResourceEnvRefType) object;
					String description = null;
					List<DescriptionType> descriptions = resEnvRef.getDescription();
					for (DescriptionType descriptionType : descriptions) {
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							// Last matching description wins.
							description = descriptionType.getValue();
						}
					}
					String name = resEnvRef.getResourceEnvRefName() == null ? null : resEnvRef.getResourceEnvRefName().getValue();
					String type = resEnvRef.getResourceEnvRefType() == null ? null : resEnvRef.getResourceEnvRefType().getValue();
					ResourceEnvRefInfo info = new ResourceEnvRefInfo(name, type, description);
					resourceEnvRefs.add(info);
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// Exact declared-type match on the 2.5 ResourceEnvRefType.
				if (com.talrero.portal.schema.web2_5.ResourceEnvRefType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.ResourceEnvRefType) {
						com.talrero.portal.schema.web2_5.ResourceEnvRefType resEnvRef = (com.talrero.portal.schema.web2_5.ResourceEnvRefType) val;
						String description = null;
						List<com.talrero.portal.schema.web2_5.DescriptionType> descriptions = resEnvRef.getDescription();
						for (com.talrero.portal.schema.web2_5.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = resEnvRef.getResourceEnvRefName() == null ? null : resEnvRef.getResourceEnvRefName().getValue();
						String type = resEnvRef.getResourceEnvRefType() == null ? null : resEnvRef.getResourceEnvRefType().getValue();
						ResourceEnvRefInfo info = new ResourceEnvRefInfo(name, type, description);
						resourceEnvRefs.add(info);
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				// Exact declared-type match on the 3.0 ResourceEnvRefType.
				if (com.talrero.portal.schema.web3_0.ResourceEnvRefType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.ResourceEnvRefType) {
						com.talrero.portal.schema.web3_0.ResourceEnvRefType resEnvRef = (com.talrero.portal.schema.web3_0.ResourceEnvRefType) val;
						String description = null;
						List<com.talrero.portal.schema.web3_0.DescriptionType> descriptions = resEnvRef.getDescription();
						for (com.talrero.portal.schema.web3_0.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = resEnvRef.getResourceEnvRefName() == null ? null : resEnvRef.getResourceEnvRefName().getValue();
						String type = resEnvRef.getResourceEnvRefType() == null ? null : resEnvRef.getResourceEnvRefType().getValue();
						ResourceEnvRefInfo info = new ResourceEnvRefInfo(name, type, description);
						resourceEnvRefs.add(info);
					}
				}
			}
		}
		// Empty rather than null when none are declared.
		return resourceEnvRefs;
	}


	/**
	 * Collects resource refs in document order, with the same rules as the other collectors.
	 */
	public List<ResourceRefInfo> getResourceRefs(String lang) {
		// A fresh list per call, in document order.
		List<ResourceRefInfo> resourceRefs = new ArrayList<ResourceRefInfo>();
		if (parsedWebApp instanceof WebApp) {
			List<ResourceRef> resRefs = ((WebApp)parsedWebApp).getResourceRef();
			for (ResourceRef resRef : resRefs) {
				String description = null;
				if (resRef.getDescription() != null) {
					description = resRef.getDescription().getValue();
				}
				// The name comes from res-ref-name and the type from res-type. Other resource-ref
				// children are not copied into the holder.
				String name = resRef.getResRefName() == null ? null : resRef.getResRefName().getValue();
				String type = resRef.getResType() == null ? null : resRef.getResType().getValue();
				ResourceRefInfo info = new ResourceRefInfo(name, type, description);
				resourceRefs.add(info);
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_4.WebAppType) {
			List<Object> childElements = ((com.talrero.portal.schema.web2_4.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (Object object : childElements) {
				// In 2.4, resource refs are picked from the mixed child list by their bound class.
				if (object instanceof ResourceRefType) {
					ResourceRefType resRef = (ResourceRefType) object;
					String description = null;
					List<DescriptionType> descriptions = resRef.getDescription();
					for (DescriptionType descriptionType : descriptions) {
						if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
							// Last matching description wins.
							description = descriptionType.getValue();
						}
					}
					String name = resRef.getResRefName() == null ? null : resRef.getResRefName().getValue();
					String type = resRef.getResType() == null ? null : resRef.getResType().getValue();
					ResourceRefInfo info = new ResourceRefInfo(name, type, description);
					resourceRefs.add(info);
				}
			}
		} else if (parsedWebApp instanceof com.talrero.portal.schema.web2_5.WebAppType) {
			List<JAXBElement<?>> childElements = ((com.talrero.portal.schema.web2_5.WebAppType) parsedWebApp).getDescriptionAndDisplayNameAndIcon();
			for (JAXBElement<?> element : childElements) {
				// Exact declared-type match on the 2.5 ResourceRefType.
				if (com.talrero.portal.schema.web2_5.ResourceRefType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web2_5.ResourceRefType) {
						com.talrero.portal.schema.web2_5.ResourceRefType resRef = (com.talrero.portal.schema.web2_5.ResourceRefType) val;
						String description = null;
						List<com.talrero.portal.schema.web2_5.DescriptionType> descriptions = resRef.getDescription();
						for (com.talrero.portal.schema.web2_5.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = resRef.getResRefName() == null ? null : resRef.getResRefName().getValue();
						String type = resRef.getResType() == null ? null : resRef.getResType().getValue();
						ResourceRefInfo info = new ResourceRefInfo(name, type, description);
						resourceRefs.add(info);
					}
				}
			}
		} else if (parsedWebApp instanceof WebAppType) {
			List<JAXBElement<?>> childElements = ((WebAppType) parsedWebApp).getModuleNameOrDescriptionAndDisplayName();
			for (JAXBElement<?> element : childElements) {
				// Exact declared-type match on the 3.0 ResourceRefType.
				if (com.talrero.portal.schema.web3_0.ResourceRefType.class.equals(element.getDeclaredType())) {
					Object val = element.getValue();
					if (val instanceof com.talrero.portal.schema.web3_0.ResourceRefType) {
						com.talrero.portal.schema.web3_0.ResourceRefType resRef = (com.talrero.portal.schema.web3_0.ResourceRefType) val;
						String description = null;
						List<com.talrero.portal.schema.web3_0.DescriptionType> descriptions = resRef.getDescription();
						for (com.talrero.portal.schema.web3_0.DescriptionType descriptionType : descriptions) {
							if (EqualsUtil.areEqual(lang, descriptionType.getLang())) {
								description = descriptionType.getValue();
							}
						}
						String name = resRef.getResRefName() == null ? null : resRef.getResRefName().getValue();
						String type = resRef.getResType() == null ? null : resRef.getResType().getValue();
						ResourceRefInfo info = new ResourceRefInfo(name, type, description);
						resourceRefs.add(info);
					}
				}
			}
		}
		// Empty rather than null when none are declared.
		return resourceRefs;
	}




	/**
	 * Returns the raw binding root; callers must check which of the four types it is before using
	 * it.
	 */
	public Object getParsedWebApp() {
		// Returns the stored object itself, not a copy, so changes a caller makes to it show up in
		// later getter results.
		return parsedWebApp;
	}



	/**
	 * Plain holders for one descriptor entry; any field may be null when the descriptor omits it.
	 */
	public static class ContextParamInfo {
		/**
		 * Fields are package-private and not final, so code in this package can change them after
		 * construction.
		 */
		String name;
		String value;
		String description;
		public ContextParamInfo(String name, String value, String description) {
			this.name = name;
			this.value = value;
			this.description = description;
		}
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
		public String getDescription() {
			return description;
		}
		
	}

	/**
	 * Holds one role's name and its language-selected description. Either may be null.
	 */
	public static class SecurityRoleInfo {
		String name;
		String description;
		public SecurityRoleInfo(String name, String description) {
			this.name = name;
			this.description = description;
		}
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Holds one env entry. The type and value stay as raw descriptor text, with no conversion.
	 */
	public static class EnvEntryInfo {
		String name;
		String type;
		String value;
		String description;
		/**
		 * Callers pass name, type, value, description in that order. Since all are Strings, the
		 * compiler cannot catch a swapped pair.
		 */
		public EnvEntryInfo(String name, String type, String value, String description) {
			this.name = name;
			this.type = type;
			this.value = value;
			this.description = description;
		}
		public String getName() {
			return name;
		}
		public String getType() {
			return type;
		}
		public String getValue() {
			return value;
		}
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Holds one resource env ref: its name, its type text and the chosen description.
	 */
	public static class ResourceEnvRefInfo {
		String name;
		String type;
		String description;
		public ResourceEnvRefInfo(String name, String type, String description) {
			this.name = name;
			this.type = type;
			this.description = description;
		}
		public String getName() {
			return name;
		}
		public String getType() {
			return type;
		}
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Holds one resource ref. The type comes from the res-type element.
	 */
	public static class ResourceRefInfo {
		String name;
		String type;
		String description;
		/**
		 * Same argument order as ResourceEnvRefInfo: name, type, description.
		 */
		public ResourceRefInfo(String name, String type, String description) {
			this.name = name;
			this.type = type;
			this.description = description;
		}
		public String getName() {
			return name;
		}
		public String getType() {
			return type;
		}
		public String getDescription() {
			return description;
		}
	}
	
}
