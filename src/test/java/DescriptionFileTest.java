/*
 * Checks the description file classes directly against files written into a temporary folder.
 * Before each test that folder becomes the base directory for both files and items, so SRC paths
 * resolve inside it. The tests read SDF and IDF lines and compare the lines written back with
 * those read. They also check item equality and hashing, that an unreadable SDF throws and stays
 * unchanged byte for byte, and how createLogicalSdfs sorts items into per-destination SDFs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The description file rules the tools rest on: SDF and IDF lines read and written back, unknown
 * tags kept, and the split of an SDF into logical SDFs by destination.
 */
public class DescriptionFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void useTemporaryImage() {
        // Files and items each hold their own base directory, so both are set; an item's SRC
        // /opt/a then resolves to opt/a under the temporary folder.
        MyDescriptionFile.setBaseDir(tmp.getRoot().getPath());
        MyDescriptionItem.setBaseDir(tmp.getRoot().getPath());
    }

    File write(String name, String... lines) throws Exception {
        // Each string becomes one line of the file.
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    @Test
    public void sdfIsReadAndWrittenBackWithItsUnknownTags() throws Exception {
        // VENDOR and LEVEL are tags the reader does not know; note the two spaces before END.
        String head = "HEAD CRC=0 SIZE=0 COMPRESSEDSIZE=70 DATE=01.02.2003 NAME='Tools' VERSION='1.2'"
            + " NOTE='two words' HARDWARE=N70 READONLY=FALSE IBM_VERSION=V3R2M0S0 DISTRIBUTION=TurboLinux"
            + " VENDOR='Sample Co' LEVEL=3  END";
        String item = "FILE CRC=12 SIZE=34 COMPRESSEDSIZE=56 DATE=01.02.2003 SRC=/opt/a DEST=/opt/b"
            + " PERM=0755 PRE='echo pre' POST='echo post' OWNER=root  END";
        File f = write("tools.sdf", head, item);
        // Counts this process's open descriptors through /proc/self/fd, so the check runs only
        // where that directory exists; reading the file 100 times must add fewer than 50.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) new SoftwareDescriptionFile(f);
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
        SoftwareDescriptionFile sdf = new SoftwareDescriptionFile(f);
        assertEquals("Tools", sdf.getName());
        assertEquals("two words", sdf.getDescription());
        assertEquals("N70", sdf.getHardwareType());
        // Unknown tags are kept as one string in their order, each followed by a space.
        assertEquals("VENDOR='Sample Co' LEVEL=3 ", sdf.getUnknown());
        MyDescriptionItem read = (MyDescriptionItem) sdf.getItems().nextElement();
        assertEquals("/opt/a", read.getSrc());
        assertEquals(new File(tmp.getRoot(), "opt/a"), read.getAbsSrcFile());
        assertEquals("/opt/b", read.getDestPath());
        assertEquals("echo pre", read.getPre());
        assertEquals("OWNER=root ", read.getUnknown());

        sdf.write(new File(tmp.getRoot(), "copy.sdf"));
        List<String> copy = Files.readAllLines(new File(tmp.getRoot(), "copy.sdf").toPath());
        assertEquals("HEAD CRC=0 SIZE=0 COMPRESSEDSIZE=70 DATE=01.02.2003 NAME='Tools' VERSION='1.2'"
            + " NOTE='two words' HARDWARE=N70 READONLY=FALSE IBM_VERSION=V3R2M0S0 DISTRIBUTION=TurboLinux"
            + " VENDOR='Sample Co' LEVEL=3  END", copy.get(0));
        // The written item gains an empty HARDWARE= tag, placed before the unknown tags, which
        // follow the known ones.
        assertEquals("FILE CRC=12 SIZE=34 COMPRESSEDSIZE=56 DATE=01.02.2003 SRC=/opt/a DEST=/opt/b"
            + " PERM=0755 PRE='echo pre' POST='echo post' HARDWARE= OWNER=root  END",
            copy.get(1));
    }

    @Test
    public void idfIsReadAndWrittenBackWithItsUnknownTags() throws Exception {
        // The IDF head has no CRC or SIZE tags and marks the image read-only.
        File f = write("lab.idf",
            "HEAD COMPRESSEDSIZE=0 NAME='Lab' HARDWARE=2x00 READONLY=TRUE IBM_VERSION=V3R2M0S0 SITE=north  END",
            "SDF CRC=0 SIZE=0 COMPRESSEDSIZE=5 NAME='Support' SRC=/IBM/update/sdf/a.sdf READONLY=TRUE TAG='x y'  END");
        ImageDescriptionFile idf = new ImageDescriptionFile(f);
        assertTrue(idf.isReadOnly());
        assertEquals("SITE=north ", idf.getUnknown());
        MyDescriptionItem read = (MyDescriptionItem) idf.getItems().nextElement();
        assertTrue(read instanceof ImageDescriptionItem);
        // An IDF item prints as its SRC path.
        assertEquals("/IBM/update/sdf/a.sdf", read.toString());
        assertTrue(read.isReadOnly());

        idf.write();
        List<String> copy = Files.readAllLines(f.toPath());
        // The written head gains CRC=0 SIZE=0 in front; the SDF line gains HARDWARE= and
        // COMPRESSED=FALSE before its unknown TAG.
        assertEquals("HEAD CRC=0 SIZE=0 COMPRESSEDSIZE=0 NAME='Lab' HARDWARE=2x00 READONLY=TRUE"
            + " IBM_VERSION=V3R2M0S0 SITE=north  END", copy.get(0));
        assertEquals("SDF CRC=0 SIZE=0 COMPRESSEDSIZE=5 NAME='Support' SRC=/IBM/update/sdf/a.sdf"
            + " HARDWARE= READONLY=TRUE COMPRESSED=FALSE TAG='x y'  END", copy.get(1));
    }

    @Test
    public void itemsWithoutSourcePrintAndCompareAndEqualItemsHashAlike() throws Exception {
        MyDescriptionItem loose = new MyDescriptionItem();
        // An item made without a source gets compressed size 0 and prints with the NONE tag.
        loose.setCompressedSize();
        assertEquals(0, loose.CompressedSize());
        assertTrue(loose.printString(), loose.printString().startsWith("NONE CRC=0 SIZE=0 COMPRESSEDSIZE=0 "));
        MyDescriptionItem a = new MyDescriptionItem("/opt/a");
        // Two items without a source are not equal, while two with the same source are, and the
        // HashSet holding one of them shows that their hash codes agree as well.
        assertFalse(loose.equals(new MyDescriptionItem()));
        assertFalse(loose.equals(a) || a.equals(loose));
        assertEquals(1, new java.util.HashSet<Object>(Arrays.asList(a, new MyDescriptionItem("/opt/a"))).size());
    }

    @Test
    public void anUnreadableSdfIsReportedAndLeftAsItWas() throws Exception {
        // CRC=x1 is not a number, so reading this head fails.
        File bad = write("bad.sdf", "HEAD CRC=x1 NAME='Bad'  END", "FILE SRC=/opt/a DEST=/opt/a  END");
        byte[] before = Files.readAllBytes(bad.toPath());
        try {
            UpdateDescriptionFiles.update(bad);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The file is compared byte for byte to show that a failed update writes nothing.
        assertArrayEquals(before, Files.readAllBytes(bad.toPath()));
    }

    @Test
    public void logicalSdfsSplitTheItemsByDestination() throws Exception {
        // One destination for each expected group; /etc/inittab and /srv/data are meant to fall
        // outside the named groups.
        String[] dests = {"/usr/lib/netscape-4.78/plugin", "/usr/lib/libx.so", "/usr/binx/tool",
                          "/etc/hosts", "/etc/inittab", "/srv/data"};
        String[] lines = new String[dests.length + 1];
        lines[0] = "HEAD NAME='Split'  END";
        for (int i = 0; i < dests.length; i++) lines[i + 1] = "FILE SRC=" + dests[i] + " DEST=" + dests[i] + "  END";
        try {
            // createLogicalSdfs throws because the temporary folder has no flash script, but the
            // logical SDFs it wrote are checked below.
            new SoftwareDescriptionFile(write("split.sdf", lines)).createLogicalSdfs();
            fail();
        } catch (IllegalStateException noFlashScriptInThisFolder) {
        }

        File folder = new File(tmp.getRoot(), "split");
        // The names are sorted because File.list gives no order.
        assertEquals(Arrays.asList("etc.sdf", "other.sdf", "usr.bin.sdf", "usr.lib.netscape.sdf", "usr.lib.sdf"),
                     Arrays.asList(folder.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        List<String> other = Files.readAllLines(new File(folder, "other.sdf").toPath());
        // A head and two items: of the two /etc files only /etc/hosts goes to etc.sdf, and
        // /etc/inittab joins /srv/data here.
        assertEquals(3, other.size());
        assertTrue(other.get(1).contains("DEST=/etc/inittab "));
        assertTrue(other.get(2).contains("DEST=/srv/data "));
        List<String> netscape = Files.readAllLines(new File(folder, "usr.lib.netscape.sdf").toPath());
        // The head names the image and mounts it at the destination's directory.
        assertTrue(netscape.get(0).contains(" IMAGENAME='usr.lib.netscape.cramfs' IMAGEMOUNT='/usr/lib/netscape-4.78' "));
        assertTrue(netscape.get(1).contains("DEST=/usr/lib/netscape-4.78/plugin "));
        assertFalse(new File(folder, "usr.lib.sdf").length() == 0);
    }
}
