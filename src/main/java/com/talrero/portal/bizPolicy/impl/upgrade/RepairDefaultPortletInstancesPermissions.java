/*
 * Finds portlet types whose default portlet instance is referenced somewhere in the deployed
 * portal, then grants the everyone group read access on each such type that has no security realm
 * and no non-empty everyone entry. Candidates come from renderer and property editor component
 * properties, from `.view` XML files parsed with SAX, and from string constants in class files
 * read with ASM, including class files inside archives and nested jars. All scanners add into the
 * shared static `portletTypeMatches` set, and view files are parsed with the shared `saxParser`.
 * Both exist only while `execute` runs, so the scan methods and handlers only work when called
 * from inside it.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.ISubRenderer;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorManager;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.DefaultHandler2;

public class RepairDefaultPortletInstancesPermissions implements IInitializable
{
	static List<Pattern> viewFileCandidatePatterns = new ArrayList<Pattern>(Arrays.asList(Pattern.compile(".*/*.view")));
	static List<Pattern> classFileCandidatePatterns = new ArrayList<Pattern>(Arrays.asList(Pattern.compile(".*/*.class")));
	/**
	 * Each pattern matches a path ending in any one character followed by the extension letters.
	 * Such files are opened with `JarFile` by `processFile`.
	 */
	static List<Pattern> jarFileCandidatePatterns = new ArrayList<Pattern>(Arrays.asList(Pattern.compile(".*/*.jar"), Pattern.compile(".*/*.pdp"), Pattern.compile(".*/*.war"), Pattern.compile(".*/*.cdp")));

	/**
	 * Compared with the bare folder name at every depth, case-sensitively, so a folder with one of
	 * these names is never descended into.
	 */
	static Set<String> skippedFolderNames = new HashSet<String>(Arrays.asList("bin", "build", "3rdpartysrc", "Automation", "build-lib", "cbms", "docs", "NLS", "packages", "sdk", "tcm", "tools", "upgrade", "config", ".settings", "META-INF"));
	/**
	 * Types in this set are still collected by the scan, but the grant loop skips them, so they
	 * never receive the everyone ACE.
	 */
	static Set<String> skippedPortletTypes = new HashSet<String>(Arrays.asList("/portlet/wm_securityrealm"));

	static Logger logger = LoggerFactory.getLogger(RepairDefaultPortletInstancesPermissions.class);

	/**
	 * Shared result set for all scanners. It is non-null only during `execute`, and the handlers
	 * add to it without a null check.
	 */
	static Set<String> portletTypeMatches = null;
	static SAXParser saxParser = null;

	/**
	 * Matches a string that is exactly "/portlet/" plus letters, digits, underscores or commas,
	 * e.g. "/portlet/my_list", capturing the whole string as group 1.
	 */
	static Pattern portletTypePattern1 = Pattern.compile("^(/portlet/[A-Z,a-z,0-9,_]+)$");
	/**
	 * Matches a type embedded in quotes and followed by a quote, slash or question mark. For
	 * "href='/portlet/abc?x=1'", group 1 is "/portlet/abc".
	 */
	static Pattern portletTypePattern2 = Pattern.compile(".*['\"](/portlet/[A-Z,a-z,0-9,_]+)['\"/?].*");

	/*
	 * (non-Javadoc)
	 * 
	 * @see IInitializable#init(IComponentData, String)
	 */
	public void init(IComponentData data, String phase) throws InitializationException
	{
		// The whole scan and repair runs on every call, whatever the phase. `execute` logs
		// failures instead of throwing, so initialization never fails because of it.
		execute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IInitializable#shutdown()
	 */
	public void shutdown()
	{
		// nothing to do
	}

	/**
	 * Synchronized because the parser and match set are static. A second concurrent run would
	 * replace and then null them while the first still uses them.
	 */
	public static synchronized void execute()
	{
		try
		{
			// Created before any scan because view parsing in `visitFolders` and `processFile`
			// uses this single parser.
			saxParser = createSAXParser();
			portletTypeMatches = new HashSet<String>();

			scanRenderers();

			scanPropertyEditors();

			String rootPath = FileUtil.getRealLocation("deploy:/");
			logger.debug("Starting analysis of default portlet instance usage in the deployed components.");
			File rootFolder = new File(rootPath);
			// The canonical root length lets each scanned path be cut to a relative path by
			// `substring(length + 1)`. For a root of "/opt/deploy" (length 11),
			// "/opt/deploy/a/b.view" becomes "a/b.view".
			visitFolders(rootFolder, rootFolder.getCanonicalPath().length());
			logger.debug("Finished analysis of default portlet instance usage in the deployed components.");
			logger.info(String.format("Found %d matching portlet types whose default portlet instance is being used", portletTypeMatches.size()));

			// The access policy and metadata services are only looked up when there is something
			// to repair.
			if (portletTypeMatches.size() > 0)
			{
				IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IAccessPolicy accessPolicy = (IAccessPolicy) bizPolicyManager.getComponent("access");

				IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
				IMetaContext metaContext = metaManager.getDefaultContext();
				// Everyone is the sole principal both checked and granted below.
				IThingID everyoneGroupID = metaContext.getUserService().getEveryoneGroupID();
				List<IThingID> principalIds = new ArrayList<IThingID>();
				principalIds.add(everyoneGroupID);

				// All ACL reads and writes below run in this admin context.
				IContext context = ContextFactory.acquireAdminContext();
				// read access right
				Collection<Integer> granted = Collections.singleton(0);

				for (String type : portletTypeMatches)
				{
					if (skippedPortletTypes.contains(type))
					{
						continue;
					}

					IURI acquireURI = PortalSystem.getPortalSystem().acquireURI(type);
					// Type strings that do not resolve to a thing ID, for example a name found in
					// a class constant with no matching type, are ignored.
					if (acquireURI instanceof IThingID)
					{
						IThingID itemId = (IThingID) acquireURI;

						boolean alreadyHasAce = false;

						// An item with a security realm counts as already protected, and its ACL
						// is not inspected.
						if (accessPolicy.getSecurityRealm(context, itemId) != null)
						{
							alreadyHasAce = true;
						}
						else 
						{
							IListView<IAceView> aclView = accessPolicy.getAclView(context, itemId);
							// The loop has no break and only ever sets the flag to true. One
							// everyone entry with any granted or denied right is enough, while
							// entries with both lists empty do not block the grant.
							for (int i = 0; i < aclView.size(); i++)
							{
								IAceView aceView = aclView.get(i);
								if (everyoneGroupID.equals(aceView.getPrincipalURI()))
								{									
									boolean empty = aceView.getGranted().isEmpty() && aceView.getDenied().isEmpty();
									if (!empty)
									{
										alreadyHasAce = true;
									}
								}
							}
						}

						if (!alreadyHasAce)
						{
							logger.info(String.format("Granting everyone read access to: %s", type));
							// Writes an everyone ACE granting only right 0 from `granted`, with
							// both other right lists empty.
							accessPolicy.setAcesEx(context, itemId, principalIds, false, granted, Collections.<Integer> emptyList(), Collections.<Integer> emptyList());
						}
					}
				}

			}
		}
		catch (Exception e)
		{
			logger.error("Error: " + e.getMessage(), e);
		}
		finally
		{
			// Clearing the statics drops the collected set and the parser once the run ends.
			// Handlers used after this point would fail on the null set.
			saxParser = null;
			portletTypeMatches = null;
		}

	}

	/**
	 * Only the "portlet" property of each property editor is checked, and only when it is a
	 * String. Components that are not `IPropertyEditor` instances are ignored.
	 */
	protected static void scanPropertyEditors() throws PortalException
	{
		IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);
		IPropertyEditorManager propEditorManger = webAppProvider.getPropertyEditorManager();
		Map<?,?> editorComponents = propEditorManger.getComponents();
		Collection<?> editorValues = editorComponents.values();
		for (Object object : editorValues)
		{
			if (object instanceof IPropertyEditor)
			{
				IPropertyEditor editor = (IPropertyEditor) object;
				IComponentData componentData = editor.getComponentData();
				if (componentData != null)
				{
					Map<?,?> properties = componentData.getProperties();
					if (properties != null)
					{
						Object portletProperty = properties.get("portlet");
						if (portletProperty instanceof String)
						{
							String value = (String) portletProperty;
							checkIfUriIsDefaultPortletInstance(editor, value);
						}
					}
				}
			}
		}
	}

	/**
	 * Renderers and sub-renderers are checked on both their "portlet" and "default.portlet" String
	 * properties. Any other component kind or value type is skipped.
	 */
	protected static void scanRenderers() throws PortalException
	{
		IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);
		IPresentationManager presManager = webAppProvider.getPresManager();

		
	
		Map<?,?> components = presManager.getComponents();
		Collection<?> values = components.values();
		
		for (Object object : values)
		{
			if (object instanceof IRenderer || object instanceof ISubRenderer)
			{
				IComponent renderer = (IComponent) object;
				IComponentData componentData = renderer.getComponentData();
				if (componentData != null)
				{
					Map<?,?> properties = componentData.getProperties();
					if (properties != null)
					{
						Object portletProperty = properties.get("portlet");
						if (portletProperty instanceof String)
						{
							String value = (String) portletProperty;
							checkIfUriIsDefaultPortletInstance(renderer, value);
						}
						Object defaultPortletProperty = properties.get("default.portlet");
						if (defaultPortletProperty instanceof String)
						{
							String value = (String) defaultPortletProperty;
							checkIfUriIsDefaultPortletInstance(renderer, value);
						}
					}
				}
			}
		}
	}

	/**
	 * Records the type only when `value` names the default instance itself. That holds when the
	 * value resolves to a thing ID whose type ID is 9, and "/portlet/" plus its xtype name
	 * resolves to an equal ID. The recorded key is that "/portlet/<xtype>" string, the same form
	 * the grant loop resolves.
	 */
	protected static void checkIfUriIsDefaultPortletInstance(IComponent renderer, String value) throws PortalException
	{
		IURI uri = PortalSystem.getPortalSystem().acquireURI(value);
		if (uri instanceof IThingID)
		{
			IThingID tid = (IThingID) uri;
			if (tid.getTypeID() == 9)
			{
				int xtypeID = tid.getXTypeID();
				String xTypeName = tid.getMetaContext().getXTypeService().getXTypeName(xtypeID);
				IURI defaultPortletUri = PortalSystem.getPortalSystem().acquireURI("/portlet/" + xTypeName);
				if (tid.equals(defaultPortletUri))
				{
					logger.debug("Found Matches in component: " + renderer.getURI().toString() + " :: " + xTypeName);
					portletTypeMatches.add("/portlet/" + xTypeName);
				}
			}
		}
	}

	/**
	 * Walks the tree depth-first. Each regular file is tested against the view, class and archive
	 * pattern lists in turn, and each list stops at its first matching pattern, so a file is
	 * processed at most once per list.
	 */
	public static void visitFolders(File folder, int rootPathLength)
	{
		if (folder.isFile())
		{
			return;
		}
		File[] listFiles = folder.listFiles();
		for (File file : listFiles)
		{
			if (file.isFile())
			{
				// Backslashes are normalised so the slash-based patterns also match Windows paths.
				// The relative path is still cut from the unnormalised path.
				String path = file.getPath().replace('\\', '/');

				for (Pattern pattern : viewFileCandidatePatterns)
				{
					Matcher matcher = pattern.matcher(path);
					if (!matcher.matches()) { continue; }
					String relFilePath = file.getPath().substring(rootPathLength + 1);
					logger.debug("Checking: " + relFilePath);
					InputStream inStream = null;
					try
					{
						inStream = new FileInputStream(file);
						CafViewHandler handler = new CafViewHandler(relFilePath);
						// Parse errors and I/O errors are only logged, so one broken view file
						// does not stop the scan of the rest of the tree.
						saxParser.parse(inStream, handler);
					}
					catch (SAXException e)
					{
						logger.error("Error processing: " + relFilePath, e);
					}
					catch (IOException e)
					{
						logger.error("Error processing: " + relFilePath, e);
					}
					finally
					{
						if (inStream != null)
						{
							try
							{
								inStream.close();
							}
							catch (IOException e)
							{
								// nothing to do here
							}
						}
					}
					break;
				}

				for (Pattern pattern : classFileCandidatePatterns)
				{
					Matcher matcher = pattern.matcher(path);
					if (!matcher.matches()) { continue; }
					String relFilePath = file.getPath().substring(rootPathLength + 1);
					logger.debug("Checking: " + relFilePath);
					FileInputStream inStream = null;
					try
					{
						inStream = new FileInputStream(file);
						ClassReader classReader = new ClassReader(inStream);
						// `SKIP_DEBUG` drops debug information the visitor does not need. String
						// constants in method code are still delivered.
						classReader.accept(new ASMClassStringVisitor(relFilePath), ClassReader.SKIP_DEBUG);
					}
					catch (IOException e)
					{
						logger.error("Error processing: " + relFilePath, e);
					}
					finally
					{
						if (inStream != null)
						{
							try
							{
								inStream.close();
							}
							catch (IOException e)
							{
								// nothing to do here
							}
						}
					}
					break;
				}

				for (Pattern pattern : jarFileCandidatePatterns)
				{
					Matcher matcher = pattern.matcher(path);
					if (!matcher.matches()) { continue; }
					String relFilePath = file.getPath().substring(rootPathLength + 1);
					logger.debug("Checking: " + relFilePath);
					processFile(file, relFilePath);

					break;
				}
			}
			else if (file.isDirectory())
			{
				if (!skippedFolderNames.contains(file.getName()))
				{
					// Recursion passes along the same root length so relative paths stay anchored
					// at the deploy root.
					visitFolders(file, rootPathLength);
				}
			}
		}
	}

	/**
	 * Scans one archive's entries. Class entries go to the ASM visitor and view entries go to the
	 * shared SAX parser. Nested `.jar` entries are copied to a temp file and scanned recursively,
	 * with the location chained as "outer :: inner" in all log messages. Only nested entries
	 * ending in ".jar" are descended into.
	 */
	private static void processFile(File file, String relFilePath)
	{
		JarFile jarFile = null;
		try
		{
			jarFile = new JarFile(file);
			for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();)
			{
				JarEntry jarEntry = entries.nextElement();
				String name = jarEntry.getName();
				if (name.endsWith(".class"))
				{
					logger.debug("Checking: " + relFilePath + " :: " + name);
					InputStream inStream = null;
					try
					{
						inStream = jarFile.getInputStream(jarEntry);
						ClassReader classReader = new ClassReader(inStream);
						classReader.accept(new ASMClassStringVisitor(relFilePath + " :: " + name), ClassReader.SKIP_DEBUG);
					}
					catch (IOException e)
					{
						logger.error("Error processing: " + relFilePath + " :: " + name, e);
					}
					finally
					{
						if (inStream != null)
						{
							try
							{
								inStream.close();
							}
							catch (IOException e)
							{
								// nothing to do here
							}
						}
					}
				}
				else if (name.endsWith(".view"))
				{
					logger.debug("Checking: " + relFilePath + " :: " + name);
					InputStream inStream = null;
					try
					{
						inStream = jarFile.getInputStream(jarEntry);
						CafViewHandler handler = new CafViewHandler(relFilePath + " :: " + name);
						saxParser.parse(inStream, handler);
					}
					catch (SAXException e)
					{
						logger.error("Error processing: " + relFilePath + " :: " + name, e);
					}
					catch (IOException e)
					{
						logger.error("Error processing: " + relFilePath + " :: " + name, e);
					}
					finally
					{
						if (inStream != null)
						{
							try
							{
								inStream.close();
							}
							catch (IOException e)
							{
								// nothing to do here
							}
						}
					}
				}
				else if (name.endsWith(".jar"))
				{
					logger.debug("Checking: " + relFilePath + " :: " + name);
					InputStream inStream = null;
					File tempFile = null;
					OutputStream outStream = null;
					try
					{
						// `JarFile` needs a file on disk, so a nested jar's bytes are copied out
						// first.
						tempFile = File.createTempFile("temp_jar_file", "jar");
						inStream = jarFile.getInputStream(jarEntry);
						outStream = new FileOutputStream(tempFile);
						byte[] buffer = new byte[16384];
						int len;
						while ((len = inStream.read(buffer)) != -1)
						{
							outStream.write(buffer, 0, len);
						}
						// Closing and nulling the stream before recursing ensures the temp file is
						// fully written, and keeps the finally block from closing it again.
						outStream.flush();
						outStream.close();
						outStream = null;
						processFile(tempFile, relFilePath + " :: " + name);
					}
					catch (IOException e)
					{
						logger.error("Error processing: " + relFilePath + " :: " + name, e);
					}
					finally
					{
						if (inStream != null)
						{
							try
							{
								inStream.close();
							}
							catch (IOException e)
							{
								// nothing to do here
							}
						}
						if (outStream != null)
						{
							try
							{
								outStream.close();
							}
							catch (IOException e)
							{
								// nothing to do here
							}
						}
						if (tempFile != null)
						{
							// Deleted in finally after the recursive scan, so temp files do not
							// build up even when the copy or scan fails.
							tempFile.delete();
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			logger.error("Error processing: " + relFilePath, e);
		}
		finally
		{
			if (jarFile != null)
			{
				try
				{
					jarFile.close();
				}
				catch (IOException e)
				{
					// nothing to do here
				}
			}
		}
	}

	/**
	 * Reports portlet type strings found in class files. Only string constants loaded by `ldc`
	 * inside method bodies are examined, and `filePath` is used just for log messages.
	 */
	private static final class ASMClassStringVisitor extends ClassVisitor
	{
		String filePath = null;

		public ASMClassStringVisitor(String filePath)
		{
			super(Opcodes.ASM9);

			this.filePath = filePath;
		}

		@Override
		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
		{
			return new MethodVisitor(Opcodes.ASM5)
			{
				@Override
				public void visitLdcInsn(Object cst)
				{
					if (cst instanceof String)
					{
						String value = (String) cst;
						Matcher matcher = portletTypePattern1.matcher(value);
						// The exact-match pattern is tried first, and the quoted-embedding pattern
						// is the fallback. Reassigning the matcher makes the following `matches()`
						// test the fallback.
						if (!matcher.matches())
						{
							matcher = portletTypePattern2.matcher(value);
						}
						if (matcher.matches())
						{
							String portletType = matcher.group(1);
							logger.debug("Found Matches in: " + filePath + " :: " + value);
							portletTypeMatches.add(portletType);
						}
					}
				}

			};

		}
	}

	/**
	 * Collects portlet types from view XML in two ways. A property element's value attribute is
	 * tested with the same two patterns as class constants. A task-view design-time attribute
	 * derives a type from the view file's folder. `filePath` is relative to the deploy root or
	 * prefixed with "archive :: ".
	 */
	static class CafViewHandler extends DefaultHandler2
	{
		protected final static String ELEMENT_CONTROL = "control";

		protected final static String ELEMENT_PROPERTY = "property";

		protected final static String ELEMENT_DESIGN_TIME = "design-time-attribute";

		protected final static String ATTR_COMPONENT_TYPE = "component-type";

		protected final static String ATTR_NAME = "name";

		protected final static String ATTR_VALUE = "value";
		
		protected final static String TASK_PORTLET_TYPE = "taskPortletType";
		protected final static String TASK_VIEW = "taskView";

		String filePath = null;

		public CafViewHandler(String filePath)
		{
			this.filePath = filePath;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Compared on the qualified name only, so elements written with a namespace prefix are
			// not matched.
			if (ELEMENT_PROPERTY.equals(qName))
			{
				String value = attributes.getValue(ATTR_VALUE);
				if (value != null)
				{
					Matcher matcher = portletTypePattern1.matcher(value);
					if (!matcher.matches())
					{
						matcher = portletTypePattern2.matcher(value);
					}
					if (matcher.matches())
					{
						String portletType = matcher.group(1);
						logger.debug("Found Matches in: " + filePath + " :: " + value);
						portletTypeMatches.add(portletType);
					}
				}
			}
			else if (ELEMENT_DESIGN_TIME.equals(qName))
			{
				String parameterName = attributes.getValue(ATTR_NAME);
				if (parameterName != null && parameterName.equals(TASK_PORTLET_TYPE))
				{
					String parameterValue = attributes.getValue(ATTR_VALUE);
					if (parameterValue != null && parameterValue.equals(TASK_VIEW))
					{
						// The type is built from the view's parent folder, lowercased, with each
						// platform separator replaced by "___". On a slash-separated system,
						// "Tasks/Approve/main.view" yields "/portlet/tasks___approve".
						File file = new File(filePath);
						File parentFile = file.getParentFile();
						String path = parentFile.getPath().toLowerCase();
						String portletType = "/portlet/" + path.replace(String.valueOf(File.separatorChar), "___");
						if (portletTypeMatches.contains(portletType) == false)
						{
							portletTypeMatches.add(portletType);
							logger.debug("Found Task Portlet View: " + filePath);
						}
					}					
				}
			}
		}
	}

	/**
	 * Builds a non-validating parser that loads no external DTD or external entities, so parsing a
	 * view never reads outside resources. A factory that rejects any of these features causes a
	 * RuntimeException, which `execute` catches and logs, ending the run.
	 */
	private static SAXParser createSAXParser()
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return factory.newSAXParser();
		}
		catch (SAXNotRecognizedException e)
		{
			throw new RuntimeException(e);
		}
		catch (SAXNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException(e);
		}
		catch (SAXException e)
		{
			throw new RuntimeException(e);
		}
	}

}
