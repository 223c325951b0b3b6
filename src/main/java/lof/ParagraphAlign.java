package lof;

/**
 * Maps each horizontal text alignment to a paragraph style key, P1 to P3, and an alignment value
 * that Text checks.
 */
public enum ParagraphAlign {
    LEFT("P1", null), CENTER("P2", "center"), RIGHT("P3", "end");
    
    public final String key;
    public final String fotext; // null if no style-name is written
    
    private ParagraphAlign(String ikey, String ifotext) {
        this.key = ikey;
        this.fotext = ifotext;
    }
}
