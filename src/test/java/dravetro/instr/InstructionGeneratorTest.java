/*
 * Runs instruction generation from start to finish and checks the layout classes it uses. The
 * generate helper builds an InstructionGenerator over the stubs/ldraw library, saves an ODG file
 * into the test's temp folder and asserts that generation reported success. It then reads
 * content.xml from the zip and turns each page into the list of its span texts, so a whole
 * document can be compared as a list of lists. The remaining tests pack hand-built LayoutContent
 * objects in a LayoutContainer, or place one on a Drawing page, and check the result.
 */
package dravetro.instr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import lof.DrawPage;
import lof.Drawing;

class InstructionGeneratorTest {
    /**
     * Captures the text of spans that hold no nested tag, so a span with markup inside would not
     * be matched at all.
     */
    private static final Pattern SPAN = Pattern.compile("<text:span[^>]*>([^<]*)</text:span>");

    /**
     * JUnit gives each test a fresh folder, so every test can write out.odg without clashing with
     * another.
     */
    @TempDir
    File dir;

    /**
     * The texts of each page of the saved drawing.
     */
    private List<List<String>> generate(String model) throws IOException {
        File out;
        String content;

        out = new File(dir, "out.odg");
        // The test fails here, before the zip is opened, if generate returns false.
        assertTrue(new InstructionGenerator(new LDIContext(new File("stubs/ldraw")), new LDILogger()).generate(model, out));
        try (ZipFile zip = new ZipFile(out)) {
            content = new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
        // Splitting on "<draw:page " leaves the XML before the first page in the first piece,
        // which is skipped; each later piece runs from one page start to the next. Two pages give
        // three pieces and so two lists.
        return Arrays.stream(content.split("<draw:page ")).skip(1).map(page -> {
            Matcher m = SPAN.matcher(page);
            return m.results().map(r -> r.group(1)).toList();
        }).toList();
    }

    @Test
    void generatesTheExampleModel() throws IOException {
        List<List<String>> pages;

        pages = generate("examples/tower.mpd");
        // Steps 1 and 2 share a page, the skipped step is left out, and step/newPage opens page 2
        // for step 3 with the submodel's box.
        assertEquals(List.of(List.of("1", "3x", "1x", "2", "1x"), List.of("3", "2x")), pages);
    }

    @Test
    void movesContentTallerThanThePageOntoAPageOfItsOwn() throws IOException {
        File model;

        model = new File(dir, "tall.ldr");
        Files.writeString(model.toPath(), String.join("\n",
                "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "0 STEP",
                "0 !DRAVETRO INSTR [step/maxRows=2] [height=30000]", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3003.dat"));
        // The second step's meta sets a height of 30000, and that step lands on page 2 by itself.
        // Each page holds its step number and the single "1x" count of its one brick.
        assertEquals(List.of(List.of("1", "1x"), List.of("2", "1x")), generate(model.getPath()));
    }

    @Test
    void writesNothingForAModelThatCannotBeRead() throws IOException {
        File out;

        out = new File(dir, "out.odg");
        // With a null library and a missing model, generate returns false and must not leave any
        // output file behind.
        assertFalse(new InstructionGenerator(new LDIContext(null), new LDILogger()).generate(new File(dir, "missing.ldr").getPath(), out));
        assertFalse(out.exists());
    }

    /**
     * Only the width and the newRow flag vary between contents; the height is fixed at 2000.
     */
    private static LayoutContent content(int imageWidth, boolean newRow) {
        LayoutContent c;

        c = new LayoutContent();
        c.imageWidth = imageWidth;
        c.imageHeight = 2000;
        c.userWishModelX = -1;
        c.newRow = newRow;
        return c;
    }

    @Test
    void splitsAContainerWhereTheWidthOrANewRowEnds() {
        LayoutContainer container;
        LayoutResult res;

        container = new LayoutContainer(0, 1);
        for (int i = 0; i < 3; i++)
            container.addContent(content(8000, false));
        // Two columns of 8000 and the space between them leave no room for a third in 20000.
        res = container.pack(20000, 10000, 0, Integer.MAX_VALUE, true);
        // The first pack places two contents and hands the third over through next.
        assertFalse(res.complete);
        assertFalse(res.newRowOnPage);
        assertNotNull(res.next);
        // The leftover content fits on its own when packed again with the same sizes.
        assertTrue(res.next.pack(20000, 10000, 0, Integer.MAX_VALUE, true).complete);

        container = new LayoutContainer(0, 0);
        container.addContent(content(1000, false));
        container.addContent(content(1000, true));
        res = container.pack(20000, 10000, 0, Integer.MAX_VALUE, true);
        // The second content asks for a new row, so the pack reports newRowOnPage and moves that
        // content to next.
        assertTrue(res.newRowOnPage);
        // Packing the leftover with 1 as the third argument and false as the last leaves nothing
        // further, so both contents are placed across two packs.
        assertNull(res.next.pack(20000, 10000, 1, Integer.MAX_VALUE, false).next);
    }

    @Test
    void drawsTheImageInTheHeightBelowTheHeader() {
        LayoutContent c;
        Drawing odg;
        DrawPage page;

        // The sizes are in hundredths of a millimetre, as the checks below show: 750 comes out as
        // 0.75cm.
        odg = new Drawing(21000, 29700);
        page = odg.addPage(null);
        c = content(2000, false);
        c.header = "Header";
        c.imageKey = "model";
        c.userWishModelY = -2;
        c.pack(10000);
        // The image is as tall as the step below the 750 high header, so it starts just under it.
        c.place(odg, page, 0, 0);
        // Each place call adds the header shape and then the image shape. Index 1 is therefore the
        // first image and index 3 the second.
        assertTrue(page.shapes.get(1).getFileData().contains("svg:y=\"0.75cm\""));
        // Centred in 1000 more height, it starts 500 under the header.
        c.userWishModelY = -1;
        c.addFreeVerticalSpace(1000);
        c.place(odg, page, 0, 0);
        assertTrue(page.shapes.get(3).getFileData().contains("svg:y=\"1.25cm\""));
    }
}
