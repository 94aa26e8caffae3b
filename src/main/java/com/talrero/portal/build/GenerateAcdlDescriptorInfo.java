/*
 * Ant task that gathers build metadata and passes it to `GenerateAcdlForProject` for the directory
 * named by `component.home`. Each of the four metadata options comes from its task attribute when
 * set, or else from the project property of the same name. Any failure in generation is rethrown
 * as a BuildException.
 */
package com.talrero.portal.build;

import com.talrero.mws.acdl.GenerateAcdlForProject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class GenerateAcdlDescriptorInfo extends Task {

    private String runtimeVersion;
   private String buildTimestamp;
   private String buildVersion;
   private String taskEngine;
   public static final String OPTION_SKIP_ENV_ENTRY_PROPERTY = "mws.acdl.skip.env.entries";
    
    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public void setBuildTimestamp(String buildTimestamp) {
        this.buildTimestamp = buildTimestamp;
    }
    
    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setTaskEngine(String taskEngine) {
        this.taskEngine = taskEngine;
    }

    public void execute() throws BuildException {

        Project project = getProject();
        Map<String, String> options = new HashMap<>();
        // An unset attribute and an unset property leave a null value in the map under that key.
        options.put("runtime.version", (runtimeVersion != null) ? runtimeVersion : project.getProperty("runtime.version"));
        options.put("build.timestamp", (buildTimestamp != null) ? buildTimestamp : project.getProperty("build.timestamp"));
        options.put("build.version", (buildVersion != null) ? buildVersion : project.getProperty("build.version"));
        options.put("task.engine", (taskEngine != null) ? taskEngine : project.getProperty("task.engine"));
        // This option has no attribute; it comes only from the project property and is null when
        // that is unset.
        options.put(OPTION_SKIP_ENV_ENTRY_PROPERTY, project.getProperty(OPTION_SKIP_ENV_ENTRY_PROPERTY));
        
        // The `component.home` property must be set, since `new File` rejects a null path.
        String componentHome = project.getProperty("component.home");
        File componentDir = new File(componentHome);

        GenerateAcdlForProject generator = new GenerateAcdlForProject();
        try {
            generator.generateAcdl(componentDir, options);
        } catch (Exception e) {
            // Any generator failure fails the Ant build, with the original exception kept as the
            // cause.
            throw new BuildException(e);
        }
        
    }

}
