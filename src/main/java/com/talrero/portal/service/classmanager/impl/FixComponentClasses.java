/*
 * Only runs when the class manager returns a component for wm_basicsearch. In that case it expands
 * the system distribution archive into a new temp directory and copies its "classes" folder over
 * the directory holding that group's class files. It then reloads the group so the refreshed files
 * are picked up. Any exception is wrapped in an InitializationException.
 */
package com.talrero.portal.service.classmanager.impl;

import com.talrero.portal.service.classmanager.IClassManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;

/**
 * Refreshes the wm_basicsearch classes from its distribution archive, then reloads that group.
 */
public class FixComponentClasses implements IInitializable
{
    public void init(IComponentData data, String phase) throws InitializationException
    {
        IClassManager classManager = PortalSystem.getComponentProvider(IClassManager.class);

        try
        {
            // see if wm_basicsearch exists
            if (classManager.getComponent("wm_basicsearch") != null)
            {
                // expand into temp folder
                String temp = FileUtil.createTempDirectory();
                FileUtil.expandArchive(FileUtil.getRealLocation("dist:/components/system/wm_basicsearch.pdp"), temp);

                // copy updated classes
                String systemClassesDir = classManager.getFilePathForClass("foo", "wm_basicsearch");
                // Uses the path given for a dummy class "foo" and keeps everything before
                // "foo.class", leaving the group's class directory. For example, "x/y/foo.class"
                // becomes "x/y/".
                systemClassesDir = systemClassesDir.substring(0, systemClassesDir.indexOf("foo.class"));
                FileUtil.copyDirectory(new File(temp, "classes"), new File(systemClassesDir));

                // reload classes
                classManager.reloadClasses("wm_basicsearch");

                // cleanup
                (new File(temp)).delete();
            }
        }
        catch (Exception e)
        {
            // Catching Exception means runtime failures from archive expansion, copying or
            // reloading also abort initialisation.
            throw new InitializationException(e, 1);
        }
    }

    public void shutdown()
    {
    }
}
