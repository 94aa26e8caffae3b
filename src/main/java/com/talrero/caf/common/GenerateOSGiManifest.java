/*
 * Builds and writes an OSGi bundle manifest for a class folder, an expanded web application or a
 * jar/war archive. doOSGiManifestGeneration reads the existing manifest and returns early if it
 * already names a bundle, unless forced. Otherwise it loads the bnd properties, and scan,
 * scanEntry and scanClass fill one shared Contents record from every file or archive entry,
 * parsing class file constant pools for package names. Computed headers are set first, then bnd
 * headers are applied over them, with a '*' in Import-Package or Export-Package standing for the
 * computed list. write stores the result in the output locations if given, else inside the folder
 * or by rebuilding the archive.
 */
package com.talrero.caf.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Writes an OSGi manifest for a component: a folder of classes, an expanded web application or
 * an archive (jar/war). Headers come from the existing manifest, the bnd file given as option
 * "defaultBndFile" (plain "Header: value" lines; keys starting with '-' are ignored; ${name}
 * is replaced by an option, bnd or system property value) and from the component itself:
 * Bundle-SymbolicName/Name from the file name, Bundle-ClassPath and Web-ContextPath for web
 * applications, Export-Package from the packages it holds and Import-Package (optional
 * imports) from the packages its classes refer to.
 * <p>
 * Options: defaultBndFile, resourceLocator (an {@link IResourceLocator} for logical bnd
 * locations), Web-ContextPath, projectType ("war" or "jar"), outputFile, outputDir.
 * Without <code>forceManifestUpdate</code> an existing OSGi manifest is kept.
 */
public class GenerateOSGiManifest {

    /**
     * Reads resources named by logical locations (for example "config:/x.bnd").
     */
    public interface IResourceLocator {
        /**
         * May return null when nothing is found at the location; loadBnd then reports the bnd file
         * as not found.
         */
        public InputStream getLocationStream(String location) throws IOException;
    }

