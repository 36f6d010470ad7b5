/*
 * Walks a new user through the profile screen and the two intro screens, checking what each one
 * writes to the database and which screen it starts next. The profile screen will not continue
 * without both a name and a picture. It shows its form again after a failed upload, and it still
 * saves the profile if the screen is stopped mid-upload. Back is refused at each step, so the flow
 * only runs forward: profile, IntroActivity, IntroActivity2, then MainActivity.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solritec.www.avaz.activities.ChooseProfileNameAndImage;
import com.solritec.www.avaz.activities.IntroActivity;
import com.solritec.www.avaz.activities.IntroActivity2;
import com.solritec.www.avaz.activities.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Locale;

public class OnboardingTest extends ScreenTest {

    @Test
    public void profileNeedsANameAndAPictureAndCannotBeLeftBack() {
        String uid = signIn("can@example.com");
        ChooseProfileNameAndImage choose = start(ChooseProfileNameAndImage.class,
                new Intent().putExtra("UserType", "GoogleUser"));
        click(choose, R.id.ContinueArrowProfileImage);
        assertEquals(string(R.string.FillTheName), snackbar(choose));
        type(choose, R.id.UserNameTake, "Can");
        click(choose, R.id.ContinueArrowProfileImage);
        assertEquals(string(R.string.FillTheImage), snackbar(choose));

        // Back is swallowed: the screen stays open, no user record exists and no screen was
        // started.
        choose.onBackPressed();
        idle();
        assertFalse(choose.isFinishing());
        assertNull(read("Users/" + uid));
        assertNull(lastStarted());
    }

    @Test
    public void aFailedUploadBringsTheFormBackAndOneLeftRunningStillSavesTheProfile() throws Exception {
        String uid = signIn("can@example.com");
        ActivityController<ChooseProfileNameAndImage> screen = launch(ChooseProfileNameAndImage.class,
                new Intent().putExtra("UserType", "GoogleUser"));
        ChooseProfileNameAndImage choose = screen.get();
        // Tapping the picture starts a picker, and its intent is answered with the test photo as
        // if the gallery had returned it.
        click(choose, R.id.ProfileImage);
        shadowOf(choose).receiveResult(lastStarted(), Activity.RESULT_OK, new Intent().setData(photo()));
        type(choose, R.id.UserNameTake, "Can");

        // The storage can't be written: a file stands where its folder goes.
        File storage = new File(choose.getFilesDir(), "firebase-storage");
        assertTrue(storage.createNewFile());
        click(choose, R.id.ContinueArrowProfileImage);
        assertEquals(string(R.string.UploadFailed), snackbar(choose));
        // After the failure the continue arrow is visible again and the progress bar is hidden, so
        // the user can retry.
        assertTrue(choose.findViewById(R.id.ContinueArrowProfileImage).isShown());
        assertFalse(choose.findViewById(R.id.progressBar2).isShown());
        assertNull(read("Users/" + uid));

        // Again, and the user switches to another app before the upload is done.
        assertTrue(storage.delete());
        // performClick without idle leaves the upload pending, so it completes only after pause
        // and stop, while the screen is in the background.
        choose.findViewById(R.id.ContinueArrowProfileImage).performClick();
        screen.pause().stop();
        idle();
        // The name is stored lowercased.
        assertEquals("can", read("Users/" + uid + "/userName"));
        assertEquals(IntroActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void introStepsWriteTheUserAndRefuseBack() {
        String uid = signIn("can@example.com");
        // The intro screen writes the picture and the push token from these extras as soon as it
        // starts.
        IntroActivity intro = start(IntroActivity.class, new Intent().putExtra("name", "can")
                .putExtra("resim", "file:///photos/can.jpeg").putExtra("telefon", "GoogleUser").putExtra("token", "t1"));
        assertEquals("file:///photos/can.jpeg", read("Users/" + uid + "/imageUrl"));
        assertEquals("t1", read("Users/" + uid + "/PushTokenInfo/pushToken"));
        intro.onBackPressed();
        idle();
        assertEquals(string(R.string.NotTheBack), snackbar(intro));
        assertFalse(intro.isFinishing());

        click(intro, R.id.ContinueStep2);
        IntroActivity2 intro2 = follow(IntroActivity2.class);
        intro2.onBackPressed();
        idle();
        assertEquals(string(R.string.NotTheBack), snackbar(intro2));
        assertFalse(intro2.isFinishing());
        click(intro2, R.id.ContinueStep2);
        // Only continuing from the second step finishes it, and that starts the main screen.
        assertTrue(intro2.isFinishing());
        follow(MainActivity.class);
        assertEquals("can", read("Users/" + uid + "/userName"));
        // The stored language is the device's default language name as Locale reports it.
        assertEquals(Locale.getDefault().getDisplayLanguage(), read("Users/" + uid + "/UserLanguage"));
    }
}
