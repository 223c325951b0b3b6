package lof;

import java.util.ArrayList;

/**
 * Holds one page's style and the shapes drawn on it.
 */
public class DrawPage {
    public PageStyle style;
    public ArrayList<Shape> shapes = new ArrayList<Shape>();
}
