/*
 * Ant task that finds the shared-component directories a component needs and publishes them as
 * project properties. `execute` takes the project base directory as the component home and takes
 * the components home from `components.home`, or else from the build file's directory. It then
 * calls `getProperties`. That method gets the component type and reads `<type>.component.xml`; for
 * cdp and pdp types it also reads `build.properties`. The XML lookup only finds matches among the
 * homes given to `setComponentHomes`, so that setter must be called before `getProperties`.
 */
package com.talrero.portal.build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Finds the shared components.
 */
public class ComputeRequiredComponent extends Task {

    /**
     * Passed on to `ComponentBuildUtil.getComponentType` when the component type is worked out.
     */
    private boolean enforceStrictFolderStructure = false;
    /**
     * Relative component home paths that `required` names are matched against by suffix; it stays
     * empty unless `setComponentHomes` is called.
     */
    private List<String> componentHomes = Collections.emptyList();

    public boolean isEnforceStrictFolderStructure() {
        return enforceStrictFolderStructure;
    }

    public void setEnforceStrictFolderStructure(boolean enforceStrictFolderStructure) {
        this.enforceStrictFolderStructure = enforceStrictFolderStructure;
    }

    /**
     * Looks at the component's &lt;type&gt;.component.xml file and, for cdp and pdp
     * components, its build.properties file, and finds the shared components.
     */
    public Map<String, File> getProperties(File componentHomeDir, File componentsHomeDir) throws BuildException {
        // Backslashes become forward slashes, so the later `componentsHome + "/" + home` join uses
        // a single separator style.
        String componentsHome = componentsHomeDir.getAbsolutePath().replace('\\', '/');
        // May be null; the check below then skips the `build.properties` lookup.
        String componentType = ComponentBuildUtil.getComponentType(componentHomeDir, isEnforceStrictFolderStructure());
        Map<String, File> props = new HashMap<>();
        // XML results go in first, so a `build.properties` entry with the same key replaces the
        // XML one.
        props.putAll(loadComponentXml(componentsHome, componentHomeDir, componentType));
        // The match ignores case, so "CDP" and "Pdp" also read `build.properties`.
        if (componentType != null && (componentType.equalsIgnoreCase("cdp") || componentType.equalsIgnoreCase("pdp"))) {
            props.putAll(loadComponentProperties(componentsHome, componentHomeDir, componentType));
        }
        return props;

    }

