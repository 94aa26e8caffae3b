/*
 * Reads the asset index WEB-INF/assets/info.properties under a web content root and turns each
 * listed entry into assets in an AcdlCompositeAsset. processAssets loads the lines, moves security
 * realm entries to the front, then chooses a path by each line's marker prefix. Most kinds resolve
 * to an xmlImport.xml that is parsed with a SbySPageXmlImportXmlHandler, skins go to
 * SkinXmlHandler, data sources are read from a properties file, and privilege entries become
 * assets directly. One SAX parser, the web content root and the secure property name set live in
 * fields shared by every parse, so processAssets must set them before any private import method
 * runs.
 */
package com.talrero.mws.acdl;

import com.talrero.caf.common.StringTools;
import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * The acdlComposite field and createAsset used below come from BaseXmlHandler; every parsed or
 * created asset ends up in that composite.
 */
public class SbySMigrateHandler extends BaseXmlHandler {

    /**
     * Marker prefixes matched with startsWith against each line of info.properties; the first
     * matching branch in processAssets wins, and a line matching none is handled as a plain folder
     * import.
     */
    static final String SECURITY_REALM_MARKER = "$securityRealms/";

    static final String SHELL_MARKER = "$shells/";

    static final String SKIN_MARKER = "$skins/";

    static final String DIR_MARKER = "$Directory/";

    static final String DIR_SVC_MARKER = "$DirService/";

    static final String ACCESS_PRIVILEGE_MARKER = "$access.privilege/";

    static final String TASK_SUBSCRIPTION_MARKER = "$task.subscription/";

    static final String CALENDAR_MARKER = "$calendars/";

    static final String DATA_SOURCE_MARKER = "$DataSource/";

    static final String TASK_RULES_MARKER = "$task.rules/";

    static final String CERTIFICATE_MARKER = "$certificate/";

    static final String FUNCTIONAL_PRIVILEGE_MARKER = "$role.functional.privilege/";

    static final String SHELL_RULES_MARKER = "$shell.rules/";

    static final String SKIN_RULES_MARKER = "$skin.rules/";

    static final String LOGIN_PAGE_RULES_MARKER = "$login.page.rules/";

    static final String RENDERER_RULES_MARKER = "$renderer.rules/";

    static final String START_PAGE_RULES_MARKER = "$start.page.rules/";

    static final String LOCALE_RULES_MARKER = "$locale.rules/";

    /**
     * Keys read from a data source properties file by registerDataSource.
     */
    static final String DATA_SOURCE_SERVER_TYPE = "serverType";

    static final String DATA_SOURCE_CONN_PROVIDER_CLASS = "connProviderClass";

    static final String DATA_SOURCE_SQL_WORKER_CLASS = "sqlWorkerClass";

    static final String DATA_SOURCE_DISPLAY_NAME = "displayname";

    static final String DATA_SOURCE_PASSWORD = "PASSWORD";

    static final String DATA_SOURCE_USER = "USER";

    static final String DATA_SOURCE_URL = "URL";

    /**
     * Subfolder, next to info.properties, that holds one <name>.properties file per data source.
     */
    static final String DATA_SOURCE_FOLDER = "/DataSource/";

    /**
     * Set from the processAssets parameter and passed to every handler built here.
     */
    private File webContentRoot = null;

    /**
     * Created once per processAssets call and reused for every parse in this class, so parses run
     * one after another, never at the same time.
     */
    private SAXParser saxParser;

    /**
     * Name of the XML file looked up inside each exported folder.
     */
    static final String XML_IMPORT_FILENAME = "xmlImport.xml";

    /**
     * The same set object the caller passed in, not a copy: realm names added here are visible to
     * the caller and to every page handler that receives it.
     */
    private Set<String> securePropNames;

    /**
     * secureProps must be a set that accepts add, since security realm entries are added to it
     * while processing.
     */
    public SbySMigrateHandler(AcdlCompositeAsset acdlComposite, Set<String> secureProps) {
        super(acdlComposite);
        securePropNames = secureProps;
    }

