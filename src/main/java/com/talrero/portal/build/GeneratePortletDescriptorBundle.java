/*
 * Generates a Java ListResourceBundle source file from the strings in a portlet's two descriptors,
 * as an Ant task. Ant fills the path attributes through the setters, then calls execute, which
 * parses portlet.xml and wm-portlet.xml together via PortletProvider and derives the bundle's
 * package and class name. If the target .java file is at least as new as both descriptors,
 * generation is skipped. Otherwise it builds the whole source in memory and overwrites the file.
 * In both cases it sets the descriptor.bundle.uptodate project property to "true".
 */
package com.talrero.portal.build;

import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.schema.portletapp.DescriptionType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.portletapp.ValueType;
import com.talrero.portal.schema.wmportletapp.ControllerLayoutType;
import com.talrero.portal.schema.wmportletapp.ControllerMethodType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceGroupType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceType;
import com.talrero.portal.schema.wmportletapp.PropertyEditorParamType;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.rtl.encode.Encoder;
import com.talrero.rtl.encode.JavaEncoder;
import com.talrero.rtl.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
  * Ant taskdef to generate a portlet's ResourceBundle based on the
  * strings from the portlet descriptors.
  */
public class GeneratePortletDescriptorBundle extends Task
{
	private String portletXml = null;
	private String wmPortletXml = null;
	private String outDir = null;
	/**
	 * Appended to the generated class name, so "_de" turns MyResources into MyResources_de; the
	 * default empty string adds nothing.
	 */
	private String localeSuffix = "";
	/**
	 * Set to "true" both when the bundle is skipped as current and after it is rewritten, so later
	 * targets can test it either way.
	 */
	protected static final String PROPERTY_UPTODATE =
		"descriptor.bundle.uptodate";
	
	public String getPortletXml()
	{
		return portletXml;
	}
	
	/**
	 * Ant maps each task attribute to the matching setX method by reflection, so these setters are
	 * the task's build-file interface and must run before execute.
	 */
	public void setPortletXml(String portletXml)
	{
		this.portletXml = portletXml;
	}
	
	public String getWmPortletXml()
	{
		return wmPortletXml;
	}
	
	public void setWmPortletXml(String wmPortletXml)
	{
		this.wmPortletXml = wmPortletXml;
	}
	
	public String getOutDir()
	{
		return outDir;
	}
	
	public void setOutDir(String outDir)
	{
		this.outDir = outDir;
	}
	
	public String getLocaleSuffix()
	{
		return localeSuffix;
	}
	
	public void setLocaleSuffix(String localeSuffix)
	{
		this.localeSuffix = localeSuffix;
	}
	
