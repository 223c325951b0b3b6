package lof;

/**
 * Holds a page's background fill colour as 0xRRGGBB; equals compares only that value and returns
 * false for null.
 */
public class PageStyle {
    public final int fillColor; // 0xRRGGBB
    
    public PageStyle(int ifillColor) {
        fillColor = ifillColor;
    }
    
    public boolean equals(PageStyle other) {
        if (other == null)
            return false;
        if (this.fillColor != other.fillColor)
            return false;
        return true;
    }
}
