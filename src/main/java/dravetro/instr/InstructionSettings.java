/*
 * Holds the document, step, inline and rendering options that drive instruction output, including
 * one RenderSettings for the model view and one for the pli view. Option maps are applied in two
 * passes. getGlobalFrom takes only doc-scoped keys. getLocalFrom takes unscoped, model, pli, step
 * and inl keys, dispatching each to setDoc, setStep, setInline or RenderSettings.set. evalMeta
 * turns a key and its text into the typed Object that those setters cast back. Lengths are in
 * units of 1/100 mm, converted to pixels through dpi by mcmToPix and pixToMcm, and getFrom copies
 * one instance into another field by field.
 */
package dravetro.instr;

import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.swrender.RenderSettings;

public class InstructionSettings {
	public static final int INIT_DPI = 150;
	/**
	 * Page and box sizes are written as millimetres times 100, matching the 2540 units per inch
	 * used by mcmToPix, so this page is 29700 by 21000 units.
	 */
	public static final int INIT_PAGE_WIDTH = 297*100;
	public static final int INIT_PAGE_HEIGHT = 210*100;
	public static final int INIT_PAGE_MARGIN = 1000;
	public static final int INIT_RENDER_MODEL_WIDTH = 200*100;
	public static final int INIT_RENDER_MODEL_HEIGHT = 140*100;
	public static final int INIT_RENDER_MODEL_ROT_X = 30;
	public static final int INIT_RENDER_MODEL_ROT_Y = 45;
	public static final int INIT_RENDER_MODEL_ROT_Z = 0;
	public static final double INIT_RENDER_MODEL_LINEWIDTH = 1.0;
	public static final double INIT_RENDER_MODEL_ZOOM = 2.0;
	public static final int INIT_RENDER_PLI_WIDTH = 50*100;
	public static final int INIT_RENDER_PLI_HEIGHT = 70*100;
	public static final int INIT_RENDER_PLI_ROT_X = 30;
	public static final int INIT_RENDER_PLI_ROT_Y = -45;
	public static final int INIT_RENDER_PLI_ROT_Z = 0;
	public static final double INIT_RENDER_PLI_LINEWIDTH = 1.0;
	public static final double INIT_RENDER_PLI_ZOOM = 1.0;

	//doc
	public int dpi = INIT_DPI; //pix per inch, used to convert mcm to pixels
	public int pageWidth = INIT_PAGE_WIDTH;
	public int pageHeight = INIT_PAGE_HEIGHT;
	public int pageMargin = INIT_PAGE_MARGIN;
	public boolean specialStuds = false;
	public int backgroundModel = 0xcfefff; //RGB only, no transparency
	public int backgroundPli = 0xbfdfff;
	public int backgroundSub = 0xfff0cf;
	public boolean debugInfo = false;

	//step
	public boolean stepSkip = false;
	public boolean stepNoResult = false;
	public boolean stepNoPli = false;
	public int stepModelX = -1; //not set <0   set otherwise
	public int stepModelY = -1;
	public boolean stepNewPage = false;
	public boolean stepNewColumn = false;
	public boolean stepNewRow = false;
	public int stepMaxColumns = 1;
	public int stepMaxRows = 1;
	public int stepPliBoxMaxWidth = 0;

	//inline
	public int inlBoxMaxWidth = -1;
	/**
	 * Starts at the model zoom default, but unlike model.zoom it is not restored by reset.
	 */
	public double inlZoom = INIT_RENDER_MODEL_ZOOM;

	//rendering
	public RenderSettings model = new RenderSettings();
	/**
	 * Both RenderSettings objects are created once per instance; reset and getFrom write into them
	 * instead of replacing them.
	 */
	public RenderSettings pli = new RenderSettings();

	public InstructionSettings() {
		reset();
	}

