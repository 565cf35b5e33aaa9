/*
 * Runs FileManager delete and download batches back to back on one instance, against a stub server
 * folder that setup fills with a.txt, b.txt and c.txt. Every success or failure callback object is
 * added to one list, and answer waits for an entry and removes the oldest. The test expects each
 * batch to report success indices from 0 for its own first item, even after an earlier batch ran.
 * It also expects a download batch that includes a missing file to fail with the text "404 ", and
 * a later batch to still put c.txt in the phone's sync folder.
 */
package tech.belnetro.abrino.sync.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.general.classes.ActionResultOnItem;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.scs_sdk.Stub;

/** FileManager's batches, one after another on one instance, as the file screens run them. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerIT {

    /**
     * Success and failure objects from any batch arrive here in order; progress calls add nothing,
     * so each batch is read back as one entry.
     */
    private final List<Object> answers = new ArrayList<>();
    private final FileManager.OnActionComplete listener = new FileManager.OnActionComplete() {
        @Override
        public void onSuccess(int results, Object object) {
            answers.add(object);
        }

        @Override
        public void failed(Object object) {
            answers.add(object);
        }

        @Override
        public void progress(long progress) {
        }
    };
    private FileManager files;

    @Before
    public void signedIn() throws Exception {
        Phone.boot();
        // The signed-in account's syncs folder on the stub server; the items below point to it
        // through /webdav/syncs/.
        Path server = Stub.storage(Phone.signedIn()).resolve("syncs");
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        AppPreferences.getInstance(Phone.app).setSendFcmTokenToServer(true);
        Files.createDirectories(server);
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"})
            Files.write(server.resolve(name), name.getBytes(StandardCharsets.UTF_8));
        files = new FileManager(Phone.app);
    }

    private static List<Item> items(String... names) {
        List<Item> items = new ArrayList<>();
        for (String name : names)
            items.add(new Item(-1, name, "text/plain", "/webdav/syncs/" + name, "", 5, false, null, "", 0, ""));
        return items;
    }

    private Object answer() throws Exception {
        // Callbacks come from background work, so this waits for at least one before taking the
        // oldest.
        Phone.waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void eachBatchStartsAtItsFirstItem() throws Exception {
        files.delete(items("a.txt"), listener);
        assertEquals(List.of(0), ((ActionResultOnItem) answer()).getSuccessItemIndex());
        // b.txt exists and gone.txt does not, so only index 0 is expected in the success list,
        // counted within this batch alone.
        files.delete(items("b.txt", "gone.txt"), listener);
        assertEquals(List.of(0), ((ActionResultOnItem) answer()).getSuccessItemIndex());

        files.download(items("c.txt", "gone.txt"), listener);
        // The failure object for the batch with the missing file is the plain string "404 ",
        // including its trailing space.
        assertEquals("404 ", answer());
        files.download(items("c.txt"), listener);
        answer();
        // The downloaded copy is expected at AppInfoProvider.SDCARD_PATH plus syncs/c.txt,
        // mirroring the server path.
        assertTrue(new File(AppInfoProvider.SDCARD_PATH + "syncs/c.txt").exists());
    }
}
