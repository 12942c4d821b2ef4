/*
 * Runs the update tools' main methods by reflection on a fresh copy of the sample image in which
 * one data file has been changed, and captures what they print. Each tool test checks that the
 * sample SDF's line for that file carries the new CRC, size and deflated size. It also checks
 * whether the per-destination flash images were built, and that compressed sizes agree between SDF
 * items, SDF heads and the IDF head. copyImage runs before each test into a new temporary folder,
 * so no test sees another's output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line tools, each through its main on a copy of the sample image.
 */
public class CommandLineToolsTest implements IDFSDFConstants {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File image;
    static final String SAMPLE = "/IBM/update/sdf/NetVista_Sample.sdf";
    /**
     * 47 bytes, so a refreshed line's SIZE= differs from the SIZE=57 that the copied sample SDF
     * still holds when no tool has run.
     */
    static final byte[] NEW_DATA = "changed sample data, longer than it was before\n".getBytes();

    @Before
    public void copyImage() throws Exception {
        // The image is copied for each test because the tools rewrite SDFs and create files inside
        // it.
        image = tmp.newFolder("image");
        final Path from = new File(SwingTestSupport.IMAGE).toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : paths.collect(Collectors.toList())) {
                // The path is relativized to a string and then resolved, so the copy mirrors the
                // source layout; COPY_ATTRIBUTES keeps attributes such as permissions.
                Path to = image.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Overwritten after the copy, so the sample SDF's values for this file are now stale until
        // a tool refreshes them.
        Files.write(new File(image, "opt/sample/data.txt").toPath(), NEW_DATA);
    }

    static String run(String main, String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The cast to Object makes args the single argument of main instead of spreading it as
            // varargs; the finally block restores System.out even when main throws.
            Class.forName(main).getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(image, path).toPath());
    }

    /** The FILE line of the sample SDF for data.txt holds the changed file's values. */
    void assertDataLineRefreshed() throws Exception {
        // The expected CRC and compressed size are computed the same way as the file was written:
        // CRC32 over the bytes, and the length of their DeflaterOutputStream output.
        CRC32 crc = new CRC32();
        crc.update(NEW_DATA);
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(deflated)) { d.write(NEW_DATA); }
        // Index 1 is the first FILE line after the HEAD line.
        String line = lines(SAMPLE).get(1);
        assertTrue(line, line.startsWith("FILE CRC=" + crc.getValue() + " SIZE=" + NEW_DATA.length
            + " COMPRESSEDSIZE=" + deflated.size() + " "));
        assertTrue(line, line.contains(" SRC=/opt/sample/data.txt DEST=/opt/sample/data.txt "));
    }

    static long compressedSize(String headLine) {
        // Keeps only the digits after COMPRESSEDSIZE=, so a line with "COMPRESSEDSIZE=70 DATE=..."
        // gives 70; the number must be followed by a space, and a line without the tag is left
        // unchanged and parseLong throws.
        return Long.parseLong(headLine.replaceAll(".* COMPRESSEDSIZE=(-?\\d+) .*", "$1"));
    }

    /** The cramfs images of the sample SDF's logical SDFs, made by the image's flash script. */
    void assertFlashImages(boolean made) throws Exception {
        File folder = new File(image, "IBM/update/sdf/NetVista_Sample");
        for (String name : new String[] {"opt", "usr.share"}) {
            File cramfs = new File(folder, name + ".cramfs");
            assertEquals(made, cramfs.exists());
            if (!made) continue;
            try (InputStream in = Files.newInputStream(cramfs.toPath())) {
                byte[] magic = new byte[4];
                in.read(magic);
                // The first four bytes, read little-endian, must equal this constant.
                assertEquals(0x28cd3d45, (magic[0] & 0xff) | (magic[1] & 0xff) << 8
                             | (magic[2] & 0xff) << 16 | (magic[3] & 0xff) << 24);
            }
            // Each logical SDF's head line names the cramfs image made for it.
            assertTrue(lines("IBM/update/sdf/NetVista_Sample/" + name + ".sdf").get(0)
                       .contains(" IMAGENAME='" + name + ".cramfs' "));
        }
    }

    @Test
    public void updateIdfUpdatesTheIdfAndTheSdfsItLists() throws Exception {
        File idf = IDFBuilderTest.writeIdf(new File(image, "IBM/update/idf"),
            "COMPRESSEDSIZE=1 NAME='Lab' HARDWARE=N70 IBM_VERSION=V3R2M0S0",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_N70_ARRAY, new String[] {SAMPLE});
        String out = run("UpdateIDF", "-d", image.getPath(), "IBM/update/idf");
        // Splitting on the message and subtracting one counts its occurrences; six SDFs must be
        // reported as updated.
        assertEquals(6, out.split("Begin Updating SDF").length - 1);
        assertTrue(out, out.contains("Begin Updating IDF: \"" + idf.getAbsolutePath() + "\""));
        assertDataLineRefreshed();
        assertFlashImages(true);

        List<String> idfLines = Files.readAllLines(idf.toPath());
        long sum = 0;
        // Index 0 is the head; each listed SDF's compressed size must match its own head, and the
        // matching values are summed.
        for (int i = 1; i < idfLines.size(); i++) {
            String sdf = idfLines.get(i).replaceAll(".* SRC=(\\S+) .*", "$1");
            long sdfSize = compressedSize(lines(sdf).get(0));
            assertEquals(sdfSize, compressedSize(idfLines.get(i)));
            sum += sdfSize;
        }
        // The IDF head holds the sum adjusted by getFudgedImageSize for N70, not the plain sum.
        assertEquals(MyUtilities.getFudgedImageSize("N70", sum), compressedSize(idfLines.get(0)));
    }

    @Test
    public void updateIdfHelpPrintsTheSyntaxOnly() throws Exception {
        assertEquals("syntax: UpdateIDF [-d <image_dir>] [-help] [client IDF|client Directory]+\n",
                     run("UpdateIDF", "-help", "-d", image.getPath(), "IBM/update/sdf"));
        // With -help nothing is updated: the data line still carries the size it had before the
        // data file was changed.
        assertTrue(lines(SAMPLE).get(1).contains(" SIZE=57 "));
    }

    @Test
    public void updateIdfWithoutImageDirTakesRootWhenNothingIsExported() throws Exception {
        String out = run("UpdateIDF", "no/such/idf");
        assertEquals("/", MyDescriptionFile.getBaseDir());
        assertFalse(out.contains("Begin Updating"));
    }

    @Test
    public void updateIdfsdfRefreshesAndSplitsTheSdfsNamed() throws Exception {
        run("UpdateIDFSDF", image.getPath(), new File(image, SAMPLE).getPath());
        assertDataLineRefreshed();
        assertFlashImages(true);
        // After the split the sample SDF keeps three item lines below its head.
        assertEquals(3, lines(SAMPLE).size() - 1);
    }

    @Test
    public void updateDescriptionFilesRefreshesWithoutSplitting() throws Exception {
        run("UpdateDescriptionFiles", image.getPath(), new File(image, "IBM/update/sdf").getPath());
        assertDataLineRefreshed();
        assertFlashImages(false);
        long sum = 0;
        List<String> sample = lines(SAMPLE);
        for (int i = 1; i < sample.size(); i++) sum += compressedSize(sample.get(i));
        // Without a split, the head's compressed size is the plain sum of its items' sizes.
        assertEquals(sum, compressedSize(sample.get(0)));
    }
}
