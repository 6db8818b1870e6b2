/*
 * Shared helpers for tests that drive MainActivity. They start the activity, open pages from the
 * sliding menu and wait for a page's view. They also read texts and rows, answer alerts, send drag
 * gestures and write server rows through TestSupport.rest. `openFromMenu` relies on `page` finding
 * the currently shown fragment and on `waitForPage`. Row-count and page waits are followed by
 * short idles so the views are laid out before a test reads them.
 */
package com.pritelor.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the people and settings tests share: the main screen, its menu, lists, gestures, server rows. */
final class Screens {

    /**
     * Only static helpers; the class is never created.
     */
    private Screens() {
    }

    static MainActivity start() {
        // `setup()` takes the activity through create, start and resume to visible. The short idle
        // lets the first page attach.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(300);
        return main;
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static <T extends Fragment> T openFromMenu(MainActivity main, int row, Class<T> type) {
        // The menu button is found in the current page's view, so a page must be showing before
        // this call.
        click(page(main), R.id.img_btn_left);
        shadowOf((ListView) main.mSlidingMenu.findViewById(R.id.lvMenuList)).performItemClick(row);
        return waitForPage(main, type);
    }

    static <T extends Fragment> T waitForPage(MainActivity main, Class<T> type) {
        // The view must exist too, so the page's views are created before the test touches them.
        TestSupport.waitUntil(type.getSimpleName(), () -> type.isInstance(page(main)) && page(main).getView() != null);
        // The extra idle gives a page that loads on open time to draw.
        TestSupport.idleFor(400);
        return type.cast(page(main));
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if the latest alert is missing or already dismissed.
        assertTrue("an alert is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    static void pressOk() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
    }

    static ListView list(Fragment page, int id) {
        return (ListView) page.getView().findViewById(id);
    }

    static void waitForRows(ListView list, int count) {
        // The count comes from the adapter. The idle after it lets the rows be laid out, so
        // `texts` can read them.
        TestSupport.waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        TestSupport.idleFor(200);
    }

    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Only rows laid out as children are read, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Five moves 10 ms apart split the path evenly. A drag from x = 0 to 100 moves through 20,
        // 40, 60, 80 and 100, and the up comes at 60 ms.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x2, y2, 0));
        TestSupport.idleFor(100);
    }

    static JSONObject pointer(String userId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
    }

    /** A PFActivity row as ServiceManager writes it: fromUser/toUser object ids and a type. */
    static String activity(String fromId, String toId, String type) throws Exception {
        // The user fields hold bare object ids, not pointers like those `pointer` builds.
        return TestSupport.rest("POST", "/classes/PFActivity",
                new JSONObject().put("fromUser", fromId).put("toUser", toId).put("type", type)).getString("objectId");
    }
}
