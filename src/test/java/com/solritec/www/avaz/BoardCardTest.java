/*
 * Exercises the board cards in MainActivity's list through ScreenTest helpers that sign users in,
 * write to the database and drive the main looper. The cases are: expiry after ninety minutes,
 * each card's countdown bar after rows are recycled, a wait before another complaint against the
 * same owner, opening and deleting a board, hiding a board on this device only, and the ninth
 * complaint blocking an owner. Users are signed in one after another, and later clicks and writes
 * act as the last one signed in.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritec.www.avaz.activities.BoardDetailActivity;
import com.solritec.www.avaz.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BoardCardTest extends ScreenTest {

    private static View card(MainActivity main) {
        return row(main, R.id.RecyclerMain, 0);
    }

    /** Runs what is due on the main looper, failing if it is still busy after a few thousand tasks. */
    private static void idleBounded() {
        // A self-reposting timer would keep plain idling from ever finishing. Running one task at
        // a time makes the test fail after 3000 tasks instead of hanging.
        for (int tasks = 0; !shadowOf(Looper.getMainLooper()).isIdle(); tasks++) {
            assertTrue("the main looper never comes to rest", tasks < 3000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void aBoardAndItsCommentsGoAfterNinetyMinutes() {
        String owner = signIn("ayse@example.com");
        postBoard("Live board");
        MainActivity main = start(MainActivity.class);
        // Cards show text in lower case, so "Live board" is expected as "live board".
        assertEquals(Collections.singletonList("live board"), rows(main, R.id.RecyclerMain, R.id.mainannon));

        Map<String, Object> old = new HashMap<>();
        old.put("boardId", "oldBoard");
        old.put("boardOwnerId", owner);
        old.put("boardText", "old board");
        // At 91 minutes old, this board is already past its 90-minute life, so the app removes it
        // and its comments as soon as it appears.
        old.put("boardDate", System.currentTimeMillis() - Duration.ofMinutes(91).toMillis());
        db("BoardMessages/oldBoard/comment1/commentMessage").setValue("a comment");
        db("Boards/oldBoard").setValue(old);
        idleBounded();
        assertNull(read("Boards/oldBoard"));
        assertNull(read("BoardMessages/oldBoard"));
        assertEquals(Collections.singletonList("live board"), rows(main, R.id.RecyclerMain, R.id.mainannon));
        idleBounded();

        // Another 90 minutes also ends the first board's life, so Boards empties and the warning
        // text replaces the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        assertNull(read("Boards"));
        assertEquals(Collections.emptyList(), rows(main, R.id.RecyclerMain, R.id.mainannon));
        assertEquals(string(R.string.BoardWarning), text(main, R.id.WarningTextMain));
    }

    @Test
    public void aScrolledListShowsEachCardsOwnTimeLeft() {
        String owner = signIn("ayse@example.com");
        // Posts eight boards aged 0, 10, …, 70 minutes.
        for (int age = 0; age < 80; age += 10) {
            Map<String, Object> board = new HashMap<>();
            board.put("boardId", "board" + age);
            board.put("boardOwnerId", owner);
            board.put("boardText", age + " minutes old");
            board.put("boardDate", System.currentTimeMillis() - Duration.ofMinutes(age).toMillis());
            db("Boards/board" + age).setValue(board);
        }
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.RecyclerMain);
        // Half a tick later the user scrolls to the end: the first cards' rows show older boards.
        idleFor(Duration.ofMillis(500));
        for (int position = 1; position < 8; position++) {
            scrollTo(list, position);
        }
        idle();
        idleFor(Duration.ofMillis(1500));
        // After the scroll, the attached rows are reused views now bound to later boards.
        assertEquals(4, list.getChildCount());
        for (int child = 0; child < list.getChildCount(); child++) {
            View card = list.getChildAt(child);
            String text = ((TextView) card.findViewById(R.id.mainannon)).getText().toString();
            // The age is read back from the card text. For example, "70 minutes old" gives 70, so
            // the expected progress is (90 - 70) / 0.9 ≈ 22.2, with a tolerance of 1.5.
            int age = Integer.parseInt(text.split(" ")[0]);
            // The bar counts down from 100 over the 90 minutes.
            assertEquals(text, (90 - age) / 0.9, ((ProgressBar) card.findViewById(R.id.boardtime)).getProgress(), 1.5);
        }
    }

    @Test
    public void complaintsWaitADayPerOwner() {
        String ayse = signIn("ayse@example.com");
        postBoard("Rude board");
        String can = signIn("can@example.com");
        postBoard("Other board");
        signIn("mert@example.com");
        MainActivity main = start(MainActivity.class);
        // Row 1 is Ayse's board and row 0 is Can's, because Can posted later and the list puts
        // newer boards first.
        click(row(main, R.id.RecyclerMain, 1).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_block);
        assertEquals(string(R.string.BlockJust), toast());
        // A second complaint against the same owner gets the warning, and blockNumber stays at 1.
        click(row(main, R.id.RecyclerMain, 1).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_block);
        assertEquals(string(R.string.ComplainWarning), snackbar(main));
        assertEquals(1L, read("Users/" + ayse + "/blockNumber"));

        // A complaint against a different owner is still accepted, because the wait is kept per
        // owner.
        click(row(main, R.id.RecyclerMain, 0).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_block);
        assertEquals(1L, read("Users/" + can + "/blockNumber"));
    }

    @Test
    public void aTapOpensTheBoardAndItsOwnerDeletesIt() {
        String owner = signIn("ayse@example.com");
        String id = postBoard("Mine");
        MainActivity main = start(MainActivity.class);

        click(card(main).findViewById(R.id.annon_card));
        Intent detail = lastStarted();
        assertEquals(BoardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("BoardId"));
        assertEquals(owner, detail.getStringExtra("BoardOwnerId"));
        // Only a positive timestamp is required of BoardDate.
        assertTrue(detail.getLongExtra("BoardDate", 0) > 0);

        click(card(main).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_delete);
        assertNull(read("Boards/" + id));
        assertEquals(string(R.string.DeleteSucces), toast());
        assertEquals(Collections.emptyList(), rows(main, R.id.RecyclerMain, R.id.mainannon));
    }

    @Test
    public void anotherUsersBoardIsHiddenOnThisDeviceOnly() {
        signIn("ayse@example.com");
        String id = postBoard("Not for everyone");
        signIn("mert@example.com");
        MainActivity main = start(MainActivity.class);

        View card = card(main);
        click(card.findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_hide);
        assertEquals(string(R.string.HideForYou), toast());
        // The card disappears at once. A fresh MainActivity shows nothing either, yet the board is
        // still in the database.
        assertEquals(View.GONE, card.getVisibility());
        // The hidden id is stored in HideBoards under itself as the key.
        assertEquals(id, RuntimeEnvironment.getApplication()
                .getSharedPreferences("HideBoards", Context.MODE_PRIVATE).getString(id, null));
        assertEquals(Collections.emptyList(), rows(start(MainActivity.class), R.id.RecyclerMain, R.id.mainannon));
        assertTrue(read("Boards/" + id) != null);
    }

    @Test
    public void complaintsAreRecordedAndTheNinthBlocksTheOwner() {
        String owner = signIn("ayse@example.com");
        postBoard("Rude board");
        String first = signIn("mert@example.com");
        click(card(start(MainActivity.class)).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_block);
        assertEquals(string(R.string.BlockJust), toast());
        assertEquals(owner, read("BoardComplain/" + first + "/" + owner + "/complainId"));
        assertEquals(1L, read("Users/" + owner + "/blockNumber"));
        // The first complaint is counted but does not block the owner.
        assertEquals(false, read("BlockedUsers/" + owner + "/blockedState"));

        // Setting the count to 8 stands in for eight earlier complaints, so the next complaint is
        // the ninth.
        db("Users/" + owner + "/blockNumber").setValue(8);
        signIn("can@example.com");
        click(card(start(MainActivity.class)).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_block);
        // The ninth complaint writes the count and blockedState true under BlockedUsers, the node
        // LoginActivity checks at sign-in.
        assertEquals(9L, read("BlockedUsers/" + owner + "/blockNumber"));
        assertEquals(true, read("BlockedUsers/" + owner + "/blockedState"));
    }
}
