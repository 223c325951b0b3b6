package lof;

/**
 * Places a single styled text run inside a rectangle on the page. The alignment supplies the text
 * style key, and the span uses styleKey. Position and size are in thousandths of a centimetre and
 * are converted by UnitConverter.
 */
public class Text extends Shape {
    public final String text;
    public final String styleKey;
    public final ParagraphAlign align;
    public final Point pos;
    public final Size size;
    
    public Text(String itext, String istyleKey, ParagraphAlign ialign, Point ipos, Size isize) {
        this.text = itext;
        this.styleKey = istyleKey;
        this.align = ialign;
        this.pos = ipos;
        this.size = isize;
    }
    
    @Override
    public String getFileData() {
        return "        <draw:rect draw:style-name=\"gr1\" draw:text-style-name=\"" + align.key + "\"" +
               "          draw:layer=\"layout\" svg:width=\"" + UnitConverter.getCentimeter(this.size.width) + "\" svg:height=\"" + UnitConverter.getCentimeter(this.size.height) + "\" svg:x=\"" + UnitConverter.getCentimeter(this.pos.x) + "\" svg:y=\"" + UnitConverter.getCentimeter(this.pos.y) + "\">" +
               "          <text:p" + (align.fotext != null ? " text:style-name=\"" + align.key + "\"" : "") + ">" +
               "            <text:span text:style-name=\"" + this.styleKey + "\">" + this.text + "</text:span>" +
               "          </text:p>" +
               "        </draw:rect>";
    }
}
