package com.talrero.portal.build;

import com.talrero.caf.common.ListTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * <p>
 * Build all portal components found under the root directory.<br>
 * Components without shared-component dependencies are built first (in
 * parallel when the pool size allows it); components with dependencies are
 * built afterwards, one at a time.<br>
 * Parameters:<br/>
 * <b>root</b>: the root path of components.<br/>
 * <b>target</b>: the target name to be built.
 * </p>
 */
public class ForEachComponent extends Task {

    private static final String TASK_NAME = "forEachComponent";
    private static final Pattern PATTERN_HIDDEN_PATH = Pattern.compile("/\\.[^/]"); // a path segment starting with "."
    private static final Pattern PATTERN_PORTLET_APP_FILTER =
        Pattern.compile(".*WebContent[/\\\\]WEB-INF"); // WebContent/WEB-INF with either separator

    private boolean enforceStrictFolderStructure = false;

    private File m_componentsHome;
    private List<FileSet> m_filesets;
    private int m_poolSize;
    private File m_root;
    private String m_target;
    private boolean m_targetpertype;
    private ExecutorService threadPool;
    private ComputeComponentProperties helper;

    public ForEachComponent() {
        m_filesets = new ArrayList<>();
        // A pool size of 1 keeps buildComponentsAsync on the calling thread.
        m_poolSize = 1; // by default, no concurrency
        m_targetpertype = false;
    }

    @Override
    public void init() throws BuildException {
        super.init();

        // get file names as properties and add to project
        helper = new ComputeComponentProperties();
        helper.setProject(getProject());
        helper.setTaskName(TASK_NAME);
        helper.setEnforceStrictFolderStructure(isEnforceStrictFolderStructure());
    }

    /**
     * Do the real job.
     */
    @Override
    public void execute() {
        try {
            // The pool is created here, not in init, so a poolSize attribute set after init is
            // honoured.
            threadPool = Executors.newWorkStealingPool(m_poolSize);
            if (m_target == null) {
                log("Cannot build components! 'target' is null");
                return;
            }

            List<String> noDepComponents = new ArrayList<>();
            List<String> depComponents = new ArrayList<>();
            Map<String, String> componentDeps =
                splitComponentList(noDepComponents, depComponents);

            int componentsSize = noDepComponents.size() + depComponents.size();

            // Fewer than twice the pool size components, for example 7 with a pool of 4, are not
            // worth parallelising. -1 forces the synchronous branch.
            if (componentsSize < m_poolSize * 2) {
                log("Building '" + componentsSize +
                    "' components, single thread, since poolSize = " + m_poolSize);
                m_poolSize = -1;
            }

            buildComponentsAsync(noDepComponents);
            waitForThreadPool(noDepComponents);
            // Only the last failure recorded by a pool thread is rethrown, and dependent
            // components are never started after a failure.
            if (exception.get() != null) {
                throw new BuildException(exception.get());
            }
            buildComponentsSync(depComponents, componentDeps);
        } finally {
            // depLibs under the components home is removed whatever the outcome. Only direct files
            // are deleted, so a subdirectory inside it makes the final delete fail with a warning.
            try {
                Path depLibsPath = m_componentsHome.toPath().resolve("depLibs");
                if (Files.exists(depLibsPath)) {
                    // m_componentsHome must be set; a null value makes this line throw from the
                    // finally block.
                    for (Path toJar : Files.list(depLibsPath).collect(Collectors.toList())) {
                        if (Files.exists(toJar)) {
                            Files.delete(toJar);
                        }
                    }
                    Files.delete(depLibsPath);
                }
            } catch (IOException e) {
                log("Failed while deleting depLibs folder and contents",
                    e, Project.MSG_WARN);
            }
        }
    }

    public boolean isEnforceStrictFolderStructure() {
        return enforceStrictFolderStructure;
    }

    public void setEnforceStrictFolderStructure(boolean enforceStrictFolderStructure) {
        this.enforceStrictFolderStructure = enforceStrictFolderStructure;
    }

    /**
     * Number of concurrent tasks to run. The default is 1; a value that is
     * not positive means 50.
     *
     * @param size the pool size attribute
     */
    public void setPoolSize(int size) {
        // Zero or a negative value means 50 threads.
        m_poolSize = (size > 0) ? size : 50;
    }

    /**
     * Set the source directory of the components.
     * Note that it can be a relative path to the project base dir.
     *
     * @param root the root attribute
     */
    public void setRoot(String root) {
        // The project must be set before this setter is called, because the root is resolved
        // against it.
        m_root = (root != null) ? getProject().resolveFile(root) : null;
    }