	/**
	 * Restores dpi, page size, margin, specialStuds and both render settings; backgrounds,
	 * debugInfo and all step and inline fields keep their current values.
	 */
	public void reset() {
		dpi = INIT_DPI;
		pageWidth = INIT_PAGE_WIDTH;
		pageHeight = INIT_PAGE_HEIGHT;
		pageMargin = INIT_PAGE_MARGIN;
		specialStuds = false;
		model.maxWidth = INIT_RENDER_MODEL_WIDTH;
		model.maxHeight = INIT_RENDER_MODEL_HEIGHT;
		model.lineWidth = INIT_RENDER_MODEL_LINEWIDTH;
		model.zoom = INIT_RENDER_MODEL_ZOOM;
		model.rotX = INIT_RENDER_MODEL_ROT_X;
		model.rotY = INIT_RENDER_MODEL_ROT_Y;
		model.rotZ = INIT_RENDER_MODEL_ROT_Z;
		pli.maxWidth = INIT_RENDER_PLI_WIDTH;
		pli.maxHeight = INIT_RENDER_PLI_HEIGHT;
		pli.lineWidth = INIT_RENDER_PLI_LINEWIDTH;
		pli.zoom = INIT_RENDER_PLI_ZOOM;
		pli.rotX = INIT_RENDER_PLI_ROT_X;
		pli.rotY = INIT_RENDER_PLI_ROT_Y;
		pli.rotZ = INIT_RENDER_PLI_ROT_Z;
	}

	/**
	 * Integer math at 2540 units per inch truncates toward zero: 29700 units at 150 dpi give
	 * 29700*150/2540 = 1753 pixels.
	 */
	public int mcmToPix(int mcm) {
		return (mcm*dpi)/2540; //DPI: pix/inch
	}
	/**
	 * Inverse of mcmToPix, also truncating, so a round trip can lose units: 1753 pixels at 150 dpi
	 * give 1753*2540/150 = 29684, not 29700. dpi must not be 0.
	 */
	public int pixToMcm(int pix) {
		return (pix*2540)/dpi; //DPI: pix/inch
	}
	/**
	 * Scales a weight relative to the 150 dpi default, so 2.0 stays 2.0 at 150 dpi and becomes 4.0
	 * at 300 dpi.
	 */
	public double dpiWeighted(double weight) {
		return weight*dpi/150.0;
	}

	/**
	 * Copies every field of other, including the backgrounds and the step and inline fields that
	 * reset leaves alone.
	 */
	public void getFrom(InstructionSettings other) {
		dpi = other.dpi;
		pageWidth = other.pageWidth;
		pageHeight = other.pageHeight;
		pageMargin = other.pageMargin;
		specialStuds = other.specialStuds;
		backgroundModel = other.backgroundModel;
		backgroundPli = other.backgroundPli;
		backgroundSub = other.backgroundSub;
		debugInfo = other.debugInfo;
		stepSkip = other.stepSkip;
		stepNoResult = other.stepNoResult;
		stepNoPli = other.stepNoPli;
		stepModelX = other.stepModelX;
		stepModelY = other.stepModelY;
		stepNewPage = other.stepNewPage;
		stepNewColumn = other.stepNewColumn;
		stepNewRow = other.stepNewRow;
		stepMaxColumns = other.stepMaxColumns;
		stepMaxRows = other.stepMaxRows;
		stepPliBoxMaxWidth = other.stepPliBoxMaxWidth;
		inlBoxMaxWidth = other.inlBoxMaxWidth;
		inlZoom = other.inlZoom;
		// model and pli are filled through RenderSettings.getFrom rather than by taking other's
		// references.
		model.getFrom(other.model);
		pli.getFrom(other.pli);
	}

	/**
	 * First pass over an option map: only keys of the form doc/name are applied, through setDoc;
	 * unscoped, model, pli, step and inl keys are skipped, and any other scope is logged.
	 */
	public void getGlobalFrom(HashMap<String,Object> options, LDILogger logger) {
		for(String key : options.keySet()) {
			// The value must be fetched before key is cut down to the part after the slash, since
			// the map is keyed by the full scoped name.
			Object value = options.get(key);
			String scope = null; //all
			// Only the first slash splits, so a/b/c yields scope a and key b/c.
			if(key.contains("/")) {
				int pos = key.indexOf("/");
				scope = key.substring(0,pos);
				key = key.substring(pos+1);
			}
			try {
				if(scope == null || scope.equals("model") || scope.equals("pli")) {
					//ignore
				}
				else if(scope.equals("doc")) {
					setDoc(key,value);
				}
				else if(scope.equals("step")) {
					//ignore
				}
				else if(scope.equals("inl")) {
					//ignore
				}
				else {
					logger.log("unknown scope "+scope);
				}
			}
			catch(NumberFormatException e) {
				// A rejected key or value is logged and the loop moves on, so one bad option does
				// not stop the others.
				logger.log("key \""+key+"\" with value \""+value+"\" is invalid: "+e.getMessage());
			}
		}
	}

