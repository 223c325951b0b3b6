// Stand-in for the software renderer: it draws nothing and returns a blank, transparent picture
// of the size asked for, so that the layout and the drawing get pictures of the real sizes.
package dravetro.swrender;

import java.awt.image.BufferedImage;

import dravetro.ldraw.LDrawPart;

public class SoftwareRenderer {
    /**
     * Renders part in colour colId, up to its step lastStep (-1 for all), into width x height
     * pixels.
     */
    public static BufferedImage render(LDrawPart part, int lastStep, int colId, RenderSettings settings, int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
