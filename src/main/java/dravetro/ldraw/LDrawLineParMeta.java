package dravetro.ldraw;

import java.util.HashMap;

/**
 * "0 !SYSTEM TYPE [key=value] [key=value]". A key given twice keeps its first value.
 */
public class LDrawLineParMeta extends LDrawLine {
    public String system;
    public String type;
    public HashMap<String, String> options = new HashMap<String, String>();

    public LDrawLineParMeta(LDrawPart owner, int lineNr, String source, String system, String type) {
        super(owner, lineNr, source);
        this.system = system;
        this.type = type;
    }
}
