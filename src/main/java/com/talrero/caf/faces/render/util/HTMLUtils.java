package com.talrero.caf.faces.render.util;

/**
 * HTML text helpers.
 */
public class HTMLUtils
{
    /**
     * Escapes the text for use in HTML content or a quoted attribute value; null gives "".
     */
    public static String quote(String text)
    {
        if (text == null)
            return "";
        StringBuilder sb = null;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            String rep;
            switch (c)
            {
                case '<': rep = "&lt;"; break;
                case '>': rep = "&gt;"; break;
                case '&': rep = "&amp;"; break;
                case '"': rep = "&quot;"; break;
                case '\'': rep = "&#39;"; break;
                default: rep = null;
            }
            if (rep != null)
            {
                if (sb == null)
                    sb = new StringBuilder(text.length() + 16).append(text, 0, i);
                sb.append(rep);
            }
            else if (sb != null)
                sb.append(c);
        }
        return sb != null ? sb.toString() : text;
    }
}
