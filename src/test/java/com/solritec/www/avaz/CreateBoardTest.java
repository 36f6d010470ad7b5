/*
 * Drives the new-board screen with Robolectric's location shadows and reads back what it writes to
 * the database. When a fix is simulated before the screen starts, the screen uses it at once;
 * without one, it waits for the next fix. Either way, the user's coordinates go under Users and
 * the board's under Boards. Further tests cover location switched off with only coarse permission,
 * the refusal of empty and over-long texts, and the cap of three boards per user.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.solritec.www.avaz.activities.CreateNewBoardActivity;
import com.solritec.www.avaz.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class CreateBoardTest extends ScreenTest {

    /**
     * Both location permissions are granted before sign-in, so the screen can read a fix without
     * asking for them.
     */
    private static String signInWithLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return signIn("ayse@example.com");
    }

    /**
     * idle() lets the main looper deliver the simulated GPS fix to its listeners before the caller
     * asserts.
     */
    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    @Test
    public void boardIsStoredWithServerTimeLowercasedTextAndTheLocation() {
        String uid = signInWithLocation();
        fix(41.0082, 28.9784);
        CreateNewBoardActivity create = start(CreateNewBoardActivity.class);
        assertEquals(41.0082, read("Users/" + uid + "/userLatitude"));
        type(create, R.id.NewAnnonMessage, "Tea at the Pier");
        // Taken before the click, so the stored server time must fall between this value and the
        // moment of the assertion.
        long before = System.currentTimeMillis();
        click(create, R.id.CreateTheNewAnnon);

        // The board is looked up by its lowercased text, the form in which the screen stores it.
        String id = boardId("tea at the pier");
        Map<?, ?> board = (Map<?, ?>) read("Boards/" + id);
        long boardDate = (Long) board.get("boardDate");
        assertTrue(before <= boardDate && boardDate <= System.currentTimeMillis());
        assertEquals(uid, board.get("boardOwnerId"));
        assertEquals(41.0082, board.get("boardLatitude"));
        assertEquals(28.9784, board.get("boardLongitude"));
        assertEquals(id, read("Users/" + uid + "/joinBoards/Board" + id));
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void withoutALastFixTheNextFixIsTaken() {
        String uid = signInWithLocation();
        CreateNewBoardActivity create = start(CreateNewBoardActivity.class);
        // No fix has been simulated yet, so no latitude exists until one arrives.
        assertNull(read("Users/" + uid + "/userLatitude"));
        fix(39.9334, 32.8597);
        assertEquals(32.8597, read("Users/" + uid + "/userLongitude"));
        type(create, R.id.NewAnnonMessage, "Ankara");
        click(create, R.id.CreateTheNewAnnon);
        assertEquals(39.9334, read("Boards/" + boardId("ankara") + "/boardLatitude"));
    }

    @Test
    public void locationOffOpensItsSettingsOnceAndApproximateLocationIsEnough() {
        // Only coarse permission is granted; the null last permission request at the end shows the
        // screen does not then ask for fine location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        String uid = signIn("ayse@example.com");
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<CreateNewBoardActivity> screen = launch(CreateNewBoardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNewBoardActivity.class));
        // timesStarted drains the started intents, so the next count covers only what the restart
        // opened. Zero there means the settings screen opens once, not on each resume.
        assertEquals(1, timesStarted(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        screen.pause().stop().restart().resume();
        idle();
        assertEquals(0, timesStarted(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.pause().stop().restart().resume();
        idle();
        fix(39.9334, 32.8597);
        assertEquals(39.9334, read("Users/" + uid + "/userLatitude"));
        assertNull(shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void emptyAndLongTextsAreRefused() {
        signIn("ayse@example.com");
        CreateNewBoardActivity create = start(CreateNewBoardActivity.class);
        click(create, R.id.CreateTheNewAnnon);
        assertEquals(string(R.string.FillTheComment), snackbar(create));

        // 101 copies of 'a', made by replacing each null char of a new 101-char array.
        type(create, R.id.NewAnnonMessage, new String(new char[101]).replace('\0', 'a'));
        TextView counter = create.findViewById(R.id.RealText);
        assertEquals("101", counter.getText().toString());
        // The counter shows the length and turns to the warning colour at 101 characters.
        assertEquals(create.getColor(R.color.WarningText), counter.getCurrentTextColor());
        click(create, R.id.CreateTheNewAnnon);
        assertEquals(string(R.string.MaxCommentLines), snackbar(create));
        // Neither refused click wrote anything, so the Boards node is still absent.
        assertNull(read("Boards"));
    }

    @Test
    public void aFourthLiveBoardIsRefused() {
        signIn("ayse@example.com");
        // The main screen runs before the posts; in BoardListTest it is the screen that stores the
        // user's own board count.
        start(MainActivity.class);
        postBoard("one");
        postBoard("two");
        postBoard("three");

        CreateNewBoardActivity create = start(CreateNewBoardActivity.class);
        type(create, R.id.NewAnnonMessage, "four");
        click(create, R.id.CreateTheNewAnnon);
        assertEquals(string(R.string.MaxBoardNumbers), toast());
        // The fourth board was refused with a toast, and the database still holds only the three
        // earlier boards.
        assertEquals(3, ((Map<?, ?>) read("Boards")).size());
    }
}
