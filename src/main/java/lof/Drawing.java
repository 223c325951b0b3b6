/*
 * Builds an OpenDocument drawing in memory and writes it as a zip package. Callers add pages with
 * addPage and then place text, images and frames on them. Placing a shape records it on the page
 * and registers any new font or area style, and styles are numbered by first use. addImage holds
 * PNG bytes under a key that placeImage refers to. The XML is built only inside save from the
 * collected state, so every addition must come before save.
 */
package lof;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An OpenDocument drawing (.odg) whose pages all have the size given in 1/1000 cm.
 */
public class Drawing {
    /**
     * Written as the first, uncompressed zip entry and again in the manifest.
     */
    private static final String MIMETYPE = "application/vnd.oasis.opendocument.graphics";
    /**
     * Namespace declarations shared by the root elements of styles.xml and content.xml.
     */
    private static final String NAMESPACES =
            " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\"" +
            " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\"" +
            " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"" +
            " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\"" +
            " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\"" +
            " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\"" +
            " xmlns:xlink=\"http://www.w3.org/1999/xlink\"" +
            " office:version=\"1.2\"";

    /**
     * Every page gets this size through the single page layout in styles.xml.
     */
    private final int width; // unit: 1/1000 cm
    private final int height; // unit: 1/1000 cm
    private final ArrayList<DrawPage> pages = new ArrayList<DrawPage>();
    /**
     * Index i is written as text style T(i+1).
     */
    private final ArrayList<FontStyle> fontStyles = new ArrayList<FontStyle>(); // T1, T2, ...
    /**
     * Index i is written as graphic style gr(i+4), because gr1 to gr3 are fixed styles in
     * content.xml.
     */
    private final ArrayList<AreaStyle> areaStyles = new ArrayList<AreaStyle>(); // gr4, gr5, ...
    /**
     * Insertion order sets the order of the manifest and picture entries. Adding a key again
     * replaces its bytes but keeps its place.
     */
    private final LinkedHashMap<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    public Drawing(int iwidth, int iheight) {
        this.width = iwidth;
        this.height = iheight;
    }

    public DrawPage addPage(PageStyle style) {
        DrawPage page = new DrawPage();
        page.style = style;
        this.pages.add(page);
        return page;
    }

    public void placeText(DrawPage page, String text, float points, ParagraphAlign align, Point pos, Size size) {
        // Example: the first placeText at 10 points registers T1, and a later size whose FontStyle
        // equals that one reuses T1.
        String key = "T" + (styleIndex(this.fontStyles, new FontStyle(points), FontStyle::equals) + 1);
        page.shapes.add(new Text(text, key, align, pos, size));
    }

    public void placeImage(DrawPage page, String imageKey, Point pos, Size size) {
        // A null key adds no shape.
        if (imageKey != null)
            page.shapes.add(new Image(imageKey, pos, size));
    }

    public void placeFrame(DrawPage page, AreaStyle style, boolean rounded, Point pos, Size size) {
        // Example: the first distinct area style becomes gr4 and the next becomes gr5.
        String key = "gr" + (styleIndex(this.areaStyles, style, AreaStyle::equals) + 4);
        page.shapes.add(new Frame(key, rounded, pos, size));
    }

    /**
     * Keeps the PNG bytes as "Pictures/<imageKey>.png".
     */
    public void addImage(String imageKey, byte[] png) {
        // The key must be the one given to placeImage. The bytes stay in memory until save.
        this.images.put(imageKey, png);
    }

    public void save(File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The package puts mimetype first and stored, and ZipOutputStream accepts a STORED
            // entry only when its size, compressed size and CRC are set before writing.
            byte[] mime = MIMETYPE.getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            CRC32 crc = new CRC32();
            crc.update(mime);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mime.length);
            entry.setCompressedSize(mime.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mime);
            zip.closeEntry();

