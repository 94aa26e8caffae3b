package com.talrero.portal.build;

import com.talrero.caf.common.GenerateOSGiManifest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Generates the OSGi Manifest for each project based on a bnd file.<br/>
 */
public class GenerateOsgiManifest extends Task {
    private String m_defaultBndFile;
    private String m_componentWebContent;
    @Deprecated
    private String m_outputFile;
    private String m_outputDir;
    private String m_projectType;

    /**
     * Still forwarded as outputFile when set, alongside outputDir.
     */
    @Deprecated
    // Do not use it. Use setOutputDir instead.
    public void setOutputFile(String outputFile) {
        m_outputFile = outputFile;
    }

    /**
     * @param outputDir directory to generate the MANIFEST.MF into.
     */
    public void setOutputDir(String outputDir) {
        m_outputDir = outputDir;
    }

    /**
     * Specifies the bnd file to use as default.
     * If the file does not exist, the generator's own default is used.
     *
     * @param defaultBndFile
     */
    public void setDefaultBndFile(String defaultBndFile) {
        m_defaultBndFile = defaultBndFile;
    }

    /**
     * Directory where the classes of the project should reside.
     *
     * @param componentWebContent
     */
    public void setComponentWebContent(String componentWebContent) {
        m_componentWebContent = componentWebContent;
    }

    public String getProjectType() {
        return m_projectType;
    }

    /**
     * Type of the project.
     *
     * @param projectType
     */
    public void setProjectType(String projectType) {
        m_projectType = projectType;
    }

    /**
     * Generates the manifest for the component.
     */
    @Override
    public void execute() {
        Map<String, Object> options = new HashMap<String, Object>();
        if (m_outputFile != null) {
            options.put("outputFile", m_outputFile);
        }
        if (m_outputDir != null) {
            options.put("outputDir", m_outputDir);
        }
        // The project type is always passed, even when null.
        options.put("projectType", m_projectType);
        try {
            String defaultBndFile = m_defaultBndFile;
            // Use the default bnd file only if it exists; it is passed on as a URI.
            if (defaultBndFile != null && defaultBndFile.length() > 0) {
                File file = new File(defaultBndFile);
                if (!file.exists()) {
                    log("The path specified for defaultBndFile does not exist, falling back to the default one.", Project.MSG_WARN);
                    defaultBndFile = null;
                } else {
                    // An existing file is passed as a file: URI string, not as a plain path.
                    defaultBndFile = file.toURI().toString();
                }
            }
            options.put("defaultBndFile", defaultBndFile);
            // The true flag is passed unchanged to the generator, together with the class
            // directory.
            GenerateOSGiManifest.doOSGiManifestGeneration(m_componentWebContent, true, options);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Testing main for the whole thing
     *
     * @param args
     */
    public static void main(String[] args) {
        Project antProject = new Project();
        // Hard-coded local paths; this entry point only works where they exist.
        antProject.setBasedir("/opt/webm/mws/trunk/components");
        antProject.init();

        GenerateOsgiManifest task = new GenerateOsgiManifest();
        task.setProject(antProject);
        task.setDefaultBndFile("/opt/webm/mws/trunk/server/config/default-jar-manifest.bnd");
        task.setComponentWebContent("/opt/webm/mws/trunk/components/extras/pagecomponents/wm_dd/classes");

        task.setOutputFile("/tmp/MANIFEST.MF");
        task.setProjectType("jar");

        task.execute();
    }
}