	/**
	 * Works in order: load descriptors, choose names, check timestamps, build the source text,
	 * write the file. Any failure on the way ends in the BuildException at the bottom.
	 */
	public void execute() throws BuildException
	{
		try
		{
			// The generated file uses the platform line separator; "\r\n" is only the fallback
			// when the property is absent.
			String lineSeperator = System.getProperty("line.separator", "\r\n");
			// Applied to every descriptor value placed between double quotes in the generated
			// source, so the text lands inside a Java string literal.
			Encoder encoder = JavaEncoder.encoder();
			
			PortletProvider.PortletDescriptorWrapper wrapper = null;
			
			// The thread's context loader is swapped for PortletProvider's own loader only while
			// parsing. The finally block restores it even if loading throws, so Ant's thread is
			// left unchanged.
			ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
			
			try
			{
				Thread.currentThread().setContextClassLoader(
					PortletProvider.class.getClassLoader());
				
				wrapper =
					PortletProvider.loadPortletDescriptor(
						new InputStreamReader(
							new FileInputStream(getPortletXml()), "UTF-8"),
						new InputStreamReader(
							new FileInputStream(getWmPortletXml()),
							"UTF-8"));             
			}
			finally
			{
				Thread.currentThread().setContextClassLoader(oldCl);
			}
			
			// Only the first portlet in each descriptor is used; an empty list throws here and
			// surfaces as a BuildException.
			PortletType portletType =
				wrapper.getPortletApp().getPortlets().get(0);
			com.talrero.portal.schema.wmportletapp.PortletType wmPortletType =
				wrapper
					.getWmPortletApp().getWmPortlet().get(0);
		
			String className = null;
			String packageName = null;
			
			// see if the portlet's resource-bundle was specified, which
			//  we'll use as the default
			if (portletType.getResourceBundle() != null &&
				!StringTools.isEmpty(portletType.getResourceBundle()
					.getValue()))
			{
				// Split at the last dot, so "com.acme.res.MyResources" with suffix "_fr" gives
				// package com.acme.res and class MyResources_fr.
				String bundleName = portletType.getResourceBundle().getValue();
				// split this at the last "."
				int index = bundleName.lastIndexOf('.');
				packageName = bundleName.substring(0, index);
				className = bundleName.substring(index + 1) + getLocaleSuffix();
			}
			else
			{
				// derive the class name from the portlet name: the part after
				// the first '_', followed by "DescriptorResources" and the
				// locale suffix, with the first letter upper-cased.
			    String componentName = portletType.getPortletName().getValue();
			    
			    // find first '_'
			    int index = componentName.indexOf('_');
			    
				// For portlet name "acme_calendar", index is 4, giving
				// "calendarDescriptorResources". After the next step it becomes
				// "CalendarDescriptorResources" in package
				// com.talrero.portal.portlet.acme_calendar.resources. With no '_', index is -1 and
				// the whole name is used.
				className =
					componentName.substring(index + 1) + "DescriptorResources" +
					getLocaleSuffix();
				className =
					className.substring(0,1).toUpperCase() +
					className.substring(1);
				  
				// package name is com.talrero.portal.portlet.<componentname>.resources
				packageName = "com.talrero.portal.portlet."+ componentName + ".resources";		
			}
			
			// fully qualified name of the resource bundle class
			String resourceBundleClassName = packageName + "." + className;
		
			// Step 0: Check to see if a regeneration of the resource bundle is necessary.
			// Place as close to the beginning as is reasonable to check.
			
			File file = new File(getOutDir(),
				resourceBundleClassName.replace('.', '/') + ".java");	   	  
			
			// Level 4 is Ant's debug level, so these timestamps only show with -debug; a missing
			// file reports 0.
			log("outDir timestamp        : " + file.lastModified(), 4);
			log("portletXML timestamp    : " +
				new File(getPortletXml()).lastModified(), 4);
			log("wm-portletXML timestamp: " +
				new File(getWmPortletXml()).lastModified(), 4);
			
			// if the out file exists and is not before 
			// both of the time stamps of related input files
			if (file.exists() && 
				file.lastModified() >= new File(getPortletXml()).lastModified() &&
				file.lastModified() >= new File(getWmPortletXml()).lastModified()
				)
			{
				// Regeneration is skipped only when the output exists and its timestamp is not
				// older than either descriptor. Touching either XML file forces a rewrite. Level 2
				// is Ant's info level.
				log("Portlet Descriptor ResourceBundle is uptodate", 2);
				// Set here too, because the early return skips the assignment at the end of the
				// method.
				project.setProperty(PROPERTY_UPTODATE, "true");
				return;
			}
			
			log("Portlet Descriptor ResourceBundle is out of date, regenerating it", 2);
			
			// The whole source is assembled before the file is touched, so an exception during
			// assembly leaves any existing file in place.
			StringBuffer buffer = new StringBuffer();
		    
			buffer.append("package ").append(packageName).append(";")
				.append(lineSeperator);
			buffer.append(lineSeperator);
			buffer.append("import java.util.ListResourceBundle;")
				.append(lineSeperator);
		    
			buffer.append(lineSeperator);
			buffer.append("/**").append(lineSeperator);
			// The current time goes into the header comment, so each regeneration changes the file
			// contents.
			buffer.append(" * ---- ").append(new Date()).append(lineSeperator);
			buffer.append(" * WARNING: This file is auto-generated during " +
				"the portlet build.  Any manual changes will be ")
				.append(lineSeperator);
			buffer.append(" *    overwritten the next time the portlet is built.  " +
				"Place resource strings that are not related to the")
				.append(lineSeperator);
			buffer.append(" *    portlet descriptor files into a different class!")
				.append(lineSeperator);
			buffer.append(" **/").append(lineSeperator);
			buffer.append("public class ").append(className).append(
				" extends ListResourceBundle {")
				.append(lineSeperator);
			buffer.append(lineSeperator);
			buffer.append("    protected Object[][] getContents() {")
				.append(lineSeperator);
			buffer.append("        return new Object[][] {")
				.append(lineSeperator);
		    
			// title
			if (portletType.getPortletInfo() != null &&
				portletType.getPortletInfo().getTitle() != null &&
				portletType.getPortletInfo().getTitle().getValue() != null)
			{
				// The title is emitted only when the element and its value exist. Without it, the
				// generated bundle has no javax.portlet.title key.
				buffer.append("            {\"javax.portlet.title\", \"")
					.append(encoder.encode(
						portletType.getPortletInfo().getTitle().getValue()))
					.append("\"},")
					.append(lineSeperator);
			}
			
			// short-title
			if (portletType.getPortletInfo() != null &&
				portletType.getPortletInfo().getShortTitle() != null &&
				portletType.getPortletInfo().getShortTitle().
				getValue() != null)
			{
				buffer.append("            {\"javax.portlet.short-title\", \"")
					.append(encoder.encode(
						portletType.getPortletInfo().getShortTitle()
							.getValue()))
					.append("\"},")
					.append(lineSeperator);
			}
			
			// category
			if (wmPortletType != null && wmPortletType.getCategory() != null)
			{
				buffer.append("            {\"javax.portlet.category\", \"")
					.append(encoder.encode(wmPortletType.getCategory()))
					.append("\"},")
					.append(lineSeperator);
			}
			
			// description
			Iterator it;
			// Holds the first description with no lang or lang "en"; later matches are ignored,
			// and descriptions in other languages never qualify.
			DescriptionType enDesc = null;
			
			it = portletType.getDescriptions().iterator();
			
			while (it.hasNext())
			{
				DescriptionType descType = (DescriptionType)it.next();
				
				// accept the first description without a lang attribute
				//  or with 'en'
				if (descType.getLang() == null || "en".equals(
					descType.getLang()))
				{
					enDesc = descType;
					break;
				}
			}
			// Unlike title and short-title, a description entry is always written, using an empty
			// string when no suitable description was found.
			buffer.append("            {\"javax.portlet.description\", \"")
				.append(encoder.encode(enDesc == null ? "" :
					enDesc.getValue())).append("\"},")
				.append(lineSeperator);
			buffer.append(lineSeperator);		    
		    
			// Preferences and Preference groups
			// First, for easier lookups later, build up a map from
			//  preference name to its wm-portlet.xml preference.
			Map portletPrefMap = new HashMap();
			// Keying by name lets each portlet.xml preference find its wm-portlet.xml counterpart
			// in one lookup. If two wm preferences share a name, the later one replaces the
			// earlier.
			// Both descriptors may leave out their preferences element; that gives no entries.
			it = wmPortletType.getPortletPreferences() == null ? Collections.emptyIterator() :
				wmPortletType.getPortletPreferences().getPreference().iterator();
			while (it.hasNext())
			{
				// Each wm-portlet.xml preference is stored under its plain name, matching the
				// portlet.xml name value used in the lookup below.
				PortletPreferenceType prefType =
					(PortletPreferenceType)it.next();
				
				portletPrefMap.put(prefType.getName(), prefType);
			}
			
			it = portletType.getPortletPreferences() == null ? Collections.emptyIterator() :
				portletType.getPortletPreferences().getPreferences().iterator();
			while (it.hasNext())
			{
				PreferenceType prefType = (PreferenceType)it.next();
				String preferenceName = prefType.getName().getValue();
				PortletPreferenceType wmPrefType =
					(PortletPreferenceType)portletPrefMap.get(preferenceName);
				
				if (wmPrefType == null)
				{
					// Logged at Ant's default level without failing. The name and description
					// entries are omitted, but the value entry below is still generated.
					log("no preference in wm-portlet.xml for " +
						preferenceName);
				}
				else
				{
					// display-name
					if (wmPrefType.getDisplayName() != null)
					{
						// For a preference named "color" this yields the key
						// javax.portlet.preference.name.color.
						buffer.append("            {\"javax.portlet." +
							"preference.name.")
							.append(preferenceName).append("\", \"")
							.append(encoder.encode(
							wmPrefType.getDisplayName())).append("\"},")
							.append(lineSeperator);
					}
					
					// description
					buffer.append("            {\"javax.portlet.preference." +
						"description.").append(preferenceName).append("\", " +
						"\"").append(encoder.encode(
						wmPrefType.getDescription() == null ? "" :
						wmPrefType.getDescription())).append(
						"\"},").append(lineSeperator);
				}
				
				// value - accommodate for multi-valued preferences
				List valueList = prefType.getValues();
				// Values ["red","blue"] produce {"javax.portlet.preference.value.color", new
				// String[] {"red", "blue"} },. A single value produces a plain string, with null
				// written as "", and no values produce "".
				buffer.append("            {\"javax.portlet.preference." +
					"value.").append(preferenceName).append("\", ")
					.append(valueList.size() > 1 ? "new String[] {" : "");
				if (valueList.size() > 1)
				{
					Iterator valueIt = valueList.iterator();
					while (valueIt.hasNext())
					{
						ValueType valueType = (ValueType)valueIt.next();
						
						buffer.append("\"").append(encoder.encode(
							valueType.getValue())).append("\"");
						if (valueIt.hasNext())
							buffer.append(", ");
					}
				}
				else if (valueList.size() == 1)
				{
					ValueType valueType = (ValueType)valueList.get(0);
					
					String v = valueType.getValue();
					if (v == null)
						v = "";
					
					buffer.append("\"").append(encoder.encode(v))
						.append("\"");
				}
				else
				{
					buffer.append("\"\"");
				}
				// Closes the String[] initializer opened above only in the multi-valued case, then
				// the entry itself.
				buffer.append(valueList.size() > 1 ? "} " : "")
					.append("},").append(lineSeperator);
				
				// property editor
				if (wmPrefType != null &&
					wmPrefType.getPropertyEditor() != null &&
					wmPrefType.getPropertyEditor().getParam() != null)
				{
					Iterator editorParamIt =
						wmPrefType.getPropertyEditor().getParam().iterator();
					while (editorParamIt.hasNext())
					{
						PropertyEditorParamType paramType =
							(PropertyEditorParamType)editorParamIt.next();
						
						// Params named "titles" or "values" are turned into a list by
						// ListTools.stringToList and emitted as String[] entries. Every other
						// param is written as a single string.
						if ("titles".equals(paramType.getName()) ||
							"values".equals(paramType.getName()))
						{
							// Reuses valueList, whose preference values were already written
							// above.
							valueList =
								ListTools.stringToList(paramType.getValue());
							buffer.append("            {\"javax.portlet." +
								"preference.propertyeditor.param.")
								.append(preferenceName)
								.append('.')
								.append(paramType.getName())
								.append("\", new String[] {");

							Iterator valueIt = valueList.iterator();
							while (valueIt.hasNext())
							{
								String valueType = (String)valueIt.next();
								buffer.append("\"").append(encoder.encode(
									valueType)).append("\"");
								if (valueIt.hasNext())
									buffer.append(", ");
							}
							buffer.append("} },").append(lineSeperator);
						}
						else
						{
							buffer.append("            {\"javax.portlet" +
								".preference.propertyeditor.param.")
								.append(preferenceName).append('.')
								.append(paramType.getName()).append("\", \"")
								.append(encoder.encode(
								paramType.getValue())).append("\"},")
								.append(lineSeperator);
						}
					}
				}
				
				// A blank line separates each preference's group of entries in the generated
				// source.
				buffer.append(lineSeperator);
			}
			
			if (wmPortletType.getPortletPreferenceGroups() != null)
			{
				it = wmPortletType.getPortletPreferenceGroups().getGroup()
					.iterator();
				while (it.hasNext())
				{
					PortletPreferenceGroupType groupType =
						(PortletPreferenceGroupType)it.next();
					
					// The key uses the raw group name, while the value falls back to that name
					// when the display name is empty.
					buffer.append("            {\"javax.portlet.group.name." +
						"").append(groupType.getName())
						.append("\", \"")
						.append(encoder.encode(
						StringTools.isEmpty(groupType.getDisplayName()) ?
						groupType.getName() : groupType.getDisplayName()))
						.append("\"},")
						.append(lineSeperator);
				}
				
				buffer.append(lineSeperator);
			}
			
			// Layouts and methods are both written only when a controller element exists. Each
			// uses the same display-name-or-name fallback as groups.
			if (wmPortletType.getPortletController() != null)
			{
				// Process the controller layouts
				it = wmPortletType.getPortletController().getLayout()
					.iterator();
				while (it.hasNext())
				{
					ControllerLayoutType layoutType =
						(ControllerLayoutType)it.next();
					
					buffer.append("            {\"javax.portlet.layout.name.")
						.append(layoutType.getName())
						.append("\", \"")
						.append(encoder.encode(
						StringTools.isEmpty(layoutType.getDisplayName()) ?
						layoutType.getName() : layoutType.getDisplayName()))
						.append("\"},")
						.append(lineSeperator);
				}
				
				// Process the controller methods
				it = wmPortletType.getPortletController().getMethod()
					.iterator();
				while (it.hasNext())
				{
					ControllerMethodType methodType =
						(ControllerMethodType)it.next();
					
					buffer.append("            {\"javax.portlet.method.name." +
						"").append(methodType.getName())
						.append("\", \"")
						.append(encoder.encode(
						StringTools.isEmpty(methodType.getDisplayName()) ?
						methodType.getName() : methodType.getDisplayName()))
						.append("\"},")
						.append(lineSeperator);
				}
			}
			
			// Closes the array literal, getContents and the class, matching the three openings
			// written before the title.
			buffer.append("        };").append(lineSeperator);
			buffer.append("    }").append(lineSeperator);
			buffer.append("}").append(lineSeperator);
		  
			// Removes the old file, then creates any missing package directories under outDir
			// before writing with StringTools.SYSTEM_ENCODING.
			file.delete();
			file.getParentFile().mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(file),
				StringTools.SYSTEM_ENCODING);
			writer.write(buffer.toString());
			writer.close();
			
			project.setProperty(PROPERTY_UPTODATE, "true");
		}
		catch (Exception jbe)
		{
			// Any exception, including missing input files or I/O errors, is printed and rethrown
			// wrapped, so Ant fails the build.
			jbe.printStackTrace();
			
			throw new BuildException(jbe);
		}
	}
}
