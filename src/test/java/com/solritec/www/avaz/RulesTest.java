/*
 * Checks rules that need no screen flow: the newest-first ordering of boards and comments, the
 * joined page's distance formula, and when NetworkDetector reports a connection. Sorting reverses
 * the models' natural ordering. Distance is called directly on an unattached SavedAnnonPage.
 * Connectivity is switched through Robolectric's ConnectivityManager shadow.
 */
package com.solritec.www.avaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solritec.www.avaz.activities.SavedAnnonPage;
import com.solritec.www.avaz.models.GetTheBoard;
import com.solritec.www.avaz.models.GetTheComments;
import com.solritec.www.avaz.utils.NetworkDetector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesTest extends ScreenTest {
    private static final long NOW = 1765000000000L;
    /**
     * 30 days in ms is 2,592,000,000, more than Integer.MAX_VALUE (2,147,483,647), so the sorts
     * must order dates whose difference does not fit in an int.
     */
    private static final long MONTH = 30L * 24 * 60 * 60 * 1000;

    @Test
    public void boardsAndCommentsSortNewestFirstAcrossLongSpans() {
        GetTheBoard older = new GetTheBoard();
        older.setBoardDate(NOW - MONTH);
        GetTheBoard newer = new GetTheBoard();
        newer.setBoardDate(NOW);
        List<GetTheBoard> boards = new ArrayList<>(Arrays.asList(older, newer));
        // reverseOrder flips the natural ordering by date, so the newer board comes first.
        Collections.sort(boards, Collections.reverseOrder());
        assertEquals(Arrays.asList(newer, older), boards);

        GetTheComments first = new GetTheComments();
        first.setCommentDate(NOW);
        GetTheComments later = new GetTheComments();
        later.setCommentDate(NOW + MONTH);
        List<GetTheComments> comments = new ArrayList<>(Arrays.asList(first, later));
        Collections.sort(comments, Collections.reverseOrder());
        assertEquals(Arrays.asList(later, first), comments);
    }

    @Test
    public void distanceIsTheGreatCircleDistanceInKm() {
        SavedAnnonPage page = new SavedAnnonPage();
        assertEquals(0.0, page.getDistanceFromLatLonInKm(41.0, 29.0, 41.0, 29.0), 1e-9);
        // The expected values fit a sphere of radius 6371 km. One degree of latitude is 6371·π/180
        // ≈ 111.19 km, one degree of longitude at 60° is half that (≈ 55.6), and half the equator
        // is 6371·π ≈ 20015.1.
        assertEquals(111.19, page.getDistanceFromLatLonInKm(0.0, 0.0, 1.0, 0.0), 0.01);
        assertEquals(55.6, page.getDistanceFromLatLonInKm(60.0, 10.0, 60.0, 11.0), 0.1);
        assertEquals(20015.1, page.getDistanceFromLatLonInKm(0.0, 0.0, 0.0, 180.0), 0.1);
    }

    @Test
    public void onlyAConnectedNetworkCounts() {
        NetworkDetector detector = new NetworkDetector(RuntimeEnvironment.getApplication());
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Robolectric's default active network is connected; a network that is still connecting,
        // or no network at all, counts as offline.
        assertTrue(detector.isConnected());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(detector.isConnected());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(detector.isConnected());
    }
}
