/*
 * Checks how ContentURI splits a content address into service name, local path, file name and
 * extension, and how it adds the /content prefix. It also checks that a released instance can be
 * initialized again with a new address. Each URI is built with the no-argument constructor
 * followed by initialize, the order uri() keeps.
 */
package com.talrero.portal.service.content.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Content URIs: /content/<service>/<local path><file name><extension>. */
public class ContentURITest {

    /**
     * Creates a ContentURI and calls initialize before any getter is read.
     */
    private static ContentURI uri(String s) throws Exception {
        ContentURI uri = new ContentURI();
        uri.initialize(s);
        return uri;
    }

    @Test
    public void contentUriIsSplitIntoServiceFolderAndFile() throws Exception {
        ContentURI uri = uri("portal_images/ui/preferences/wbez.gif");

        assertEquals("/content/portal_images/ui/preferences/wbez.gif", uri.toString());
        assertEquals("portal_images", uri.getContentServiceName());
        assertEquals("ui/preferences/wbez.gif", uri.getLocalURI());
        assertEquals("ui/preferences/", uri.getLocalPath());
        assertEquals("wbez", uri.getFileName());
        assertEquals(".gif", uri.getFileExtension());
        // Five segments: content, portal_images, ui, preferences and wbez.gif.
        assertEquals(5, uri.getSize());
        assertEquals("content", uri.getServiceName());
        // Returns segments 2 through 3, both ends included, joined with a slash.
        assertEquals("ui/preferences", uri.getSegments(2, 3));
    }

    @Test
    public void theContentPrefixIsAddedOnlyWhenMissing() throws Exception {
        assertEquals("/content/a/b", uri("content/a/b").toString());
        assertEquals("/content/a/b", uri("/a/b").toString());
        assertEquals("/content/a/b", uri("/content/a/b").toString());
        // Only a whole first segment named content counts as the prefix. Here contentful is a
        // service name, so the prefix is put in front of it.
        assertEquals("/content/contentful/b", uri("/contentful/b").toString());
        // A null address gives null from toString and from the getters, not an exception.
        assertNull(uri(null).toString());
        assertNull(uri(null).getContentServiceName());
    }

    @Test
    public void dotsInFoldersAreNotExtensionsAndFilesDirectlyInTheServiceHaveNoPath() throws Exception {
        ContentURI dotted = uri("/content/files/v1.2/readme");
        assertEquals("readme", dotted.getFileName());
        // Only the last segment is searched for an extension. The dot in v1.2 is not one, so
        // readme has no extension.
        assertNull(dotted.getFileExtension());
        assertEquals("v1.2/", dotted.getLocalPath());

        assertNull(uri("/content/portal_images").getLocalPath());

        ContentURI top = uri("/content/files/a.txt");
        assertNull(top.getLocalPath());
        assertEquals("a.txt", top.getLocalURI());

        // A trailing slash means there is no file, and the last segment is taken as a folder.
        ContentURI folder = uri("/content/files/sub/");
        assertNull(folder.getFileName());
        assertEquals("sub/", folder.getLocalPath());
    }

    @Test
    public void releasedUriCanBeReused() throws Exception {
        ContentURI uri = uri("/content/one/x.gif");
        // Parts are read before release, so that values computed for the first address would show
        // up in the checks below if they were kept.
        uri.getContentServiceName();
        uri.getFileName();

        uri.release();
        uri.initialize("/content/two/y.png");

        assertEquals("two", uri.getContentServiceName());
        assertEquals("y", uri.getFileName());
        assertEquals(".png", uri.getFileExtension());
    }
}
