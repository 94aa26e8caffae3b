/*
 * Rewrites CSS text line by line, handling two kinds of reference. An @import url(@skin name;)
 * rule whose name is mapped in wmPortalProps is replaced by the inlined content of the file it
 * names. Each @skin name; reference is replaced by a value from rawProps, or from jsProps for
 * dotted names. Inlined files are opened under the webroot: location and processed recursively
 * with the same maps, and unknown skin names become an @warning marker instead of failing.
 */
package com.talrero.portal.mech.themes.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.util.FileUtil;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility that replaces skin references in CSS files. Fancy
 * regular expression parsing is used to find the skin references
 * and replace them with the appropriate skin property value.
 */
public class CSSParser {



    //
    // Constants
    //

    /** Skin property reference regular expression. */
    protected static final Pattern RE_SKIN_ATRULE =
        Pattern.compile("@skin\\s+([^;]*);?");

    /** Skin @import property regular expression. */
    protected static final Pattern RE_IMPORT_ATRULE =
        Pattern.compile("@import\\s+url\\([\"\']?@skin\\s+([^;]*);[\"\']?\\);?");



    //
    // Public methods
    //

    /** Parses the specified CSS file and substitutes skins. */
    public void parse(File src, File dst,
                      Map<String,String> rawProps,
                      Map<String,String> wmPortalProps,
                      Map<String,String> jsProps)
        throws IOException {

        // The whole result is buffered in memory, and src is closed before dst is opened for
        // writing.
        Reader  in  = openInput(src);
        CharArrayWriter out = new CharArrayWriter(8192);
        parse(in, out, rawProps, wmPortalProps, jsProps);
        in.close();
        // Output is written in the same encoding openInput reads with.
        Writer replace = new OutputStreamWriter(
            new FileOutputStream(dst), StringTools.SYSTEM_ENCODING);
        out.writeTo(replace);
        replace.close();
        out.close();

    } // parse(File,File,Map<String,String>,Map<String,String>,Map<String,String>)

    /**
     * Parses the specified CSS file and substitutes skins.
     */
    public void parse(Reader in, Writer out,
                      Map<String,String> rawProps,
                      Map<String,String> wmPortalProps,
                      Map<String,String> jsProps)
        throws IOException {

        // An existing BufferedReader is reused as is. readLine() drops line terminators, so each
        // line is rewritten with "\n" and the output always ends with a newline.
        BufferedReader bin = null;
        if (in instanceof BufferedReader) {
            bin = (BufferedReader)in;
        }
        else {
            bin = new BufferedReader(in);
        }

        String line = bin.readLine();
        while (line != null) {

            boolean inline = false;
            // Import rules on a line are handled before skin references on that line.
            Matcher m = RE_IMPORT_ATRULE.matcher(line);
            while (m.find()) {
                String property = m.group(1);
                if (property == null) {
                    property = "";
                }
                String value = wmPortalProps.get(property);
                // If no import on the line is mapped, inline stays false and the line is kept
                // unchanged. The skin pass then replaces the "@skin name;" inside url() with its
                // skin value.
                if (value == null) {
                    continue;
                }
                // The inlined file, wrapped in marker comments, is written before any other text
                // of the current line.
                out.write("\n\n/* @import "+property+" */\n\n");
                Reader rin = openInput(value);
                try {
                    parse(rin, out, rawProps, wmPortalProps, jsProps);
                }
                finally {
                    rin.close();
                }
                out.write("\n\n/* @end "+property+" */\n\n");
                inline = true;
            }
            // Once any import is inlined, replaceAll removes every import rule on the line,
            // including rules whose names were unmapped.
            if (inline) {
                line = m.replaceAll("");
            }

            // last marks the end of the previous reference, so the text between references is
            // copied verbatim.
            int last = 0;
            m = RE_SKIN_ATRULE.matcher(line);
            while (m.find()) {
                // write previous line content, if necessary
                out.write(line, last, m.start()-last);
                // write property value
                String property = m.group(1);
                if (property == null) {
                    property = "";
                }
                String value = null;
                // Group 1 runs to the next ';' or to the end of the line. Example: "color: @skin
                // header.fg;" looks up "header.fg" in jsProps, while "@skin bg }" with no ';'
                // looks up "bg }" in rawProps.
                if (property.indexOf('.') != -1) {
                    value = jsProps.get(property);
                }
                else {
                    value = rawProps.get(property);
                }
                if (value == null) {
                    out.write(
                        "@warning '" + property + "' skin property not found;");
                }
                else {
                    out.write(value);
                }
                last = m.end();
            }
            // The text after the last reference, or the whole line if there was none, is copied
            // here.
            out.write(line, last, line.length() - last);

            out.write("\n");
            line = bin.readLine();
        }

    } // parse(Reader,Writer,Map<String,String>,Map<String,String>,Map<String,String>)

    /** Open file. */
    protected BufferedReader openInput(String file) 
        throws IOException {
        // String paths are resolved under the webroot: location before opening.
        return openInput(new File(
            FileUtil.getRealLocation("webroot:" + file)));
    }

    /** Open file. */
    protected BufferedReader openInput(File file) 
        throws IOException {
        // Input is read in StringTools.SYSTEM_ENCODING with an 8192-character buffer.
        return new BufferedReader(
            new InputStreamReader(new FileInputStream(file), 
                StringTools.SYSTEM_ENCODING), 8192);
    }

    /** Open file. */
    protected Writer openOutput(String file) 
        throws IOException {
        // Output paths are resolved under webroot: in the same way as openInput(String).
        return openOutput(new File(
            FileUtil.getRealLocation("webroot:" + file)));
    }

    /** Open file. */
    protected Writer openOutput(File file) 
        throws IOException {
        return new OutputStreamWriter(
            new FileOutputStream(file), StringTools.SYSTEM_ENCODING);
    }

} // class CSSParser
