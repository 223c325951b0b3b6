/*
 * Holds one loaded LDraw model or subpart: its raw lines, its parsed header values and steps, and,
 * for a main part, its list of subparts. getSource writes the lines back out with the main part
 * first. copyWithoutSubs clones a single part under a new filename with a rebuilt header. The
 * static helpers check filenames of the form id[-qualifier] - title and pull the id out of them.
 */
package dravetro.ldraw;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDrawPart {
    private static final Pattern VALID_FILENAME_PATTERN = Pattern.compile("^([a-z0-9\\.]+)(-[a-z0-9]+)? - (.*)", Pattern.CASE_INSENSITIVE);
    
    public LDrawPart owner;
    public LDrawPartOrigin origin;
    public String givenName;
    public String givenFilename;
    public String loadedFromFilename;
    public String description; // first Line of Part
    public String author;
    public String license;
    public boolean isCw;
    public ArrayList<LDrawLine> content = new ArrayList<LDrawLine>(); // incl. linenrs
    public ArrayList<LDrawLine> headerKeys = new ArrayList<LDrawLine>();
    public ArrayList<LDrawLineStep> steps = new ArrayList<LDrawLineStep>();
    public ArrayList<LDrawPart> subParts; // if not a subPart
    
    public String getSource() {
        StringBuilder s = new StringBuilder();
        appendPart(s, this);
        // A null subParts means there are no subparts, so only this part's lines are written, each
        // followed by a newline.
        if (subParts == null) return s.toString();
        for (LDrawPart sub : subParts)
            appendPart(s, sub);
        return s.toString();
    }
    
    /**
     * Writes a fresh three-line header (FILE, description, Name), then copies the body after the
     * old header, numbering lines upward from lineNr. The copy's subParts stays null. A null
     * newOwner makes the copy its own owner.
     */
    public LDrawPart copyWithoutSubs(LDrawPart newOwner, String newFilename, int lineNr) {
        LDrawPart copy = new LDrawPart();
        
        if (newOwner == null) newOwner = copy;
        copy.owner = newOwner;
        copy.givenFilename = newFilename;
        copy.origin = LDrawPartOrigin.SELF;
        // A distinct given name survives, so givenFilename "a.ldr" with givenName "Car" keeps
        // "Car". If givenFilename is null or equals the name, the new filename is used instead.
        if (this.givenFilename != null && !this.givenFilename.equals(this.givenName))
            copy.givenName = this.givenName;
        else
            copy.givenName = newFilename;
        
        copy.description = this.description != null ? this.description : "";
        copy.author = this.author;
        copy.license = this.license;
        copy.isCw = this.isCw;
        
        copy.content.add(new LDrawLineFile(newOwner, lineNr++, "0 FILE " + newFilename, newFilename));
        copy.content.add(new LDrawLineOther(newOwner, lineNr++, "0 " + copy.description));
        copy.content.add(new LDrawLineOther(newOwner, lineNr++, "0 Name: " + copy.givenName));
        for (int i = this.getFirstLineAfterName(); i < this.content.size(); i++)
            copy.content.add(this.content.get(i).copy(newOwner, lineNr++));
        
        return copy;
    }
    
    /**
     * Fallback chain: givenFilename, then loadedFromFilename, where empty counts as missing for
     * both. Then givenName, which is accepted even when empty, and finally "none.ldr".
     */
    public String getBestFilename() {
        String filename = this.givenFilename;
        if (filename == null || filename.length() == 0)
            filename = this.loadedFromFilename;
        if (filename == null || filename.length() == 0)
            filename = this.givenName;
        if (filename == null)
            return "none.ldr";
        return filename;
    }
    
    public void debugPrint(String message) {
        if (message != null)
            System.out.println(message);
        for (LDrawLine l : this.content)
            System.out.printf("%4d: (%11s) %s\n", l.lineNr, l.headerKey == null ? "null" : l.headerKey.name(), l.source);
    }
    
    private static void appendPart(StringBuilder s, LDrawPart p) {
        for (LDrawLine l : p.content) {
            s.append(l.source);
            s.append("\n");
        }
    }
    
    /**
     * Counts up to three leading header lines. The first is an optional "0 FILE " line, matched
     * case-insensitively. The second is any "0 " line, taken as the description. The third is a "0
     * Name: " line. ["0 FILE x.ldr","0 My car","0 Name: x.ldr","1 ..."] gives 3. With no FILE
     * line, a leading "0 Name:" line counts as the description.
     */
    private int getFirstLineAfterName() {
        int cnt = 0;
        if (this.content.size() > 0 && this.content.get(0).source.toLowerCase().startsWith("0 file "))
            cnt++;
        if (this.content.size() > cnt && this.content.get(cnt).source.startsWith("0 "))
            cnt++;
        if (this.content.size() > cnt && this.content.get(cnt).source.toLowerCase().startsWith("0 name: "))
            cnt++;
        return cnt;
    }
    
    public static Matcher getValidFilenameMatcher(String chkFilename) {
        if (chkFilename == null)
            chkFilename = "";
        return VALID_FILENAME_PATTERN.matcher(chkFilename);
    }
    
    /**
     * Case-insensitive, and keeps the original case. "abc-2 - Title" gives "abc-2" and "abc -
     * Title" gives "abc". Null or a name without " - " gives "".
     */
    public static String getBestGuessSetId(String chkFilename) {
        Matcher matcher = getValidFilenameMatcher(chkFilename);
        if (!matcher.matches())
            return ""; // no valid filename
        String setId = matcher.group(1);
        String optQualStr = matcher.group(2);
        if (optQualStr != null && optQualStr.length() > 1)
            setId = setId + "-" + optQualStr.substring(1);
        return setId;
    }
}