    private static final String MANIFEST = "META-INF/MANIFEST.MF";
    /**
     * Matches a class type inside a descriptor, for example Lcom/x/Foo; within (Lcom/x/Foo;)V, and
     * captures com/x/Foo; at least one slash is required, so default-package types never match.
     */
    private static final Pattern DESCRIPTOR_CLASS = Pattern.compile("L([A-Za-z_$][\\w$]*(?:/[\\w$]+)+);");
    private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * options must not be null, and defaultBndFile and projectType must be strings when present,
     * since they are cast directly; nothing is written until write runs at the end.
     */
    public static void doOSGiManifestGeneration(String location, boolean forceManifestUpdate, Map<String, Object> options)
            throws IOException {
        File target = toFile(location);
        if (!target.exists())
            throw new IOException("No component at " + location);
        boolean archive = target.isFile();
        Manifest existing = readManifest(target, archive);
        // Without a manifest, old is empty, so the early return below cannot fire and no values
        // are inherited.
        Attributes old = existing == null ? new Attributes() : existing.getMainAttributes();
        if (!forceManifestUpdate && old.getValue("Bundle-SymbolicName") != null)
            return;

        Properties bnd = loadBnd((String) options.get("defaultBndFile"), (IResourceLocator) options.get("resourceLocator"));
        String name = baseName(target);
        String projectType = (String) options.get("projectType");
        // Example: shop.war with no projectType gives war true and name shop; a folder holding
        // WEB-INF/ also counts. The extension is stripped only after this test has used it.
        boolean war = "war".equalsIgnoreCase(projectType) || name.endsWith(".war") || hasEntry(target, archive, "WEB-INF/");
        name = name.replaceAll("\\.(war|jar)$", "");

        Contents contents = new Contents();
        scan(target, archive, war, contents);

        // Copying the existing manifest keeps its other headers, which computed and bnd values
        // then overwrite one by one.
        Manifest mf = existing == null ? new Manifest() : new Manifest(existing);
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        // Only the part before the first ';' is kept, so com.x;singleton:=true becomes com.x; a
        // new name has characters other than letters, digits, '_', '.' and '-' turned into '_', so
        // my app becomes my_app.
        String symbolicName = old.getValue("Bundle-SymbolicName") != null
                ? old.getValue("Bundle-SymbolicName").split(";")[0].trim() : name.replaceAll("[^\\w.-]", "_");
        a.putValue("Bundle-SymbolicName", symbolicName);
        if (a.getValue("Bundle-Name") == null)
            a.putValue("Bundle-Name", name);
        if (a.getValue("Bundle-Version") == null)
            a.putValue("Bundle-Version", old.getValue("Implementation-Version") != null
                    ? old.getValue("Implementation-Version") : "0.0.0");
        // A web application gets WEB-INF/classes followed by each nested jar in scan order, for
        // example WEB-INF/classes,WEB-INF/lib/a.jar, and no computed Export-Package; the context
        // path comes from the option, then the existing header, then "/" plus the name.
        if (war) {
            List<String> cp = new ArrayList<>();
            cp.add("WEB-INF/classes");
            cp.addAll(contents.libs);
            a.putValue("Bundle-ClassPath", String.join(",", cp));
            Object ctx = options.get("Web-ContextPath");
            a.putValue("Web-ContextPath", ctx != null ? ctx.toString()
                    : a.getValue("Web-ContextPath") != null ? a.getValue("Web-ContextPath") : "/" + name);
        } else if (!contents.own.isEmpty()) {
            a.putValue("Export-Package", String.join(",", contents.own));
        }
        // Referenced packages minus own ones and java.*: referenced {com.a, com.b, java.util} with
        // own {com.a} gives com.b;resolution:=optional, in sorted order from the TreeSet.
        Set<String> imports = new TreeSet<>(contents.referenced);
        imports.removeAll(contents.own);
        imports.removeIf(p -> p.startsWith("java."));
        List<String> importList = new ArrayList<>();
        for (String p : imports)
            importList.add(p + ";resolution:=optional");
        if (!importList.isEmpty())
            a.putValue("Import-Package", String.join(",", importList));
        // Set for every component; a DynamicImport-Package line in the bnd file replaces it, since
        // bnd headers are applied afterwards.
        a.putValue("DynamicImport-Package", "*");

        for (String key : bnd.stringPropertyNames()) {
            // instructions start with '-', variables with a lower-case letter: neither is a header
            if (key.startsWith("-") || !Character.isUpperCase(key.charAt(0)))
                continue;
            String value = expand(bnd.getProperty(key).trim(), bnd, options);
            // A '*' becomes the computed list: com.x,* with computed com.b;resolution:=optional
            // gives com.x,com.b;resolution:=optional. With nothing computed, com.x,* loses its
            // trailing comma; if nothing is left the header is skipped and the computed value
            // stays.
            if (("Import-Package".equals(key) || "Export-Package".equals(key)) && value.contains("*")) {
                String computed = a.getValue(key);
                value = value.replace("*", computed == null ? "" : computed).replaceAll(",\\s*,", ",").replaceAll("^,|,$", "");
                if (value.isEmpty())
                    continue;
            }
            a.putValue(key, value);
        }
        write(mf, target, archive, options);
    }

    /**
     * A file: URI is decoded through URI, so escapes such as %20 resolve; any other string is used
     * as a plain path.
     */
    private static File toFile(String location) {
        if (location.startsWith("file:"))
            return new File(URI.create(location));
        return new File(location);
    }

    private static String baseName(File f) {
        return f.getAbsoluteFile().getName();
    }

    /**
     * Returns null for a folder without META-INF/MANIFEST.MF; for an archive, getManifest also
     * gives null when that entry is absent.
     */
    private static Manifest readManifest(File target, boolean archive) throws IOException {
        if (archive) {
            try (JarFile jar = new JarFile(target)) {
                return jar.getManifest();
            }
        }
        File mf = new File(target, MANIFEST);
        if (!mf.isFile())
            return null;
        try (InputStream in = new FileInputStream(mf)) {
            return new Manifest(in);
        }
    }

