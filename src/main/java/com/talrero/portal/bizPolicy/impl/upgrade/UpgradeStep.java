/*
 * Runs the XML import scripts of one named step for each upgrade version newly reached since the
 * last recorded build. init lists the version folders, sorts them with compareVersions, and keeps
 * the versions greater than the last recorded build and not greater than the current one. Each
 * kept version whose script loads is imported through the "system" biz policy, in ascending
 * version order. All imports share one admin context, acquired only when the first script is
 * found. Any failure, including a failing import, stops the remaining versions and is rethrown as
 * an InitializationException.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * An upgrade step that runs, for every upgrade version newer than the last recorded build and not
 * newer than the current build, the XML import script of the step for that version:
 * config:/upgrade/&lt;version&gt;/&lt;step&gt;.xml. The step name is the "name" property of the
 * component data, else the simple class name. Versions without a script are skipped.
 */
public class UpgradeStep implements IInitializable
{
    private Logger logger = LoggerFactory.getLogger(UpgradeStep.class);

    protected static final String UPGRADE_FOLDER = "config:/upgrade";

    @Override
    public void init(IComponentData data, String phase) throws InitializationException
    {
        try
        {
            String stepName = null;
            if (data != null && data.getProperties() != null)
                stepName = (String) data.getProperties().get("name");
            if (stepName == null || stepName.length() == 0)
                stepName = getClass().getSimpleName();

            // A null last recorded build turns off the lower bound, so every version up to the
            // current build is considered.
            String from = BuildVersion.getLastRecordedBuildVersion();
            String to = BuildVersion.getBuildVersion();
            String[] versions = getUpgradeVersions();
            // Sorting numerically puts "9.5" before "10.1": the first segments compare as 9 and
            // 10, which a plain string sort would order the other way.
            Arrays.sort(versions, UpgradeStep::compareVersions);

            IContext context = null;
            for (String version : versions)
            {
                // With from "10.1" and to "10.3", version 10.1 is skipped because it equals from,
                // 10.2 and 10.3 run, and 10.4 is skipped.
                if (from != null && compareVersions(version, from) <= 0)
                    continue;
                if (to != null && compareVersions(version, to) > 0)
                    continue;
                String script = getUpgradePathScript(stepName, version);
                Document document;
                try
                {
                    document = XMLUtil.loadDocumentUncaught(script);
                }
                catch (IOException e)
                {
                    // An unreadable script is handled like a missing one: the version is logged at
                    // debug level and skipped.
                    document = null;
                }
                if (document == null)
                {
                    if (logger.isDebugEnabled())
                        logger.debug("No upgrade script " + script);
                    continue;
                }
                logger.info("Running upgrade script " + script);
                if (context == null)
                {
                    context = ContextFactory.acquireAdminContext(false);
                    context.setTraits(Traits.ALL_TRAITS_MINUS_EVENT);
                }
                IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                ISystemPolicy systemPolicy = (ISystemPolicy) bpm.getBizPolicy("system");
                // Because versions run in ascending order, the import of a later version is
                // applied after the imports of earlier ones.
                systemPolicy.xmlImport(context, document.getDocumentElement(), null);
            }
        }
        catch (Exception e)
        {
            // The cause is wrapped with the code 2 used by this step.
            throw new InitializationException(e, 2);
        }
    }

    @Override
    public void shutdown()
    {
        logger.debug("Upgrade step shut down");
    }

    /**
     * The upgrade versions: the names of the folders under config:/upgrade.
     */
    protected String[] getUpgradeVersions() throws IOException
    {
        List<String> versions = new ArrayList<String>();
        File folder = new File(FileUtil.getRealLocation(UPGRADE_FOLDER));
        // listFiles returns null when the folder is missing or cannot be listed, which yields an
        // empty array, so no scripts run.
        File[] files = folder.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                // Only directories count as versions; plain files in the upgrade folder are
                // ignored.
                if (file.isDirectory())
                    versions.add(file.getName());
            }
        }
        return versions.toArray(new String[versions.size()]);
    }

    /**
     * Location of the script of the step for one upgrade version.
     */
    protected String getUpgradePathScript(String stepName, String version)
    {
        // For example, version "10.2" and step "UpgradeStep" give
        // config:/upgrade/10.2/UpgradeStep.xml.
        return MessageFormat.format(UPGRADE_FOLDER + "/{0}/{1}.xml", version, stepName);
    }

    /**
     * Compares dotted versions segment by segment, numerically where both segments are numbers;
     * missing segments count as 0.
     */
    protected static int compareVersions(String v1, String v2)
    {
        String[] s1 = v1.split("\\.");
        String[] s2 = v2.split("\\.");
        for (int i = 0; i < Math.max(s1.length, s2.length); i++)
        {
            // Padding missing segments with "0" makes "10.2" equal to "10.2.0" and places it
            // before "10.2.1", whose third segment compares as 0 against 1.
            String a = i < s1.length ? s1[i] : "0";
            String b = i < s2.length ? s2[i] : "0";
            int c;
            try
            {
                c = Long.compare(Long.parseLong(a), Long.parseLong(b));
            }
            catch (NumberFormatException e)
            {
                // When either segment is not a number, the two are compared as strings, so "10"
                // sorts before "9a" because '1' comes before '9'.
                c = a.compareTo(b);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }
}
