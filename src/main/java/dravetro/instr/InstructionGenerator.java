/*
 * generate drives a run. It reads the model, collects metas with MetaWorker and per-step part
 * lists with PartStepWorker, builds one layout content per kept step in buildContainers, and
 * places them on pages in placePages before saving. The fields model, metas, settings, odg and
 * imageCount are set by generate and shared by the helpers, so the helpers only work during a
 * generate call. Settings are layered: global values first, then values scoped to a model or item
 * name through scoped, then each step's own metas.
 */
package dravetro.instr;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawPart;
import dravetro.swrender.RenderSettings;
import dravetro.swrender.SoftwareRenderer;
import lof.DrawPage;
import lof.Drawing;
import lof.PageStyle;

/**
 * Reads a model and writes its building instructions as an OpenDocument drawing: one layout
 * content per step, laid out in containers on pages.
 */
public class InstructionGenerator {
    private LDIContext ctx;
    private LDILogger logger;

    private LDrawPart model;
    private MetaWorker metas;
    private InstructionSettings settings;
    private Drawing odg;
    private int imageCount;

    public InstructionGenerator(LDIContext ctx, LDILogger logger) {
        this.ctx = ctx;
        this.logger = logger;
    }

    /**
     * Exits with code 2 on a wrong argument count, and the optional third argument is the LDraw
     * library folder. The boolean from generate is not checked here.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2 || args.length > 3) {
            System.err.println("usage: java -jar dravetro.jar model.ldr|model.mpd output.odg [ldraw-library-folder]");
            System.exit(2);
        }
        new InstructionGenerator(new LDIContext((args.length > 2) ? new File(args[2]) : null), new LDILogger())
                .generate(args[0], new File(args[1]));
    }

    /**
     * Returns false, and writes nothing, when the model cannot be read.
     */
    public boolean generate(String modelPath, File output) throws IOException {
        PartStepWorker parts;

        // A null owner makes getPart read modelPath as a file path.
        model = ctx.getPart(null, modelPath, logger);
        if (model == null)
            return false;
        metas = new MetaWorker(logger);
        metas.rebuildMetas(model);
        parts = new PartStepWorker(ctx, logger);
        parts.rebuildInventory(model);
        settings = new InstructionSettings();
        // Global settings are gathered from every step's metas before the page size is used to
        // create the drawing.
        for (HashMap<String, Object> m : metas.steppedMetas)
            settings.getGlobalFrom(m, logger);
        if (settings.debugInfo)
            settings.debugPrint();
        odg = new Drawing(settings.pageWidth, settings.pageHeight);
        placePages(buildContainers(parts.steppedParts));
        odg.save(output);
        return true;
    }

    private ArrayList<LayoutContainer> buildContainers(ArrayList<ArrayList<LDIDLooseItem>> steppedParts) throws IOException {
        ArrayList<LayoutContainer> containers;
        LayoutContainer container;
        LayoutContent content;
        InstructionSettings step;
        InstructionSettings item;
        BoxContainer box;
        BufferedImage image;
        int stepNr;

        containers = new ArrayList<LayoutContainer>();
        container = null;
        stepNr = 0;
        for (int i = 0; i < steppedParts.size(); i++) {
            // Steps without parts are skipped. steppedMetas is indexed with the same i, so it
            // needs an entry for every step in steppedParts.
            if (steppedParts.get(i).isEmpty())
                continue;
            // Each step starts from the globals plus the model's scoped settings and then applies
            // that step's own metas.
            step = scoped(settings, model.getBestFilename());
            step.getLocalFrom(metas.steppedMetas.get(i), logger);
            if (step.stepSkip)
                continue;
            content = new LayoutContent();
            // stepNr grows only for steps that are shown, so steps skipped as empty or by stepSkip
            // use no number.
            content.stepText = Integer.toString(++stepNr);
            content.newPage = step.stepNewPage;
            content.newColumn = step.stepNewColumn;
            content.newRow = step.stepNewRow;
            content.userWishModelX = step.stepModelX;
            content.userWishModelY = step.stepModelY;
            if (!step.stepNoResult) {
                // Renders the model up to step i in colour 16, which LDIWorker treats as taking
                // the parent's colour.
                image = render(model, i, 16, step.model, step);
                content.imageKey = store(image);
                content.imageWidth = step.pixToMcm(image.getWidth());
                content.imageHeight = step.pixToMcm(image.getHeight());
            }
            for (LDIDLooseItem li : steppedParts.get(i)) {
                item = scoped(step, li.getName());
                // Names ending in ".dat" go into one shared parts-list box per step. Any other
                // name gets a box of its own, rendered with the item's inlZoom.
                if (li.getName().toLowerCase().endsWith(".dat")) {
                    if (step.stepNoPli)
                        continue;
                    if (content.pli == null)
                        content.pli = new BoxContainer(step.stepPliBoxMaxWidth, step.backgroundPli);
                    addItem(content.pli, li, item.pli, item);
                } else {
                    box = new BoxContainer(step.inlBoxMaxWidth, step.backgroundSub);
                    item.model.zoom = item.inlZoom;
                    addItem(box, li, item.model, item);
                    if (content.sub == null)
                        content.sub = new ArrayList<BoxContainer>();
                    content.sub.add(box);
                }
            }
            // A new container starts when there is none yet or when the column or row limits
            // change, so consecutive steps with equal limits share one container.
            if (container == null || container.maxColumns != step.stepMaxColumns || container.maxRows != step.stepMaxRows)
                containers.add(container = new LayoutContainer(step.stepMaxColumns, step.stepMaxRows));
            container.addContent(content);
        }
        return containers;
    }

