/*
 * Checks how ComponentBuildUtil.getComponentType names a component folder from the marker files it
 * holds. Each case creates its own folder in the temporary root and fills it with empty marker
 * files. The second argument turns on a strict mode, in which a web.xml directly under WEB-INF and
 * a folder without markers both give null.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentBuildUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File component(String name, String... files) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        dir.mkdirs();
        for (String f : files) {
            File file = new File(dir, f);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return dir;
    }

    @Test
    public void markerFilesDecideTheType() throws Exception {
        // Insertion order keeps c0 as war, c1 as pdp and so on; each key is the expected type.
        Map<String, String[]> cases = new LinkedHashMap<String, String[]>();
        cases.put("war", new String[] {"WEB-INF/web.xml"});
        cases.put("pdp", new String[] {"WEB-INF/tlds/widget.tldx"});
        cases.put("skin", new String[] {"skinDeploy.xml"});
        cases.put("dccb", new String[] {"dccb.component.xml"});
        cases.put("lp", new String[] {"lp.component.xml"});
        cases.put("jar", new String[] {"jar.component.xml"});
        cases.put("cdp", new String[] {"cdp.component.xml"});
        // No marker at all gives category outside strict mode.
        cases.put("category", new String[0]);
        int i = 0;
        for (Map.Entry<String, String[]> e : cases.entrySet()) {
            File dir = component("c" + (i++), e.getValue());
            assertEquals(e.getKey(), ComponentBuildUtil.getComponentType(dir, false));
        }
    }

    @Test
    public void earlierMarkersWinOverLaterOnes() throws Exception {
        // A web.xml under WebContent beats wm-portlet.xml, and wm-portlet.xml beats skinDeploy.xml
        // in the next case.
        assertEquals("war", ComponentBuildUtil.getComponentType(
            component("a", "WebContent/WEB-INF/web.xml", "WEB-INF/wm-portlet.xml"), false));
        assertEquals("pdp", ComponentBuildUtil.getComponentType(
            component("b", "WEB-INF/wm-portlet.xml", "skinDeploy.xml"), false));
        assertEquals("skin", ComponentBuildUtil.getComponentType(
            component("c", "skinDeploy.xml", "cdp.component.xml"), false));
        // a bare WEB-INF folder falls back to cdp
        assertEquals("cdp", ComponentBuildUtil.getComponentType(component("d", "WEB-INF/lib/x.jar"), false));
    }

    @Test
    public void webContentFolderIsNotAWar() throws Exception {
        // The WebContent folder itself gives cdp, while its parent gives war even in strict mode,
        // so strict mode still accepts a web.xml under WebContent.
        File webContent = component("app/WebContent", "WEB-INF/web.xml");
        assertEquals("cdp", ComponentBuildUtil.getComponentType(webContent, false));
        assertEquals("war", ComponentBuildUtil.getComponentType(webContent.getParentFile(), true));
    }

    @Test
    public void strictModeRejectsRootWebXmlAndCategories() throws Exception {
        assertNull(ComponentBuildUtil.getComponentType(component("a", "WEB-INF/web.xml"), true));
        assertNull(ComponentBuildUtil.getComponentType(component("b"), true));
        // wm-portlet.xml alone is accepted in strict mode.
        assertEquals("pdp", ComponentBuildUtil.getComponentType(component("c", "WEB-INF/wm-portlet.xml"), true));
    }
}
