/*
 * Combines a view with a version and adds access to the stored file: a directory principal, MIME
 * type, file name, size and a content stream, each of which can fail with VersionException.
 */
package com.talrero.portal.service.view.version;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.service.view.IView;

import java.io.InputStream;

public interface IViewableVersion extends IView, IVersion
{
    public IDirPrincipal getUser() throws VersionException;
    public String getMimeType() throws VersionException;
    public String getFileName() throws VersionException;
    public long getSize() throws VersionException;
    public InputStream getInputStream() throws VersionException;
}
