/*
 * Tests the number dictionary: how NumDicManager.init places the bundled dictionary under
 * files/main, which file answers queryNum, how a broken copy is replaced, when a newer asset
 * replaces the copy, and how the yellow-page resolver fills in tags. writeDic puts dictionary
 * files on disk before init runs, so init finds them as an earlier run would have left them.
 * ProcessState.reset clears the manager's flags and its in-memory map after each test, so the next
 * init reads the files again.
 */
package com.calrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.dialer.ProcessState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NumDicManagerTest {
    /** The bundled dictionary's tags are the reply a lookup gives for the number. */
    private static final String BANK = "{\"data\":{\"name\":\"Bank\"}}";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the path init uses for its copy of the main dictionary, under the app's files
     * directory.
     */
    private final File mainDic = new File(context.getFilesDir(), "main/num.mdic");

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    /** A dictionary in the stand-in's format: version, "key\ttag" lines, trailer. */
    private static void writeDic(File file, int version, String entries, boolean trailer) throws IOException {
        // Missing parent directories are created, so files under main/ or extension/ can be
        // written before init has made them.
        file.getParentFile().mkdirs();
        byte[] text = entries.getBytes(StandardCharsets.UTF_8);
        // Eight bytes beyond the entries hold a 4-byte version in front and a 4-byte trailer at
        // the end, both little-endian; for "95555\tKept\n" that makes 11 + 8 = 19 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(text.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        // A false trailer writes zero there, which the broken-file test uses to make a copy that
        // init replaces with the asset.
        buffer.putInt(version).put(text).putInt(trailer ? 123456789 : 0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
    }

    @Test
    public void firstInitCopiesTheAssetAndAnswersTags() {
        NumDicManager.init(context);
        // queryNum returns the dictionary's tag text as it is stored, here the JSON reply that a
        // lookup gives.
        assertEquals(BANK, NumDicManager.queryNum("95555"));
        assertTrue(mainDic.isFile());
        assertEquals("{\"data\":{\"name\":\"Business line\"}}", NumDicManager.queryNum("4001234567"));
        assertEquals("", NumDicManager.queryNum("4008123123")); // removed
        // A number found in no dictionary gives an empty string, not null.
        assertEquals("", NumDicManager.queryNum("13800138000"));
    }

    @Test
    public void extensionDictionaryAnswersFirst() throws IOException {
        // A file under extension/ answers before the main dictionary for the numbers it holds,
        // while the numbers it lacks still come from the main one.
        writeDic(new File(context.getFilesDir(), "extension/update_1.edic"), 1, "95555\tMy bank\n", true);
        NumDicManager.init(context);
        assertEquals("My bank", NumDicManager.queryNum("95555"));
        assertEquals("{\"data\":{\"name\":\"Carrier service\"}}", NumDicManager.queryNum("10086"));
    }

    @Test
    public void brokenMainFileIsReplacedByTheAsset() throws IOException {
        // init must still load the dictionary when the config holds no version number it can read.
        try (FileOutputStream config = new FileOutputStream(new File(context.getFilesDir(), "num_dic.cfg"))) {
            config.write("many\n".getBytes(StandardCharsets.UTF_8)); // and a config without a number
        }
        // Version 10002 with a zero trailer makes a broken copy; init replaces it with the bundled
        // asset, whose tag for 95555 is BANK.
        writeDic(mainDic, 10002, "95555\tBroken\n", false);
        NumDicManager.init(context);
        assertEquals(BANK, NumDicManager.queryNum("95555"));
    }

    @Test
    public void untaggedRowsGetTheDictionaryTagForAPlainProjection() {
        // The resolver works on the "num" table; rows are inserted with only a phone, so they
        // carry no tag of their own.
        YellowPageResolver num = new YellowPageResolver(context, "num");
        for (String phone : new String[]{"95555", "10086"}) {
            ContentValues row = new ContentValues();
            row.put("phone", phone);
            num.insert(row);
        }
        String[] plain = {"data", "updatetime", "receivedtime", "phone"};
        // For this plain projection, the data column of an untagged row comes back encrypted with
        // the dictionary's tag, and decrypting it with the contact key gives BANK.
        try (Cursor one = num.query(plain, "phone=?", new String[]{"95555", "0"}, null)) {
            assertTrue(one.moveToFirst());
            assertEquals(BANK, CryptoUtil.decryptWithContactKey(one.getString(0)));
        }
        try (Cursor list = num.query(plain, "phone in('95555','10086') and is_manual=?", new String[]{"0"}, null)) {
            // Both inserted numbers match, so the cursor holds two rows.
            assertEquals(2, list.getCount());
        }
    }

    @Test
    public void onlyANewerAssetReplacesTheCopy() throws IOException {
        String dir = mainDic.getParent();
        // The copy on disk has version 10002; updateAssetFile returns true but leaves it in place,
        // so the version reads back as 10002 and the length stays at the 19 bytes writeDic made.
        writeDic(mainDic, 10002, "95555\tKept\n", true);
        assertTrue(AssetVersionHelper.updateAssetFile(context, "num.mdic", dir));
        assertEquals(10002, AssetVersionHelper.readFileVersion(mainDic.getPath()));
        assertEquals(19, mainDic.length()); // still the copy that was there

        // An older copy, version 10001, is replaced by the asset, so init then answers with the
        // bundled tag.
        writeDic(mainDic, 10001, "95555\tOld\n", true);
        assertTrue(AssetVersionHelper.updateAssetFile(context, "num.mdic", dir));
        NumDicManager.init(context);
        assertEquals(BANK, NumDicManager.queryNum("95555"));
    }
}
