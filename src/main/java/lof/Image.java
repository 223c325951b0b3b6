package lof;

/**
 * Emits a draw:frame element that embeds a PNG picture on the page at a given position and size,
 * both in thousandths of a centimetre. The picture is found only by its key, through a link inside
 * the document package.
 */
public class Image extends Shape {
    private String imageKey;
    private Point pos; // unit: 1/1000 cm
    private Size size; // unit: 1/1000 cm
    
    public Image(String iimageKey, Point ipos, Size isize) {
        this.imageKey = iimageKey;
        this.pos = ipos;
        this.size = isize;
    }
    
    @Override
    public String getFileData() {
        return "        <draw:frame draw:style-name=\"gr2\" draw:text-style-name=\"P1\" draw:layer=\"layout\" svg:width=\"" + UnitConverter.getCentimeter(this.size.width) + "\" svg:height=\"" + UnitConverter.getCentimeter(this.size.height) + "\" svg:x=\"" + UnitConverter.getCentimeter(this.pos.x) + "\" svg:y=\"" + UnitConverter.getCentimeter(this.pos.y) + "\">" +
               "          <draw:image xlink:href=\"Pictures/" + this.imageKey + ".png\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\">" +
               "            <text:p />" +
               "          </draw:image>" +
               "        </draw:frame>";
    }
}
