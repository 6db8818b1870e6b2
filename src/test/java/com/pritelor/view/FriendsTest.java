/*
 * One test of the People page. Friend links are made in both directions: me to zed and amy to me,
 * with kim not yet linked. The page lists both friends sorted by name. A search for "ZED" narrows
 * the list to zed. After kim's link is added on the server, a pull down refreshes the list. A left
 * swipe on kim's row shows a delete item, and confirming it deletes her link on the server.
 */
package com.pritelor.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dratavan.telrivia.R;
import com.dratavan.telrivia.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The People page: friends sorted by name, the search field filters, a pull refreshes, a swipe unfriends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void peoplePageListsFiltersRefreshesAndUnfriends() throws Exception {
        String me = TestSupport.signIn(TestSupport.unique("fme")).getObjectId();
        String zed = TestSupport.unique("zed");
        String amy = TestSupport.unique("amy");
        String kim = TestSupport.unique("kim");
        Screens.activity(me, TestSupport.makeUser(zed, "secret"), "friend");
        Screens.activity(TestSupport.makeUser(amy, "secret"), me, "friend");
        String kimId = TestSupport.makeUser(kim, "secret");

        MainActivity main = Screens.start();
        FragmentFriends people = Screens.openFromMenu(main, 0, FragmentFriends.class);
        Screens.pressOk(); // the one-time welcome
        ListView list = Screens.list(people, R.id.lv_user);
        Screens.waitForRows(list, 2);
        // Links in either direction count as friends, and rows are in name order, amy before zed.
        assertEquals(Arrays.asList(amy, zed), Screens.texts(list, R.id.tv_name));

        EditText search = (EditText) people.getView().findViewById(R.id.ed_search);
        search.setText("ZED");
        // The query is uppercase and must still find zed, so the filter ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitForRows(list, 1);
        assertEquals(Arrays.asList(zed), Screens.texts(list, R.id.tv_name));

        // Kim becomes a friend on the server; a pull down on the list shows her.
        String kimLink = Screens.activity(kimId, me, "friend");
        // A drag from y = 10 down to y = 300 at the same x is the pull that refreshes.
        Screens.drag(list, 100, 10, 100, 300);
        Screens.waitForRows(list, 3);
        assertEquals(Arrays.asList(amy, kim, zed), Screens.texts(list, R.id.tv_name));

        // Swipe Kim's row to the left, tap its delete item, confirm.
        View row = list.getChildAt(1);
        // The middle of kim's row, child 1 between amy and zed, so the horizontal drag stays
        // inside it.
        float y = row.getTop() + row.getHeight() / 2f;
        // Drags from 20 pixels inside the right edge to x = 20, a swipe to the left.
        Screens.drag(list, list.getWidth() - 20, y, 20, y);
        // The swiped row's second child is the menu the swipe reveals.
        View menu = ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        // Confirms the delete dialog.
        Screens.pressOk();
        Screens.waitForRows(list, 2);
        assertEquals(Arrays.asList(amy, zed), Screens.texts(list, R.id.tv_name));
        String where = "{\"objectId\":\"" + kimLink + "\"}";
        TestSupport.waitUntil("link deleted", () -> TestSupport.find("PFActivity", where).length() == 0);
        // Only amy's link has toUser me: kim's link is deleted and zed's link goes from me.
        assertEquals(1, TestSupport.find("PFActivity", "{\"toUser\":\"" + me + "\"}").length());
    }
}
