package lof;

/**
 * Immutable font setting with only a height in points; equals needs an exactly equal height.
 */
public class FontStyle {
    public final float height; // points
    
    public FontStyle(float iheight) {
        height = iheight;
    }
    
    public boolean equals(FontStyle other) {
        if (other == null)
            return false;
        if (this.height != other.height)
            return false;
        return true;
    }
}
