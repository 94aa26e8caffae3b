/*
 * Maps paths of entries in a component archive to target paths, with the rules chosen by the
 * archive's type. setFrom must be called first: it derives the component name and the type flags
 * from the archive file name. mapFileName then tries the skin, war, language pack and dccb-jar
 * rules, followed by the general ui, classes, registry and temp rules; the first match wins. setTo
 * stores a class loader context that getClassLoaderContext prefers over the component name.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.rtl.util.IFileNameMapper;

/**
 * Maps entries of a component archive to their deployment paths.
 */
public class ComponentFileNameMapper implements IFileNameMapper {
    /**
     * Archive base name. It keeps a .cdp or .dccb suffix and loses a leading wm_xt_basic.
     */
    private String  component;
    private String  classLoaderContext;
    /**
     * Set only for dccb archives, to the base name without its suffix.
     */
    private String  dccbClassLoaderContext;
    private String  type;
    private boolean languagePack;
    private boolean skin;
    /**
     * Only affects the component name in setFrom; mapFileName never reads it.
     */
    private boolean cdp;
    private boolean war;
    private boolean dccb;
    
    public String mapFileName( String sourceFileName ) {
        // Backslashes are normalized so the prefix tests below also match Windows-style entry
        // paths.
        sourceFileName = sourceFileName.replace( '\\', '/' );
        if ( skin ) {
            if ( sourceFileName.equals( "skinDeploy.xml" ) )
                return new StringBuilder( 256 ).append( "temp/" ).append( component ).append( '/' ).append( sourceFileName )
                        .toString();
            
            // substring(7) drops "WEB-INF", so "WEB-INF/classes/a.jsp" becomes
            // "system/JSP/classes/a.jsp".
            if ( sourceFileName.startsWith( "WEB-INF/classes" ) )
                return new StringBuilder( 256 ).append( "system/JSP" ).append( sourceFileName.substring( 7 ) ).toString();
            return new StringBuilder( 256 ).append( "deploy/portal.war/ui/skins/" ).append( component ).append( '/' )
                    .append( sourceFileName ).toString();
        }
        
        if ( war )
            return new StringBuilder( 256 ).append( "deploy/" ).append( component ).append( '/' ).append( sourceFileName )
                    .toString();
        
        if ( languagePack ) {
            if ( sourceFileName.equals( "lp.component.xml" ) )
                return new StringBuilder( 256 ).append( "temp/" ).append( component ).append( '/' ).append( sourceFileName )
                        .toString();
            // This is a plain prefix test, so any entry whose name begins with "ui" goes under
            // deploy/portal.war/ unchanged.
            if ( sourceFileName.startsWith( "ui" ) )
                return new StringBuilder( 256 ).append( "deploy/portal.war/" ).append( sourceFileName ).toString();
            return new StringBuilder( 256 ).append( "temp/" ).append( component ).append( '/' ).append( sourceFileName )
                    .toString();
        }
        
        // dccb jars -> system/${component.name}/lib
        if ( dccb && sourceFileName.endsWith( ".jar" ) )
            return new StringBuilder( 256 ).append( "system/" ).append( dccbClassLoaderContext ).append( "/lib/" )
                    .append( sourceFileName ).toString();
        
        // substring(2) drops "ui". For example, "ui/view.jsp" for component "news" becomes
        // "deploy/portal.war/ui/portlets/news/view.jsp".
        if ( sourceFileName.startsWith( "ui" ) ) {
            // ui -> deploy/portal.war/ui/portlets/${component.name}
            return new StringBuilder( 256 ).append( "deploy/portal.war/ui/portlets/" ).append( component )
                    .append( sourceFileName.substring( 2 ) ).toString();
        } else if ( sourceFileName.startsWith( "WEB-INF/classes" ) )
            return new StringBuilder( 256 ).append( "system/JSP" ).append( sourceFileName.substring( 7 ) ).toString();
        else {
            // WEB-INF/config/registry -> config
            if ( sourceFileName.startsWith( "WEB-INF/config/registry" ) )
                return new StringBuilder( 256 ).append( "config" )
                        .append( sourceFileName.substring( "WEB-INF/config/registry".length() ) ).toString();
            
            // everything else -> temp/${component.name}/...
            return new StringBuilder( 256 ).append( "temp/" ).append( component ).append( '/' ).append( sourceFileName )
                    .toString();
        }
    }
    
    /**
     * Sets the component name and type from the archive path.
     * 
     * @param from
     *            the archive path
     */
    public void setFrom( String from ) {
        component = from.replace( '\\', '/' );
        // type is the text after the last dot, and component is the text between the last slash
        // and that dot: "C:\a\foo.cdp" gives type "cdp" and component "foo". With no dot past
        // index 0, component stays the whole normalized path and type keeps its previous value,
        // which is null on a fresh mapper.
        int dotIndex = component.lastIndexOf( '.' );
        if ( dotIndex > 0 ) {
            type = component.substring( dotIndex + 1 );
            int slashIndex = component.lastIndexOf( '/' );
            component = component.substring( slashIndex + 1, dotIndex );
        }
        skin = "skin".equals( type );
        war = "war".equals( type );
        languagePack = "lp".equals( type );
        cdp = "cdp".equals( type );
        dccb = "dccb".equals( type );
        if ( dccb )
            dccbClassLoaderContext = component;
        // cdp and dccb names keep their suffix, so "foo.cdp" yields component "foo.cdp".
        if ( cdp || dccb )
            component += '.' + type;
        
        // wm_xt_basic components are mapped without the prefix
        if ( component.startsWith( "wm_xt_basic" ) ) {
            if ( component.equals( "wm_xt_basic" ) )
                component = "basic";
            else
                component = component.substring( 11 );
        }
    }
    
    private String getClassLoaderContext() {
        // A null or empty context set by setTo falls back to the component name.
        if ( classLoaderContext != null && classLoaderContext.length() > 0 )
            return classLoaderContext;
        return component;
    }
    
    public void setTo( String to ) {
        classLoaderContext = to;
    }
}