    /**
     * Specify target to be build.
     *
     * @param target target to be build
     */
    public void setTarget(String target) {
        m_target = target;
    }

    /**
     * If true, always build ANT project even when the componentType is not
     * defined.<br>
     * Otherwise only valid componentType that has <code>target</code> will be
     * built.
     *
     * @param targetpertype targetpertype attribute
     */
    public void setTargetpertype(boolean targetpertype) {
        m_targetpertype = targetpertype;
    }

    /**
     * The directory that holds the components.
     *
     * @param componentsHome componentsHome attribute
     */
    public void setComponentsHome(String componentsHome) {
        m_componentsHome = componentsHome != null ? getProject().resolveFile(componentsHome) : null;
    }

    private Map<String, String> splitComponentList(List<String> noDepComponents,
        List<String> depComponents) {
        Map<String, String> result = new HashMap<>();
        List<String> homes = resolveComponentHomes();

        log("TOTAL components found: " + homes.size());

        // Split into components with and without shared-component dependencies.
        for (String home : homes) {
            // Each home is relative to m_root, while dependencies are resolved against
            // m_componentsHome.
            File componentHome = new File(m_root, home);
            Map<String, File> sharedComponents =
                getComponentDependencies(m_componentsHome, componentHome, homes);
            if (sharedComponents.isEmpty()) {
                noDepComponents.add(home);
                continue;
            }
            // The dependency paths are kept as one string and later passed as the
            // component.dependencies property.
            result.put(home, ListTools.collectionToString(sharedComponents.values()));
            depComponents.add(home);
        }
        return result;
    }

    private List<String> processComponentList(List<String> values, String home) {
        // reformat the file name
        home = home.replace('\\', '/');

        // remove the file name
        int i = home.lastIndexOf('/');
        // The component directory is the parent of the matched path. A match at the top level
        // gives "", meaning the root itself.
        home = i > 0 ? home.substring(0, i) : "";
        // Several marker files in one component map to the same directory, so duplicates are
        // dropped and the first-seen order is kept.
        if (values.contains(home)) {
            log("Skipping duplicate component dir: " + home, Project.MSG_DEBUG);
            return values;
        }

        // In strict mode a directory is kept only if a component type can be derived for it.
        if (isEnforceStrictFolderStructure()) {
            File componentHome = new File(m_root, home);
            if (ComponentBuildUtil.getComponentType(componentHome,
                isEnforceStrictFolderStructure()) != null) {
                // add to the list
                log("Adding componentHome " + home);
                values.add(home);
            }
        } else {
            // add to the list
            log("Adding componentHome " + home);
            values.add(home);
        }
        return values;
    }

    /**
     * Holds the failure from pool threads; a later failure overwrites an earlier one.
     */
    final AtomicReference<Exception> exception = new AtomicReference<>();

    private void buildComponentsAsync(List<String> noDepComponents) throws BuildException {
        AtomicInteger proccessedCounter = new AtomicInteger(0);
        if (!noDepComponents.isEmpty()) {
            if (m_poolSize > 1) {
                log("PROCESSING: " + noDepComponents.size() +
                    " independent components asynchronously with threadPoolSize: " + m_poolSize);
            } else {
                log("PROCESSING: " + noDepComponents.size() + " independent components synchronously");
            }

            for (String compHome : noDepComponents) {
                // Submit any independent components to the thread pool
                // for asynchronous building first.
                log("PROCESSING: " + compHome + " [" + proccessedCounter.incrementAndGet() + "/" +
                    noDepComponents.size() + "]");
                if (m_poolSize > 1) {
                    threadPool.submit(() -> {
                        try {
                            buildComponentEx(compHome);
                        } catch (Exception e) {
                            exception.set(e);
                        }
                    });
                } else {
                    buildComponentEx(compHome);
                }
            }
        }
    }

    private void buildComponentEx(String compHome) {
        try {
            File componentHome = new File(m_root, compHome);
            Map<String, String> props = helper.getProperties(componentHome, m_componentsHome);
            ComponentBuildUtil.buildComponent(getProject(), getOwningTarget(), getTaskName(),
                getLocation(), m_targetpertype, m_target, props);
        } catch (Exception e) {
            log(e, Project.MSG_ERR);
            // On the first failure, tasks still queued are cancelled and running ones are
            // interrupted.
            threadPool.shutdownNow();
            // On the synchronous path this propagates out of execute; on the pool path it reaches
            // the catch in the submitted task.
            throw e;
        }
    }

