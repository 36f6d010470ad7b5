package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solritec.www.avaz.activities.ChooseProfileNameAndImage;
import com.solritec.www.avaz.activities.IntroActivity;
import com.solritec.www.avaz.activities.IntroActivity2;
import com.solritec.www.avaz.activities.MainActivity;

import org.junit.Test;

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

        choose.onBackPressed();
        idle();
        assertFalse(choose.isFinishing());
        assertNull(read("Users/" + uid));
        assertNull(lastStarted());
    }

    @Test
    public void introStepsWriteTheUserAndRefuseBack() {
        String uid = signIn("can@example.com");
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
        assertTrue(intro2.isFinishing());
        follow(MainActivity.class);
        assertEquals("can", read("Users/" + uid + "/userName"));
        assertEquals(Locale.getDefault().getDisplayLanguage(), read("Users/" + uid + "/UserLanguage"));
    }
}
