/*
 * Checks that DifferenceMap keeps one entry per property and language. The later en change to name
 * replaces the earlier one rather than chaining it, giving Start -> Begin, while the fr change
 * stays beside it.
 */
package com.talrero.rtl.util.obj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DifferenceMapTest {

    @Test
    public void changesOfOnePropertyInTwoLanguagesBothStay() {
        DifferenceMap map = new DifferenceMap();
        map.put(new DifferenceEntry("name", "Home", "Start", "en"));
        map.put(new DifferenceEntry("name", "Accueil", "Debut", "fr"));
        map.put(new DifferenceEntry("name", "Start", "Begin", "en"));
        assertEquals("[name(en): Start -> Begin, name(fr): Accueil -> Debut]", map.toString());
    }
}