    private void buildComponentsSync(List<String> depComponents,
        Map<String, String> componentDeps) {
        if (!depComponents.isEmpty()) {
            log("PROCESSING: " + depComponents.size() + " components with dependencies");
            for (int j = 0; j < depComponents.size(); j++) {
                // Build any dependent components synchronously after
                // independent components are built.
                String home = depComponents.get(j);
                log("PROCESSING: " + home + " [" + (j + 1) + "/" + depComponents.size() + "]");
                File componentHome = new File(m_root, home);
                Map<String, String> props = helper.getProperties(componentHome, m_componentsHome);
                String componentDepsProp = componentDeps.get(home);
                if (componentDepsProp != null) {
                    // Properties from the helper are extended with the dependency list only for
                    // components that have one.
                    props.put("component.dependencies", componentDepsProp);
                }
                ComponentBuildUtil.buildComponent(getProject(), getOwningTarget(), getTaskName(),
                    getLocation(), m_targetpertype, m_target, props);
            }
        }
    }

    private void waitForThreadPool(List<String> noDepComponents) {
        // Shutdown threadpool and await completion of all running tasks.
        threadPool.shutdown();
        try {
            // After 60 minutes the build carries on regardless, and dependent components may start
            // while independent ones are still running.
            boolean finished = threadPool.awaitTermination(60, TimeUnit.MINUTES);
            if (!finished) {
                // Timed out.
                log("Timed out waiting to build " + noDepComponents.size() + "/" +
                    noDepComponents.size() + " components",
                    Project.MSG_ERR);
            } else {
                log("Finished building " + noDepComponents.size() + "/" + noDepComponents.size() +
                    " components");
            }
        } catch (Exception e) {
            log("An exception occured while waiting for asynchronous projects to be built",
                e, Project.MSG_ERR);
        }
    }

    private Map<String, File> getComponentDependencies(File componentsHome, File componentHome,
        List<String> componentHomes) {

        ComputeRequiredComponent computeRequired = new ComputeRequiredComponent();
        // The full home list is passed in so required names can be matched to found directories by
        // suffix.
        computeRequired.setComponentHomes(componentHomes);
        computeRequired.setProject(getProject());
        computeRequired.setTaskName(TASK_NAME);
        computeRequired.setEnforceStrictFolderStructure(isEnforceStrictFolderStructure());
        final Map<String, File> sharedComponents =
            computeRequired.getProperties(componentHome, componentsHome);
        return sharedComponents;
    }

    private List<String> resolveComponentHomes() {
        // Resolve filesets against the root to find names of all component
        // directories.
        // The fileset directory scanning is done case sensitive.
        if (m_filesets.isEmpty()) {
            FileSet fileset = (FileSet) getProject().createDataType("fileset");
            fileset.setDir(m_root);
            fileset.setIncludes("**/WebContent " +
                "**/WEB-INF " +
                "**/lp.component.xml " +
                "**/cdp.component.xml " +
                "**/skinDeploy.xml " +
                "**/jar.component.xml");
            // Hidden directories are excluded here and again below by PATTERN_HIDDEN_PATH.
            fileset.setExcludes("**/.*/**");

            m_filesets.add(fileset);

            FileSet fileset2 = (FileSet) getProject().createDataType("fileset");
            fileset2.setDir(m_root);
            fileset2.setIncludes("**/dccb.component.xml");
            fileset2.setExcludes("**/.*/**");

            m_filesets.add(fileset2);
        }

        List<String> values = new ArrayList<>();
        for (FileSet fileSet : m_filesets) {
            DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
            String files[] = scanner.getIncludedFiles();
            for (int j = 0; j < files.length; j++) {
                String file = files[j];
                if (PATTERN_HIDDEN_PATH.matcher(file).find()) {
                    // skip file paths that contain */. */..
                    continue;
                }
                processComponentList(values, file);
            }
            String dirs[] = scanner.getIncludedDirectories();
            for (int j = 0; j < dirs.length; j++) {
                String dir = dirs[j];
                if (PATTERN_HIDDEN_PATH.matcher(dir).find()) {
                    // skip paths that contain */. */..
                    continue;
                }

                // A WEB-INF directory directly under WebContent is dropped, since the WebContent
                // match already yields that component.
                if (PATTERN_PORTLET_APP_FILTER.matcher(dir).find()) {
                    // skip paths that contain /WebContent/WEB-INF/
                    continue;
                }
                processComponentList(values, dir);
            }
        }
        return values;
    }
}
