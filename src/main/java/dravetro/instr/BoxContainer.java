/*
 * Items are collected with addItem. pack then works out each item's offset inside the margins and
 * the box's total size, and place draws the frame and the items at a page position. pack must run
 * after the last addItem and before getWidth, getHeight or place, because those read what pack
 * stores; place draws only the items that pack positioned.
 */
package dravetro.instr;

import java.util.ArrayList;

import lof.AreaStyle;
import lof.DrawPage;
import lof.Drawing;
import lof.ParagraphAlign;
import lof.Point;
import lof.Size;

/**
 * A framed box of pictures, each with an optional text under it, flowed left to right into rows.
 */
public class BoxContainer {
    /**
     * Lengths are in the same units as the item sizes and the page positions passed to place.
     */
    public static final int MARGIN = 200;
    public static final int ITEM_SPACE = 200;
    public static final int TEXT_HEIGHT = 500;

    /**
     * Below 0 the box takes the full width, 0 the room left of the image, above 0 at most this.
     */
    public int maxWidth;
    public int color;

    private ArrayList<String> imageKeys = new ArrayList<String>();
    private ArrayList<Size> sizes = new ArrayList<Size>();
    private ArrayList<String> texts = new ArrayList<String>();
    private ArrayList<Point> positions = new ArrayList<Point>();

    private int width;
    private int height;

    public BoxContainer(int maxWidth, int color) {
        this.maxWidth = maxWidth;
        this.color = color;
    }

    public void addItem(String imageKey, int imageWidth, int imageHeight, String text) {
        imageKeys.add(imageKey);
        sizes.add(new Size(imageWidth, imageHeight));
        texts.add(text);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Flows the items into rows no wider than the room, at least one item a row.
     */
    public void pack(int roomLeft, int fullWidth) {
        int room, x, y, rowHeight, h;

        // Example: with maxWidth 5000 and roomLeft 8000, room starts at 8000, is cut to 5000, then
        // to 4600 after the margins. maxWidth 0 keeps roomLeft, and maxWidth -1 uses fullWidth.
        room = (maxWidth < 0) ? fullWidth : roomLeft;
        if (maxWidth > 0 && maxWidth < room)
            room = maxWidth;
        room -= 2 * MARGIN;
        positions.clear();
        x = y = rowHeight = width = 0;
        for (int i = 0; i < sizes.size(); i++) {
            // The x > 0 test keeps at least one item in each row, so an item wider than room still
            // gets a row of its own and makes the box wider than room.
            if (x > 0 && x + sizes.get(i).width > room) {
                y += rowHeight + ITEM_SPACE;
                x = rowHeight = 0;
            }
            positions.add(new Point(x, y));
            // A captioned item's row height includes TEXT_HEIGHT, because its text sits below the
            // picture.
            h = sizes.get(i).height + ((texts.get(i) != null) ? TEXT_HEIGHT : 0);
            if (h > rowHeight)
                rowHeight = h;
            x += sizes.get(i).width;
            if (x > width)
                width = x;
            // The gap is added after width is updated, so a row's trailing gap never counts.
            // Example: two 1000-wide items sit at x 0 and 1200, width becomes 2200, and 2600 with
            // the margins.
            x += ITEM_SPACE;
        }
        width += 2 * MARGIN;
        // y is the top of the last row, so the height is the rows, the gaps between them and both
        // margins.
        height = y + rowHeight + 2 * MARGIN;
    }

    public void place(Drawing odg, DrawPage page, int x, int y) {
        Point p;
        Size s;

        odg.placeFrame(page, new AreaStyle(0, 0, true, color), true, new Point(x, y), new Size(width, height));
        for (int i = 0; i < positions.size(); i++) {
            p = new Point(x + MARGIN + positions.get(i).x, y + MARGIN + positions.get(i).y);
            s = sizes.get(i);
            odg.placeImage(page, imageKeys.get(i), p, s);
            if (texts.get(i) != null)
                odg.placeText(page, texts.get(i), 10, ParagraphAlign.LEFT, new Point(p.x, p.y + s.height),
                        new Size(s.width, TEXT_HEIGHT));
        }
    }
}