	/**
	 * Second pass over the same kind of map: an unscoped key goes to the model render settings,
	 * pli keys go to the pli settings, step and inl keys go to setStep and setInline, and doc keys
	 * are skipped here.
	 */
	public void getLocalFrom(HashMap<String,Object> options, LDILogger logger) {
		for(String key : options.keySet()) {
			Object value = options.get(key);
			String scope = null; //all
			if(key.contains("/")) {
				int pos = key.indexOf("/");
				scope = key.substring(0,pos);
				key = key.substring(pos+1);
			}
			try {
				if(scope == null || scope.equals("model")) {
					model.set(key,value);
				}
				else if(scope.equals("pli")) {
					pli.set(key,value);
				}
				else if(scope.equals("doc")) {
					//ignore
				}
				else if(scope.equals("step")) {
					setStep(key,value);
				}
				else if(scope.equals("inl")) {
					setInline(key,value);
				}
				else {
					logger.log("unknown scope "+scope);
				}
			}
			catch(NumberFormatException e) {
				logger.log("key \""+key+"\" with value \""+value+"\" is invalid: "+e.getMessage());
			}
		}
	}

	/**
	 * value must already be typed as evalMeta returns it, an Integer or Boolean per key; an
	 * unknown key throws NumberFormatException, which both map readers catch and log.
	 */
	public void setDoc(String key, Object value) throws NumberFormatException {
		switch(key) {
		case "dpi": dpi = (int)value; break;
		case "width": pageWidth = (int)value; break;
		case "height": pageHeight = (int)value; break;
		case "margin": pageMargin = (int)value; break;
		case "specialStuds": specialStuds = (boolean)value; break;
		// The mask keeps the low 24 RGB bits and drops the top byte, e.g. 0xff123456 becomes
		// 0x123456.
		case "bgModel": backgroundModel = (int)value & 0xffffff; break;
		case "bgPli": backgroundPli = (int)value & 0xffffff; break;
		case "bgSub": backgroundSub = (int)value & 0xffffff; break;
		case "debugInfo": debugInfo = (boolean)value; break;
		default:
			throw new NumberFormatException("key "+key+" is unknown for doc");
		}
	}

	/**
	 * Same contract as setDoc, applied to the per-step flags, positions and limits.
	 */
	public void setStep(String key, Object value) throws NumberFormatException {
		switch(key) {
		case "skip": stepSkip = (boolean)value; break;
		case "noResult": stepNoResult = (boolean)value; break;
		case "noPli": stepNoPli = (boolean)value; break;
		case "modelX": stepModelX = (int)value; break;
		case "modelY": stepModelY = (int)value; break;
		case "newPage": stepNewPage = (boolean)value; break;
		case "newColumn": stepNewColumn = (boolean)value; break;
		case "newRow": stepNewRow = (boolean)value; break;
		case "maxColumns": stepMaxColumns = (int)value; break;
		case "maxRows": stepMaxRows = (int)value; break;
		case "pliBoxMaxWidth": stepPliBoxMaxWidth = (int)value; break;
		default:
			throw new NumberFormatException("key "+key+" is unknown for step");
		}
	}

	/**
	 * boxMaxWidth expects an Integer and zoom a Double, matching what evalMeta yields for those
	 * keys.
	 */
	public void setInline(String key, Object value) throws NumberFormatException {
		switch(key) {
		case "boxMaxWidth": inlBoxMaxWidth = (int)value; break;
		case "zoom": inlZoom = (double)value; break;
		default:
			throw new NumberFormatException("key "+key+" is unknown for inl");
		}
	}