    /**
     * Validation is off and the parser neither loads external DTDs nor resolves external general
     * or parameter entities, so an imported file is parsed from its own content.
     */
    private SAXParser createSAXParser() throws ParserConfigurationException,
            SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        factory.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
        factory.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
        factory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);

        return factory.newSAXParser();
    }

    /**
     * If info.properties does not exist the method returns without adding anything; every checked
     * failure inside is wrapped in a RuntimeException, so the caller only sees unchecked
     * exceptions.
     */
    public void processAssets(File webContentRoot) {
        BufferedReader in = null;
        try {
            // Stored before any import runs because every handler built in the helper methods
            // reads this field.
            this.webContentRoot = webContentRoot;
            this.saxParser = this.createSAXParser();

            File infoFile = new File(webContentRoot,
                    "WEB-INF/assets/info.properties");

            if (infoFile.exists()) {
                in = new BufferedReader(new FileReader(infoFile));
                // read each line - this is the file/folder to import
                // import each file/folder for the markers we know about

                String resourceRef = in.readLine();
                // Realm lines are inserted at index 0 so they are imported before anything that
                // may refer to them; with lines realm1, page, realm2 the list becomes realm2,
                // realm1, page, so several realms end up in reverse file order.
                List<String> resourceList = new ArrayList<String>();
                while (resourceRef != null) {
                    // need to import security realm, first
                    if (resourceRef.startsWith(SECURITY_REALM_MARKER)) {
                        // pushing security realm to the first
                        resourceList.add(0, resourceRef);
                    } else {
                        resourceList.add(resourceRef);
                    }
                    resourceRef = in.readLine();
                }
                Iterator<String> res = resourceList.iterator();
                while (res.hasNext()) {
                    resourceRef = res.next();
                    // Shell entries name a folder; only an existing directory is imported,
                    // anything else on that line is skipped without error.
                    if (resourceRef.startsWith(SHELL_MARKER)) {

                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;

                        File realFile = new File(realFileLocation);
                        if (realFile.exists() && realFile.isDirectory()) {
                            importShell(realFile);
                        }
                    } else if (resourceRef.startsWith(SKIN_MARKER)) {
                        // Skin entries point at a single XML file rather than a folder, so the
                        // file check here uses isFile.
                        File skinFile = new File(infoFile.getParent()
                                + "/"
                                + StringTools.getLastSegment(resourceRef, "=",
                                        false));
                        if (skinFile.exists() && skinFile.isFile()) {
                            this.importSkin(skinFile);
                        }
                    } else if (resourceRef.startsWith(DIR_MARKER)) {
                        // Directory and directory service entries carry their name after the
                        // marker, and the path under Dir is built from it in the helper.
                        String parentFolderPath = infoFile.getParent();
                        importDir(resourceRef, parentFolderPath);
                    } else if (resourceRef.startsWith(DIR_SVC_MARKER)) {
                        String parentFolderPath = infoFile.getParent();
                        importDirService(resourceRef, parentFolderPath);
                    } else if (resourceRef.startsWith(SECURITY_REALM_MARKER)) {
                        // The realm folder name is taken from the line with '=' as separator, and
                        // the import file is looked for directly inside that folder first.
                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);

                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName + "/" + XML_IMPORT_FILENAME;

                        File realFile = new File(realFileLocation);
                        // Extracting realmID from resourceRef
                        securePropNames.add(SECURITY_REALM_MARKER
                                + resourceRef.split("/")[1]);
                        if (realFile.exists() && realFile.isFile()) {
                            this.importNode(realFileLocation);
                            // A realm folder that has its own xmlImport.xml is treated as a single
                            // realm and its subfolders are not scanned.
                            continue;
                        }

                        // Otherwise each child of the folder is treated as one realm, and only
                        // children holding an xmlImport.xml are parsed; children without one are
                        // skipped.
                        File securityRealmFolder = new File(
                                infoFile.getParent() + "/" + folderName);

                        if (securityRealmFolder.exists()
                                && securityRealmFolder.isDirectory()) {
                            File[] realmFolders = securityRealmFolder
                                    .listFiles();
                            for (int i = 0; i < realmFolders.length; i++) {
                                realFileLocation = realmFolders[i].getPath()
                                        + "/" + XML_IMPORT_FILENAME;
                                File realRealmFile = new File(realFileLocation);
                                if (realRealmFile.exists()
                                        && realRealmFile.isFile()) {
                                    this.importNode(realFileLocation);
                                }
                            }
                        }
                    } else if (resourceRef.startsWith(ACCESS_PRIVILEGE_MARKER)) {

                        // The text after the marker serves as both the asset id and its display
                        // name, and no file is read for this kind.
                        String uid = resourceRef
                                .substring(ACCESS_PRIVILEGE_MARKER.length());
                        AcdlAsset privAsset = createAsset(
                                AcdlConstants.SAGAssetType.MWS_ACCESSPRIVILEGE,
                                uid, uid);

                        acdlComposite.addAsset(privAsset);

                    } else if (resourceRef.startsWith(TASK_SUBSCRIPTION_MARKER)) {
                        // Task subscription entries are skipped and produce no asset.
                        continue;
                    } else if (resourceRef.startsWith(CALENDAR_MARKER)) {
                        // Calendar entries may point at one export or at a folder of exports;
                        // importCalendars handles both.
                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        importCalendars(folderName, infoFile);
                    } else if (resourceRef.startsWith(DATA_SOURCE_MARKER)) {
                        // For the line $DataSource/ds1 the name is ds1 and the properties file
                        // read is DataSource/ds1.properties next to info.properties.
                        String dataSourceName = resourceRef
                                .substring(DATA_SOURCE_MARKER.length());
                        String xmlImportFilePath = infoFile.getParent()
                                + File.separator + DATA_SOURCE_FOLDER
                                + dataSourceName + ".properties";
                        registerDataSource(dataSourceName, xmlImportFilePath);
                    } else if (resourceRef.startsWith(TASK_RULES_MARKER)) {
                        resourceRef.startsWith(TASK_RULES_MARKER);
                        // Task rule entries go through the generic folder import, which does
                        // nothing if the folder has no xmlImport.xml.
                        importFolders(resourceRef, infoFile.getParent());

                    } else if (resourceRef.startsWith(SHELL_RULES_MARKER)) {

                        // The six rule kinds resolve their folder the same way and differ only in
                        // the marker that selected them.
                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importRules(resourceRef, realFileLocation);
                    } else if (resourceRef.startsWith(SKIN_RULES_MARKER)) {

                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importRules(resourceRef, realFileLocation);
                    } else if (resourceRef.startsWith(LOGIN_PAGE_RULES_MARKER)) {

                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importRules(resourceRef, realFileLocation);
                    } else if (resourceRef.startsWith(START_PAGE_RULES_MARKER)) {

                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importRules(resourceRef, realFileLocation);
                    } else if (resourceRef.startsWith(RENDERER_RULES_MARKER)) {

                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importRules(resourceRef, realFileLocation);
                    } else if (resourceRef.startsWith(LOCALE_RULES_MARKER)) {

                        String folderName = StringTools.getLastSegment(
                                resourceRef, "=", false);
                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importRules(resourceRef, realFileLocation);
                    } else if (resourceRef.startsWith(CERTIFICATE_MARKER)) {
                        // Unlike the rule entries, certificate entries derive the folder with
                        // stripFirstSegment on '=' rather than getLastSegment.
                        String folderName = StringTools.stripFirstSegment(
                                resourceRef, "=");

                        String realFileLocation = infoFile.getParent() + "/"
                                + folderName;
                        importCertificate(resourceRef, realFileLocation);
                    } else if (resourceRef
                            .startsWith(FUNCTIONAL_PRIVILEGE_MARKER)) {

                        // Same handling as access privileges: the text after the marker is both id
                        // and display name.
                        String uid = resourceRef
                                .substring(FUNCTIONAL_PRIVILEGE_MARKER.length());

                        AcdlAsset pageAsset = createAsset(
                                AcdlConstants.SAGAssetType.MWS_FUNCPRIVILEGE,
                                uid, uid);

                        acdlComposite.addAsset(pageAsset);

                    } else { // no idea what this is, just try to import it

                        // Any unrecognised line, including a marker this class does not list, is
                        // tried as a folder holding an xmlImport.xml.
                        importFolders(resourceRef, infoFile.getParent());
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions already wrapped by a helper get wrapped a second time here, so the
            // original cause sits two levels down.
            throw new RuntimeException(e);
        } finally {
            // Closing is attempted even after a failure; an error on close is ignored so it cannot
            // hide the original exception.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {

            }
        }

    }

    /**
     * Looks for xmlImport.xml in the given folder; a missing file means the certificate entry is
     * skipped without error.
     */
    private void importCertificate(String certRef, String realFileLocation) {
        realFileLocation += "/" + XML_IMPORT_FILENAME;

        File realFile = new File(realFileLocation);
        if (realFile.exists() && realFile.isFile()) {
            InputStream inStream;
            try {
                inStream = new FileInputStream(realFile);
                SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                        webContentRoot, acdlComposite, realFile,
                        securePropNames);
                this.saxParser.parse(inStream, handler);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Shared by all six rule kinds: parses the folder's xmlImport.xml if it exists and otherwise
     * adds nothing.
     */
    private void importRules(String rulesRef, String realFileLocation) {

        realFileLocation += "/" + XML_IMPORT_FILENAME;
        File realFile = new File(realFileLocation);
        if (realFile.exists() && realFile.isFile()) {
            InputStream inStream;
            try {
                inStream = new FileInputStream(realFile);
                SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                        webContentRoot, acdlComposite, realFile,
                        securePropNames);
                this.saxParser.parse(inStream, handler);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * If the folder has an xmlImport.xml it is parsed; otherwise the method recurses into each
     * child with the longer relative path. For calendars with no own file but a child holidays,
     * the next call looks for calendars/holidays//xmlImport.xml, and recursion stops at a folder
     * that has the file or at a path that is not a directory.
     */
    private void importCalendars(String folderName, File infoFile) {
        String realFileLocation = infoFile.getParent();
        realFileLocation += "/" + folderName;
        realFileLocation += "/" + XML_IMPORT_FILENAME;
        File realFile = new File(realFileLocation);
        if (realFile.exists() && realFile.isFile()) {
            InputStream inStream;
            try {
                inStream = new FileInputStream(realFile);
                SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                        webContentRoot, acdlComposite, realFile,
                        securePropNames);
                this.saxParser.parse(inStream, handler);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            File calendersFolder = new File(infoFile.getParent() + "/"
                    + folderName);
            if (calendersFolder.exists() && calendersFolder.isDirectory()) {
                File[] calFolders = calendersFolder.listFiles();
                for (int i = 0; i < calFolders.length; i++) {
                    importCalendars(folderName + "/" + calFolders[i].getName()
                            + "/", infoFile);
                }
            }
        }
    }

    /**
     * Missing keys come back as null from Properties and are passed on as null values. A missing
     * properties file raises FileNotFoundException, which is rethrown wrapped.
     */
    private void registerDataSource(String dataSourceName,
            String propertyFilePath) {
        InputStream stream = null;
        try {
            Properties connProps = new Properties();
            stream = new FileInputStream(new File(propertyFilePath));
            connProps.load(stream);
            String dsUrl = connProps.getProperty(DATA_SOURCE_URL);
            String dsUserId = connProps.getProperty(DATA_SOURCE_USER);
            String dsPwd = connProps.getProperty(DATA_SOURCE_PASSWORD);
            String dsDisplayName = connProps
                    .getProperty(DATA_SOURCE_DISPLAY_NAME);

            // The data source name is the asset id, while the display name comes from the
            // displayname key.
            AcdlAsset datasourceAsset = createAsset(
                    AcdlConstants.SAGAssetType.MWS_DATASOURCE, dataSourceName,
                    dsDisplayName);
            datasourceAsset.applyProperty("datasource_username",
                    new String[] { dsUserId });
            // The password goes through the applyProperty overload that also takes a Boolean flag,
            // unlike the username and URL.
            datasourceAsset.applyProperty("datasource_password", Boolean.TRUE,
                    new String[] { dsPwd });
            datasourceAsset.applyProperty("datasource_url",
                    new String[] { dsUrl });
            
            acdlComposite.addAsset(datasourceAsset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closed in finally so the stream is released whether loading and registering succeed
            // or fail.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Builds <parent>/Dir/<text after marker>/xmlImport.xml; there is no existence check, so a
     * missing file makes FileInputStream throw and the import stops with a RuntimeException.
     */
    private void importDirService(String dirRef, String realFileLocation) {
        try {
            realFileLocation = realFileLocation + "/Dir/"
                    + dirRef.substring(DIR_SVC_MARKER.length(), dirRef.length());
            realFileLocation += "/" + XML_IMPORT_FILENAME;
            File xmlImportFile = new File(realFileLocation);
            InputStream inStream = new FileInputStream(xmlImportFile);
            SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                    webContentRoot, acdlComposite, xmlImportFile,
                    securePropNames);
            this.saxParser.parse(inStream, handler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Skins are parsed with SkinXmlHandler, which only gets the composite and not the web content
     * root or secure property names.
     */
    private void importSkin(File skinFile) {
        try {

            InputStream inStream = new FileInputStream(skinFile);
            SkinXmlHandler handler = new SkinXmlHandler(acdlComposite);
            this.saxParser.parse(inStream, handler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same path rule as importDirService: the line $Directory/ldap1 reads
     * <parent>/Dir/ldap1/xmlImport.xml, and a missing file ends the whole import with an
     * exception.
     */
    private void importDir(String dirRef, String realFileLocation) {
        StringBuffer sb = new StringBuffer();
        sb.append(realFileLocation);
        sb.append("/Dir/");
        sb.append(dirRef.substring(DIR_MARKER.length()));
        sb.append('/');
        sb.append(XML_IMPORT_FILENAME);
        File xmlImportFile = new File(sb.toString());

        try {
            InputStream inStream = new FileInputStream(xmlImportFile);
            SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                    webContentRoot, acdlComposite, xmlImportFile,
                    securePropNames);
            this.saxParser.parse(inStream, handler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Handles a shell folder in three steps: its xmlImport.xml, then each regular file directly in
     * the folder, then each subfolder's info.properties.
     */
    private void importShell(File realFile) {
        try {
            InputStream inStream = new FileInputStream(new File(realFile,
                    XML_IMPORT_FILENAME));
            // This handler is given the shell folder rather than the XML file, unlike the other
            // page imports.
            SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                    webContentRoot, acdlComposite, realFile, securePropNames);
            this.saxParser.parse(inStream, handler);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Each regular file directly in the folder is parsed as XML through importNode, whatever
        // its name.
        File[] files = realFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {

                this.importNode(files[i].getAbsolutePath());

            } else if (files[i].isDirectory()) {
                // Within a subfolder only a file named info.properties, in any letter case, is
                // read; other files there are ignored.
                File[] sectionFiles = files[i].listFiles();
                for (int j = 0; j < sectionFiles.length; j++) {
                    File infoFile = sectionFiles[j];
                    if (infoFile.isFile()
                            && infoFile.getName().equalsIgnoreCase(
                                    "info.properties")) {
                        try {
                            // read the info.properties - this is the
                            // folder to
                            // import - could be more than one, keep reading
                            // until end of file
                            BufferedReader in = new BufferedReader(
                                    new FileReader(infoFile));
                            // Each line is a folder description resolved against that subfolder,
                            // so nested sections are located next to their own info.properties.
                            String sectionDesc = in.readLine();
                            while (sectionDesc != null) {
                                importFolders(sectionDesc, infoFile.getParent());
                                sectionDesc = in.readLine();
                            }
                            in.close();

                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * The folder is the description minus its first '=' segment, or the whole description when
     * stripFirstSegment returns null; if that folder has no xmlImport.xml, nothing is imported.
     */
    private void importFolders(String exportDesc, String parentPath) {
        try {

            String folderName = StringTools.stripFirstSegment(exportDesc, "=");
            if (folderName == null)
                folderName = exportDesc;
            String realFileLocation = parentPath;
            realFileLocation += "/" + folderName;

            realFileLocation += "/" + XML_IMPORT_FILENAME;

            File realFile = new File(realFileLocation);
            if (realFile.exists() && realFile.isFile())
                this.importNode(realFileLocation);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Only checks that the path exists, then parses it with a page handler given the XML file
     * itself; a nonexistent path is skipped without error.
     */
    private void importNode(String realFileLocation) {
        File xmlFile = new File(realFileLocation);
        if (xmlFile.exists()) {
            try {
                InputStream inStream = new FileInputStream(xmlFile);
                SbySPageXmlImportXmlHandler handler = new SbySPageXmlImportXmlHandler(
                        this.webContentRoot, this.acdlComposite, xmlFile,
                        this.securePropNames);
                this.saxParser.parse(inStream, handler);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

}
