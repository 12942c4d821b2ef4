/*
 * Checks how an image description file reads peer boot support from the SDFs it lists, how it
 * reports a missing required SDF, how its compressed size is estimated, and the CRC32 checksum
 * computed for each file. Each test builds its IDF in a fresh temporary folder through the idf
 * helper. The before-test step points both description classes at the sample image first, so the
 * listed SDF paths resolve against that image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the IDF jobs rest on: peer boot support read from the items, the required checks,
 * the image size estimate, and the checksum written for every file.
 */
public class ImageDescriptionFileTest implements IDFSDFConstants {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useSampleImage() {
        MyDescriptionFile.setBaseDir(SwingTestSupport.IMAGE);
        MyDescriptionItem.setBaseDir(SwingTestSupport.IMAGE);
    }

    /**
     * Writes an IDF into a new temporary folder whose header gives the hardware type and a fixed
     * version, followed by every SDF of each array passed.
     */
    File idf(String hardware, String[]... sdfs) throws Exception {
        return IDFBuilderTest.writeIdf(tmp.newFolder(),
            "HARDWARE=" + hardware + " IBM_VERSION=V3R2M0S0", sdfs);
    }

    @Test
    public void peerBootSupportIsAllWhenTheOtherTypesBootSdfsAreListed() throws Exception {
        // With the whole list of the other hardware type's boot SDFs present, support covers all
        // hardware types.
        assertEquals(PEER_BOOT_SUPPORT_ALL_HARDWARE_TYPES, new ImageDescriptionFile(idf("N70",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_N70_ARRAY,
            HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY)).getPeerBootSupportType());
        // Only the first of those peer boot SDFs is listed here, and the support falls back to the
        // current hardware type, so one SDF of the set is not enough.
        assertEquals(PEER_BOOT_SUPPORT_CURRENT_HARDWARE_TYPE, new ImageDescriptionFile(idf("2x00",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY,
            new String[] {HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY[0]})).getPeerBootSupportType());

        // A file made with the no-argument constructor keeps whatever type is set on it.
        ImageDescriptionFile set = new ImageDescriptionFile();
        set.setPeerBootSupportType(PEER_BOOT_SUPPORT_ALL_HARDWARE_TYPES);
        assertEquals(PEER_BOOT_SUPPORT_ALL_HARDWARE_TYPES, set.getPeerBootSupportType());
    }

    @Test
    public void requiredChecksNameTheFirstMissingSdf() throws Exception {
        // The watcher catches the error dialog that the failed check opens, and the finally block
        // stops it even when an assertion fails.
        DialogWatcher watcher = new DialogWatcher();
        try {
            ImageDescriptionFile complete = new ImageDescriptionFile(idf("2x00",
                REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY));
            assertTrue(complete.containsRequiredHardwareIndependentItems());
            assertTrue(complete.containsRequiredHardwareSpecificItems());

            // Lists only entry 0 of the hardware-independent SDFs, so entry 1 is the first one
            // missing and is the one the message names.
            ImageDescriptionFile partial = new ImageDescriptionFile(idf("2x00",
                new String[] {REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY[0]}, REQUIRED_SDFS_HARDWARE_2X00_ARRAY));
            assertFalse(partial.containsRequiredHardwareIndependentItems());
            assertEquals(Arrays.asList("Incomplete IDF: " + partial.getFile().getAbsolutePath()
                + "\ndoes not contain the required, hardware-independent SDF:\n"
                + REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY[1]), watcher.await(1));
        } finally {
            watcher.finish();
        }
    }

    @Test
    public void imageSizeIsTheSumOfTheSdfsFudgedForTheHardwareType() throws Exception {
        // From a sum of 100 the expected estimate is 91 for N70 and 3092 for 2x00; a
        // hardware-independent type yields -1.
        assertEquals(91, MyUtilities.getFudgedImageSize("N70", 100));
        assertEquals(3092, MyUtilities.getFudgedImageSize("2x00", 100));
        assertEquals(-1, MyUtilities.getFudgedImageSize("Hardware Independent", 100));

        ImageDescriptionFile file = new ImageDescriptionFile(idf("2x00",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY));
        // The items are refreshed before the file, and only then is the compressed size read back
        // as a decimal string.
        file.refreshItems();
        file.refresh();
        long sum = 0;
        // The first line of each sample SDF goes through the compressed-size helper and is added
        // to the sum. The fudged value of that sum must equal what the file reports.
        for (String sdf : IDFBuilderTest.concat(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY))
            sum += CommandLineToolsTest.compressedSize(
                Files.readAllLines(new File(SwingTestSupport.IMAGE + sdf).toPath()).get(0));
        assertEquals(MyUtilities.getFudgedImageSize("2x00", sum), Long.parseLong(file.getCompressedSize()));
    }

    @Test
    public void checksumIsTheFilesCrc32() throws Exception {
        File hello = tmp.newFile("hello");
        Files.write(hello.toPath(), "hello\n".getBytes());
        // Runs the class's command-line entry point and looks for a line of the form
        // javacrc(path)=value in its output.
        String printed = CommandLineToolsTest.run("MyDescriptionItem", hello.getPath());
        assertTrue(printed, printed.contains("javacrc(" + hello.getPath() + ")=909783072"));

        // Random data from a fixed seed gives 200000 reproducible bytes, enough that the checksum
        // must cover more than a short file. It has to match java.util.zip.CRC32 taken over the
        // whole array.
        byte[] data = new byte[200000];
        new Random(3).nextBytes(data);
        File big = tmp.newFile("big");
        Files.write(big.toPath(), data);
        CRC32 crc = new CRC32();
        crc.update(data);
        assertEquals(crc.getValue(), MyDescriptionItem.javacrc(big));
    }
}
