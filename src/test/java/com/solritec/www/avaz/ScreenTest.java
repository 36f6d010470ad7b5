package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solritec.www.avaz.activities.CreateNewBoardActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the tests share: the host set up as the start does it, and a user's actions on screens.
 * AsyncTasks run at once on the main thread, so that each step of a test ends where it should.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void setUpHost() {
        // Picasso takes its context from this provider, so screens can load pictures.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static void idle() {
        // This runs only what is due now. idleFor also moves the looper clock, so delayed tasks
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The screen launched, with its controller, for a test that takes it through its lifecycle. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. The idle then runs what those
        // steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The intent of the screen started last since the previous call, or null. */
    protected static Intent lastStarted() {
        Intent last = null;
        // getNextStartedActivity removes each intent it returns. This and timesStarted therefore
        // drain one shared list, and each sees only starts since the last drain.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** The screen the app started last, checked to be of the given class, now launched. */
    protected static <T extends Activity> ActivityController<T> followed(Class<T> screen) {
        Intent intent = lastStarted();
        // This fails when a different screen was started last. With none started, the intent is
        // null.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    protected static <T extends Activity> T follow(Class<T> screen) {
        return followed(screen).get();
    }

    /** How many of the screens the app started since the previous call have this class or action. */
    protected static int timesStarted(String classOrAction) {
        int times = 0;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents with no component, such as a settings action, are matched by their action.
            String started = next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
            if (classOrAction.equals(started)) times++;
        }
        return times;
    }

    /** The result Android's account chooser gives when the user picks this Google account. */
    protected static Intent chosenAccount(String account) {
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
    }

    /** Signs in through the same stand-ins as LoginActivity, returns the uid. */
    protected static String signIn(String account) {
        GoogleSignInAccount google = GoogleSignIn.getSignedInAccountFromIntent(chosenAccount(account)).getResult();
        // Only the id token is passed, with a null access token.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(google.getIdToken(), null));
        idle();
        // Null if the sign-in has not finished by the end of the idle.
        return FirebaseAuth.getInstance().getUid();
    }

    protected static DatabaseReference db(String path) {
        // All app data lives under the "SocialSquare" root.
        return FirebaseDatabase.getInstance().getReference("SocialSquare").child(path);
    }

    protected static Object read(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The value stays null when the path is empty or the read is cancelled.
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is assumed to fire on the main looper, within this idle.
        idle();
        return value[0];
    }

    /** Posts a board from CreateNewBoardActivity as the signed-in user; returns its id. */
    protected static String postBoard(String text) {
        CreateNewBoardActivity create = start(CreateNewBoardActivity.class);
        type(create, R.id.NewAnnonMessage, text);
        click(create, R.id.CreateTheNewAnnon);
        // This drains the screen started after posting, so a test's next lastStarted sees only
        // what it caused.
        lastStarted();
        // Boards sort by their stored time, so two posts in the same millisecond would be
        // indistinguishable by date.
        nextMillisecond();
        // The board's text is stored lowercased, so the id is found by the lowercased text.
        return boardId(text.toLowerCase());
    }

    /** Waits for the clock to move on, so that the next write gets a later server time. */
    protected static void nextMillisecond() {
        // Busy-waits until currentTimeMillis changes. Yielding lets other threads run meanwhile.
        for (long now = System.currentTimeMillis(); now == System.currentTimeMillis(); ) {
            Thread.yield();
        }
    }

    /** A picture file, as the gallery hands it back. */
    protected static Uri photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 PNG. The quality of 100 is ignored for lossless PNG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Waits up to a few seconds for Picasso to put a picture into the view; true once it has. */
    protected static boolean pictureArrives(ImageView view) throws InterruptedException {
        // Up to 100 rounds: about 2 s of real sleep for Picasso's threads, plus 10 s of looper
        // time for its delivery.
        for (int wait = 0; wait < 100 && !(view.getDrawable() instanceof BitmapDrawable); wait++) {
            Thread.sleep(20);
            idleFor(Duration.ofMillis(100));
        }
        return view.getDrawable() instanceof BitmapDrawable;
    }

    protected static String boardId(String text) {
        Map<?, ?> boards = (Map<?, ?>) read("Boards");
        for (Object board : boards.values()) {
            // Matches the stored text exactly. Null when no board has it.
            if (text.equals(((Map<?, ?>) board).get("boardText"))) {
                return (String) ((Map<?, ?>) board).get("boardId");
            }
        }
        return null;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an item of the popup menu that the last click opened. */
    protected static void pickMenuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The list laid out as the window would, tall enough for every row. */
    private static RecyclerView laidOut(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A 480x4000 list is tall enough that every row in these tests is attached. A row
        // off-screen would have no view holder, and the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Scrolls the list to a row and lays it out again at its own size, as the next frame would. */
    protected static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // This is remeasured at the list's current size, not the tall one, so scrolling matters.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    protected static View row(Activity activity, int listId, int position) {
        return laidOut(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the rows the list shows, in the adapter's order. */
    protected static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = laidOut(activity, listId);
        List<String> texts = new ArrayList<>();
        // Positions 0 to childCount - 1 are assumed to be exactly the attached rows.
        for (int position = 0; position < list.getChildCount(); position++) {
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // Rows that are not VISIBLE are skipped, so a row the adapter keeps but hides is not
            // counted.
            if (row.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    protected static String snackbar(Activity activity) {
        TextView shown = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return shown == null ? null : shown.getText().toString();
    }

    protected static String toast() {
        // The latest toast shown in the test, or null if none was.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
