package com.talrero.portal.build;

import java.io.File;
import java.util.Map;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Build only portal component with been define.<br>
 * Sample:<br>
 * <p>
 *
 * <pre>
 * &lt;gettemplates todir=&quot;${tmp}&quot; /&gt;
 * &lt;for param=&quot;component.home&quot; values=&quot;${tmp}/templates.txt&quot;
 *   sequential=&quot;true&quot;&gt;
 *   &lt;x&gt;
 *     &lt;ant antfile=&quot;components/portlets/portlet_factory/build.xml&quot; /&gt;
 *   &lt;/x&gt;
 * &lt;/for&gt;
 * </pre>
 *
 * converted to<br>
 *
 * <pre>
 * &lt;forComponent componentHome=&quot;./components/portal/portal&quot; target=&quot;build.component&quot; /&gt;
 * </pre>
 *
 * </p>
 */
public class ForComponent extends Task {
    private String m_target;
    private boolean m_targetpertype = false;
    private String m_componentHome;

    /**
     * Specify target to be build.
     *
     * @param target target to be build
     */
    public void setTarget(String target) {
        // Null means execute only computes and logs properties without building.
        m_target = target;
    }

    /**
     * If true, always build ANT project even when the componentType is not
     * defined.<br>
     * Otherwise only valid componentType that has <code>target</code> will be
     * built.
     *
     * @param targetpertype
     */
    public void setTargetpertype(boolean targetpertype) {
        m_targetpertype = targetpertype;
    }

    /**
     * The component to be build as defined by the property component.home.
     *
     * @param componentHome
     */
    public void setComponentHome(String componentHome) {
        m_componentHome = componentHome;
    }

    /**
     * Do the build for specific component.
     */
    @Override
    public void execute() {

        Project proj = getProject();
        File componentHome = proj.resolveFile(m_componentHome);
        // The parent of the component directory is taken as the components home.
        File componentsHome = componentHome.getParentFile();

        // get file names as properties and add to project
        ComputeComponentProperties helper = new ComputeComponentProperties();
        helper.setProject(proj);
        helper.setTaskName("forComponent");

        log("PROCESSING: " + componentHome);
        // Properties are computed for this one component only; no dependency split is done here.
        Map<?, ?> props = helper.getProperties(componentHome, componentsHome);
        log("properties: " + props.toString());

        if (m_target != null) {
            // set the properties to build component
            ComponentBuildUtil.buildComponent(proj, getOwningTarget(), getTaskName(), getLocation(),
                m_targetpertype, m_target, props);
        }
    }

    /**
     * Test build for a single component.
     *
     * @param args
     */
    public static void main(String[] args) {
        Project antProject = new Project();
        // Hard-coded local paths; this entry point only runs on a machine that has them.
        antProject.setBasedir("X:/webm/bpm/mws/trunk/components/test/TestTaskApp");
        antProject.init();

        ForComponent task = new ForComponent();
        task.setProject(antProject);
        task.setComponentHome("X:/webm/bpm/mws/trunk/components/test/TestTaskApp");
        // Target name passed straight to the build helper.
        task.setTarget("none");

        task.execute();
    }
}
