/*
 * Compares two texts with TextDiff and collects the added and deleted lines in order. For "a b c"
 * against "x y a", every new line is expected as added and every old line as deleted, including a,
 * which appears in both texts.
 */
package com.talrero.rtl.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TextDiffTest {

    @Test
    public void linesInsertedBeforeAnOldLineNearTheEndOfTheNewText() {
        List<TextDiff.LineInfo> diff = TextDiff.compare("a\nb\nc\n", "x\ny\na\n");

        StringBuilder added = new StringBuilder();
        StringBuilder deleted = new StringBuilder();
        for (TextDiff.LineInfo line : diff) {
            if (line.getStatus() == TextDiff.LINE_ADDED)
                added.append(line.getLine());
            else if (line.getStatus() == TextDiff.LINE_DELETED)
                deleted.append(line.getLine());
        }
        // Each line keeps its newline, since the joined lines equal the input text.
        assertEquals("x\ny\na\n", added.toString());
        assertEquals("a\nb\nc\n", deleted.toString());
    }
}