	/**
	 * Parses the text of one scoped option into the typed value later passed to setDoc, setStep,
	 * setInline or RenderSettings.set. Failures surface as NumberFormatException, thrown either by
	 * the Integer, Long and Double parsers or by the unknown-key branches.
	 */
	public static Object evalMeta(String key, String text) throws NumberFormatException {
		String scope = null; //all
		if(key.contains("/")) {
			int pos = key.indexOf("/");
			scope = key.substring(0,pos);
			key = key.substring(pos+1);
		}
		// Unscoped and model keys are parsed by RenderSettings, the same rule getLocalFrom uses to
		// route them to model.
		if(scope == null || scope.equals("model"))
			return RenderSettings.evalMeta(key,text);

		switch(scope) {
		case "doc":
		case "inl":
		case "step":
			//doc, step and inl keys share one evaluation
			switch(key) {
			// Because doc, inl and step share this switch, a key valid in one of them parses under
			// all three; the scope-specific setter is what rejects it later.
			case "dpi": return Integer.parseInt(text);
			case "width": return Integer.parseInt(text);
			case "height": return Integer.parseInt(text);
			case "margin": return Integer.parseInt(text);
			// Flags are written as integers, and any nonzero value means true.
			case "specialStuds": return Integer.parseInt(text)!=0;
			// Colours are read as hex through Long so values above 0x7fffffff parse, then cut to
			// 24 bits: ffcfefff becomes 0xcfefff.
			case "bgModel": return (int)Long.parseLong(text,16) & 0xffffff;
			case "bgPli": return (int)Long.parseLong(text,16) & 0xffffff;
			case "bgSub": return (int)Long.parseLong(text,16) & 0xffffff;
			// The text is not read; naming the key is enough to turn debug info on.
			case "debugInfo": return true;
			case "skip": return Integer.parseInt(text)!=0;
			case "noResult": return Integer.parseInt(text)!=0;
			case "noPli": return Integer.parseInt(text)!=0;
			case "modelX": return Integer.parseInt(text);
			case "modelY": return Integer.parseInt(text);
			case "newPage": return Integer.parseInt(text)!=0;
			case "newColumn": return Integer.parseInt(text)!=0;
			case "newRow": return Integer.parseInt(text)!=0;
			case "maxColumns": return Integer.parseInt(text);
			case "maxRows": return Integer.parseInt(text);
			case "pliBoxMaxWidth": return Integer.parseInt(text);
			case "highlight": return Integer.parseInt(text)!=0;
			case "boxMaxWidth": return Integer.parseInt(text);
			case "zoom": return Double.parseDouble(text);
			default:
				throw new NumberFormatException("key "+key+" is unknown for doc/inl");
			}
		// pli keys share the RenderSettings parser with model keys.
		case "pli":
			return RenderSettings.evalMeta(key,text);
		default:
			throw new NumberFormatException("scope "+scope+" is unknown");
		}
	}

	/**
	 * Writes the settings to standard output in a fixed order, then prints each RenderSettings
	 * through its own debugPrint.
	 */
	public void debugPrint() {
		System.out.println("- InstructionSettings -");
		System.out.println("-- dpi: "+dpi);
		System.out.println("-- pageWidth: "+pageWidth);
		System.out.println("-- pageHeight: "+pageHeight);
		System.out.println("-- pageMargin: "+pageMargin);
		System.out.println("-- specialStuds: "+specialStuds);
		System.out.printf("-- bgModel: %06X\n ",backgroundModel);
		System.out.printf("-- bgPli: %06X\n ",backgroundPli);
		System.out.printf("-- bgSub: %06X\n",backgroundSub);
		System.out.println("-- skipStep: "+stepSkip);
		System.out.println("-- stepNoResult: "+stepNoResult);
		System.out.println("-- stepPli: "+stepNoPli);
		System.out.println("-- stepModelX: "+stepModelX);
		System.out.println("-- stepModelY: "+stepModelY);
		System.out.println("-- stepNewPage: "+stepNewPage);
		System.out.println("-- stepNewColumn: "+stepNewColumn);
		System.out.println("-- stepNewRow: "+stepNewRow);
		System.out.println("-- stepMaxColumns: "+stepMaxColumns);
		System.out.println("-- stepMaxRows: "+stepMaxRows);
		System.out.println("-- inlZoom: "+inlZoom);
		System.out.println("-- model:");
		model.debugPrint();
		System.out.println("-- pli:");
		pli.debugPrint();
	}
}
