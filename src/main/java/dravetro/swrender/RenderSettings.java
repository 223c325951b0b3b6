package dravetro.swrender;

/**
 * How one picture is rendered: its largest size in mcm, line width, zoom and rotation in degrees.
 */
public class RenderSettings {
    public int maxWidth;
    public int maxHeight;
    public double lineWidth;
    public double zoom;
    public int rotX;
    public int rotY;
    public int rotZ;

    /**
     * Values are cast, so each must be the boxed type that evalMeta returns. An unknown key is
     * raised as NumberFormatException so that the callers' single catch logs it.
     */
    public void set(String key, Object value) throws NumberFormatException {
        switch (key) {
            case "width": maxWidth = (int) value; break;
            case "height": maxHeight = (int) value; break;
            case "lineWidth": lineWidth = (double) value; break;
            case "zoom": zoom = (double) value; break;
            case "rotX": rotX = (int) value; break;
            case "rotY": rotY = (int) value; break;
            case "rotZ": rotZ = (int) value; break;
            default:
                throw new NumberFormatException("key " + key + " is unknown for rendering");
        }
    }

    public static Object evalMeta(String key, String text) throws NumberFormatException {
        switch (key) {
            case "width":
            case "height":
            case "rotX":
            case "rotY":
            case "rotZ":
                return Integer.parseInt(text);
            case "lineWidth":
            case "zoom":
                return Double.parseDouble(text);
            default:
                throw new NumberFormatException("key " + key + " is unknown for rendering");
        }
    }

    public void getFrom(RenderSettings other) {
        maxWidth = other.maxWidth;
        maxHeight = other.maxHeight;
        lineWidth = other.lineWidth;
        zoom = other.zoom;
        rotX = other.rotX;
        rotY = other.rotY;
        rotZ = other.rotZ;
    }

    public void debugPrint() {
        System.out.println("--- maxWidth: " + maxWidth);
        System.out.println("--- maxHeight: " + maxHeight);
        System.out.println("--- lineWidth: " + lineWidth);
        System.out.println("--- zoom: " + zoom);
        System.out.println("--- rotX: " + rotX);
        System.out.println("--- rotY: " + rotY);
        System.out.println("--- rotZ: " + rotZ);
    }
}