    /**
     * In an archive any entry name starting with the prefix counts, so a WEB-INF/web.xml entry
     * suffices even without a directory entry.
     */
    private static boolean hasEntry(File target, boolean archive, String prefix) throws IOException {
        if (!archive)
            return new File(target, prefix).exists();
        try (ZipFile zip = new ZipFile(target)) {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                if (e.nextElement().getName().startsWith(prefix))
                    return true;
            }
        }
        return false;
    }

    /**
     * A null or blank name yields empty properties; otherwise a local file is tried before the
     * locator, and a location neither supplies raises IOException.
     */
    private static Properties loadBnd(String bndFile, IResourceLocator locator) throws IOException {
        Properties bnd = new Properties();
        if (bndFile == null || bndFile.trim().isEmpty())
            return bnd;
        InputStream in;
        File f = toFile(bndFile.trim());
        if (f.isFile())
            in = new FileInputStream(f);
        else if (locator != null)
            in = locator.getLocationStream(bndFile.trim());
        else
            in = null;
        if (in == null)
            throw new IOException("bnd file not found: " + bndFile);
        try {
            bnd.load(in);
        } finally {
            in.close();
        }
        return bnd;
    }

    /**
     * Each ${key} is looked up in options, then bnd, then system properties; with option ver set
     * to 2, 1.${ver} becomes 1.2, while an unresolved macro is copied back unchanged.
     * quoteReplacement keeps '$' and '\' in values literal.
     */
    private static String expand(String value, Properties bnd, Map<String, Object> options) {
        Matcher m = MACRO.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            Object v = options.get(key);
            if (v == null)
                v = bnd.getProperty(key);
            if (v == null)
                v = System.getProperty(key);
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** What the component holds: its packages, the packages it refers to and its libraries. */
    private static final class Contents {
        /**
         * Packages of every scanned class, nested library jars included; used for Export-Package
         * and subtracted from the imports.
         */
        final Set<String> own = new TreeSet<>();
        final Set<String> referenced = new TreeSet<>();
        /**
         * WEB-INF/lib jar paths in scan order, used for Bundle-ClassPath.
         */
        final List<String> libs = new ArrayList<>();
    }

    private static void scan(File target, boolean archive, boolean war, Contents c) throws IOException {
        if (archive) {
            try (ZipFile zip = new ZipFile(target)) {
                Enumeration<? extends ZipEntry> e = zip.entries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = e.nextElement();
                    try (InputStream in = zip.getInputStream(entry)) {
                        scanEntry(entry.getName(), in, war, c);
                    }
                }
            }
        } else {
            scanDir(target, "", war, c);
        }
    }

    /**
     * Names are built with '/' whatever the platform separator, so they match the archive-style
     * prefixes tested in scanEntry; a null listing is skipped.
     */
    private static void scanDir(File dir, String prefix, boolean war, Contents c) throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                scanDir(f, name + "/", war, c);
            } else {
                try (InputStream in = new FileInputStream(f)) {
                    scanEntry(name, in, war, c);
                }
            }
        }
    }

    private static void scanEntry(String name, InputStream in, boolean war, Contents c) throws IOException {
        // The nested jar is read straight from the outer stream; its classes add to own and
        // referenced packages and its other entries are ignored. The caller's try block closes the
        // underlying stream.
        if (war && name.startsWith("WEB-INF/lib/") && name.endsWith(".jar")) {
            c.libs.add(name);
            ZipInputStream zin = new ZipInputStream(in);
            for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                if (e.getName().endsWith(".class"))
                    scanClass(e.getName(), readAll(zin), c);
            }
            return;
        }
        if (!name.endsWith(".class"))
            return;
        // In a web application only classes under WEB-INF/classes/ count, and its 16 characters
        // are removed, so WEB-INF/classes/com/x/A.class becomes com/x/A.class.
        String className = war ? (name.startsWith("WEB-INF/classes/") ? name.substring(16) : null) : name;
        if (className != null)
            scanClass(className, readAll(in), c);
    }

    /**
     * On a ZipInputStream the end of stream is the end of the current entry, so scanEntry can then
     * move to the next one.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Adds the package of the class and the packages named in its constant pool.
     */
    private static void scanClass(String path, byte[] bytes, Contents c) throws IOException {
        // com/x/A.class adds com.x; a class at the root has no slash and adds nothing.
        int slash = path.lastIndexOf('/');
        if (slash > 0)
            c.own.add(path.substring(0, slash).replace('/', '.'));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (in.readInt() != 0xCAFEBABE)
            return;
        // Minor and major versions are skipped; the pool count follows, and slots run from 1 to
        // count-1.
        in.readUnsignedShort();
        in.readUnsignedShort();
        int count = in.readUnsignedShort();
        List<String> utf8 = new ArrayList<>();
        List<Integer> classRefs = new ArrayList<>();
        String[] pool = new String[count];
        // Only UTF8 strings (tag 1) are kept by slot, and class entries (tag 7) record the slot of
        // their name; other entries are read just to step over their bytes. Long and double
        // entries (tags 5 and 6) take two slots, hence the extra i++; an unknown tag ends the scan
        // with IOException.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: pool[i] = in.readUTF(); utf8.add(pool[i]); break;
                case 7: classRefs.add(in.readUnsignedShort()); break;
                case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
                case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.readInt(); break;
                case 5: case 6: in.readLong(); i++; break;
                default: throw new IOException("Bad constant pool tag " + tag + " in " + path);
            }
        }
        for (int idx : classRefs) {
            String n = pool[idx];
            if (n == null)
                continue;
            if (n.startsWith("[")) {
                Matcher m = DESCRIPTOR_CLASS.matcher(n);
                while (m.find())
                    addPackage(m.group(1), c);
            } else {
                addPackage(n, c);
            }
        }
        // Scanning all UTF8 strings catches types that appear only in descriptors or signatures,
        // e.g. (Lcom/y/Bar;)V adds com.y; any other string matching the pattern is counted too.
        for (String s : utf8) {
            Matcher m = DESCRIPTOR_CLASS.matcher(s);
            while (m.find())
                addPackage(m.group(1), c);
        }
    }

    private static void addPackage(String internalName, Contents c) {
        int slash = internalName.lastIndexOf('/');
        if (slash > 0)
            c.referenced.add(internalName.substring(0, slash).replace('/', '.'));
    }

    /**
     * outputDir gets MANIFEST.MF and outputFile the given path; if either is set the component
     * stays unchanged, otherwise a folder's META-INF/MANIFEST.MF is overwritten.
     */
    private static void write(Manifest mf, File target, boolean archive, Map<String, Object> options) throws IOException {
        Object outputFile = options.get("outputFile");
        Object outputDir = options.get("outputDir");
        if (outputDir != null)
            writeFile(mf, new File(outputDir.toString(), "MANIFEST.MF"));
        if (outputFile != null)
            writeFile(mf, new File(outputFile.toString()));
        if (outputFile != null || outputDir != null)
            return;
        if (!archive) {
            writeFile(mf, new File(target, MANIFEST));
            return;
        }
        // The archive is rebuilt into a temporary jar beside it: JarOutputStream writes the new
        // manifest first and the old manifest entry, matched ignoring case, is skipped so it is
        // not written twice.
        File tmp = File.createTempFile("manifest", ".jar", target.getAbsoluteFile().getParentFile());
        try (ZipFile zip = new ZipFile(target); JarOutputStream out = new JarOutputStream(new FileOutputStream(tmp), mf)) {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                if (entry.getName().equalsIgnoreCase(MANIFEST))
                    continue;
                // A fresh ZipEntry carries only the name, so entries are recompressed rather than
                // copied with their stored sizes and times.
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = zip.getInputStream(entry)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        } catch (IOException | RuntimeException ex) {
            // The partial temporary file is removed and the original archive is left as it was,
            // since only the move below replaces it.
            tmp.delete();
            throw ex;
        }
        Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void writeFile(Manifest mf, File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            mf.write(out);
        }
    }
}
