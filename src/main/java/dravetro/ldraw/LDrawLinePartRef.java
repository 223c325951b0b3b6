package dravetro.ldraw;

/**
 * A type 1 line: colour, placement and the part name as written.
 */
public class LDrawLinePartRef extends LDrawLine {
    public int colId;
    public LDrawMatrix matrix;
    public String partName;

    public LDrawLinePartRef(LDrawPart owner, int lineNr, String source, int colId, LDrawMatrix matrix, String partName) {
        super(owner, lineNr, source);
        this.colId = colId;
        this.matrix = matrix;
        this.partName = partName;
    }
}
