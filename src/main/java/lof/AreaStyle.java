/*
 * Immutable description of how a shape area is drawn: an optional frame with a thickness and
 * colour, and an optional fill colour.
 */
package lof;

public class AreaStyle {
    public final int frameThickness; // 0 means without
    public final int frameColor; // 0xRRGGBB
    public final boolean hasFilling;
    public final int fillColor; // 0xRRGGBB
    
    public AreaStyle(int iframeThickness, int iframeColor, boolean ihasFilling, int ifillColor) {
        frameThickness = iframeThickness;
        frameColor = iframeColor;
        hasFilling = ihasFilling;
        fillColor = ifillColor;
    }
    
    /**
     * A colour is compared only when it is in use. Two styles with thickness 0 and no filling are
     * equal whatever their colour values.
     */
    public boolean equals(AreaStyle other) {
        if (other == null)
            return false;
        if (this.frameThickness != other.frameThickness)
            return false;
        if (this.frameThickness > 0 && this.frameColor != other.frameColor)
            return false;
        if (this.hasFilling != other.hasFilling)
            return false;
        if (this.hasFilling && this.fillColor != other.fillColor)
            return false;
        return true;
    }
}
