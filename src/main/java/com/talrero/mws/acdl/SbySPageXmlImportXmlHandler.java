package com.talrero.mws.acdl;

import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlAssetDependency;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds deployment assets from spage.xml files. Include and child references are parsed
 * recursively with new handlers that share this handler's composite and both stacks, so nesting
 * spans files.
 */
public class SbySPageXmlImportXmlHandler extends BaseXmlHandler {
	// spage.xml elements
	protected static final String ELEMENT_CONTEXT = "context";
	protected static final String ELEMENT_FOLDER = "folder";
	protected static final String ELEMENT_CHILD = "child";
	protected static final String ELEMENT_INCLUDE = "include";
	protected static final String ELEMENT_BASIC = "basic";
	protected static final String ELEMENT_WM_SECURITY_REALM = "wm_securityrealm";
	protected static final String ELEMENT_WM_XT_SAVED_SEARCH = "wm_xt_saved_search";
	protected static final String ELEMENT_WM_XT_DBDIRSVC = "wm_xt_dbdirsvc";
	protected static final String ELEMENT_WM_XT_LDAPDIRSVC = "wm_xt_ldapdirsvc";
	protected static final String ELEMENT_WM_XT_ROLE = "wm_xt_role";
	protected static final String ELEMENT_WM_XT_SYSDIRGROUP = "wm_xt_sysdirgroup";
	protected static final String ELEMENT_WM_XT_SYSDIRUSER = "wm_xt_sysdiruser";
	protected static final String ELEMENT_WM_XT_X509_CERT = "wm_xt_x509_cert";
	protected static final String ELEMENT_WM_XT_PORTALRULES = "wm_xt_portalrules";
	protected static final String ELEMENT_WM_XT_CALENDAR = "wm_xt_calendar";
	protected static final String ELEMENT_WM_XT_SHELL = "wm_xt_shell";
	protected static final String ELEMENT_WM_XT_HANDLER_DATA = "wm_xt_handlerdata";
	protected static final String ELEMENT_RUNTIME_CONFIG = "runtime_config";
	protected static final String ELEMENT_CONTEXTPARAMS = "contextparams";
	protected static final String ELEMENT_ENVENTRIES = "enventries";
	protected static final String ELEMENT_ENTRY = "entry";
	
	protected static final String DEP_IMPORT_FILENAME = "dependency.properties";

	// To keep track of MWApplication and further their subentries in the XML.
	private Stack<AcdlAsset> assetStack = null;

	// To keep track of the folder hiearchy.
	// Stack order might not be the actual hiearachy.
	/*
	 -- context , alias=folder.common
		/-- context, alias=common.images
			/-- folder, name=images
				/-- include, include=deploytemp:/My_UG_Template/images.spage.xml
	In this above example, images.spage.xml file will contain the images.
	 */
	private Stack<String> contextStack = null;

	// The xml file being parsed. Child references and the rule dependency
	// file are resolved relative to its folder.
	private File srcXmlFile;

	// For ENVENTRIES and CONTEXTPARAMS
	// we have to track the parent element name.
	private String parentElementName = null;

	// spage.xml stores file path relative to this 'webContentRoot'.
	// Remove "deploytemp:/" from the include and instead append it to this
	// 'webContentRoot'
	private File webContentRoot;

	// SAX parser object to parse spage.xml files
	private SAXParser saxParser;
	
	private Set<String> securePropNames;

	public SbySPageXmlImportXmlHandler(File webContentRoot, AcdlCompositeAsset acdlComposite, File srcXmlFile, Set<String> securePropNames) {
		// Setup new stacks to track element name.
		this(webContentRoot, acdlComposite, srcXmlFile, securePropNames, new Stack<AcdlAsset>(), new Stack<String>());
	}

	/**
	 * Passing the caller's stacks lets a nested handler push and pop on the same stacks as its
	 * parent. Each handler builds its own parser.
	 */
	public SbySPageXmlImportXmlHandler(File webContentRoot, AcdlCompositeAsset acdlComposite, 
			File srcXmlFile, Set<String> securePropNames,
			Stack<AcdlAsset> assetStack, Stack<String> contextStack) {
		super(acdlComposite);

		this.webContentRoot = webContentRoot;
		this.acdlComposite = acdlComposite;
		this.srcXmlFile = srcXmlFile;
		this.securePropNames = securePropNames;

		this.assetStack = assetStack;
		this.contextStack = contextStack;

		// Parser object will be used for sub-elements.
		try {
			this.saxParser = createSAXParser();
		} catch (Exception ex) {
			// Parser setup failures surface as unchecked exceptions because constructors are
			// called from SAX callbacks.
			throw new RuntimeException(ex);
		}
	}

