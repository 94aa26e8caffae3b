/*
 * Applies java.text.Normalizer to strings in a selectable form, using NFC unless setMode chooses
 * another.
 */
package com.zallador.g11n.util;

import java.text.Normalizer;

/**
 * Unicode normalization of text. Modes: 1 none, 2 NFD, 3 NFKD, 4 NFC, 5 NFKC (the default NFC).
 */
public class RangedNormalizer
{
    public static final int NONE = 1;
    public static final int NFD = 2;
    public static final int NFKD = 3;
    public static final int NFC = 4;
    public static final int NFKC = 5;

    private int m_mode = NFC;

    public int getMode()
    {
        return m_mode;
    }

    public void setMode(int mode)
    {
        // The range test relies on the modes being the consecutive values 1 to 5.
        if (mode < NONE || mode > NFKC)
            throw new IllegalArgumentException("Unknown normalization mode: " + mode);
        m_mode = mode;
    }

    public String normalize(String text)
    {
        // Null passes through unchanged, as does any text in NONE mode.
        if (text == null || m_mode == NONE)
            return text;
        Normalizer.Form form;
        switch (m_mode)
        {
            case NFD: form = Normalizer.Form.NFD; break;
            case NFKD: form = Normalizer.Form.NFKD; break;
            case NFKC: form = Normalizer.Form.NFKC; break;
            // NFC is reached through default, since setMode admits no value outside 1 to 5.
            default: form = Normalizer.Form.NFC;
        }
        return Normalizer.normalize(text, form);
    }
}
