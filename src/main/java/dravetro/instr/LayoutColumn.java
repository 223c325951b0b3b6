/*
 * Stacks layout contents in a column. pack gives every content the same width and records it,
 * getHeight and getMinWidth add up the contents' own measures, and place draws the contents
 * downward with the same spacing that getHeight counts.
 */
package dravetro.instr;

import java.util.ArrayList;

import lof.DrawPage;
import lof.Drawing;

/**
 * Contents stacked top to bottom with VERTICAL_SPACE between them.
 */
public class LayoutColumn {
    public static final int VERTICAL_SPACE = 500;

    public ArrayList<LayoutContent> content = new ArrayList<LayoutContent>();

    private int useWidth;

    public int getHeight() {
        int height;

        height = 0;
        for (LayoutContent c : content)
            height += c.getHeight() + VERTICAL_SPACE;
        // Example: contents 1000 and 2000 high sum with spaces to 4000, and dropping the trailing
        // space gives 3500; an empty column is 0.
        return (height > 0) ? height - VERTICAL_SPACE : 0;
    }

    public int getMinWidth() {
        int width;

        width = 0;
        for (LayoutContent c : content)
            if (c.getMinWidth() > width)
                width = c.getMinWidth();
        return width;
    }

    public int getUseWidth() {
        return useWidth;
    }

    /**
     * Packs every content to width; false when any of them does not fit.
     */
    public boolean pack(int width) {
        boolean fits;

        useWidth = width;
        fits = true;
        // Every content is packed even after one fails, so each holds a layout for this width.
        for (LayoutContent c : content)
            if (!c.pack(width))
                fits = false;
        return fits;
    }

    /**
     * Shares freeHeight evenly among the contents.
     */
    public void addFreeVerticalSpace(int freeHeight, boolean singleContainerOnPage) {
        // Each content gets freeHeight / content.size(), rounded down by integer division.
        for (LayoutContent c : content)
            c.addFreeVerticalSpace(freeHeight / content.size());
    }

    public void place(Drawing odg, DrawPage page, int x, int y) {
        for (LayoutContent c : content) {
            c.place(odg, page, x, y);
            y += c.getHeight() + VERTICAL_SPACE;
        }
    }
}
