/*
 * Drives BoardDetailActivity as a reader of someone else's board. It covers showing the board and
 * its owner, posting and validating comments, hiding, deleting and complaining about comments,
 * fetching a commenter's photo, being sent back when the board is deleted or expires, and doing
 * nothing more once the screen is destroyed. Most tests begin with openAyseBoardAsMert, which
 * fills owner, reader, boardId and screen for the rest of the test.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solritec.www.avaz.activities.BoardDetailActivity;
import com.solritec.www.avaz.activities.MainActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import com.google.firebase.database.ServerValue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardDetailTest extends ScreenTest {
    /**
     * Filled in by openAyseBoardAsMert.
     */
    private String owner;
    private String reader;
    private String boardId;
    private ActivityController<BoardDetailActivity> screen;

    /** Ayse posts a board; Mert opens it from the list. */
    private BoardDetailActivity openAyseBoardAsMert() {
        owner = signIn("ayse@example.com");
        db("Users/" + owner + "/userName").setValue("ayse");
        boardId = postBoard("Board Text");
        reader = signIn("mert@example.com");
        db("Users/" + reader + "/userName").setValue("mert");
        // The reader's imageUrl is copied into each comment they write, as the first test checks.
        db("Users/" + reader + "/imageUrl").setValue("file:///photos/mert.jpeg");
        click(row(start(MainActivity.class), R.id.RecyclerMain, 0));
        // Keeps the controller of the activity started by the click, so tests can later drive its
        // lifecycle.
        screen = followed(BoardDetailActivity.class);
        return screen.get();
    }

    private static void comment(BoardDetailActivity detail, String text) {
        type(detail, R.id.CommentMessage, text);
        click(detail, R.id.SendTheComment);
        nextMillisecond();
    }

    private static String onlyCommentId(String boardId) {
        // Expects exactly one comment under the board and returns its key.
        return (String) ((Map<?, ?>) read("BoardMessages/" + boardId)).keySet().iterator().next();
    }

    @Test
    public void showsTheBoardItsOwnerAndCommentsNewestFirst() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        assertEquals("board text", text(detail, R.id.LockedMessage));
        assertEquals("ayse", text(detail, R.id.UserNameInner));

        comment(detail, "First Comment");
        comment(detail, "second");
        // Newest first and in lower case, so "First Comment", posted first, shows second as "first
        // comment".
        assertEquals(Arrays.asList("second", "first comment"), rows(detail, R.id.Rv1, R.id.Commentmessage));
        View shown = row(detail, R.id.Rv1, 0);
        assertEquals("mert", ((TextView) shown.findViewById(R.id.CommentUserName)).getText().toString());
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("BoardMessages/" + boardId)).values().iterator().next();
        assertEquals("file:///photos/mert.jpeg", stored.get("commentUserImage"));
        assertEquals(boardId, stored.get("boardId"));
        // Commenting adds the board to the reader's joinBoards, with the id as both key and value,
        // which MainActivity's joined list reads.
        assertEquals(boardId, read("Users/" + reader + "/joinBoards/" + boardId));
        assertTrue(detail.findViewById(R.id.SendTheComment).isEnabled());
    }

    @Test
    public void commentsShowWhenTheirTaskRunsOnAWorkerThreadAsOnADevice() throws Exception {
        openAyseBoardAsMert();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected instead of run, so it can run on a separate thread below, as
        // it would on a device.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        click(row(start(MainActivity.class), R.id.RecyclerMain, 0));
        BoardDetailActivity detail = follow(BoardDetailActivity.class);
        Thread worker = new Thread(() -> tasks.forEach(Runnable::run));
        worker.start();
        worker.join();
        // Delivers to the main thread whatever the worker posted there.
        idle();
        comment(detail, "hello");
        assertEquals(Collections.singletonList("hello"), rows(detail, R.id.Rv1, R.id.Commentmessage));
    }

    @Test
    public void hidingACommentHidesNoOtherOnceItsRowIsReused() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        Map<String, Object> comments = new HashMap<>();
        // Seventy comments dated 1000 to 1069. Newest first puts "comment 69" at position 0, the
        // row that gets hidden.
        for (int i = 0; i < 70; i++) {
            Map<String, Object> comment = new HashMap<>();
            comment.put("commentId", "c" + i);
            comment.put("commentUserId", owner);
            comment.put("commentUserMessage", "comment " + i);
            comment.put("commentDate", 1000L + i);
            comments.put("c" + i, comment);
        }
        db("BoardMessages/" + boardId).setValue(comments);
        idle();
        RecyclerView list = detail.findViewById(R.id.Rv1);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_hide);
        for (int position = 1; position < 70; position++) {
            scrollTo(list, position);
            for (int child = 0; child < list.getChildCount(); child++) {
                View row = list.getChildAt(child);
                String message = ((TextView) row.findViewById(R.id.Commentmessage)).getText().toString();
                // Every other comment must stay visible, even in a row view that once held the
                // hidden comment.
                if (!message.equals("comment 69")) assertEquals(message, View.VISIBLE, row.getVisibility());
            }
        }
    }

    @Test
    public void aCommentersPhotoNotYetCachedIsFetched() throws Exception {
        byte[] picture = Files.readAllBytes(new File(photo().getPath()).toPath());
        // Port 0 lets the system pick a free port, read back below with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/mert.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        server.start();
        try {
            BoardDetailActivity detail = openAyseBoardAsMert();
            // The URL changes after the screen opens, so the comment carries a photo that has not
            // been loaded before.
            db("Users/" + reader + "/imageUrl").setValue("http://localhost:" + server.getAddress().getPort() + "/mert.png");
            comment(detail, "hello");
            assertTrue(pictureArrives(row(detail, R.id.Rv1, 0).findViewById(R.id.CommentUserImage)));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void emptyBlankAndLongCommentsAreRefused() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        comment(detail, "");
        assertEquals(string(R.string.FillTheComment), snackbar(detail));
        comment(detail, "   ");
        assertEquals(string(R.string.FillTheComment), snackbar(detail));
        // 101 'a' characters is one past a 100-character limit, so the counter shows 101 and
        // MaxRange appears.
        comment(detail, new String(new char[101]).replace('\0', 'a'));
        assertEquals(string(R.string.MaxCommentLines), snackbar(detail));
        assertTrue(detail.findViewById(R.id.MaxRange).isShown());
        assertEquals("101", text(detail, R.id.RealText2));
        // None of the refused comments reached the database.
        assertNull(read("BoardMessages"));
    }

    @Test
    public void aDeletedBoardSendsItsReaderBackToTheList() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        postBoard("Another board");
        comment(detail, "still here");
        // A change elsewhere under Boards does not send the reader away.
        assertNull(lastStarted());

        db("Boards/" + boardId).removeValue();
        idle();
        // Removing the open board starts MainActivity.
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void theScreenKeepsOneTimerHoweverOftenOthersOpenBoards() {
        openAyseBoardAsMert();
        // Each reader who opens a board rewrites the shared Time2 node.
        db("Time2/board2/boardDate").setValue(ServerValue.TIMESTAMP);
        db("Time2/board3/boardDate").setValue(ServerValue.TIMESTAMP);
        idle();
        // Ninety minutes on, the board has expired, and the two Time2 writes above add no further
        // MainActivity starts.
        idleFor(Duration.ofMinutes(90));
        assertNull(read("Boards/" + boardId));
        // Once when the timer ends, once for the notice that the board is gone.
        assertEquals(2, timesStarted(MainActivity.class.getName()));
    }

    @Test
    public void nothingOfTheScreenRunsOnOnceTheReaderHasLeftIt() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        click(detail, R.id.back_button);
        // Full teardown. After it, an edit and ninety minutes pass with no effect on the screen.
        screen.pause().stop().destroy();
        db("Boards/" + boardId + "/boardText").setValue("edited");
        idle();
        // The old text remains because the screen no longer listens to the board.
        assertEquals("board text", text(detail, R.id.LockedMessage));
        idleFor(Duration.ofMinutes(90));
        assertEquals(0, timesStarted(MainActivity.class.getName()));
    }

    @Test
    public void ownCommentIsDeletedAnothersIsComplainedAboutAndHidden() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        comment(detail, "mine");
        click(row(detail, R.id.Rv1, 0).findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_delete);
        assertEquals(string(R.string.DeleteSucces), toast());
        assertNull(read("BoardMessages/" + boardId));

        // Switching to Ayse on the same open screen makes the next comment hers, so Mert can
        // complain about it afterwards.
        signIn("ayse@example.com");
        comment(detail, "from the owner");
        String commentId = onlyCommentId(boardId);
        signIn("mert@example.com");
        click(row(start(MainActivity.class), R.id.RecyclerMain, 0));
        detail = follow(BoardDetailActivity.class);
        click(row(detail, R.id.Rv1, 0).findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_block);
        assertEquals(string(R.string.BlockJust), toast());
        assertEquals(owner, read("BoardComplain/" + reader + "/" + owner + "/complainId"));
        // A complaint made from a comment records its count under BlockedUsers/<owner>.
        assertEquals(1L, read("BlockedUsers/" + owner + "/blockNumber"));
        click(row(detail, R.id.Rv1, 0).findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_block);
        assertEquals(string(R.string.ComplainWarning), snackbar(detail));
        // A second complaint against the same owner is refused, and the count stays at 1.
        assertEquals(1L, read("BlockedUsers/" + owner + "/blockNumber"));

        View card = row(detail, R.id.Rv1, 0);
        click(card.findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_hide);
        assertEquals(string(R.string.HideForYou), toast());
        // Hiding a comment hides its inner card and stores the comment id under itself in
        // HideComments.
        assertEquals(View.GONE, card.findViewById(R.id.CardInner).getVisibility());
        assertEquals(commentId, RuntimeEnvironment.getApplication()
                .getSharedPreferences("HideComments", Context.MODE_PRIVATE).getString(commentId, null));
        click(row(start(MainActivity.class), R.id.RecyclerMain, 0));
        // The hidden comment is filtered out when the board is reopened, so its comment list is
        // empty.
        assertEquals(Collections.emptyList(), rows(follow(BoardDetailActivity.class), R.id.Rv1, R.id.Commentmessage));
    }
}
