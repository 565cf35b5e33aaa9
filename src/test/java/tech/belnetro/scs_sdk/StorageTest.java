/*
 * Checks the storage helpers on real files in a temporary folder. ZipUtils must pack a folder and
 * unpack it beside the archive, deleting the archive when asked. It must refuse an archive with an
 * entry that would land outside the target folder. CacheCleaner must delete files older than a
 * cutoff, along with folders they leave empty, while keeping newer files and excluded folders.
 */
package tech.belnetro.scs_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.belnetro.scs_sdk.storage.CacheCleaner;
import tech.belnetro.scs_sdk.storage.ZipUtils;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates any parent folders first, so names like "sub/b.txt" work.
     */
    private File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void zipsAFolderAndUnzipsItAgain() throws Exception {
        File folder = tmp.newFolder("album");
        write(folder, "a.txt", "first");
        write(folder, "sub/b.txt", "second");

        // zipPath returns the path of the archive it made; copying it into a separate "out" folder
        // shows where unzipping writes.
        File zip = new File(ZipUtils.zipPath(folder.getPath()));
        File out = tmp.newFolder("out");
        File copy = new File(out, zip.getName());
        Files.copy(zip.toPath(), copy.toPath());

        // With true the archive is deleted after a successful unzip; entries start with the folder
        // name, so files land in out/album/.
        assertTrue(ZipUtils.unzipFile(copy, true));
        assertFalse(copy.exists());
        assertEquals("first", new String(Files.readAllBytes(new File(out, "album/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("second", new String(Files.readAllBytes(new File(out, "album/sub/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnArchiveWhoseEntryLeavesTheFolder() throws Exception {
        File dir = tmp.newFolder("in");
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../escaped.txt" would resolve one level above "in", in the temporary root.
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write("x".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }

        // Refused as a whole: false, the archive kept, and nothing written outside.
        assertFalse(ZipUtils.unzipFile(zip, true));
        assertTrue(zip.exists());
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void cacheCleanerDeletesOlderFilesAndKeepsNewerAndExcludedOnes() throws Exception {
        File cache = tmp.newFolder("cache");
        // Cutoff one minute ago; "old" and "keep" files are set 10 seconds before it, while
        // "new.txt" keeps its current time, after the cutoff.
        long cutoff = System.currentTimeMillis() - 60_000;
        File old = write(cache, "old/old.txt", "o");
        File excluded = write(cache, "keep/old.txt", "k");
        File fresh = write(cache, "new.txt", "n");
        old.setLastModified(cutoff - 10_000);
        excluded.setLastModified(cutoff - 10_000);

        // "keep" excludes that folder by name, so its equally old file survives.
        assertTrue(CacheCleaner.clearCache(cache, new Date(cutoff), Collections.singletonList("keep")));

        assertFalse(old.exists());
        // The "old" folder goes too once its only file is deleted.
        assertFalse(old.getParentFile().exists());
        assertTrue(excluded.exists());
        assertTrue(fresh.exists());
    }
}