	private SAXParser createSAXParser()
			throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();

		// Do not validate the spage.xml file.
		factory.setValidating(false);
		// External DTD loading and external entities are switched off, so parsing reads only the
		// given file.
		factory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
		// Do not resolve external entities.
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);

		return factory.newSAXParser();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Element names are matched in lower case, so "CONTEXT" and "context" are handled alike.
		qName = qName.toLowerCase();
		if (ELEMENT_CONTEXT.equals(qName)) {
			// <CONTEXT categories="group..." alias="MyUG_ImagesPage.My_UG_Images_Page" busname="Dashboard">
			// <BASIC/>
			// DO NOT HAVE name attribute
			// DO NOT HAVE description attribute
			String alias = attributes.getValue("alias");
			// A null alias is pushed as is. A folder under this context then gets a path starting
			// with "null/".
			contextStack.push(alias);
		} else if (ELEMENT_FOLDER.equals(qName)) {
			// <folder name="My_UG_Images_Page_Basic_Page" type="0" organization="0" primaryPath="0">
			// If the folder is inside a context then the alias of the
			// parent context is used as path.
			// <CONTEXT categories="group..." alias="MyUG_ImagesPage.My_UG_Images_Page" busname="Dashboard">
			// <folder name="foldername" type="0" organization="0" primaryPath="0">
			// All folders at top level will have empty path.
			// <CONTEXT ns_id="NAVIGATE" categories="top" alias="sbsy.pages.top">
			// <folder name="Dashboard_based_on_columns" type="0" organization="0" primaryPath="0">
			String path = "";
			// With no enclosing context or folder, the path is empty, giving names like
			// "/Dashboard".
			if (!contextStack.isEmpty()) {
				path = contextStack.peek();
			}

			String name = attributes.getValue("name");
			AcdlAsset pageAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_FOLDER,
					String.format("%s/%s", path, name), name);
			this.acdlComposite.addAsset(pageAsset);
			// Pushed here and popped in endElement, so unknown child tags can attach portlet
			// dependencies to this folder.
			this.assetStack.push(pageAsset);
			
			// The folder's own path becomes the context for nested folders, e.g. "a.b" plus
			// "images" gives "a.b/images".
			contextStack.push(String.format("%s/%s", path, name));
		} else if (ELEMENT_INCLUDE.equals(qName)) {
			// Replace the file with the included file and
			// parse again.
			String ref = attributes.getValue("include");
			if (ref != null) {
				if (ref.startsWith("deploytemp:/")) {
					// Removes the 12-character "deploytemp:/" prefix so the rest resolves under
					// webContentRoot.
					ref = ref.substring(12);
                } else if (ref.startsWith("/WEB-INF/tasks")) {
                    // Includes under /WEB-INF/tasks are skipped and never parsed here.
                    return;
				} else if (ref.startsWith("/")) {
					ref = ref.substring(1);
				}
				File childFile = new File(this.webContentRoot, ref);
				// A missing include file is skipped silently. Parse failures of an existing file
				// abort the whole import.
				if (childFile.exists()) {
					try (InputStream inStream = new FileInputStream(childFile)) {
						SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(this.webContentRoot,
								this.acdlComposite, childFile, this.securePropNames, this.assetStack, this.contextStack);
						// The shared parser is reused for a nested parse while the outer parse is
						// still running.
						this.saxParser.parse(inStream, handler);
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		} else if (ELEMENT_CHILD.equals(qName)) {
			// Replace the file with the included file and
			// parse again.
			// <child id="sbsy.channels.container" ref="subcontainers/sbsy.channels.container.sbsy.xml"/>
			// <child id="sbsy.applications.container" ref="subcontainers/sbsy.applications.container.sbsy.xml"/>
			String ref = attributes.getValue("ref");
			// Child refs resolve against the folder of the file being parsed, not webContentRoot.
			File childFile = new File(this.srcXmlFile.getParentFile(), ref);
			if (childFile.exists()) {
				try (InputStream inStream = new FileInputStream(childFile)) {
					SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(this.webContentRoot,
							this.acdlComposite, childFile, this.securePropNames, this.assetStack, this.contextStack);
					this.saxParser.parse(inStream, handler);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		} else if (ELEMENT_WM_SECURITY_REALM.equals(qName)) {
			String name = attributes.getValue("name");
			
			// The first secure property starting with "$securityRealms/" supplies a prefix. For
			// "$securityRealms/X/..." and realm "R", the name becomes "X/R".
			for( String propName : this.securePropNames){
				if((propName.startsWith("$securityRealms/"))){
					name = propName.split("/")[1] + "/" + attributes.getValue("name");
					break;
				}
			}
			
			AcdlAsset realmAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_REALM, name, name);
			this.acdlComposite.addAsset(realmAsset);
		} else if (ELEMENT_WM_XT_SAVED_SEARCH.equals(qName)) {
			String name = attributes.getValue("name");
			
			// Apptemplate/MyUSerGroup/MyAllResults1
			String searchAppName = this.assetStack.elementAt(this.assetStack.size() - 2).getDisplayName();
			String ownerName = this.assetStack.elementAt(this.assetStack.size() - 1).getDisplayName(); 
			
			this.acdlComposite.addAsset(createAsset(AcdlConstants.SAGAssetType.MWS_SEARCH,
					String.format("%s/%s/%s", searchAppName, ownerName, name), name));
		} else if (ELEMENT_WM_XT_DBDIRSVC.equals(qName)) {
			// <wm_xt_dbdirsvc
			// name="MyADS"
			// alias="MyADS"
			// loginSQLTemplate="..."
			// datasource="MyUG_UG_ds"
			// useJDBCConnectionManagement="true">
			// <BASIC/>
			String name = attributes.getValue("name");
			AcdlAsset portletAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_DIRECTORY, name, name);
			String datasourceName = attributes.getValue("datasource");
			AcdlAssetDependency dep = new AcdlAssetDependency(
					this.generateDependencyID(
						AcdlConstants.SAGAssetType.MWS_DATASOURCE,
						datasourceName),
					AcdlConstants.SAGApplicationNs.MWS);
			portletAsset.applyDependency(dep);
			this.acdlComposite.addAsset(portletAsset);
		} else if (ELEMENT_WM_XT_LDAPDIRSVC.equals(qName)) {
			// Reads the securityPrincipal, securityCredentials and
			// providerURL attributes of the directory.
			String name = attributes.getValue("name");
			AcdlAsset directoryAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_DIRECTORY, name, name);

			String ldapUsername = attributes.getValue("securityPrincipal");
			String ldapPassword = attributes.getValue("securityCredentials");
			String ldapUrl = attributes.getValue("providerURL");
			directoryAsset.applyProperty("ldap_username",
					new String[]{ ldapUsername });
			// The password is applied with the extra true flag, unlike the username and URL.
			directoryAsset.applyProperty("ldap_password", true,
					new String[]{ ldapPassword });
			directoryAsset.applyProperty("ldap_url",
					new String[]{ ldapUrl });

			this.acdlComposite.addAsset(directoryAsset);
		} else if (ELEMENT_WM_XT_ROLE.equals(qName)) {
			// <wm_xt_role
			// name="Custom Admin1"
			// categories="..."
			// alias="XYZ"
			// description="ABC"
			// realm=""
			// members="..."
			// localMembers="..."
			// eventScopeSID="..."
			// startPage="..."
			// >
			// <BASIC/>

			String name = attributes.getValue("name");
			AcdlAsset roleAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_ROLE, name, name);
			this.acdlComposite.addAsset(roleAsset);
		} else if (ELEMENT_WM_XT_SYSDIRGROUP.equals(qName)) {
			// Group asset is named by "name" and displayed by "groupName".
			String name = attributes.getValue("name");
			String groupName = attributes.getValue("groupName");
			AcdlAsset groupAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_GROUP, name, groupName);
			this.acdlComposite.addAsset(groupAsset);
		} else if (ELEMENT_WM_XT_SYSDIRUSER.equals(qName)) {
			// User asset is named by "name" and displayed by "fullName".
			String name = attributes.getValue("name");
			String fullName = attributes.getValue("fullName");
			AcdlAsset userAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_USER, name, fullName);
			this.acdlComposite.addAsset(userAsset);
		} else if (ELEMENT_WM_XT_CALENDAR.equals(qName)) {
			// <wm_xt_calendar
			// name="MY Industrial Holiays"
			// alias="IndustrialHolidays"
			// caption="CAP: Industrial Holiays"
			// description="DESC: Industrial Holiays"
			// baselang="en"
			// timezone="GMT"
			
			// use the unique name for calendar object.
			String name = attributes.getValue("name");
			AcdlAsset calendarAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_CALENDAR, name, name);
			this.acdlComposite.addAsset(calendarAsset);
		} else if (ELEMENT_WM_XT_SHELL.equals(qName)) {
			// use the unique name for shell object.
			String name = attributes.getValue("name");
			AcdlAsset calendarAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_SHELL, name, name);
			this.acdlComposite.addAsset(calendarAsset);
		} else if (ELEMENT_WM_XT_X509_CERT.equals(qName)) {
			// Certificate id is built from issuerDN and serialNumber.
			String name = attributes.getValue("name");
			// Id example: issuerDN "CN=A" and serial "12" give "CN=A_12". The name attribute is
			// used only for display.
			String id = String.format("%s_%s", attributes.getValue("issuerDN"), attributes.getValue("serialNumber"));
			AcdlAsset certAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_CERTIFICATE, id, name);
			this.acdlComposite.addAsset(certAsset);
		} else if (ELEMENT_WM_XT_PORTALRULES.equals(qName)) {
			// <wm_xt_portalrules
			// name="MainRule"
			// alias="MainRule"
			// description=""
			// children="1"
			// declaration_hint=""
			// categories=""
			// deactive_comment=""
			// resource_type=""
			// element_rank="300"
			// hidden_attributes=""
			// hideInIconBar="true"
			// enable_config_limit="false"
			// disable_deactivation="false"
			// >
			String name = attributes.getValue("name");
			
			AcdlAssetDependency ruleDependency = null;
			
	        // Detect type of the rule, according to the context the rule is created.
	        String contextAlias = this.contextStack.peek();
	        
	        AcdlConstants.SAGAssetType ruleType = null;
	        if("shell.rule.folder".equals(contextAlias)){
	            ruleType = AcdlConstants.SAGAssetType.MWS_RULE_SHELL;
	        } else if("skin.rule.folder".equals(contextAlias)){
	            ruleType = AcdlConstants.SAGAssetType.MWS_RULE_SKIN;
	            // Skin rules read the rule target from dependency.properties next to the current
	            // file.
	            String depFileLocation = this.srcXmlFile.getParentFile().getAbsolutePath() + "/" + DEP_IMPORT_FILENAME;
	            ruleDependency = this.getRuleDependency(AcdlConstants.SAGAssetType.MWS_SKIN, depFileLocation);
	        } else  if("loginpage.rule.folder".equals(contextAlias)){
	            ruleType = AcdlConstants.SAGAssetType.MWS_RULE_LOGIN;
	        } else if("startpage.rule.folder".equals(contextAlias)){
	            ruleType = AcdlConstants.SAGAssetType.MWS_RULE_STARTPAGE;
	        } else if("renderer.rule.folder".equals(contextAlias)){
	            ruleType = AcdlConstants.SAGAssetType.MWS_RULE_RENDER;
	        } else if("locale.rule.folder".equals(contextAlias)){
	            ruleType = AcdlConstants.SAGAssetType.MWS_RULE_LOCALE;
	        }
	        
	        // Rules under any other context are not recorded.
	        if(ruleType != null){
	            AcdlAsset ruleAsset = createAsset(ruleType,
	                    name, name);
	            
	            if(ruleDependency != null){
	                ruleAsset.applyDependency(ruleDependency);
	            }

	            this.acdlComposite.addAsset(ruleAsset);
	        }

		} else if (ELEMENT_RUNTIME_CONFIG.equals(qName)) {
			// <runtime_config appName="MyWebApplication" >
			// </runtime_config>

			String name = attributes.getValue("appName");
			AcdlAsset runtimeConfigAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_RUNTIMECONFIG, name, name);
			AcdlAssetDependency dep = new AcdlAssetDependency(
					this.generateDependencyID(
							AcdlConstants.SAGAssetType.MWS_CAFAPP, name),
					AcdlConstants.SAGApplicationNs.MWS);
			runtimeConfigAsset.applyDependency(dep);
			this.acdlComposite.addAsset(runtimeConfigAsset);
			// Stays on the stack until the runtime_config end tag, so entry elements attach
			// properties to it.
			this.assetStack.push(runtimeConfigAsset);
		} else if (ELEMENT_ENVENTRIES.equals(qName)) {
			this.parentElementName = qName;
		} else if (ELEMENT_CONTEXTPARAMS.equals(qName)) {
			this.parentElementName = qName;
		} else if (ELEMENT_ENTRY.equals(qName)) {
			// Entries need an asset on the stack. peek throws on an empty stack.
			AcdlAsset topAsset = this.assetStack.peek();
			if (ELEMENT_ENVENTRIES.equals(this.parentElementName)) {
				String envEntryName = attributes.getValue("key");

				// Env-entry keys listed in securePropNames are applied with the extra true flag.
				if (this.securePropNames.contains(envEntryName)) {
					topAsset.applyProperty(String.format("env-entry:%s", envEntryName), true,
							new String[] { attributes.getValue("fvalue")});
				} else {
					topAsset.applyProperty(String.format("env-entry:%s", envEntryName),
							new String[] { attributes.getValue("fvalue")});
				}
			} else if (ELEMENT_CONTEXTPARAMS.equals(this.parentElementName)) {
				topAsset.applyProperty(String.format("context-param:%s", attributes.getValue("key")),
						new String[] { attributes.getValue("value")});
			}
		} else if (ELEMENT_WM_XT_HANDLER_DATA.equals(qName)) {
			// <wm_xt_handlerdata
			// name="DataMetricsDisplay"
			// alias="TelemetryDisplay.DataMetricsDisplay"
			// baselang="en"
			// description="Open Telemetry Data display component"
			// caption="Open Telemetry Data display component">
			// </wm_xt_handlerdata>

			String name = attributes.getValue("name");
			AcdlAsset userAsset = createAsset(
					AcdlConstants.SAGAssetType.MWS_RENDERER, name, name);
			this.acdlComposite.addAsset(userAsset);
		} else if (!this.assetStack.isEmpty()) {
			Boolean filtered = DependencyFilter.getInstance().isFilteredTag(qName);
			if(!filtered){
				AcdlAsset topAsset = this.assetStack.peek();
				// For folder the dependencies are of type portlet.
				if (("Folder".equals(topAsset.getImplementation().getType()))
						&& !DependencyFilter.getInstance().isFilteredTag(qName)) {
					AcdlAssetDependency dep = new AcdlAssetDependency(
							this.generateDependencyID(
									AcdlConstants.SAGAssetType.MWS_PORTLET,
									qName),
							AcdlConstants.SAGApplicationNs.MWS);
					topAsset.applyDependency(dep);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		qName = qName.toLowerCase();
		if (ELEMENT_CONTEXT.equals(qName)) {
			// Pops must mirror the pushes in startElement, since nested files share these stacks.
			this.contextStack.pop();
		} else if (ELEMENT_FOLDER.equals(qName)) {
			this.assetStack.pop();
			
			this.contextStack.pop();
		} else if(ELEMENT_RUNTIME_CONFIG.equals(qName)){
			this.assetStack.pop();
			// Clears the entry mode so later entry tags outside runtime_config are ignored.
			this.parentElementName = null; 
		} 
	}
	
	/**
	 * Returns a dependency on the first "rule.target=" value, or null if the file is missing or
	 * has no such line. The text after the first "=" is the target.
	 */
	protected AcdlAssetDependency getRuleDependency(AcdlConstants.SAGAssetType assetType, String depFileLocation){
        AcdlAssetDependency ruleDependency = null;
        
        File depFile = new File(depFileLocation);
        if(depFile.exists()){
            BufferedReader in = null;

            try {
                // 1. Open the file.
                in = new BufferedReader(new FileReader(depFile));

                // 2. Read content
                String line = in.readLine();
                // Reading stops at the first empty line as well as at the end of the file.
                while ((line != null) && (line.length() > 0) && (ruleDependency == null)) {
                    if(line.contains("rule.target=")){
                        int idx = line.indexOf("=");
                        String ruleTarget = line.substring(idx + 1);
                        ruleDependency = new AcdlAssetDependency(this.generateDependencyID(assetType, ruleTarget), 
                                AcdlConstants.SAGApplicationNs.MWS);
                    }
                    
                    line = in.readLine();
                }
            } catch (Exception e) {
                // Ignore and return what was found so far
            } finally {
                try {if (in != null) in.close();} catch (IOException ex) {}
            }
        }
        
        return ruleDependency;
    }

}
