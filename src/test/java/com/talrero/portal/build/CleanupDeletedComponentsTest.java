/*
 * Runs the CleanupDeletedComponents Ant task over a temporary component tree and checks which
 * folders it deletes. layout mixes component folders that hold only subfolders with ones that hold
 * a file, plus a folder without a marker and a nested WEB-INF. run gives a fresh Ant project the
 * home either as components.home or through an ant.file path inside it.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleanupDeletedComponentsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    private File dir(String path) {
        File d = new File(home, path);
        d.mkdirs();
        return d;
    }

    private void file(String path) throws Exception {
        File f = new File(home, path);
        // Parents first, since createNewFile does not create folders.
        f.getParentFile().mkdirs();
        f.createNewFile();
    }

    private void run(boolean autoRemove, boolean viaAntFile) {
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        if (viaAntFile) {
            p.setProperty("ant.file", new File(home, "build.xml").getAbsolutePath());
        } else {
            p.setProperty("components.home", home.getAbsolutePath());
        }
        CleanupDeletedComponents t = new CleanupDeletedComponents();
        t.setProject(p);
        t.setAutoRemove(autoRemove);
        t.execute();
    }

    private void layout() throws Exception {
        home = tmp.newFolder("components");
        dir("portlets/gone/WEB-INF/classes/a");          // leftover: folders only
        file("portlets/kept/WEB-INF/deep/x.xml");        // has a file deep down
        dir("apps/gone2/WebContent");                    // leftover CAF layout
        dir("apps/notacomponent/sub");                   // no component marker
        file("apps/nested/WEB-INF/.keep");
        dir("apps/nested/WEB-INF/inner/WEB-INF");        // not descended into
    }

    @Test
    public void autoRemoveDeletesOnlyEmptyComponentFolders() throws Exception {
        layout();
        // Auto remove on, with the home given as components.home.
        run(true, false);

        assertFalse(new File(home, "portlets/gone").exists());
        assertFalse(new File(home, "apps/gone2").exists());
        assertTrue(new File(home, "portlets/kept/WEB-INF/deep/x.xml").exists());
        // Kept although it holds no files, because it is not a component.
        assertTrue(new File(home, "apps/notacomponent/sub").exists());
        // Survives because apps/nested holds .keep and so is kept as a whole.
        assertTrue(new File(home, "apps/nested/WEB-INF/inner/WEB-INF").exists());
    }

    @Test
    public void withoutAutoRemoveNothingIsDeleted() throws Exception {
        layout();
        // Auto remove off, and the home comes from ant.file, so both ways of finding it are
        // covered.
        run(false, true);

        assertTrue(new File(home, "portlets/gone/WEB-INF/classes/a").exists());
        assertTrue(new File(home, "apps/gone2/WebContent").exists());
    }
}
