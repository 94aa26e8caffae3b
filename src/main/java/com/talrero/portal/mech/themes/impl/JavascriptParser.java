/*
 * Copies JavaScript text while replacing each window.skin["name"] reference with a quoted skin
 * value. Dotted names are looked up in jsProps and other names in rawProps. writeUntilMatch
 * streams text up to and through the next reference marker, then parse reads the name up to the
 * closing quote and writes the replacement. The file-based overload buffers the whole output in
 * memory and writes the destination only after the source is closed.
 */
package com.talrero.portal.mech.themes.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.system.PortalIOException;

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

/**
 * A utility that replaces skin references in Javascript files. 
 * The skin references are written in the format:
 * <pre>
 *  window.skin["<em>property</em>"]
 * </pre>
 * Where <em>property</em> is a skin property from the currently
 * selected theme.
 */
public class JavascriptParser {

    //
    // Constants
    //

    public static final 
        char[] SKIN_REF = "window.skin[\"".toCharArray();


    //
    // Public methods
    //

    /**
     * Parses the specified Javascript file and substitutes skin 
     * references.
     */
    public void parse(File src, File dst,
                      Map<String,String> rawProps,
                      Map<String,String> wmPortalProps,
                      Map<String,String> jsProps)
        throws IOException {

        // Source and destination both use StringTools.SYSTEM_ENCODING.
        BufferedReader in = new BufferedReader(
            new InputStreamReader(
                new FileInputStream(src),
                StringTools.SYSTEM_ENCODING
            ), 
            8192
        );
        CharArrayWriter out = new CharArrayWriter(8192);
        parse(in, out, rawProps, wmPortalProps, jsProps);
        in.close();
        Writer replace = new OutputStreamWriter(
            new FileOutputStream(dst), StringTools.SYSTEM_ENCODING);
        out.writeTo(replace);
        replace.close();
        out.close();

    } // parse(File,File,Map<String,String>,Map<String,String>,Map<String,String>)

    /**
     * Parses the specified Javascript reader and substitutes skin
     * references.
     */
    public void parse(Reader in, Writer out,
                      Map<String,String> rawProps,
                      Map<String,String> wmPortalProps,
                      Map<String,String> jsProps)
        throws IOException {

        // writeUntilMatch consumes the marker without writing it, so the reference is replaced
        // rather than copied. The loop ends at end of input, once the remaining text has been
        // written.
        while (writeUntilMatch(in, out, SKIN_REF)) {

            StringBuffer prop = new StringBuffer(64);
            int ch = in.read();
            // The name is every character up to the next '"', with no escape handling. End of
            // input or a newline first raises PortalIOException carrying the partial name.
            while (ch != '"') {
                if (ch == -1 || ch == '\n') {
                    throw new PortalIOException(Mech.class,
                        "POP.003.0156",
                         new Object[]{prop});
                }
                prop.append((char)ch);
                ch = in.read();
            }
            // The character after the closing quote is discarded without being checked. Example:
            // window.skin["bg"] with bg=#fff in rawProps becomes "#fff".
            ch = in.read(); // skip ']'

            String name = prop.toString();
            String value = null;
            if (name.indexOf('.') != -1) {
                value = jsProps.get(name);
            }
            else {
                value = rawProps.get(name);
            }
            if (value == null) {
                // A missing property becomes an empty string literal followed by a warning
                // comment, which keeps the surrounding script well-formed.
                out.write("\"\" /* warning '"+name+"' skin property not found */");
            }
            else {
                // The value is placed between double quotes exactly as stored.
                out.write('\"');
                out.write(value);
                out.write('\"');
            }

        }

    } // parse(Reader,Writer,Map<String,String>,Map<String,String>,Map<String,String>)

    /**
     * Writes to the output writer until the specified reader matches
     * the specified pattern.
     */
    protected boolean writeUntilMatch(Reader in, 
                                      Writer out, char[] match)
        throws IOException {

        // index counts how many marker characters have matched so far. On a mismatch, the matched
        // prefix is flushed and the mismatching character is written. Scanning then resumes with
        // the next character at index 0.
        int index = 0;
        int ch = in.read();
        while (ch != -1 && index < match.length) {
            if (ch != match[index]) {
                for (int i = 0; i < index; i++) {
                    out.write(match[i]);
                }
                index = 0;
                out.write(ch);
                ch = in.read();
            }
            else {
                index++;
                // No character is read after the final marker character, so parse's next read
                // starts right after the marker.
                if (index < match.length) {
                    ch = in.read();
                }
            }
        }

        // Returns true only once the whole marker has been consumed, and false when input ends
        // first.
        return index >= match.length;

    } // writeUntilMatch(Reader,Writer,char[]):boolean

} // class JavascriptParser
