package com.talrero.caf.faces.render.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * CSS value checks.
 */
public class CSSUtils
{
    /** a CSS length: group 1 the number, group 2 the unit (empty for unitless) */
    public static final Pattern RE_LENGTH =
        Pattern.compile("^\\s*(-?\\d+(?:\\.\\d+)?|-?\\.\\d+)\\s*(px|em|ex|%|pt|pc|in|cm|mm|rem|ch|vw|vh|vmin|vmax)?\\s*$");

    public static final Set<String> TEXT_ALIGN_VALUES = Collections.unmodifiableSet(new HashSet<String>(
        Arrays.asList("left", "right", "center", "justify", "start", "end", "inherit")));

    public static final Set<String> VERTICAL_ALIGN_VALUES = Collections.unmodifiableSet(new HashSet<String>(
        Arrays.asList("baseline", "sub", "super", "top", "text-top", "middle", "bottom", "text-bottom", "inherit")));

    /**
     * Whether the value is a CSS length or "auto"; an empty value counts as valid (nothing set).
     */
    public static boolean isValidLength(String value)
    {
        if (value == null || value.trim().isEmpty())
            return true;
        return "auto".equalsIgnoreCase(value.trim()) || RE_LENGTH.matcher(value).matches();
    }
}
