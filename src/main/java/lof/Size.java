package lof;

/**
 * Immutable integer width and height; the shapes use thousandths of a centimetre.
 */
public class Size {
    public final int width;
    public final int height;
    
    public Size(int iwidth, int iheight) {
        width = iwidth;
        height = iheight;
    }
}
