package dravetro.ldraw;

/**
 * "0 FILE name": starts a part of a multi-part file.
 */
public class LDrawLineFile extends LDrawLine {
    public String filename;

    public LDrawLineFile(LDrawPart owner, int lineNr, String source, String filename) {
        super(owner, lineNr, source);
        this.filename = filename;
    }
}
