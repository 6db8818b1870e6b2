package com.pritelor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratavan.telrivia.TestSupport;
import com.telrivia.database.DBManager;
import com.telrivia.database.DBSticker;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Sticker packages with two stickers each, made on the local Parse server as its admin would (REST, master key). */
final class StickerServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private StickerServer() {
    }

    /** Uploads a PNG as a Parse file; returns the File value to store in a column. */
    static JSONObject upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.PARSE + "/files/sticker.png").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "telriviaAppId");
        c.setRequestProperty("X-Parse-Master-Key", "telriviaMasterKey");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(PNG);
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject file = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return file.put("__type", "File");
        }
    }

    /** An activated package (PFStickerPackage) with two stickers (PFSticker); returns its objectId. */
    static String makePackage(String name, boolean free, boolean isDefault) throws Exception {
        JSONObject pkg = new JSONObject().put("name", name).put("price", free ? "Free" : "$0.99")
                .put("free", free).put("isDefault", isDefault).put("isActivated", true).put("order", 0)
                .put("information", "Stickers of " + name).put("androidIdentifier", "pkg." + name.toLowerCase())
                .put("thumbImage", upload());
        String id = TestSupport.rest("POST", "/classes/PFStickerPackage", pkg).getString("objectId");
        for (int i = 0; i < 2; i++) {
            TestSupport.rest("POST", "/classes/PFSticker", new JSONObject().put("packageId", id)
                    .put("name", name + i).put("order", i).put("thumbImage", upload()).put("bigImage", upload()));
        }
        return id;
    }

    /** Takes the package off the market, so later starts (of anyone) no longer download it. */
    static void retire(String packageId) throws Exception {
        TestSupport.rest("PUT", "/classes/PFStickerPackage/" + packageId, new JSONObject().put("isActivated", false));
    }

    /** Waits until the local DB holds both stickers of the package for the current user, each saved to a file. */
    static List<DBSticker> waitForDownload(final String packageId) {
        TestSupport.waitUntil("stickers of " + packageId + " on the device", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DBSticker> rows = DBManager.get().getStickers(packageId);
                int saved = 0;
                for (DBSticker row : rows) {
                    saved += row.getDownloaded() && new File(row.getLocalImage()).isFile() ? 1 : 0;
                }
                return saved == 2;
            }
        });
        List<DBSticker> rows = DBManager.get().getStickers(packageId);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).getBigImage().startsWith(TestSupport.PARSE + "/files/"));
        return rows;
    }
}