            // The remaining entries use ZipOutputStream's default method, DEFLATED.
            putEntry(zip, "META-INF/manifest.xml", getManifest().getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "styles.xml", getStyles().getBytes(StandardCharsets.UTF_8));
            putEntry(zip, "content.xml", getContent().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> image : this.images.entrySet())
                putEntry(zip, "Pictures/" + image.getKey() + ".png", image.getValue());
        }
    }

    /**
     * Returns the index of the style equal to item, adding item first if there is none.
     */
    private static <T> int styleIndex(ArrayList<T> styles, T item, BiPredicate<T, T> same) {
        // A linear search, so styles keep the order of first use, which fixes their numbers.
        for (int i = 0; i < styles.size(); i++)
            if (same.test(styles.get(i), item))
                return i;
        styles.add(item);
        return styles.size() - 1;
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Lists each picture under the same Pictures path that save writes it to.
     */
    private String getManifest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">\n");
        sb.append(" <manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\"" + MIMETYPE + "\"/>\n");
        sb.append(" <manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>\n");
        sb.append(" <manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/>\n");
        for (String key : this.images.keySet())
            sb.append(" <manifest:file-entry manifest:full-path=\"Pictures/" + key + ".png\" manifest:media-type=\"image/png\"/>\n");
        sb.append("</manifest:manifest>\n");
        return sb.toString();
    }

    /**
     * Defines one page layout, PM1, with zero margins and the drawing's size, used by the single
     * master page Default that every page in content.xml names.
     */
    private String getStyles() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
               "<office:document-styles" + NAMESPACES + ">\n" +
               " <office:styles/>\n" + // LibreOffice ignores the page layout without it
               " <office:automatic-styles>\n" +
               "  <style:page-layout style:name=\"PM1\">\n" +
               "   <style:page-layout-properties fo:margin-top=\"0cm\" fo:margin-bottom=\"0cm\" fo:margin-left=\"0cm\" fo:margin-right=\"0cm\"" +
               " fo:page-width=\"" + UnitConverter.getCentimeter(this.width) + "\" fo:page-height=\"" + UnitConverter.getCentimeter(this.height) + "\"/>\n" +
               "  </style:page-layout>\n" +
               " </office:automatic-styles>\n" +
               " <office:master-styles>\n" +
               "  <draw:layer-set>\n" +
               "   <draw:layer draw:name=\"layout\"/>\n" +
               "  </draw:layer-set>\n" +
               "  <style:master-page style:name=\"Default\" style:page-layout-name=\"PM1\"/>\n" +
               " </office:master-styles>\n" +
               "</office:document-styles>\n";
    }

    private String getContent() {
        // Page styles are numbered only here, at save time, by first use across the pages as dp1,
        // dp2 and so on; equal PageStyle values share one number.
        ArrayList<PageStyle> pageStyles = new ArrayList<PageStyle>(); // dp1, dp2, ...
        for (DrawPage page : this.pages)
            styleIndex(pageStyles, page.style, PageStyle::equals);

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<office:document-content" + NAMESPACES + ">\n");
        sb.append(" <office:automatic-styles>\n");
        for (int i = 0; i < pageStyles.size(); i++)
            sb.append("  <style:style style:name=\"dp" + (i + 1) + "\" style:family=\"drawing-page\"><style:drawing-page-properties" +
                      " draw:fill=\"solid\" draw:fill-color=\"" + UnitConverter.getColor(pageStyles.get(i).fillColor) + "\"/></style:style>\n");
        // The fixed styles gr1 to gr3 come before the area styles, matching the offset of 4 used
        // in placeFrame.
        sb.append("  <style:style style:name=\"gr1\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"none\" draw:fill=\"none\"" +
                  " draw:auto-grow-width=\"false\" draw:auto-grow-height=\"false\" fo:min-height=\"0cm\" fo:min-width=\"0cm\"" +
                  " fo:padding-top=\"0cm\" fo:padding-bottom=\"0cm\" fo:padding-left=\"0cm\" fo:padding-right=\"0cm\"" +
                  " draw:textarea-vertical-align=\"top\"/></style:style>\n");
        sb.append("  <style:style style:name=\"gr2\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"none\" draw:fill=\"none\"/></style:style>\n");
        sb.append("  <style:style style:name=\"gr3\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"solid\" svg:stroke-color=\"#000000\" draw:fill=\"none\"/></style:style>\n");
        for (int i = 0; i < this.areaStyles.size(); i++) {
            AreaStyle style = this.areaStyles.get(i);
            // A frame thickness of 0 or less gives no outline, and hasFilling false gives no fill.
            sb.append("  <style:style style:name=\"gr" + (i + 4) + "\" style:family=\"graphic\"><style:graphic-properties" +
                      (style.frameThickness > 0 ?
                       " draw:stroke=\"solid\" svg:stroke-width=\"" + UnitConverter.getCentimeter(style.frameThickness) + "\" svg:stroke-color=\"" + UnitConverter.getColor(style.frameColor) + "\""
                     : " draw:stroke=\"none\"") +
                      (style.hasFilling ?
                       " draw:fill=\"solid\" draw:fill-color=\"" + UnitConverter.getColor(style.fillColor) + "\""
                     : " draw:fill=\"none\"") +
                      "/></style:style>\n");
        }
        // Every alignment gets a paragraph style named by its key, used or not; one without fotext
        // gets an empty style.
        for (ParagraphAlign align : ParagraphAlign.values())
            sb.append("  <style:style style:name=\"" + align.key + "\" style:family=\"paragraph\">" +
                      (align.fotext != null ? "<style:paragraph-properties fo:text-align=\"" + align.fotext + "\"/>" : "") +
                      "</style:style>\n");
        // Font heights are written in points through UnitConverter.getPoints.
        for (int i = 0; i < this.fontStyles.size(); i++)
            sb.append("  <style:style style:name=\"T" + (i + 1) + "\" style:family=\"text\"><style:text-properties fo:font-size=\"" +
                      UnitConverter.getPoints(this.fontStyles.get(i).height) + "\"/></style:style>\n");
        sb.append(" </office:automatic-styles>\n");
        sb.append(" <office:body>\n");
        sb.append("  <office:drawing>\n");
        for (int i = 0; i < this.pages.size(); i++) {
            DrawPage page = this.pages.get(i);
            // styleIndex finds the page style registered above, so it adds nothing and returns
            // that style's dp number.
            sb.append("   <draw:page draw:name=\"page" + (i + 1) + "\" draw:style-name=\"dp" + (styleIndex(pageStyles, page.style, PageStyle::equals) + 1) +
                      "\" draw:master-page-name=\"Default\">\n");
            // Each shape writes its own XML, one shape per line.
            for (Shape shape : page.shapes)
                sb.append(shape.getFileData()).append("\n");
            sb.append("   </draw:page>\n");
        }
        sb.append("  </office:drawing>\n");
        sb.append(" </office:body>\n");
        sb.append("</office:document-content>\n");
        return sb.toString();
    }
}
