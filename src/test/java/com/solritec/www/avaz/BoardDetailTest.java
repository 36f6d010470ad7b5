package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solritec.www.avaz.activities.BoardDetailActivity;
import com.solritec.www.avaz.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class BoardDetailTest extends ScreenTest {
    private String owner;
    private String reader;
    private String boardId;

    /** Ayse posts a board; Mert opens it from the list. */
    private BoardDetailActivity openAyseBoardAsMert() {
        owner = signIn("ayse@example.com");
        db("Users/" + owner + "/userName").setValue("ayse");
        boardId = postBoard("Board Text");
        reader = signIn("mert@example.com");
        db("Users/" + reader + "/userName").setValue("mert");
        db("Users/" + reader + "/imageUrl").setValue("file:///photos/mert.jpeg");
        click(row(start(MainActivity.class), R.id.RecyclerMain, 0));
        return follow(BoardDetailActivity.class);
    }

    private static void comment(BoardDetailActivity detail, String text) {
        type(detail, R.id.CommentMessage, text);
        click(detail, R.id.SendTheComment);
        nextMillisecond();
    }

    private static String onlyCommentId(String boardId) {
        return (String) ((Map<?, ?>) read("BoardMessages/" + boardId)).keySet().iterator().next();
    }

    @Test
    public void showsTheBoardItsOwnerAndCommentsNewestFirst() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        assertEquals("board text", text(detail, R.id.LockedMessage));
        assertEquals("ayse", text(detail, R.id.UserNameInner));

        comment(detail, "First Comment");
        comment(detail, "second");
        assertEquals(Arrays.asList("second", "first comment"), rows(detail, R.id.Rv1, R.id.Commentmessage));
        View shown = row(detail, R.id.Rv1, 0);
        assertEquals("mert", ((TextView) shown.findViewById(R.id.CommentUserName)).getText().toString());
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("BoardMessages/" + boardId)).values().iterator().next();
        assertEquals("file:///photos/mert.jpeg", stored.get("commentUserImage"));
        assertEquals(boardId, stored.get("boardId"));
        assertEquals(boardId, read("Users/" + reader + "/joinBoards/" + boardId));
        assertTrue(detail.findViewById(R.id.SendTheComment).isEnabled());
    }

    @Test
    public void emptyBlankAndLongCommentsAreRefused() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        comment(detail, "");
        assertEquals(string(R.string.FillTheComment), snackbar(detail));
        comment(detail, "   ");
        assertEquals(string(R.string.FillTheComment), snackbar(detail));
        comment(detail, new String(new char[101]).replace('\0', 'a'));
        assertEquals(string(R.string.MaxCommentLines), snackbar(detail));
        assertTrue(detail.findViewById(R.id.MaxRange).isShown());
        assertEquals("101", text(detail, R.id.RealText2));
        assertNull(read("BoardMessages"));
    }

    @Test
    public void aDeletedBoardSendsItsReaderBackToTheList() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        postBoard("Another board");
        comment(detail, "still here");
        assertNull(lastStarted());

        db("Boards/" + boardId).removeValue();
        idle();
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void ownCommentIsDeletedAnothersIsComplainedAboutAndHidden() {
        BoardDetailActivity detail = openAyseBoardAsMert();
        comment(detail, "mine");
        click(row(detail, R.id.Rv1, 0).findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_delete);
        assertEquals(string(R.string.DeleteSucces), toast());
        assertNull(read("BoardMessages/" + boardId));

        signIn("ayse@example.com");
        comment(detail, "from the owner");
        String commentId = onlyCommentId(boardId);
        signIn("mert@example.com");
        click(row(detail, R.id.Rv1, 0).findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_block);
        assertEquals(string(R.string.BlockJust), toast());
        assertEquals(owner, read("BoardComplain/" + reader + "/" + owner + "/complainId"));
        assertEquals(1L, read("BlockedUsers/" + owner + "/blockNumber"));

        View card = row(detail, R.id.Rv1, 0);
        click(card.findViewById(R.id.Cardpopupinner));
        pickMenuItem(R.id.action_hide);
        assertEquals(string(R.string.HideForYou), toast());
        assertEquals(View.GONE, card.findViewById(R.id.CardInner).getVisibility());
        assertEquals(commentId, RuntimeEnvironment.getApplication()
                .getSharedPreferences("HideComments", Context.MODE_PRIVATE).getString(commentId, null));
        click(row(start(MainActivity.class), R.id.RecyclerMain, 0));
        assertEquals(Collections.emptyList(), rows(follow(BoardDetailActivity.class), R.id.Rv1, R.id.Commentmessage));
    }
}
