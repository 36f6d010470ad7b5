/*
 * Checks the board lists of the main and joined screens against the shared database. ScreenTest
 * helpers sign users in and post boards, then the tests read the rendered rows. The main list
 * should run newest first and leave out boards named in the HideBoards preferences. The joined
 * list should hold only the signed-in user's boards, and a warning should show when a list is
 * empty. The last test takes a joined page through its lifecycle to check that it stops reacting
 * to database changes after destroy.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solritec.www.avaz.activities.MainActivity;
import com.solritec.www.avaz.activities.SavedAnnonPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

public class BoardListTest extends ScreenTest {

    /**
     * The signed-in user's board count as the main screen stores it; -1 means the key was never
     * written.
     */
    private static int ownBoardCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BoardLimit", Context.MODE_PRIVATE)
                .getInt("BoardNumberEx", -1);
    }

    @Test
    public void boardsShowNewestFirstLessHiddenOnesAndTheJoinedPageListsTheUsersOwn() {
        signIn("ayse@example.com");
        String first = postBoard("First board");
        postBoard("Second board");
        String uid = signIn("mert@example.com");
        // Mert signs in last, so the count of 1 below is his single board, not all three boards.
        postBoard("Mert's board");

        MainActivity main = start(MainActivity.class);
        assertEquals(Arrays.asList("mert's board", "second board", "first board"),
                rows(main, R.id.RecyclerMain, R.id.mainannon));
        assertEquals(1, ownBoardCount());

        // commit() writes synchronously, so the main screen started next already treats the first
        // board as hidden; the key is the board id.
        RuntimeEnvironment.getApplication().getSharedPreferences("HideBoards", Context.MODE_PRIVATE)
                .edit().putString(first, first).commit();
        main = start(MainActivity.class);
        assertEquals(Arrays.asList("mert's board", "second board"), rows(main, R.id.RecyclerMain, R.id.mainannon));

        db("Users/" + uid + "/userLatitude").setValue(41.0);
        db("Users/" + uid + "/userLongitude").setValue(29.0);
        click(main, R.id.JoinedBoards);
        SavedAnnonPage saved = follow(SavedAnnonPage.class);
        // 100 lies outside the valid latitude range, so a missing extra cannot pass as the stored
        // 41.0.
        assertEquals(41.0, saved.getIntent().getDoubleExtra("UserLatitude", 100), 0);
        // Only the board Mert posted is his, so Ayse's second board, still on the main list, is
        // absent here.
        assertEquals(Collections.singletonList("mert's board"), rows(saved, R.id.RecyclerSavedAnnon, R.id.mainannon));
        assertEquals(View.GONE, saved.findViewById(R.id.WarningTextSaved).getVisibility());
    }

    @Test
    public void emptyListsSayThereAreNoBoards() {
        signIn("ayse@example.com");
        MainActivity main = start(MainActivity.class);
        assertEquals(string(R.string.BoardWarning), text(main, R.id.WarningTextMain));
        assertEquals(0, ownBoardCount());

        postBoard("Someone else's");
        // The page gets an id that matches none of the listed boards, so it shows the warning even
        // though another user's board exists.
        Intent joined = new Intent(main, SavedAnnonPage.class)
                .putStringArrayListExtra("BoardIds", new java.util.ArrayList<>(Arrays.asList("boardTrial")));
        SavedAnnonPage saved = start(SavedAnnonPage.class, joined);
        assertTrue(saved.findViewById(R.id.WarningTextSaved).isShown());
        assertEquals(string(R.string.BoardWarning), text(saved, R.id.WarningTextSaved));
    }

    @Test
    public void theJoinedPageStopsListeningOnceClosed() {
        signIn("ayse@example.com");
        String id = postBoard("Joined board");
        Intent joined = new Intent().putStringArrayListExtra("BoardIds", new java.util.ArrayList<>(Arrays.asList(id)));
        ActivityController<SavedAnnonPage> page = launch(SavedAnnonPage.class, joined);
        assertEquals(Collections.singletonList("joined board"), rows(page.get(), R.id.RecyclerSavedAnnon, R.id.mainannon));
        page.pause().stop().destroy();
        // If the page still listened, removing its only board would empty the list and bring up
        // the warning; the warning staying GONE shows it does not.
        db("Boards/" + id).removeValue();
        idle();
        assertEquals(View.GONE, page.get().findViewById(R.id.WarningTextSaved).getVisibility());
    }
}
