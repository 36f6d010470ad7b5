/*
 * Covers the profile screen and the language picker. The first test preloads a name and a photo
 * path in the database and checks that the screen shows both. It then changes the name and uploads
 * a new photo, expecting the stored url to point at a real file under firebase-storage/images/.
 * The second test reaches the language list through the popup menus of both the main and the
 * joined-boards screens, and checks that the chosen language name is stored.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.solritec.www.avaz.activities.LanguageSettingsInterface;
import com.solritec.www.avaz.activities.MainActivity;
import com.solritec.www.avaz.activities.ProfileActivity;
import com.solritec.www.avaz.activities.SavedAnnonPage;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

public class ProfileTest extends ScreenTest {

    @Test
    public void showsNameAndPhotoAndStoresANewNameAndPhoto() throws Exception {
        String uid = signIn("ayse@example.com");
        db("Users/" + uid + "/userName").setValue("ayse");
        db("Users/" + uid + "/imageUrl").setValue(photo().toString());
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("ayse", text(profile, R.id.UserProfileName));
        // Picasso loads the picture off the main thread, so the test polls until a bitmap reaches
        // the view.
        assertTrue(pictureArrives(profile.findViewById(R.id.ProfileImageProfile)));

        click(profile, R.id.changeTheName);
        type(profile, R.id.NewNameEdit, "Ayse Kaya");
        click(profile, R.id.CheckTheNewName);
        assertEquals("ayse kaya", read("Users/" + uid + "/userName"));

        // Saving before a new photo is picked gives an error toast.
        click(profile, R.id.pleaseCheck);
        assertEquals(string(R.string.image_update_error), toast());
        click(profile, R.id.changeThePhoto);
        shadowOf(profile).receiveResult(lastStarted(), Activity.RESULT_OK, new Intent().setData(photo()));
        click(profile, R.id.pleaseCheck);
        assertEquals(string(R.string.SavedChanges), snackbar(profile));
        String uploaded = (String) read("Users/" + uid + "/imageUrl");
        assertTrue(uploaded.contains("firebase-storage/images/"));
        // The stored url is a file url, and the file it names exists.
        assertTrue(new File(Uri.parse(uploaded).getPath()).isFile());
    }

    @Test
    public void languageIsPickedFromTheMenuOfEitherList() {
        String uid = signIn("ayse@example.com");
        click(start(MainActivity.class), R.id.PopUpMenuMain);
        pickMenuItem(R.id.action_settings);
        LanguageSettingsInterface settings = follow(LanguageSettingsInterface.class);
        ListView languages = settings.findViewById(R.id.LanguageList);
        // Position 1 stores Türkçe and position 0, used below, stores English.
        languages.performItemClick(null, 1, 1);
        idle();
        assertEquals("Türkçe", read("Users/" + uid + "/UserLanguage"));
        assertEquals(string(R.string.SavedChanges), snackbar(settings));

        // An empty board id list is enough to open the joined page and reach its menu.
        Intent joined = new Intent().putStringArrayListExtra("BoardIds", new ArrayList<String>());
        click(start(SavedAnnonPage.class, joined), R.id.PopUpMenu7);
        pickMenuItem(R.id.action_settings);
        ((ListView) follow(LanguageSettingsInterface.class).findViewById(R.id.LanguageList)).performItemClick(null, 0, 0);
        idle();
        assertEquals("English", read("Users/" + uid + "/UserLanguage"));
    }
}
