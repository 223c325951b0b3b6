/*
 * parse sorts one text line into the subclass it matches. It checks a type 1 reference first, then
 * a FILE line, a STEP line and a "!"-meta with bracketed options, and falls back to
 * LDrawLineOther. copy clones a parsed line for another owner and line number.
 */
package dravetro.ldraw;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of an LDraw file, with its 1-based line number and its text.
 */
public abstract class LDrawLine implements Cloneable {
    /**
     * FILE and STEP match in any case, while the meta pattern is case-sensitive. The lazy FILE
     * group keeps trailing blanks out of the name.
     */
    private static final Pattern FILE_PATTERN = Pattern.compile("^0\\s+FILE\\s+(.*?)\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern STEP_PATTERN = Pattern.compile("^0\\s+STEP\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the "!" word, group 2 the type word, and group 3 the run of zero or more
     * bracketed options.
     */
    private static final Pattern PARMETA_PATTERN = Pattern.compile("^0\\s+(!\\S+)\\s+(\\S+)((\\s*\\[[^\\]]*\\])*)\\s*$");
    private static final Pattern OPTION_PATTERN = Pattern.compile("\\[([^=\\]]*)=([^\\]]*)\\]");

    public LDrawPart owner;
    public int lineNr;
    public String source;
    public LDrawHeaderKey headerKey;

    public LDrawLine(LDrawPart owner, int lineNr, String source) {
        this.owner = owner;
        this.lineNr = lineNr;
        this.source = source;
    }

    /**
     * The copy is of the same kind and shares the source and the parsed values.
     */
    public LDrawLine copy(LDrawPart newOwner, int lineNr) {
        LDrawLine line;

        try {
            // clone is shallow, so the copy shares the original's arrays, matrix and options map.
            line = (LDrawLine) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        line.owner = newOwner;
        line.lineNr = lineNr;
        return line;
    }

    /**
     * Returns the line of the kind that source is written as.
     */
    public static LDrawLine parse(LDrawPart owner, int lineNr, String source) {
        String[] tokens;
        double[] values;
        Matcher matcher;
        LDrawLineParMeta meta;

        // The limit of 15 keeps any inner spaces in the last token. Example: "1 16 x y z a b c d e
        // f g h i my part.dat" gives tokens[14] "my part.dat". A line with fewer tokens, or a
        // number that fails to parse, is not a reference.
        tokens = source.trim().split("\\s+", 15);
        if (tokens[0].equals("1") && tokens.length == 15) {
            values = new double[12];
            try {
                for (int i = 0; i < 12; i++)
                    values[i] = Double.parseDouble(tokens[i + 2]);
                return new LDrawLinePartRef(owner, lineNr, source, Integer.parseInt(tokens[1]), new LDrawMatrix(values), tokens[14]);
            } catch (NumberFormatException e) {
                return new LDrawLineOther(owner, lineNr, source);
            }
        }
        matcher = FILE_PATTERN.matcher(source);
        if (matcher.matches())
            return new LDrawLineFile(owner, lineNr, source, matcher.group(1));
        if (STEP_PATTERN.matcher(source).matches())
            return new LDrawLineStep(owner, lineNr, source);
        matcher = PARMETA_PATTERN.matcher(source);
        if (matcher.matches()) {
            meta = new LDrawLineParMeta(owner, lineNr, source, matcher.group(1), matcher.group(2));
            matcher = OPTION_PATTERN.matcher(matcher.group(3));
            // Keys and values are trimmed. Example: "[zoom = 2]" stores key "zoom" with value "2".
            while (matcher.find())
                meta.options.putIfAbsent(matcher.group(1).trim(), matcher.group(2).trim());
            return meta;
        }
        return new LDrawLineOther(owner, lineNr, source);
    }
}
