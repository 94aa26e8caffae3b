package com.talrero.portal.build;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.Location;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;

/**
 * Utility functions for working with components
 *
 */
public class ComponentBuildUtil {
    /**
     * Generic calculations for component types.
     * @param componentHomeDir - The component directory to calculate the type from.
     * @param enforceStrictFolderStructure - Whether or not to enforce a strict location for build
     * files. In addition to other checks, with strict directory structure turned on
     * WEB-INF/web.xml must not exist in the component root unless the root is named WebContent,
     * and folders without a recognized type are not treated as categories.
     * @return String containing the component type, or null if none applies
     */
    public static String getComponentType(File componentHomeDir,
            boolean enforceStrictFolderStructure) {

        // In strict mode a WEB-INF/web.xml directly in the root rejects the folder before any type
        // check runs.
        if (enforceStrictFolderStructure) {
            if (!componentHomeDir.getName().equals("WebContent")
                    && new File(componentHomeDir, "WEB-INF/web.xml").exists()) {
                return null; // withing strict folder mode, WEB-INF folder must
                // occur within WebContent
            }
        }

        // A root named WebContent is never a war itself; its parent is the war, through the
        // WebContent/WEB-INF/web.xml test.
        if (!componentHomeDir.getName().equals("WebContent")
                && (new File(componentHomeDir, "WEB-INF/web.xml").exists() || new File(
                        componentHomeDir, "WebContent/WEB-INF/web.xml").exists())) {
            return "war";
        }

        // The order of the checks decides the type when several marker files exist; war wins over
        // pdp, and pdp wins over the descriptor files.
        if (new File(componentHomeDir, "WEB-INF/tlds/widget.tldx").exists()
                || new File(componentHomeDir, "WEB-INF/wm-portlet.xml").exists()) {
            return "pdp";
        }

        if (new File(componentHomeDir, "skinDeploy.xml").exists()) {
            return "skin";
        }

        if (new File(componentHomeDir, "dccb.component.xml").exists()) {
            return "dccb";
        }

        if (new File(componentHomeDir, "lp.component.xml").exists()) {
            return "lp";
        }

        if (new File(componentHomeDir, "jar.component.xml").exists()) {
            return "jar";
        }

        if (new File(componentHomeDir, "cdp.component.xml").exists()) {
            return "cdp";
        }

        // A bare WEB-INF with none of the markers above falls back to cdp.
        if (new File(componentHomeDir, "WEB-INF").exists()) {
            if (enforceStrictFolderStructure
                    && new File(componentHomeDir, "WEB-INF/web.xml").exists()) {
                return null; // WEB-INF/web.xml has really already been
                // determined above
            }
            return "cdp";
        }

        // Outside strict mode, any folder with no marker becomes a category, so this method only
        // returns null in strict mode.
        if (enforceStrictFolderStructure) {
            return null; // won't deploy folder as category in strict
            // folder mode
        }

        return "category";
    }
/**
 * Execute an ant target on a given component
 * @param proj - The active Ant project
 * @param target - The target on which the ant execution is being performed
 * @param taskName - The name of the task for logging purposes
 * @param location - the location of the task
 * @param targetpertype - whether to append the type to the end of the target name
 * @param m_target - the basic target name
 * @param props - Map of properties to be sent to the build.xml as params
 */
    public static void buildComponent ( Project proj, Target target, String taskName, Location location, boolean targetpertype, String m_target, Map<?,?> props ) {
    // Each call creates a fresh antcall task bound to the caller's target and location, so log
    // output and errors point back to the caller.
    CallTarget callee = (CallTarget)proj.createTask("antcall");
    callee.setOwningTarget(target);
    callee.setTaskName(taskName);
    callee.setLocation(location);
    callee.init();
    // With targetpertype, a target "build" and a type "war" run "build-war"; a missing type gives
    // "build-null".
    if (targetpertype)
        callee.setTarget(m_target+"-"+props.get("component.type"));
    else
        callee.setTarget(m_target);
    callee.setInheritAll(true);
    callee.setInheritRefs(true);
    // Every entry becomes an antcall param, so keys and values must be Strings or the casts throw
    // ClassCastException.
    Iterator<?> it = props.keySet().iterator() ;
    while (it.hasNext()) {
        String key = (String)it.next();
        Property property = callee.createParam();
        property.setName(key);
        property.setValue((String)props.get(key));
    }
    callee.execute();
    }
}