    /**
     * Looks at files called build.properties and finds the shared components.
     */
    private Map<String, File> loadComponentProperties(String componentsHome, File componentHomeDir, String componentType) {
        Map<String, File> props = new HashMap<>();
        // Without a `build.properties` file the result is an empty map.
        if (Files.exists(componentHomeDir.toPath().resolve("build.properties"))) {
            Properties prop = new Properties();
            try (InputStream is = Files.newInputStream(componentHomeDir.toPath().resolve("build.properties"))) {
                prop.load(is);
                // Only one shared component can be named here. For example,
                // `shared.component=common/lib` resolves to `<componentsHome>/common/lib` under
                // the key "lib".
                String val = prop.getProperty("shared.component");
                if (val != null) {
                    Path toDepComp = Paths.get(componentsHome).resolve(val);
                    // Names that point to no directory, or to a plain file, add nothing.
                    if (Files.exists(toDepComp) && Files.isDirectory(toDepComp)) {
                        props.put(toDepComp.getFileName().toString(), toDepComp.toFile());
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged, so the build goes on with whatever was found.
                log(e, Project.MSG_ERR);
            }
        }
        return props;
    }

    public void execute() throws BuildException {

        File componentHomeDir = getProject().getBaseDir();
        // The `components.home` value is resolved against the base directory; without it, the
        // parent directory of `ant.file` is used.
        File componentsHomeDir = (getProject().getProperty("components.home") != null)
            ? getProject().resolveFile(getProject().getProperty("components.home"))
            : new File(getProject().getProperty("ant.file")).getParentFile();
        Map<String, File> props = getProperties(componentHomeDir, componentsHomeDir);
        log(props.toString());
        for (Iterator<String> it = props.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            // Each entry becomes a project property holding the directory's path string; entries
            // with null values are skipped.
            if (props.get(key) != null) {
                getProject().setProperty(key, props.get(key).toString());
            }
        }
    }

    /**
     * Looks at the component's &lt;type&gt;.component.xml and finds the shared components.
     *
     * @throws BuildException
     */
    private Map<String, File> loadComponentXml(String componentsHome, File componentHomeDir, String componentType) {
        // Example: type "cdp" reads `cdp.component.xml` from the component home.
        File file = new File(componentHomeDir, componentType + ".component.xml");
        if (file.exists()) {
            BufferedInputStream configurationStream = null;

            try {
                configurationStream = new BufferedInputStream(new FileInputStream(file));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setValidating(false);
                factory.setNamespaceAware(false);
                // do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = factory.newDocumentBuilder();

                Document document = builder.parse(configurationStream);
                Element topElement = document.getDocumentElement();
                Map<String, File> props = new HashMap<>();
                // Finds `required` elements at any depth below the root, in document order.
                NodeList requiredElementList = topElement.getElementsByTagName("required");

                if (requiredElementList != null) {
                    for (int i = 0; i < requiredElementList.getLength(); i++) {
                        Node item = requiredElementList.item(i);
                        if (item != null) {
                            // Only direct children of each `required` element are checked for a
                            // `name` attribute.
                            NodeList childNodes = item.getChildNodes();
                            for (int j = 0; j < childNodes.getLength(); j++) {
                                Node child = childNodes.item(j);
                                // Text and comment nodes return null attributes, so whitespace
                                // between child elements is skipped here.
                                if (child != null && child.getAttributes() != null &&
                                    child.getAttributes().getNamedItem("name") != null) {
                                    String sharedComponentName = child.getAttributes().getNamedItem("name").getNodeValue();
                                    // Empty name attributes add nothing.
                                    if (sharedComponentName != null && !sharedComponentName.isEmpty()) {

                                        // When componentHomes is not set no shared component is
                                        // found here. Matching is by suffix and
                                        // the first hit wins, so "a/lib" and "b/lib" both match a
                                        // name of "lib".
                                        componentHomes.stream()
                                            .filter(home -> home.endsWith(sharedComponentName))
                                            .findFirst()
                                            .ifPresent(home -> {
                                                // Example: `componentsHome` "/w/components", home
                                                // "shared/lib" and name "lib" give
                                                // "/w/components/shared/lib", stored under the key
                                                // "lib/classes".
                                                final String sharedComponent = componentsHome +
                                                    "/" + home;
                                                File sharedFile = new File(sharedComponent);
                                                // A matched home with no directory on disk is
                                                // skipped without a log entry.
                                                if (sharedFile.exists()) {
                                                    log("Adding Shared Component " +
                                                        sharedComponentName);
                                                    props.put(sharedComponentName +
                                                        "/classes", sharedFile);
                                                }
                                            });
                                    }
                                }
                            }
                        }
                    }
                }
                // The map may be empty when no child carries a matching name.
                return props;
            } catch (SAXException sxe) {
                // Error generated during parsing
                Exception x = sxe;
                // A SAXException that wraps another exception is unwrapped, so the BuildException
                // carries the underlying cause.
                if (sxe.getException() != null)
                    x = sxe.getException();
                throw new BuildException(x);
            } catch (ParserConfigurationException pce) {
                // Parser with specified options can't be built
                throw new BuildException(pce);
            } catch (IOException ioe) {
                throw new BuildException(ioe);
            } finally {
                // The stream is closed whether parsing succeeds or throws; close errors are
                // ignored so they cannot hide the first exception.
                if (configurationStream != null)
                    try {
                        configurationStream.close();
                    } catch (Exception ignored) {
                    }
            }
        }
        // Reached when the XML file is absent; callers only copy from this map, so being immutable
        // is harmless.
        return Collections.emptyMap();
    }

    /**
     * The list is kept as given and is read later by `loadComponentXml`, so it must be set before
     * `getProperties` runs.
     */
    public void setComponentHomes(List<String> componentHomes) {
        this.componentHomes = componentHomes;
    }

}
