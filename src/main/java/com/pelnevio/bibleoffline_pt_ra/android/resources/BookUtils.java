// Stands in for the app's missing BookUtils: book codes and tables, book-name arrays, theme helpers and day arithmetic.
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.util.TypedValue;

import com.pelnevio.bibleoffline_en_kjv.R;

import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All-static helpers. The tables are built in a static initializer, so every method works without
 * init(): widgets, notifications and services reach this code without the splash screen.
 * Book indices are canonical and 0-based (0 = Genesis ... 38 = Malachi, 39 = Matthew ... 65 =
 * Revelation); book codes are "01O".."39O" and "40N".."66N".
 */
public class BookUtils {

    /**
     * Bounds every index check below. CHAPTERS, SLUGS and REFERENCE_NAMES each need exactly this
     * many entries in canonical order, since one index reads all of them.
     */
    public static final int BOOK_COUNT = 66;

    /** Chapters per book in canonical order, English numbering (Joel 3, Malachi 4); 1189 in all. */
    private static final int[] CHAPTERS = {
            50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31,
            12, 8, 66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4,
            28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    /** URL slugs of the app-invite link, one per book. */
    private static final String[] SLUGS = {
            "genesis", "exodus", "leviticus", "numbers", "deuteronomy", "joshua", "judges", "ruth",
            "1-samuel", "2-samuel", "1-kings", "2-kings", "1-chronicles", "2-chronicles", "ezra",
            "nehemiah", "esther", "job", "psalms", "proverbs", "ecclesiastes", "song-of-songs",
            "isaiah", "jeremiah", "lamentations", "ezekiel", "daniel", "hosea", "joel", "amos",
            "obadiah", "jonah", "micah", "nahum", "habakkuk", "zephaniah", "haggai", "zechariah",
            "malachi", "matthew", "mark", "luke", "john", "acts", "romans", "1-corinthians",
            "2-corinthians", "galatians", "ephesians", "philippians", "colossians",
            "1-thessalonians", "2-thessalonians", "1-timothy", "2-timothy", "titus", "philemon",
            "hebrews", "james", "1-peter", "2-peter", "1-john", "2-john", "3-john", "jude",
            "revelation"};

    /**
     * Names and abbreviations by which a dictionary description may cite each book, Portuguese
     * first and then English, separated by '|'. A leading digit is part of the name ("1Rs").
     * Keys are compared without case, spaces or dots; accented keys are also compared without
     * accents, but only after an exact match failed, so "Jó" (Job) and "Jo" (John) stay apart.
     */
    private static final String[] REFERENCE_NAMES = {
            "Gn|Gênesis|Gen|Genesis",
            "Êx|Ex|Êxodo|Exod|Exodus",
            "Lv|Levítico|Lev|Leviticus",
            "Nm|Números|Num|Numbers",
            "Dt|Deuteronômio|Deut|Deuteronomy",
            "Js|Josué|Josh|Joshua",
            "Jz|Juízes|Judg|Judges",
            "Rt|Rute|Ruth",
            "1Sm|1Samuel|1Sam|ISm|ISam",
            "2Sm|2Samuel|2Sam|IISm|IISam",
            "1Rs|1Reis|1Kgs|1Ki|1Kings|IRs|IKgs",
            "2Rs|2Reis|2Kgs|2Ki|2Kings|IIRs|IIKgs",
            "1Cr|1Crônicas|1Chr|1Chron|1Chronicles|ICr|IChr",
            "2Cr|2Crônicas|2Chr|2Chron|2Chronicles|IICr|IIChr",
            "Ed|Esdras|Ezr|Ezra",
            "Ne|Neemias|Neh|Nehemiah",
            "Et|Ester|Est|Esth|Esther",
            "Jó|Job",
            "Sl|Salmo|Salmos|Ps|Psa|Psalm|Psalms",
            "Pv|Provérbios|Prov|Proverbs",
            "Ec|Eclesiastes|Eccl|Eccles|Ecclesiastes",
            "Ct|Cantares|Cânticos|Song|Songs|Solomon|Cant",
            "Is|Isaías|Isa|Isaiah",
            "Jr|Jeremias|Jer|Jeremiah",
            "Lm|Lamentações|Lam|Lamentations",
            "Ez|Ezequiel|Ezek|Ezekiel",
            "Dn|Daniel|Dan",
            "Os|Oséias|Oseias|Hos|Hosea",
            "Jl|Joel",
            "Am|Amós|Amos",
            "Ob|Obadias|Obad|Obadiah",
            "Jn|Jonas|Jon|Jonah",
            "Mq|Miquéias|Miqueias|Mic|Micah",
            "Na|Naum|Nah|Nahum",
            "Hc|Habacuque|Hab|Habakkuk",
            "Sf|Sofonias|Zeph|Zephaniah",
            "Ag|Ageu|Hag|Haggai",
            "Zc|Zacarias|Zech|Zechariah",
            "Ml|Malaquias|Mal|Malachi",
            "Mt|Mateus|Matt|Matthew",
            "Mc|Marcos|Mk|Mark",
            "Lc|Lucas|Lk|Luke",
            "Jo|João|Jn|John",
            "At|Atos|Acts",
            "Rm|Romanos|Rom|Romans",
            "1Co|1Coríntios|1Cor|1Corinthians|ICo|ICor",
            "2Co|2Coríntios|2Cor|2Corinthians|IICo|IICor",
            "Gl|Gálatas|Gal|Galatians",
            "Ef|Efésios|Eph|Ephesians",
            "Fp|Filipenses|Phil|Philippians",
            "Cl|Colossenses|Col|Colossians",
            "1Ts|1Tessalonicenses|1Thess|1Thessalonians|ITs|IThess",
            "2Ts|2Tessalonicenses|2Thess|2Thessalonians|IITs|IIThess",
            "1Tm|1Timóteo|1Tim|1Timothy|ITm|ITim",
            "2Tm|2Timóteo|2Tim|2Timothy|IITm|IITim",
            "Tt|Tito|Tit|Titus",
            "Fm|Filemom|Filemon|Phlm|Philem|Philemon",
            "Hb|Hebreus|Heb|Hebrews",
            "Tg|Tiago|Jas|James",
            "1Pe|1Pedro|1Pet|1Peter|IPe|IPet",
            "2Pe|2Pedro|2Pet|2Peter|IIPe|IIPet",
            "1Jo|1João|1Jn|1John|IJo",
            "2Jo|2João|2Jn|2John|IIJo",
            "3Jo|3João|3Jn|3John|IIIJo",
            "Jd|Judas|Jude",
            "Ap|Apocalipse|Rev|Revelation|Revelations"};

    /** Exact keys (lower case, no spaces or dots, accents kept) and their accent-free forms. */
    private static final Map<String, Integer> EXACT_KEYS = new HashMap<String, Integer>();
    /**
     * Holds the accent-free form of each exact key, so "gênesis" is also stored as "genesis".
     * findBook reads it only when EXACT_KEYS has no match.
     */
    private static final Map<String, Integer> PLAIN_KEYS = new HashMap<String, Integer>();

    /**
     * Theme per pref "modo" (0 white ... 14 blue grey, see CustomListPreference), with an action
     * bar (column 0) and without one (column 1).
     */
    private static final int[][] THEMES = {
            {R.style.AppTheme_White, R.style.AppTheme_White_NoActionBar},
            {R.style.AppTheme_Black, R.style.AppTheme_Black_NoActionBar},
            {R.style.AppTheme_Red, R.style.AppTheme_Red_NoActionBar},
            {R.style.AppTheme_Pink, R.style.AppTheme_Pink_NoActionBar},
            {R.style.AppTheme_Purple, R.style.AppTheme_Purple_NoActionBar},
            {R.style.AppTheme_DeepPurple, R.style.AppTheme_DeepPurple_NoActionBar},
            {R.style.AppTheme_Indigo, R.style.AppTheme_Indigo_NoActionBar},
            {R.style.AppTheme_Blue, R.style.AppTheme_Blue_NoActionBar},
            {R.style.AppTheme_LightBlue, R.style.AppTheme_LightBlue_NoActionBar},
            {R.style.AppTheme_Cyan, R.style.AppTheme_Cyan_NoActionBar},
            {R.style.AppTheme_Teal, R.style.AppTheme_Teal_NoActionBar},
            {R.style.AppTheme_Green, R.style.AppTheme_Green_NoActionBar},
            {R.style.AppTheme_Orange, R.style.AppTheme_Orange_NoActionBar},
            {R.style.AppTheme_Brown, R.style.AppTheme_Brown_NoActionBar},
            {R.style.AppTheme_BlueGrey, R.style.AppTheme_BlueGrey_NoActionBar}};

    static {
        // The row number i is the canonical book index, so row 17 ("Jó|Job") maps its names to 17,
        // and getBookCode(17) gives "18O".
        for (int i = 0; i < REFERENCE_NAMES.length; i++) {
            for (String name : REFERENCE_NAMES[i].split("\\|")) {
                // Keys are built with the same referenceKey that findBook applies to the cited
                // text, so the table and the text compare alike.
                String key = referenceKey(name);
                // The first row to claim a key keeps it. "Jn" is listed for Jonah (row 31) and
                // John (row 42), so "jn" maps to 31 and "Jn 3:16" yields "32O".
                if (!EXACT_KEYS.containsKey(key))
                    EXACT_KEYS.put(key, i);
                String plain = stripAccents(key);
                // The same first-wins rule holds for plain keys. Job's "jó" strips to "jo" and
                // takes that plain key first, but John's exact "jo" is found before PLAIN_KEYS is
                // consulted, so "Jo" still gives John and "Jó" gives Job.
                if (!PLAIN_KEYS.containsKey(plain))
                    PLAIN_KEYS.put(plain, i);
            }
        }
    }

    /** Kept for Splash; the tables are already built by the static initializer. */
    public static void init() {
    }

    // ---- Book identity ----

    /** "01O" gives 0, "40N" gives 39, "66N" gives 65. A malformed or out-of-range code gives 0. */
    public static int getBookIndex(String code) {
        // A null code, a code shorter than two characters, or one with non-digits in front all
        // throw and land in the catch. The third character is never checked, so "01N" also gives
        // 0.
        try {
            int index = Integer.parseInt(code.substring(0, 2)) - 1;
            // An out-of-range code, e.g. "67N" parsing to 66, falls back to 0, so callers cannot
            // tell a bad code from Genesis.
            return index >= 0 && index < BOOK_COUNT ? index : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Same as getBookIndex. */
    public static int getBookNumber(String code) {
        return getBookIndex(code);
    }

    /** Same as getBookIndex: spinner and list positions follow the canonical order. */
    public static int getBookPosition(String code) {
        return getBookIndex(code);
    }

    /** Same as getBookIndex. */
    public static int bookIndex(String code) {
        return getBookIndex(code);
    }

    /**
     * 0 gives "01O", 38 gives "39O", 39 gives "40N", 65 gives "66N". An index outside 0..65 (the
     * "previous book" of Genesis, or the one after Revelation) gives "00O", a code that matches
     * no row; never null, because the result is bound into SQL.
     */
    public static String getBookCode(int index) {
        // Checked first so that the neighbour of the first or last book still gives a string that
        // can be bound.
        if (index < 0 || index >= BOOK_COUNT)
            return "00O";
        // Locale.US keeps the digits ASCII whatever the device locale. 45 gives "46" plus "N",
        // because only indices up to 38 get "O".
        return String.format(Locale.US, "%02d", index + 1) + (index <= 38 ? "O" : "N");
    }

    /** Same as getBookCode. */
    public static String getBookId(int index) {
        return getBookCode(index);
    }

    /** Same as getBookCode: callers store the result as the book code. */
    public static String getBookName(int index) {
        // Returns a code, never a display name; getBookNames gives the names.
        return getBookCode(index);
    }

    /**
     * The code of the book cited in a dictionary description. The citation is the one whose
     * chapter ends just before the first ':' ("veja Gn 3:15." gives "01O"); the book name or
     * abbreviation before that chapter may be Portuguese or English, numbered ("1 Rs", "1Co",
     * "II Sm"), with or without accents, case or a trailing dot. Anything else gives "01O".
     */
    public static String getBookName(String text) {
        if (text == null)
            return "01O";
        // Only the first colon is used, so "Gn 1:1; Ex 2:3" yields Genesis.
        int colon = text.indexOf(':');
        if (colon < 0)
            return "01O";
        int end = colon;
        while (end > 0 && text.charAt(end - 1) == ' ')
            end--;
        int digits = end;
        // Walks back over the chapter number. With no digit just before the colon, as in "Nota:
        // veja", there is no citation and the result is "01O".
        while (digits > 0 && Character.isDigit(text.charAt(digits - 1)))
            digits--;
        if (digits == end)
            return "01O";
        int nameEnd = digits;
        // Skips the spaces and any dot between the name and the chapter, so "Gn. 3:15" and "Gn
        // 3:15" both isolate "Gn".
        while (nameEnd > 0 && (text.charAt(nameEnd - 1) == ' ' || text.charAt(nameEnd - 1) == '.'))
            nameEnd--;
        int nameStart = nameEnd;
        // Character.isLetter accepts accented letters, so "Êx" and "Jó" are taken whole.
        while (nameStart > 0 && Character.isLetter(text.charAt(nameStart - 1)))
            nameStart--;
        if (nameStart == nameEnd)
            return "01O";
        String name = text.substring(nameStart, nameEnd);

        // A book number just before the name: "1 Rs", "1Co", "II Sm".
        int numberEnd = nameStart;
        while (numberEnd > 0 && text.charAt(numberEnd - 1) == ' ')
            numberEnd--;
        int numberStart = numberEnd;
        // Takes up to three characters from "123I" just before the name, which is enough for "III"
        // in "III Jo".
        while (numberStart > 0 && numberEnd - numberStart < 3
                && "123I".indexOf(text.charAt(numberStart - 1)) >= 0)
            numberStart--;
        Integer index = null;
        if (numberStart < numberEnd && (numberStart == 0 || !Character.isLetterOrDigit(text.charAt(numberStart - 1))))
            index = findBook(text.substring(numberStart, numberEnd) + name);
        // A number that does not form a known key is dropped. "2 Gn 1:1" misses "2gn" and falls
        // back to "gn", which is Genesis.
        if (index == null)
            index = findBook(name);
        return index == null ? "01O" : getBookCode(index);
    }

    private static Integer findBook(String name) {
        // Tries the exact key first, with accents kept, and then the accent-stripped key. Returns
        // null when neither table has it.
        String key = referenceKey(name);
        Integer index = EXACT_KEYS.get(key);
        if (index == null)
            index = PLAIN_KEYS.get(stripAccents(key));
        return index;
    }

    private static String referenceKey(String name) {
        // Locale.ROOT makes "I" lower to "i" under every default locale, so "IISm" becomes "iism"
        // and matches the table.
        return name.toLowerCase(Locale.ROOT).replace(" ", "").replace(".", "");
    }

    private static String stripAccents(String s) {
        // NFD splits "ê" into "e" plus a combining mark, and \p{M} removes the mark, so "gênesis"
        // becomes "genesis".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Chapters in the book, e.g. "01O" 50, "19O" 150, "66N" 22. An unknown code gives 0. */
    public static int getChapterCount(String code) {
        try {
            int index = Integer.parseInt(code.substring(0, 2)) - 1;
            // Uses the same parse as getBookIndex, but a bad code gives 0 chapters instead of
            // falling back to the 50 of Genesis.
            return index >= 0 && index < BOOK_COUNT ? CHAPTERS[index] : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** ASCII, URL-safe path segment for the book, e.g. "01O" gives "genesis", "46N" "1-corinthians". */
    public static String getBookSlug(String code) {
        // A malformed code reaches index 0 through getBookIndex and so yields "genesis".
        return SLUGS[getBookIndex(code)];
    }

    // ---- Localised names and arrays ----

    /** The versions whose book names and abbreviations are Portuguese. */
    private static boolean isPortugueseVersion(String version) {
        // Any code containing "sqlite" counts as Portuguese, e.g. "sqlite_abc". Null counts as
        // English.
        return version != null && (version.equals("portuguese") || version.equals("nvipt")
                || version.equals("kja") || version.equals("ptrecebida") || version.equals("ptantiga")
                || version.contains("sqlite"));
    }

    /** Full book names in canonical order (66 entries), Portuguese for the Portuguese versions. */
    public static String[] getBookNames(String versionCode, Context ctx) {
        // The resource array is chosen by getBooksArrayId; only the resources of ctx are read.
        return ctx.getResources().getStringArray(getBooksArrayId(versionCode));
    }

    /** The string-array behind getBookNames: R.array.livros_pt or R.array.livros. */
    public static int getBooksArrayId(String version) {
        return isPortugueseVersion(version) ? R.array.livros_pt : R.array.livros;
    }

    /** Same as getBooksArrayId. */
    public static int getBookArrayResource(String version) {
        return getBooksArrayId(version);
    }

    /** Short toolbar label for a version without one in pref_lang_new: "sqlite_abc" gives "ABC". */
    public static String getVersionLabel(String versionCode) {
        // Null gives an empty label rather than throwing.
        if (versionCode == null)
            return "";
        // Trace of "sqlite_abcdefg.sqlite": removing the prefix gives "abcdefg.sqlite", removing
        // the suffix gives "abcdefg", upper case gives "ABCDEFG", and the cut to six gives
        // "ABCDEF".
        String label = versionCode;
        if (label.startsWith("sqlite_"))
            label = label.substring("sqlite_".length());
        if (label.endsWith(".sqlite"))
            label = label.substring(0, label.length() - ".sqlite".length());
        label = label.toUpperCase(Locale.ROOT);
        return label.length() > 6 ? label.substring(0, 6) : label;
    }

    // ---- Themes ----

    /**
     * The theme for pref "modo", with an action bar or (false) without one, for activities that
     * install their own Toolbar. An unknown mode gives the white theme.
     */
    public static int getThemeResId(int mode, boolean withActionBar) {
        // Mode 15 or -1 gets row 0, the white pair.
        int[] pair = mode >= 0 && mode < THEMES.length ? THEMES[mode] : THEMES[0];
        return withActionBar ? pair[0] : pair[1];
    }

    /** Same as getThemeResId. */
    public static int getThemeResource(int mode, boolean withActionBar) {
        return getThemeResId(mode, withActionBar);
    }

    /** Same as getThemeResId. */
    public static int getThemeStyle(int mode, boolean withActionBar) {
        return getThemeResId(mode, withActionBar);
    }

    /** True when the action bar is dark or coloured (every mode but white), so its icons are tinted white. */
    public static boolean isDarkMode(int mode) {
        // Compares with 0 only, without looking at THEMES, so every other value returns true.
        return mode != 0;
    }

    /** Same as isDarkMode. */
    public static boolean isNightMode(int mode) {
        return isDarkMode(mode);
    }

    /** Same as isDarkMode. */
    public static boolean isDarkTheme(int mode) {
        return isDarkMode(mode);
    }

    /** Same as isDarkMode. */
    public static boolean needsWhiteTint(int mode) {
        return isDarkMode(mode);
    }

    /** The colour a theme attribute (e.g. colorAccent) resolves to in the context's theme. */
    @SuppressWarnings("deprecation")
    public static int getThemeColor(Context ctx, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references. An attribute the theme lacks gives 0,
        // which as an ARGB colour is transparent black.
        if (!ctx.getTheme().resolveAttribute(attr, value, true))
            return 0;
        // An inline colour literal in the theme is returned as it is.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        // Otherwise a reference to a colour resource is read from the resources.
        if (value.resourceId != 0)
            return ctx.getResources().getColor(value.resourceId);
        return value.data;
    }

    /** Same as getThemeColor. */
    public static int getAttrColor(Context ctx, int attr) {
        return getThemeColor(ctx, attr);
    }

    // ---- Days ----

    /** The same day at local midnight. */
    public static Date dayOf(Date date) {
        // Calendar.getInstance uses the default time zone, so the result is the device's local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whole days from start to end (rounded, so a daylight-saving hour does not count). */
    public static int daysBetween(Date start, Date end) {
        // 86400000 ms is one day. Rounding makes a 23-hour span across a spring-forward change
        // count as 1 and a 36-hour span (1.5) count as 2. An end before the start gives a negative
        // count.
        return (int) Math.round((end.getTime() - start.getTime()) / 86400000.0);
    }

    /** The date the given number of days later (earlier if negative), same time of day. */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over into months and years, so January 31 plus 1 is February 1. It
        // keeps the local clock time across a daylight-saving change instead of adding fixed
        // 24-hour steps.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
