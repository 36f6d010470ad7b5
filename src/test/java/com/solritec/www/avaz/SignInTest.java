/*
 * Drives Google sign-in through the app's screens under Robolectric, with the stub sign-in and
 * auth classes behind them. A new account first sets up a profile and passes both intro screens to
 * MainActivity. It then signs out from the profile screen and, on signing in again, lands straight
 * on MainActivity with the same uid. Two more tests check that a blocked account is signed out
 * again with a snackbar, and that a chooser reply with no account or a missing network leaves
 * nobody signed in.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.solritec.www.avaz.activities.ChooseProfileNameAndImage;
import com.solritec.www.avaz.activities.IntroActivity;
import com.solritec.www.avaz.activities.IntroActivity2;
import com.solritec.www.avaz.activities.LoginActivity;
import com.solritec.www.avaz.activities.MainActivity;
import com.solritec.www.avaz.activities.ProfileActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class SignInTest extends ScreenTest {

    /** Taps the sign-in button and picks the account in Android's account chooser. */
    private static void signInOnScreen(LoginActivity login, Intent chooserResult) {
        click(login, R.id.GoogleSignInButton);
        Intent chooser = lastStarted();
        // receiveResult hands the chooser's reply to LoginActivity's onActivityResult. The
        // GoogleSignIn stub reads the account from its AccountManager.KEY_ACCOUNT_NAME extra, so a
        // reply without that extra counts as a cancelled sign-in.
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, chooserResult);
        idle();
    }

    @Test
    public void newAccountIsSetUpThenSignsOutAndBackStraightToTheBoards() throws Exception {
        signInOnScreen(start(LoginActivity.class), chosenAccount("ayse@example.com"));
        String uid = FirebaseAuth.getInstance().getUid();
        ChooseProfileNameAndImage choose = follow(ChooseProfileNameAndImage.class);
        assertEquals("GoogleUser", choose.getIntent().getStringExtra("UserType"));

        type(choose, R.id.UserNameTake, "Ayse");
        click(choose, R.id.ProfileImage);
        Intent gallery = lastStarted();
        shadowOf(choose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo()));
        click(choose, R.id.ContinueArrowProfileImage);
        // The name is stored lowercased: "Ayse" as typed is read back as "ayse".
        assertEquals("ayse", read("Users/" + uid + "/userName"));
        String imageUrl = (String) read("Users/" + uid + "/imageUrl");
        // The picked photo must end up as a local file, with that file's URI saved as imageUrl.
        assertTrue(new File(Uri.parse(imageUrl).getPath()).isFile());

        IntroActivity intro = follow(IntroActivity.class);
        assertEquals("ayse", intro.getIntent().getStringExtra("name"));
        click(intro, R.id.ContinueStep2);
        click(follow(IntroActivity2.class), R.id.ContinueStep2);
        MainActivity main = follow(MainActivity.class);
        // Going through both intro screens must leave the saved image URL as it was.
        assertEquals(imageUrl, read("Users/" + uid + "/imageUrl"));

        click(main, R.id.PopUpMenuMain);
        pickMenuItem(R.id.action_profil);
        click(follow(ProfileActivity.class), R.id.exitButton);
        // Confirming the exit dialog signs out; the stub FirebaseAuth removes the uid from its
        // preferences, so getUid() turns null.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(FirebaseAuth.getInstance().getUid());

        signInOnScreen(follow(LoginActivity.class), chosenAccount("ayse@example.com"));
        // The stub FirebaseAuth builds the uid from the id token "idtoken:" + account name, so the
        // same account gets the same uid back. The test then expects the app to skip profile setup
        // and open MainActivity.
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        follow(MainActivity.class);
    }

    @Test
    public void blockedAccountIsSignedOutAgain() {
        String uid = signIn("mert@example.com");
        FirebaseAuth.getInstance().signOut();
        // The block flag is written while signed out, so it has to be caught during the next
        // sign-in, for the uid that this same account will get again.
        db("BlockedUsers/" + uid + "/blockedState").setValue(true);
        LoginActivity login = start(LoginActivity.class);
        signInOnScreen(login, chosenAccount("mert@example.com"));
        assertNull(FirebaseAuth.getInstance().getUid());
        assertEquals(string(R.string.BlockedAccount), snackbar(login));
        assertNull(lastStarted());
    }

    @Test
    public void withoutConnectionOrAccountNobodySignsIn() {
        LoginActivity login = start(LoginActivity.class);
        // An empty Intent carries no account name, which the GoogleSignIn stub turns into a failed
        // task with a CANCELED status.
        signInOnScreen(login, new Intent());
        assertEquals(string(R.string.SignInFailed), snackbar(login));
        assertNull(FirebaseAuth.getInstance().getUid());

        ConnectivityManager connectivity = login.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline, so tapping the button must show
        // NoConnection and start no chooser.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.GoogleSignInButton);
        assertEquals(string(R.string.NoConnection), snackbar(login));
        assertNull(lastStarted());
    }
}
