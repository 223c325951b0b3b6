/*
 * Models one cell of an instruction page: an optional header line, a left column holding the step
 * text and the pli and sub BoxContainers, and a model image placed horizontally to their right.
 * pack fixes the image x, the column size, minWidth and height for a given width.
 * addFreeVerticalSpace can then stretch the height, and place draws everything from the values
 * left by the latest pack, so pack must run before place.
 */
package dravetro.instr;

import java.util.ArrayList;

import lof.DrawPage;
import lof.Drawing;
import lof.ParagraphAlign;
import lof.Point;
import lof.Size;

public class LayoutContent {
    public static final int HEADER_HEIGHT = 750;

    public static final int BOX_INDENT = 500;

    public static final int STEPTEXT_WIDTH = 1000;
    public static final int STEPTEXT_HEIGHT = 800;

    public static final int BOX_SPACE = 300;

    public boolean newPage;
    public boolean newColumn;
    public boolean newRow;
    public String header;
    public String stepText;
    public String overlayText;
    public String imageKey;
    public int imageWidth;
    public int imageHeight;
    /**
     * -1 asks for the image centred, -2 for it right-aligned, and any other value is an offset
     * that pack clamps so the image still ends within the width.
     */
    public int userWishModelX;
    public int userWishModelY;
    public String note;

    public BoxContainer pli;
    public ArrayList<BoxContainer> sub;

    /**
     * Image x chosen by pack; -1 when the image is wider than the available width.
     */
    private int realModelX;
    /**
     * Narrowest width at which the box column and the image sit side by side.
     */
    private int minWidth;

    private int width;
    private int height;

    public int getMinWidth() {
        return minWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns true only if the image fits and starts at or right of the box column.
     */
    protected boolean pack(int availableWidth) {
        int boxWidth;
        int boxHeight;

        // On a repack into a narrower width than before, the earlier x is kept and only pulled
        // left far enough for the image to end at the new edge.
        if (width != 0 && availableWidth < width) {
            if (realModelX + imageWidth > availableWidth)
                realModelX = availableWidth - imageWidth;
        } else {
            if (imageWidth > availableWidth) {
                // The negative x makes pack return false.
                realModelX = -1;
            } else {
                if (userWishModelX == -2) {
                    realModelX = availableWidth - imageWidth;
                } else if (userWishModelX == -1) {
                    realModelX = (availableWidth - imageWidth) / 2;
                } else if (userWishModelX + imageWidth > availableWidth) {
                    realModelX = availableWidth - imageWidth;
                } else {
                    realModelX = userWishModelX;
                }
            }
        }

        width = availableWidth;
        boxWidth = boxHeight = 0;
        if (stepText != null)
            boxHeight += STEPTEXT_HEIGHT;
        if (pli != null) {
            // Boxes get the space left of the image as one limit and the full column width as the
            // other.
            pli.pack(realModelX - BOX_INDENT - BOX_SPACE, availableWidth - BOX_INDENT - BOX_SPACE);
            if (boxHeight > 0)
                boxHeight += BOX_SPACE;
            boxHeight += pli.getHeight();
            // A box with negative maxWidth adds height but does not widen the column.
            if (pli.maxWidth >= 0)
                boxWidth = BOX_INDENT + pli.getWidth() + BOX_SPACE;
        }

        if (sub != null) {
            int w;
            for (BoxContainer s : sub) {
                s.pack(realModelX - BOX_INDENT - BOX_SPACE, availableWidth - BOX_INDENT - BOX_SPACE);
                if (boxHeight > 0)
                    boxHeight += BOX_SPACE;
                boxHeight += s.getHeight();
                if (s.maxWidth >= 0) {
                    w = BOX_INDENT + s.getWidth() + BOX_SPACE;
                    if (w > boxWidth)
                        boxWidth = w;
                }
            }
        }
        if ((stepText != null) && (boxWidth < STEPTEXT_WIDTH))
            boxWidth = STEPTEXT_WIDTH;
        // A centred image that overlaps the boxes moves right: width 4000, image 2000, centre
        // 1000, boxWidth 1500 gives 1500 + 2000 < 4000, so x becomes 1500.
        if ((userWishModelX == -1) && (realModelX < boxWidth)) {
            if (boxWidth + imageWidth < availableWidth)
                realModelX = boxWidth;
            else
                realModelX = availableWidth - imageWidth;
        }

        // boxWidth is 0 when there is no step text and no box with maxWidth >= 0, so minWidth is
        // then just the image width.
        minWidth = boxWidth + imageWidth;
        height = (boxHeight > imageHeight) ? boxHeight : imageHeight;
        if (header != null)
            height += HEADER_HEIGHT;
        // A centred image pushed past the middle is drawn back to the middle, but never left of
        // the box column.
        if ((userWishModelX == -1) && (realModelX > availableWidth / 2) && (boxWidth < realModelX)) {
            realModelX = availableWidth / 2;
            if (realModelX < boxWidth)
                realModelX = boxWidth;
        }
        // Width 3000, image 2000, boxWidth 1500: minWidth 3500; x ends at 1000, left of the
        // column, so the result is false.
        return (realModelX >= 0) && (realModelX + imageWidth <= availableWidth) && (boxWidth <= realModelX);
    }

    /**
     * Extra height widens the band in which place centres or bottom-aligns the image.
     */
    protected void addFreeVerticalSpace(int freeHeight) {
        height += freeHeight;
    }

    protected void place(Drawing odg, DrawPage page, int x, int y) {
        int realModelY, headerFix;

        // The overlay shares the header band, shifted 700 units right.
        if (overlayText != null)
            odg.placeText(page, overlayText, 12, ParagraphAlign.LEFT, new Point(x + 700, y),
                    new Size(width - 700, HEADER_HEIGHT));
        headerFix = 0;
        if (header != null) {
            odg.placeText(page, header, 12, ParagraphAlign.LEFT, new Point(x, y), new Size(width, HEADER_HEIGHT));
            y += HEADER_HEIGHT;
            headerFix = HEADER_HEIGHT;
        }

        // y is now below the header. -1 centres in the height below it, -2 aligns to the bottom,
        // and any other offset is clamped so the image ends within height.
        if (userWishModelY == -1) {
            realModelY = (height - headerFix - imageHeight) / 2;
        } else {
            if (userWishModelY == -2) {
                realModelY = height - headerFix - imageHeight;
            } else {
                if (headerFix + userWishModelY + imageHeight > height) {
                    realModelY = height - headerFix - imageHeight;
                } else {
                    realModelY = userWishModelY;
                }
            }
        }

        // The image x comes from pack; the y is relative to the top below the header.
        odg.placeImage(page, imageKey, new Point(x + realModelX, y + realModelY), new Size(imageWidth, imageHeight));
        if (stepText != null) {
            odg.placeText(page, stepText, 16, ParagraphAlign.LEFT, new Point(x, y),
                    new Size(STEPTEXT_WIDTH, STEPTEXT_HEIGHT));
            // Step text, pli and sub boxes stack downward with BOX_SPACE gaps, in the order pack
            // summed their heights.
            y += STEPTEXT_HEIGHT + BOX_SPACE;
        }
        if (pli != null) {
            pli.place(odg, page, x + BOX_INDENT, y);
            y += pli.getHeight() + BOX_SPACE;
        }

        if (sub != null)
            for (BoxContainer s : sub) {
                s.place(odg, page, x + BOX_INDENT, y);
                y += s.getHeight() + BOX_SPACE;
            }
    }
}
