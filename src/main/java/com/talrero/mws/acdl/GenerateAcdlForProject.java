package com.talrero.mws.acdl;

import com.talrero.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the asset composite descriptor of a component project and writes it to
 * {@value #DESCRIPTOR_FILE} in the component home. The web content is the component home
 * itself, or its WebContent folder when it has one. Read are: WEB-INF/web.xml (the CAF
 * application), WEB-INF XML files whose root element is "wsclients" (web service clients), the
 * page files (*.spage.xml: skins and tasks), the task files under WEB-INF/tasks (task business
 * rules) and the exported asset listing WEB-INF/assets/info.properties.
 */
public class GenerateAcdlForProject
{
    public static final String DESCRIPTOR_FILE = "acdl.xml";

    /** options copied onto the composite */
    private static final String[] COMPOSITE_OPTIONS = { "runtime.version", "build.timestamp", "build.version", "task.engine" };

    public File generateAcdl(File componentHome, Map<String, String> options) throws Exception
    {
        if (!componentHome.isDirectory())
            throw new IOException("Not a component folder: " + componentHome);
        File webContentRoot = new File(componentHome, "WebContent");
        if (!webContentRoot.isDirectory())
            webContentRoot = componentHome;
        String name = componentHome.getName();
        AcdlCompositeAsset composite = new AcdlCompositeAsset(name, name);
        for (String option : COMPOSITE_OPTIONS)
            composite.setAttribute(option, options.get(option));
        // Shared by the web.xml handler and the migrate handler that runs last.
        Set<String> securePropNames = new HashSet<String>();
        // One parser serves every file; parse resets it before each use.
        SAXParser parser = createParser();

        File webInf = new File(webContentRoot, "WEB-INF");
        File webXml = new File(webInf, "web.xml");
        if (webXml.isFile())
        {
            parse(parser, webXml, new WebXmlHandler(composite, securePropNames,
                options.get(GenerateAcdlOptions.SKIP_ENV_ENTRIES)));
        }
        // Sorted so the generated descriptor does not depend on directory listing order.
        File[] webInfXml = webInf.listFiles((dir, n) -> n.endsWith(".xml") && !"web.xml".equals(n));
        if (webInfXml != null)
        {
            Arrays.sort(webInfXml);
            for (File f : webInfXml)
            {
                // Only the root element is read here, so other XML files in WEB-INF are not fully
                // parsed.
                if ("wsclients".equals(rootElement(parser, f)))
                    parse(parser, f, new WebServiceClientXmlHandler(composite, name));
            }
        }
        // WEB-INF is excluded, so page files under it are skipped. Each page is parsed twice, once
        // per handler.
        for (File page : listFiles(webContentRoot, ".spage.xml", webInf))
        {
            parse(parser, page, new SkinXmlHandler(composite));
            parse(parser, page, new TaskXmlHandler(composite, webContentRoot));
        }
        File tasks = new File(webInf, "tasks");
        for (File taskFile : listFiles(tasks, ".xml", null))
        {
            // The task definition file is not a rule file and is skipped.
            if (!"taskDefinition.xml".equals(taskFile.getName()))
                parse(parser, taskFile, new TaskRuleXmlHandler(composite, webContentRoot));
        }
        new SbySMigrateHandler(composite, securePropNames).processAssets(webContentRoot);

        File descriptor = new File(componentHome, DESCRIPTOR_FILE);
        Files.write(descriptor.toPath(), composite.toXml().getBytes(StandardCharsets.UTF_8));
        return descriptor;
    }

    /**
     * External DTD loading and external entities are off, so a DOCTYPE or entity reference does
     * not make the parser fetch an outside file or URL.
     */
    private static SAXParser createParser() throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newSAXParser();
    }

    private static void parse(SAXParser parser, File file, DefaultHandler handler) throws IOException, SAXException
    {
        try (InputStream in = new FileInputStream(file))
        {
            parser.reset();
            // The file URI is the system id, so relative references resolve against the file.
            parser.parse(in, handler, file.toURI().toString());
        }
    }

    /**
     * The name of the root element of an XML file; null when it cannot be read.
     */
    private static String rootElement(SAXParser parser, File file)
    {
        final String[] root = new String[1];
        try
        {
            parse(parser, file, new DefaultHandler()
            {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
                {
                    root[0] = qName;
                    // Throwing stops the parse after the first element.
                    throw new SAXException("root found");
                }
            });
        }
        catch (IOException | SAXException e)
        {
            // the handler stops at the root element; other failures leave the name unset
        }
        return root[0];
    }

    /**
     * Files below the folder whose names end with the suffix, in name order; the excluded
     * folder is not entered.
     */
    private static List<File> listFiles(File folder, String suffix, File excluded)
    {
        List<File> result = new ArrayList<File>();
        // Null when the folder is missing or unreadable, giving an empty list.
        File[] children = folder.listFiles();
        if (children == null)
            return result;
        Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory())
            {
                if (!child.equals(excluded))
                    result.addAll(listFiles(child, suffix, excluded));
            }
            else if (child.getName().endsWith(suffix))
                result.add(child);
        }
        return result;
    }

    /**
     * Option keys read by the generator.
     */
    public static final class GenerateAcdlOptions
    {
        /** when "true", env entries of web.xml are not turned into properties */
        public static final String SKIP_ENV_ENTRIES = "mws.acdl.skip.env.entries";

        private GenerateAcdlOptions()
        {
        }
    }
}
