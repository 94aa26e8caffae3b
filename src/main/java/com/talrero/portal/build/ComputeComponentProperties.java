/*
 * Derives build properties for one component directory and publishes them as Ant project
 * properties. getProperties splits the directory's path, relative to the components root, into
 * category and name. It then asks ComponentBuildUtil.getComponentType for the type, lets the root
 * name attribute of <type>.component.xml replace the name, and finally joins name and type into
 * component.file. execute supplies the project base directory and the components root, then copies
 * every entry into the project.
 */
package com.talrero.portal.build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Task designed to extract component properties and 
 * make them available as ant properties
 * 
 */
public class ComputeComponentProperties extends Task {
    /**
     * Defaults to false, so getComponentType can return category for plain folders and accepts
     * WEB-INF/web.xml at the component root.
     */
    private boolean enforceStrictFolderStructure = false;

    /**
     * Whether strict folder structure is enforced when determining the
     * component type.
     */
    public boolean isEnforceStrictFolderStructure() {
        return enforceStrictFolderStructure;
    }

    public void setEnforceStrictFolderStructure(boolean enforceStrictFolderStructure) {
        this.enforceStrictFolderStructure = enforceStrictFolderStructure;
    }
    
    /**
     * This function returns a map of the properties for the passed in path
     * @param componentHomeDir - component directory  
     * @param componentsHomeDir - Root path for the component configuration  
     * @return map of properties
     * @throws BuildException - If there is an error build the properties
     */
    public Map<String, String> getProperties(File componentHomeDir,File componentsHomeDir) throws BuildException
    {
        String componentsHome = componentsHomeDir.getAbsolutePath().replace('\\', '/');
        String componentHome = componentHomeDir.getAbsolutePath().replace('\\', '/');
        // Only the lengths are compared, so the component directory is assumed to lie under the
        // components root; the +1 skips the separating slash.
        String temp = componentHome.length() > componentsHome.length() ? componentHome
                .substring(componentsHome.length() + 1)
                : "";
        int lastSlash = temp.lastIndexOf("/");
        // Example: root /src/comps and component /src/comps/portlets/foo give category portlets
        // and name foo. A top-level folder gets an empty category, and the root itself gives an
        // empty name and category.
        String componentCategory = lastSlash > -1 ? temp.substring(0, lastSlash) : "";
        String componentName = lastSlash > -1 ? temp.substring(lastSlash + 1) : temp;
        String componentType = ComponentBuildUtil.getComponentType(componentHomeDir,
                isEnforceStrictFolderStructure());

        Map<String, String> props = new HashMap<String, String>();
        props.put("component.home", componentHome);
        props.put("components.home", componentsHome);
        props.put("component.category", componentCategory);
        props.put("component.name", componentName);
        // May be null when no type applies; the XML lookup then uses null.component.xml, and
        // component.file ends in .null.
        props.put("component.type", componentType);

        // Added after the directory-derived entries, so a name from the component XML replaces
        // component.name.
        props.putAll(loadComponentXml(componentHomeDir, componentType));

        // Built last so that it uses the possibly replaced name, for example foo.cdp.
        props.put("component.file", props.get("component.name") + '.' + props.get("component.type"));
        return props;
    }

    public void execute() throws BuildException {
        File componentHomeDir = getProject().getBaseDir();
        // components.home is resolved against the project base directory; without it, the build
        // file's own folder becomes the components root.
        File componentsHomeDir = getProject().getProperty("components.home")!=null ?
        getProject().resolveFile(getProject().getProperty("components.home")) :
        new File(getProject().getProperty("ant.file")).getParentFile(); 
        Map<String, String> props = getProperties(componentHomeDir,componentsHomeDir);
        log(props.toString());
        Iterator<String> it = props.keySet().iterator() ;
        while (it.hasNext()) {
            String key = it.next();
            // Each map entry becomes a project property with the same name.
            getProject().setProperty(key, props.get(key));
        }
    }

    private Map<String, String> loadComponentXml(File componentHomeDir, String componentType) {
        // Only a descriptor named after the detected type is read, for example cdp.component.xml
        // for a cdp component; without one, the empty map keeps the directory-derived name.
        File file = new File(componentHomeDir, componentType + ".component.xml");
        if (file.exists()) {
            BufferedInputStream configurationStream = null;
            try {
                configurationStream = new BufferedInputStream(new FileInputStream(file));

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Parsed without validation or namespace handling; only the root element's name
                // attribute is used.
                factory.setValidating(false);
                factory.setNamespaceAware(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(configurationStream);

                Element topElement = document.getDocumentElement();

                Map<String, String> props = new HashMap<String, String>();
                String componentName = topElement.getAttribute("name");
                   props.put("component.name", componentName);
                return props;
            } catch (SAXException sxe) {
                // Error generated during parsing
                Exception x = sxe;
                // Unwraps an exception carried inside the SAXException, so the BuildException
                // reports the underlying cause.
                if (sxe.getException() != null)
                    x = sxe.getException();
                throw new BuildException(x);
            } catch (ParserConfigurationException pce) {
                // Parser with specified options can't be built
                throw new BuildException(pce);
            } catch (IOException ioe) {
                // I/O error
                throw new BuildException(ioe);
            } finally {
                // The stream is closed on both success and failure; close errors are ignored so
                // they cannot mask the result or the BuildException.
                if (configurationStream != null) {
                    try {
                        configurationStream.close();
                    } catch (Exception e) {
                        // Ignore error
                    }
                }
            }
        }
        // An immutable empty map; callers only read from it through putAll.
        return Collections.emptyMap();
    }

    /**
     * Manual check that prints the strict-mode type of each listed directory. ComponentBuildUtil
     * is called directly, so the configured instance has no effect on the output.
     */
    public static void main (String[] args) {
        ComputeComponentProperties compute = new ComputeComponentProperties();
        compute.setEnforceStrictFolderStructure(true);
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/DeployTestApp"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/DeployTestAssets"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/DeployTestAssets"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/DeployTestSkin"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/DeployTestSkin"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/DeployTestTaskApp"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/ProcessWithTaskTasks"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/wm_legacy_portlet"),true));
        System.out.println(ComponentBuildUtil.getComponentType(new File("X:/tmp/acdl_test/AssetSources/MWS/wm_xt_legacy_dbo"),true));
    }
}
