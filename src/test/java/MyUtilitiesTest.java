/*
 * Checks two kinds of size estimate and the reading of external command output. The cramfs
 * estimate is compared with a reference that zlib-compresses the file page by page, and the empty,
 * directory and missing cases must all give zero. A test script that writes a large output tests
 * command output, and a script that does not exist tests disk usage.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The native library idfsdf and the size rules the estimates rest on.
 */
public class MyUtilitiesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Compresses the given byte range at the best compression level and returns only the number of
     * bytes produced. It drains the deflater in 8192-byte chunks into one reused buffer until it
     * reports finished.
     */
    static long zlibSize(byte[] data, int from, int length) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data, from, length);
        deflater.finish();
        byte[] out = new byte[8192];
        int size = 0;
        while (!deflater.finished()) size += deflater.deflate(out);
        return size;
    }

    @Test
    public void cramfsSizeIsAPointerAndTheCompressedBytesOfEachPage() throws Exception {
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        // The first 3000 bytes are a repeated letter and the rest stay random, so the first page
        // compresses differently from the second.
        for (int i = 0; i < 3000; i++) data[i] = 'a';
        File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), data);
        // 5000 bytes split into a 4096-byte page and a 5000 - 4096 = 904 byte page, each costing a
        // 4-byte pointer plus its compressed length.
        long expected = 4 + zlibSize(data, 0, 4096) + 4 + zlibSize(data, 4096, 904);
        assertEquals(expected, MyUtilities.getCramfsSize(f.getAbsolutePath()));

        assertEquals(0, MyUtilities.getCramfsSize(tmp.newFile("empty").getAbsolutePath()));
        assertEquals(0, MyUtilities.getCramfsSize(tmp.getRoot().getAbsolutePath()));
        assertEquals(0, MyUtilities.getCramfsSize(new File(tmp.getRoot(), "missing").getAbsolutePath()));
    }

    /**
     * The timeout turns a read that stalls on the large output into a failure instead of a hang.
     */
    @Test(timeout = 20000)
    public void scriptOutputIsReadWhateverItsSizeAndMissingScriptsAreSkipped() throws Exception {
        File script = tmp.newFile("chatty.sh");
        // The script writes 100000 lines to stdout and the same again to stderr. The expected
        // count of 100000 shows that only stdout lines are returned.
        Files.write(script.toPath(), "#!/bin/sh\nseq 1 100000\nseq 1 100000 >&2\n".getBytes());
        script.setExecutable(true);
        String[] out = MyUtilities.getCommandOutput(script.getPath());
        assertEquals(100000, out.length);
        assertEquals("100000", out[99999]);

        // This machine has no /IBM/bin scripts
        assertEquals(0, MyUtilities.getIdfDiskUsage("/IBM/update/idf/none.idf"));
    }
}
