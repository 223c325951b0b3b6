/*
 * Builds a two-page drawing with texts, a frame and an embedded PNG, saves it, and opens the
 * resulting ODG zip to check it. The checks cover the order of entries, the stored mimetype, the
 * manifest entry for the picture, and how content.xml shares text and page styles.
 */
package lof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DrawingTest {
    @Test
    public void savesPagesStylesAndShapes(@TempDir File dir) throws Exception {
        Drawing odg = new Drawing(21000, 14850);
        // Each page gets its own background colour, which results in one drawing-page style per
        // page.
        DrawPage page1 = odg.addPage(new PageStyle(0xFFFFCC));
        DrawPage page2 = odg.addPage(new PageStyle(0xCCE5FF));
        odg.placeText(page1, "small", 12, ParagraphAlign.LEFT, new Point(1000, 1000), new Size(8000, 1000));
        odg.placeText(page1, "big", 24, ParagraphAlign.CENTER, new Point(1000, 3000), new Size(8000, 2000));
        odg.placeText(page2, "small again", 12, ParagraphAlign.RIGHT, new Point(1000, 6000), new Size(8000, 1000));
        odg.placeFrame(page2, new AreaStyle(100, 0xFF0000, true, 0x00FF00), true, new Point(1000, 8000), new Size(5000, 3000));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG written by ImageIO provides real image bytes for addImage under the key "pic".
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        odg.addImage("pic", png.toByteArray());
        odg.placeImage(page2, "pic", new Point(7000, 8000), new Size(3000, 3000));
        File file = new File(dir, "test.odg");
        odg.save(file);

        try (ZipFile zip = new ZipFile(file)) {
            List<String> names = new ArrayList<String>();
            for (ZipEntry entry : Collections.list(zip.entries()))
                names.add(entry.getName());
            // mimetype comes first, followed by the manifest, styles and content. The picture is
            // stored under Pictures with its key and a .png ending.
            assertEquals(List.of("mimetype", "META-INF/manifest.xml", "styles.xml", "content.xml", "Pictures/pic.png"), names);
            // ODF requires the mimetype entry to be stored uncompressed so that it can be read
            // directly from the file.
            assertEquals(ZipEntry.STORED, zip.getEntry("mimetype").getMethod());
            assertEquals("application/vnd.oasis.opendocument.graphics", read(zip, "mimetype"));
            assertTrue(read(zip, "META-INF/manifest.xml").contains("manifest:full-path=\"Pictures/pic.png\" manifest:media-type=\"image/png\""));
            String content = read(zip, "content.xml");
            // The number of pieces after a split, minus one, is the number of times the marker
            // occurs.
            assertEquals(2, content.split("<draw:page ").length - 1);
            // The three texts use sizes 12, 24 and 12 but produce only two text styles. So "small
            // again" shares style T1 with "small".
            assertEquals(2, content.split("style:family=\"text\"").length - 1);
            assertEquals(2, content.split("style:family=\"drawing-page\"").length - 1);
            String secondPage = content.substring(content.indexOf("draw:name=\"page2\""));
            assertTrue(secondPage.startsWith("draw:name=\"page2\" draw:style-name=\"dp2\""));
            assertTrue(secondPage.contains("<text:span text:style-name=\"T1\">small again</text:span>"));
            // The frame is written as a custom shape with its own graphic style.
            assertTrue(secondPage.contains("<draw:custom-shape draw:style-name=\"gr4\""));
            assertTrue(secondPage.contains("xlink:href=\"Pictures/pic.png\""));
        }
    }

    /**
     * Reads one zip entry fully as UTF-8 text.
     */
    private static String read(ZipFile zip, String name) throws Exception {
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }
}
