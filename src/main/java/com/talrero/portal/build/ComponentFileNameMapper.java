/*
 * Maps file names inside a built component archive to target paths under a portal install, as an
 * Ant FileNameMapper. setFrom parses the archive name into a component name and type and sets the
 * type flags. mapFileName reads those flags to choose one destination per file, trying the skin,
 * war, language pack and dccb rules in that order before the shared prefix rules. setFrom must run
 * before mapFileName, because until then every flag is false and component is null.
 */
package com.talrero.portal.build;

import org.apache.tools.ant.util.FileNameMapper;

/**
 * Given a source file name and a deployment directory and type, map file
 * names to their proper destination names.
 */
public class ComponentFileNameMapper implements FileNameMapper {

    private String component;

    private String classLoaderContext;
    
    /**
     * Set only for dccb archives, to the bare component name before the .dccb suffix is added; it
     * names the system folder that receives that component's jars.
     */
    private String dccbClassLoaderContext;

    private String type;

    private boolean languagePack;

    private boolean skin;

    private boolean cdp;

    private boolean war;

    private boolean dccb;

    /**
     * @see org.apache.tools.ant.util.FileNameMapper#mapFileName(java.lang.String)
     */
    public String[] mapFileName(String sourceFileName) {

        sourceFileName = sourceFileName.replace('\\', '/');

        if (skin) {
            if (sourceFileName.equals("skinDeploy.xml")) {
                return new String[] { new StringBuilder(256).append("temp/")
                        .append(component).append('/').append(sourceFileName).toString() };
            } else if (sourceFileName.startsWith("WEB-INF/classes")) {
                // substring(7) drops only the leading WEB-INF, so WEB-INF/classes/a/B.class
                // becomes system/JSP/classes/a/B.class.
                return new String[] { new StringBuilder(256).append("system/JSP").append(
                        sourceFileName.substring(7)).toString() };
            } else if (sourceFileName.contains("MANIFEST.MF")) {
                // skip
            } else {
                // Any other skin file goes under the skin's folder in the portal web app. A name
                // containing MANIFEST.MF matches no skin branch and drops through to the shared
                // rules below.
                return new String[] { new StringBuilder(256).append("deploy/portal.war/ui/skins/")
                        .append(component).append('/').append(sourceFileName).toString() };
            }
        }

        if (war) {
            return new String[] { new StringBuilder(256).append("deploy/").append(component).append(
                    '/').append(sourceFileName).toString() };
        }

        // For language packs, the descriptor and every name not starting with ui go to temp, while
        // ui content is copied into the web app with its full relative path.
        if (languagePack) {
            if (sourceFileName.equals("lp.component.xml")) {
                return new String[] { new StringBuilder(256).append("temp/").append(component).append('/').append(
                        sourceFileName).toString() };
            }
            if (sourceFileName.startsWith("ui")) {
                return new String[] { new StringBuilder(256).append("deploy/portal.war/").append(
                        sourceFileName).toString() };
            }
            else {
                return new String[] { new StringBuilder(256).append("temp/").append(component).append('/').append(
                        sourceFileName).toString() };
            }
        }

        // dccb jars go to that component's own lib folder; other dccb files use the shared rules
        // below.
        if (dccb && sourceFileName.endsWith(".jar")) {
            return new String[] { new StringBuilder(256).append("system/").append(dccbClassLoaderContext).append("/lib/").append(sourceFileName).toString() };
        }        
        
        // substring(2) keeps the slash after ui, so ui/view.jsp for component foo.cdp maps to
        // deploy/portal.war/ui/portlets/foo.cdp/view.jsp.
        if (sourceFileName.startsWith("ui")) {
            return new String[] { new StringBuilder(256).append("deploy/portal.war")
                    .append("/ui/portlets/").append(component).append(
                            sourceFileName.substring(2)).toString() };
        } else if (sourceFileName.startsWith("WEB-INF/classes")) {
            return new String[] { new StringBuilder(256).append("system/JSP").append(
                    sourceFileName.substring(7)).toString() };
        } else if (sourceFileName.startsWith("WEB-INF/config/registry")) {
            // Strips the whole registry prefix, so WEB-INF/config/registry/x.xml becomes
            // config/x.xml.
            return new String[] { new StringBuilder(256).append("config").append(
                    sourceFileName.substring("WEB-INF/config/registry".length())).toString() };
        } else {
            return new String[] { new StringBuilder(256).append("temp/").append(component).append(
                    '/').append(sourceFileName).toString() };
        }
    }

    public void setFrom(String from) {
        component = from.replace('\\', '/');

        // Example: C:\build\foo.cdp becomes C:/build/foo.cdp, giving type cdp and component foo.
        // If there is no dot after the first character, type is not set here and component keeps
        // the whole normalized path.
        int dotIndex = component.lastIndexOf('.');
        if (dotIndex > 0) {
            type = component.substring(dotIndex + 1);
            int slashIndex = component.lastIndexOf('/');
            component = component.substring(slashIndex + 1, dotIndex);
        }

        skin = "skin".equals(type);
        war = "war".equals(type);

        languagePack = "lp".equals(type);

        cdp = "cdp".equals(type);
        
        dccb = "dccb".equals(type);      

        if (dccb) {
            dccbClassLoaderContext = component;
        }
                
        
        if (cdp || dccb) {
            component += '.' + type;
        }

        // wm_xt_basic is 11 characters long, so wm_xt_basic maps to basic and wm_xt_basicfoo maps
        // to foo.
        if (component.startsWith("wm_xt_basic")) {
            if (component.equals("wm_xt_basic"))
                component = "basic";
            else
                component = component.substring(11);
        }
    }

    public void setTo(String to) {
        classLoaderContext = to;
    }
}