    /**
     * A copy of base that takes the scoped settings of name, lowercased.
     */
    private InstructionSettings scoped(InstructionSettings base, String name) {
        InstructionSettings res;
        HashMap<String, Object> options;

        res = new InstructionSettings();
        res.getFrom(base);
        // scopedMetas is looked up with the lowercased name, so a differently cased name still
        // finds its settings.
        options = metas.scopedMetas.get(name.toLowerCase());
        if (options != null)
            res.getLocalFrom(options, logger);
        return res;
    }

    private void addItem(BoxContainer box, LDIDLooseItem li, RenderSettings rs, InstructionSettings is) throws IOException {
        LDrawPart part;
        BufferedImage image;

        part = ctx.getPart(model, li.getName(), logger);
        image = render(part, -1, li.getColId(), rs, is);
        box.addItem(store(image), is.pixToMcm(image.getWidth()), is.pixToMcm(image.getHeight()), li.getAmount() + "x");
    }

    private static BufferedImage render(LDrawPart part, int lastStep, int colId, RenderSettings rs, InstructionSettings is) {
        // The largest size is kept in mcm and converted to pixels here; the callers convert the
        // image size back with pixToMcm.
        return SoftwareRenderer.render(part, lastStep, colId, rs, is.mcmToPix(rs.maxWidth), is.mcmToPix(rs.maxHeight));
    }

    private String store(BufferedImage image) throws IOException {
        ByteArrayOutputStream png;

        png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Keys run image1, image2 and so on across the whole drawing, so each call stores a new
        // picture even when the bytes are the same.
        odg.addImage("image" + (++imageCount), png.toByteArray());
        return "image" + imageCount;
    }

    /**
     * Fills pages inside the margins. A container that does not fit the height left goes on to a
     * new page, and on an empty page it is packed without a height limit.
     */
    private void placePages(ArrayList<LayoutContainer> containers) {
        ArrayList<LayoutContainer> onPage;
        LayoutContainer container;
        LayoutResult res;
        int areaWidth, areaHeight, heightLeft, rowLimit, next;
        boolean unlimited;

        // The usable area is the page minus the margin on each side.
        areaWidth = settings.pageWidth - 2 * settings.pageMargin;
        areaHeight = settings.pageHeight - 2 * settings.pageMargin;
        onPage = new ArrayList<LayoutContainer>();
        heightLeft = areaHeight;
        rowLimit = Integer.MAX_VALUE;
        unlimited = false;
        next = 0;
        container = null;
        // container carries the leftover part (res.next) from one pass to the next, and the loop
        // ends only when nothing is left over and every input container has been taken.
        while (container != null || next < containers.size()) {
            if (container == null)
                container = containers.get(next++);
            // Passes the number of containers already on the page and the row limit left by the
            // last completed container.
            res = container.pack(areaWidth, unlimited ? Integer.MAX_VALUE : heightLeft, onPage.size(), rowLimit,
                    onPage.isEmpty());
            // A retry on an empty page means the container will not fit even a fresh page, so the
            // loop repeats with no height limit instead of opening another empty page.
            if (res.retry && onPage.isEmpty()) {
                unlimited = true;
                continue;
            }
            unlimited = false;
            if (!res.retry) {
                onPage.add(container);
                // Each placed container uses its own height plus one VERTICAL_SPACE of what is
                // left.
                heightLeft -= container.getHeight() + LayoutColumn.VERTICAL_SPACE;
                // Any leftover is placed on the next pass.
                container = res.next;
                if (res.complete)
                    rowLimit = res.maxRowsAfter;
            }
            // The page is closed when the container did not fit, or when part of it is left over
            // and is not to continue in a new row on this page. A container that did not fit stays
            // in container and goes onto the fresh page.
            if (res.retry || (res.next != null && !res.newRowOnPage)) {
                placePage(onPage, heightLeft);
                onPage.clear();
                heightLeft = areaHeight;
                rowLimit = Integer.MAX_VALUE;
            }
        }
        // Places the last page, which no closing condition above has placed yet.
        if (!onPage.isEmpty())
            placePage(onPage, heightLeft);
    }

    /**
     * Shares the height left below among the containers, then places them one under the other.
     */
    private void placePage(ArrayList<LayoutContainer> onPage, int heightLeft) {
        DrawPage page;
        int y;

        // Every page gets the same fill, from settings.backgroundModel.
        page = odg.addPage(new PageStyle(settings.backgroundModel));
        y = settings.pageMargin;
        for (LayoutContainer c : onPage) {
            // Every container gets an equal share, rounded down, and the flag is true only when it
            // is the only container on the page.
            if (heightLeft > 0)
                c.addFreeVerticalSpace(heightLeft / onPage.size(), onPage.size() == 1);
            c.place(odg, page, settings.pageMargin, y);
            y += c.getHeight() + LayoutColumn.VERTICAL_SPACE;
        }
    }
}
