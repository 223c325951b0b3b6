package dravetro.ldraw;

/**
 * Any line of no other kind.
 */
public class LDrawLineOther extends LDrawLine {
    public LDrawLineOther(LDrawPart owner, int lineNr, String source) {
        super(owner, lineNr, source);
    }
}
