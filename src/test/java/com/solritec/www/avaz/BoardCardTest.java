package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solritec.www.avaz.activities.BoardDetailActivity;
import com.solritec.www.avaz.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class BoardCardTest extends ScreenTest {

    private static View card(MainActivity main) {
        return row(main, R.id.RecyclerMain, 0);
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
        assertEquals(View.GONE, card.getVisibility());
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
        assertEquals(false, read("BlockedUsers/" + owner + "/blockedState"));

        db("Users/" + owner + "/blockNumber").setValue(8);
        signIn("can@example.com");
        click(card(start(MainActivity.class)).findViewById(R.id.cardpopup));
        pickMenuItem(R.id.action_block);
        assertEquals(9L, read("BlockedUsers/" + owner + "/blockNumber"));
        assertEquals(true, read("BlockedUsers/" + owner + "/blockedState"));
    }
}
