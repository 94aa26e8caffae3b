/*
 * Tests GenerateOsgiManifest, which derives an OSGi bundle manifest from a component's compiled
 * classes and merges headers from a bnd file. The fixtures use real bytecode: copyClass copies the
 * compiled ComputeEclipseVersionNumber class from the test classpath, so the computed imports
 * reflect what that class actually references. runBuild writes a one-target build file and runs
 * it, and read parses the main attributes of the resulting MANIFEST.MF.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateOsgiManifestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies the compiled class of c (a real class of this build) under dir. */
    private static void copyClass(Class<?> c, File dir) throws Exception {
        // A class name such as a.b.C maps to the resource path a/b/C.class, both for lookup and
        // for placement under dir.
        String path = c.getName().replace('.', '/') + ".class";
        File target = new File(dir, path);
        target.getParentFile().mkdirs();
        // The bytes come from the class loader that loaded the class; try-with-resources closes
        // the stream, and Files.copy fails if the target already exists, so each test copies into
        // a fresh folder.
        try (InputStream in = c.getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, target.toPath());
        }
    }

    private void runBuild(String attrs) throws Exception {
        File buildFile = new File(tmp.getRoot(), "build.xml");
        write(buildFile, "<project name='t' default='main'>\n"
            + " <taskdef name='osgiManifest' classname='com.talrero.portal.build.GenerateOsgiManifest'/>\n"
            + " <target name='main'><osgiManifest " + attrs + "/></target>\n"
            + "</project>\n");
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, buildFile);
        p.executeTarget("main");
    }

    private static Attributes read(File mf) throws Exception {
        try (InputStream in = new FileInputStream(mf)) {
            return new Manifest(in).getMainAttributes();
        }
    }

    private static List<String> list(String header) {
        return Arrays.asList(header.split(","));
    }

    @Test
    public void classesFolderGetsBundleHeadersFromClassesAndBnd() throws Exception {
        // The folder name wm_tools is expected to become Bundle-SymbolicName.
        File classes = tmp.newFolder("wm_tools");
        copyClass(ComputeEclipseVersionNumber.class, classes);
        File bnd = new File(tmp.getRoot(), "default.bnd");
        // The bnd file supplies plain headers, a ${projectType} placeholder filled from the task
        // attribute, a -removeheaders directive that must not appear as a header, and
        // Import-Package with '*' standing for the computed imports after the explicit
        // javax.servlet.
        write(bnd, "Bundle-Vendor: Talrero\nBundle-Description: a ${projectType} bundle\n-removeheaders: Foo\n"
            + "Import-Package: javax.servlet,*\n");
        File out = new File(tmp.getRoot(), "out");

        runBuild("componentWebContent='" + classes + "' defaultBndFile='" + bnd + "' outputDir='" + out + "' projectType='jar'");

        Attributes a = read(new File(out, "MANIFEST.MF"));
        assertEquals("2", a.getValue("Bundle-ManifestVersion"));
        assertEquals("wm_tools", a.getValue("Bundle-SymbolicName"));
        // The bundle's own package is exported, and the assertions below check that it is not also
        // imported.
        assertEquals("com.talrero.portal.build", a.getValue("Export-Package"));
        List<String> imports = list(a.getValue("Import-Package"));
        assertEquals("javax.servlet", imports.get(0));
        // Ant packages referenced by the copied class are expected as optional imports; java.lang
        // must never be imported.
        assertTrue(imports.toString(), imports.contains("org.apache.tools.ant;resolution:=optional"));
        assertFalse(imports.toString(), imports.contains("com.talrero.portal.build;resolution:=optional"));
        assertFalse(imports.toString(), a.getValue("Import-Package").contains("java.lang"));
        assertEquals("Talrero", a.getValue("Bundle-Vendor"));
        assertEquals("a jar bundle", a.getValue("Bundle-Description"));
        assertEquals(null, a.getValue("-removeheaders"));
        // the component itself is left alone when an output folder is given
        assertFalse(new File(classes, "META-INF/MANIFEST.MF").exists());
    }

    @Test
    public void webAppGetsClassPathAndContextPath() throws Exception {
        File web = tmp.newFolder("wm_app");
        copyClass(ComputeEclipseVersionNumber.class, new File(web, "WEB-INF/classes"));
        // A jar with a single entry is enough for it to be listed on Bundle-ClassPath.
        File lib = new File(web, "WEB-INF/lib/helper.jar");
        lib.getParentFile().mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(lib))) {
            jar.putNextEntry(new ZipEntry("x/Y.txt"));
        }

        // The bnd file does not exist and no outputDir is given, so the build must still succeed
        // and write the manifest into the component's own META-INF.
        runBuild("componentWebContent='" + web + "' defaultBndFile='" + new File(tmp.getRoot(), "missing.bnd") + "'");

        Attributes a = read(new File(web, "META-INF/MANIFEST.MF"));
        // Classes come first on the class path, then each jar under WEB-INF/lib; the context path
        // is the folder name with a leading slash.
        assertEquals("WEB-INF/classes,WEB-INF/lib/helper.jar", a.getValue("Bundle-ClassPath"));
        assertEquals("/wm_app", a.getValue("Web-ContextPath"));
        assertTrue(a.getValue("Import-Package").contains("org.apache.tools.ant;resolution:=optional"));
    }

    @Test
    public void missingComponentFailsTheBuild() throws Exception {
        try {
            // A component folder that does not exist is expected to fail the build.
            runBuild("componentWebContent='" + new File(tmp.getRoot(), "nothing") + "'");
            fail("expected BuildException");
        } catch (BuildException expected) {
        }
    }
}
