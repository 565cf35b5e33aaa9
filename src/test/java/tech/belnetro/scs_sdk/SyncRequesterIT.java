/*
 * Runs each SyncRequester network job against the stub server. Before every test a fresh account
 * is made with Stub.signUp, and its session is stored in SessionPrefs. Every request reports
 * through one listener into answers: a result's value (a status such as 201, a file list or a
 * profile) or a failure code. answer pumps the main looper until an entry arrives and removes it,
 * so each test reads answers in request order. Remote paths under /webdav/syncs map onto the
 * server folder held in files, so tests arrange and check server state by reading and writing that
 * folder directly.
 */
package tech.belnetro.scs_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.scs_sdk.account.AccountManager;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;
import tech.belnetro.scs_sdk.model.UserProfile;
import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.network.SyncRequester;

/** The SDK's network jobs against the replacement server, each through SyncRequester. */
@RunWith(RobolectricTestRunner.class)
public class SyncRequesterIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Object because entries may be Integer codes, lists of RemoteFileInfo or a UserProfile.
     */
    private final List<Object> answers = new ArrayList<>();
    private final ProgressListener listener = new ProgressListener() {
        // Progress is ignored; only the final answer is recorded.
        @Override
        public void onProgress(long progress) {
        }

        @Override
        public void onRequestSucceed(Result<?> result) {
            answers.add(result.getValue());
        }

        @Override
        public void onRequestFailed(int statusCode) {
            answers.add(statusCode);
        }
    };
    private String phone;
    private Path files;
    private SyncRequester sdk;

    @Before
    public void signIn() throws Exception {
        phone = Stub.newPhone();
        // Stub.signUp returns the gettoken reply; its DEVICE_ID and GET_TOKEN are what
        // SyncRequester needs to act as this account.
        JSONObject session = Stub.signUp(phone, "abcdefg1");
        SessionPrefs prefs = SessionPrefs.create(app);
        prefs.setPhone(phone);
        prefs.setDeviceId(session.getString("DEVICE_ID"));
        prefs.setToken(session.getString("GET_TOKEN"));
        // The account's "syncs" folder on the server, seen remotely as /webdav/syncs.
        files = Stub.storage(phone).resolve("syncs");
        sdk = SyncRequester.getInstance(new SdkConfig(Stub.APP_KEY));
    }

    /** Runs the main looper, as the app's UI thread would, until the request answers. */
    private Object answer() throws InterruptedException {
        // At most 3000 rounds of idling plus 10 ms, about 30 seconds.
        for (int i = 0; i < 3000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns the text "no answer" instead of throwing, so a timeout shows up as a mismatch in
        // the next assertEquals.
        return answers.isEmpty() ? "no answer" : answers.remove(0);
    }

    private void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private String paths(Object list) {
        StringBuilder paths = new StringBuilder();
        // Unchecked cast; callers pass a list from a listFolder answer.
        for (RemoteFileInfo info : (List<RemoteFileInfo>) list)
            paths.append(info.getPath()).append(' ');
        return paths.toString().trim();
    }

    @Test
    public void listsAFolderOneLevelOrAllTheWayDown() throws Exception {
        // A space and a plus in names check that paths survive encoding both ways.
        write(files.resolve("docs/a b.txt"), "hello");
        write(files.resolve("docs/sub/c+d.txt"), "x");

        // Depth 1 gives the folder itself, then its direct children, with folders ending in '/':
        // three entries here, none from inside sub.
        sdk.listFolder("/webdav/syncs/docs", 1, listener);
        List<RemoteFileInfo> list = (List<RemoteFileInfo>) answer();
        assertEquals("/webdav/syncs/docs/ /webdav/syncs/docs/a b.txt /webdav/syncs/docs/sub/", paths(list));
        RemoteFileInfo file = list.get(1);
        // Length 5 is the byte count of "hello", and the SHA-1 is of the same content.
        assertEquals("a b.txt|false|5|" + DigestUtils.shaHex("hello"),
                file.getName() + "|" + file.getIsCollection() + "|" + file.getContentLength() + "|" + file.getSha1());
        assertEquals("sub|true", list.get(2).getName() + "|" + list.get(2).getIsCollection());

        // Integer.MAX_VALUE reaches every level, adding sub/c+d.txt as a fourth, last entry.
        sdk.listFolder("/webdav/syncs/docs", Integer.MAX_VALUE, listener);
        list = (List<RemoteFileInfo>) answer();
        assertEquals(4, list.size());
        assertEquals("c+d.txt", list.get(3).getName());
    }

    @Test
    public void uploadsBytesPlainNamedAndZipped() throws Exception {
        File local = tmp.newFile("note.txt");
        write(local.toPath(), "first");
        sdk.uploadFile("/webdav/syncs/up/note.txt", local.getPath(), false, listener);
        assertEquals(201, answer());
        // This form takes the folder and the remote name separately; both uploads answer 201.
        sdk.uploadFile("/webdav/syncs/up", "hello world.txt", local.getPath(), false, listener);
        assertEquals(201, answer());
        assertEquals("first", read(files.resolve("up/note.txt")));
        assertEquals("first", read(files.resolve("up/hello world.txt")));

        File album = tmp.newFolder("album");
        write(new File(album, "a.txt").toPath(), "zipped");
        // With zip true the folder is sent as album.zip, with entries under "album/".
        sdk.uploadFile("/webdav/syncs/up", "album", album.getPath(), true, listener);
        assertEquals(201, answer());
        try (ZipFile zip = new ZipFile(files.resolve("up/album.zip").toFile())) {
            assertEquals("zipped", IOUtils.toString(zip.getInputStream(zip.getEntry("album/a.txt")), StandardCharsets.UTF_8));
        }
        // The temporary archive under external storage is gone after the upload.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/SCS_SDK/tmp/album.zip").exists());
    }

    @Test
    public void downloadsCheckedByChecksumAndUnzips() throws Exception {
        write(files.resolve("docs/a b.txt"), "hello");
        File dir = tmp.newFolder("down");
        sdk.downloadFile("/webdav/syncs/docs/a b.txt", dir.getPath(), false, listener);
        assertEquals(200, answer());
        assertEquals("hello", read(new File(dir, "a b.txt").toPath()));
        // a local folder of the file's name: the move from the temp file fails, and so does the download
        write(files.resolve("docs/notes"), "hello");
        assertTrue(new File(dir, "notes").mkdir());
        sdk.downloadFile("/webdav/syncs/docs/notes", dir.getPath(), false, listener);
        assertEquals(123, answer());
        // The temporary "notes.SCS_SDK_temp" is removed after the failure.
        assertFalse(new File(dir, "notes.SCS_SDK_temp").exists());

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(files.resolve("docs/pack.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("pack/in.txt"));
            zip.write("inside".getBytes(StandardCharsets.UTF_8));
        }
        // With unzip true the archive is extracted into dir, creating pack/in.txt, and pack.zip is
        // deleted.
        sdk.downloadFileToPath("/webdav/syncs/docs/pack.zip", dir.getPath(), "pack.zip", true, listener);
        assertEquals(200, answer());
        assertEquals("inside", read(new File(dir, "pack/in.txt").toPath()));
        assertFalse(new File(dir, "pack.zip").exists());
    }

    @Test
    public void createsFolders() throws Exception {
        // The parent-and-name form and the full-path form each create a folder; the second nests
        // inside the first.
        sdk.createFolder("/webdav/syncs", "new dir", listener);
        assertEquals(201, answer());
        sdk.createFolder("/webdav/syncs/new dir/inner", listener);
        assertEquals(201, answer());
        assertTrue(Files.isDirectory(files.resolve("new dir/inner")));
        sdk.createFolder("/webdav/syncs/new dir", listener);
        // Creating a folder that already exists answers 405.
        assertEquals(405, answer());
    }

    @Test
    public void movesAndRenamesWithoutOverwriting() throws Exception {
        write(files.resolve("a/old.txt"), "1");
        write(files.resolve("b/keep.txt"), "2");
        Files.createDirectories(files.resolve("c"));
        // Move to a full path, move into a folder under a new name, then rename in place; each
        // answers 201, and the content "1" ends in c/new name.txt.
        sdk.moveFile("/webdav/syncs/a/old.txt", "/webdav/syncs/b/moved.txt", false, listener);
        assertEquals(201, answer());
        sdk.moveFile("/webdav/syncs/b/moved.txt", "/webdav/syncs/c", "sub name.txt", false, listener);
        assertEquals(201, answer());
        sdk.renameFile("/webdav/syncs/c/sub name.txt", "new name.txt", listener);
        assertEquals(201, answer());
        assertEquals("1", read(files.resolve("c/new name.txt")));
        assertFalse(Files.exists(files.resolve("a/old.txt")) || Files.exists(files.resolve("b/moved.txt")));

        sdk.moveFile("/webdav/syncs/c/new name.txt", "/webdav/syncs/b/keep.txt", false, listener);
        // Overwrite false onto an existing file answers 412 and leaves its content unchanged.
        assertEquals(412, answer());
        assertEquals("2", read(files.resolve("b/keep.txt")));
    }

    @Test
    public void copiesAFolderWithEverythingInIt() throws Exception {
        write(files.resolve("src/x.txt"), "x");
        write(files.resolve("src/deep/y.txt"), "y");
        // The folder copy is recursive and keeps the source.
        sdk.copyFile("/webdav/syncs/src", "/webdav/syncs/dst", false, listener);
        assertEquals(201, answer());
        assertEquals("y", read(files.resolve("dst/deep/y.txt")));
        assertEquals("y", read(files.resolve("src/deep/y.txt")));

        // dst/x.txt now exists from the folder copy, so copying onto it without overwrite answers
        // 412.
        sdk.copyFile("/webdav/syncs/src/x.txt", "/webdav/syncs/dst/x.txt", false, listener);
        assertEquals(412, answer());
    }

    @Test
    public void headFindsAPathAndDeleteRemovesIt() throws Exception {
        write(files.resolve("old/f.txt"), "f");
        // checkExists answers 200 and changes nothing; delete then removes the folder with its
        // contents, answering 204, and the same check later answers 404.
        sdk.checkExists("/webdav/syncs/old", listener);
        assertEquals(200, answer());
        assertTrue(Files.exists(files.resolve("old/f.txt")));

        sdk.deleteFile("/webdav/syncs/old", listener);
        assertEquals(204, answer());
        assertFalse(Files.exists(files.resolve("old")));
        sdk.checkExists("/webdav/syncs/old", listener);
        assertEquals(404, answer());
    }

    @Test
    public void accountStatisticsCountTheStoredFiles() throws Exception {
        write(files.resolve("a.txt"), "12345");
        write(files.resolve("d/b.txt"), "123");
        sdk.getAccountInfo(listener);
        UserProfile stats = (UserProfile) answer();
        // ProfileStatsRequest fills the slots in order: total, free and used space, plan start and end, ...
        assertEquals(8, stats.getUsedSpace());
        assertEquals(stats.getTotalSpace() - 8, stats.getFreeSpace());
        assertEquals(phone, stats.getPhone());
    }

    @Test
    public void profileUpdateIsKeptForTheAccount() throws Exception {
        // Numeric slots are 0 and unused ones null; only names, landline, gender and email are
        // set.
        sdk.updateProfile(new UserProfile(0, 0, 0, 0, 0, "Sara", "Ahmadi", null, "02188776", UserProfile.Gender.FEMALE,
                0, "sara@example.org", null), listener);
        assertEquals(200, answer());

        sdk.getAccountInfo(listener);
        UserProfile stored = (UserProfile) answer();
        // After the update getPhone returns the number given in it, not the account phone the
        // statistics test read.
        assertEquals("Sara Ahmadi sara@example.org 02188776 FEMALE", stored.getFirstName() + " " + stored.getLastName()
                + " " + stored.getEmail() + " " + stored.getPhone() + " " + stored.getGender());
    }

    @Test
    public void cancellingAnswers410Once() throws Exception {
        SyncRequester.RequestHandle handle = sdk.listFolder("/webdav/syncs", 1, listener);
        // The second cancel adds nothing: exactly one 410 arrives, delivered at once since no
        // looper has run yet.
        handle.cancel();
        handle.cancel();
        assertEquals(410, answers.remove(0));
        // About half a second of idling shows no late result or second 410 follows.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[]", answers.toString());
    }

    @Test
    public void aFileChangedWhileUploadingFailsTheChecksumWith131() throws Exception {
        File local = tmp.newFile("grow.txt");
        write(local.toPath(), "before");
        sdk.uploadFile("/webdav/syncs/grow.txt", local.getPath(), false, listener);
        // The PUT runs in the background; the checksum request follows only when the main looper runs.
        for (int i = 0; i < 3000 && !Files.exists(files.resolve("grow.txt")); i++)
            Thread.sleep(10);
        // The PUT has reached the server, so the content is changed before the looper runs the
        // checksum request, which then answers 131.
        Files.write(local.toPath(), " after".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        assertEquals(131, answer());
        // The server keeps the bytes sent before the change.
        assertEquals("before", read(files.resolve("grow.txt")));
    }

    @Test
    public void refusedBeforeSendingWith413And405And401() throws Exception {
        File big = tmp.newFile("big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // One byte over SdkConfig.MAX_UPLOAD_SIZE, which gets 413.
            file.setLength(SdkConfig.MAX_UPLOAD_SIZE + 1);
        }
        sdk.uploadFile("/webdav/syncs/big.bin", big.getPath(), false, listener);

        // nothing in the SDK sets the enabled flag, so the test does
        SdkConfig disabled = new SdkConfig("DISABLED_KEY");
        // Reflection sets the private enabled field to false, which gets 405.
        Field enabled = SdkConfig.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(disabled, false);
        SyncRequester.getInstance(disabled).listFolder("/webdav/syncs", 1, listener);

        // Without a session the list request gets 401.
        AccountManager.logout(app);
        sdk.listFolder("/webdav/syncs", 1, listener);
        // All three codes arrived without running the looper, in request order, and no upload
        // reached the server.
        assertEquals("[413, 405, 401]", answers.toString());
        assertFalse(Files.exists(files.resolve("big.bin")));
    }

    @Test
    public void serverAnswers404ForAMissingFileAnd401ForAnUnknownToken() throws Exception {
        sdk.downloadFile("/webdav/syncs/none.txt", tmp.getRoot().getPath(), false, listener);
        assertEquals(404, answer());
        sdk.listFolder("/webdav/syncs/none", 1, listener);
        assertEquals(404, answer());

        // The server does not know this token, so HEAD and list both answer 401.
        SessionPrefs.create(app).setToken("0123");
        sdk.checkExists("/webdav/syncs", listener);
        assertEquals(401, answer());
        sdk.listFolder("/webdav/syncs", 1, listener);
        assertEquals(401, answer());
    }
}
