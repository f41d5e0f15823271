/*
 * Robolectric tests that drive MenuActivity and the screens it opens: the sliding menu, the menu
 * rows for each user type, the three store tabs, the store map, keyword search, and a store's
 * issues and contact screens. Each test starts from the login and device position that
 * atParkStreet sets. The names and tap helpers read and click list rows through the list's
 * adapter. Store names, ids and contacts are the fixed data the tests' server returns for this
 * user.
 */
package in.taltanix.manyavarasm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.taltanix.manyavarasm.activity.MenuActivity;
import in.taltanix.manyavarasm.activity.StoreContactDetailsActivity;
import in.taltanix.manyavarasm.activity.StoreIssuesActivity;
import in.taltanix.manyavarasm.activity.StoreListMapActivity;
import in.taltanix.manyavarasm.bean.StoreItem;
import in.taltanix.manyavarasm.fragment.MyProfileFragment;
import in.taltanix.manyavarasm.fragment.StoreLocatorFragment;
import in.taltanix.manyavarasm.utility.ConstantClass;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu, the three store tabs, the map, store search and a store's contact details.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest extends AppTestBase {

    /**
     * Puts the device at Park Street's own coordinates, so Park Street heads the distance tab at
     * "Distance: 0.00 km".
     */
    @Before
    public void atParkStreet() throws Exception {
        logIn("9830000001");
        pref.saveLatitude("22.5530000");
        pref.saveLongitude("88.3520000");
    }

    /**
     * Reads names from the adapter rather than from child views, so rows that are not laid out
     * still count. Every item must be a StoreItem, or the cast throws.
     */
    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((StoreItem) listView.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void tap(ListView listView, int position) {
        // Asks the adapter for a fresh row view and passes the position as both the position and
        // the id. The settle call that follows lets the click's work finish before the caller
        // checks the result.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        settle();
    }

    @Test
    public void slidingMenuOpensClosesAndSwitchesSections() {
        MenuActivity menu = start(MenuActivity.class);
        View menuView = menu.getSlidingMenu();
        assertEquals("Rina Sen", text(menu, R.id.tvUserName));
        assertEquals("Salt Lake, Kolkata", text(menu, R.id.tvUserAddress));
        // The menu starts hidden, and imgViewMap toggles it open and shut.
        assertFalse(menuView.isShown());
        click(menu, R.id.imgViewMenu);
        assertTrue(menuView.isShown());
        click(menu, R.id.imgViewMenu);
        assertFalse(menuView.isShown());

        // Picking a section from the open menu also closes the menu, as the next check shows.
        click(menu, R.id.imgViewMenu);
        click(menu.findViewById(R.id.llMyProfile));
        assertFalse(menuView.isShown());
        assertEquals("My Profile", text(menu, R.id.tvHeading));
        assertTrue(menu.findViewById(R.id.llContainerModule).isShown());
        assertFalse(menu.findViewById(R.id.llHomeModule).isShown());
        // The map icon belongs to the home module, so it is hidden in every other section.
        assertFalse(menu.findViewById(R.id.imgViewMap).isShown());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.layoutContainer) instanceof MyProfileFragment);

        click(menu.findViewById(R.id.llStoreLocator));
        assertEquals("Store Locator", text(menu, R.id.tvHeading));
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.layoutContainer) instanceof StoreLocatorFragment);

        click(menu.findViewById(R.id.llHome));
        assertTrue(menu.findViewById(R.id.llHomeModule).isShown());
        assertTrue(menu.findViewById(R.id.imgViewMap).isShown());
    }

    @Test
    public void menuRowsFollowTheUserType() {
        // Each row holds a user type and the expected visibility of the store locator, contact
        // support and attendance rows. For example, type "9" shows the store locator and
        // attendance but hides contact support.
        String[][] cases = {{"10", "GONE", "GONE", "GONE"}, {"9", "VISIBLE", "GONE", "VISIBLE"}, {"8", "VISIBLE", "GONE", "GONE"}};
        for (String[] expected : cases) {
            pref.saveusertype(expected[0]);
            MenuActivity menu = start(MenuActivity.class);
            // The user type sits in both arrays, so a failed comparison names the case that broke.
            String[] shown = {expected[0], visibility(menu, R.id.llStoreLocator), visibility(menu, R.id.llContactSupport),
                    visibility(menu, R.id.llAttendance)};
            assertEquals(String.join(",", expected), String.join(",", shown));
        }
    }

    private static String visibility(Activity activity, int id) {
        // Anything not VISIBLE is reported as "GONE", so INVISIBLE also counts as GONE.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
    }

    @Test
    public void tabsShowTheServersListsAndOpenAStore() throws Exception {
        MenuActivity menu = start(MenuActivity.class);
        // The first child of tabsStrip holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) menu.tabsStrip.getChildAt(0);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabTitles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Distance", "Last Reviewed", "Pending"), tabTitles);
        ListView byDistance = menu.findViewById(R.id.lvStoreByDistance);
        assertEquals(List.of("Park Street", "Gariahat", "Salt Lake City Centre", "Howrah Maidan"), names(byDistance));
        assertEquals("Distance: 0.00 km", ((TextView) byDistance.getAdapter().getView(0, null, byDistance)
                .findViewById(R.id.tvDistance)).getText().toString());
        assertEquals(List.of("Park Street"), names(menu.findViewById(R.id.lvStoreByLastReview)));
        // The pending list is read only after its page is selected through the static viewPager.
        MenuActivity.viewPager.setCurrentItem(2);
        settle();
        assertEquals(4, names(menu.findViewById(R.id.lvStoreByPending)).size());

        // a second visit shows the cached lists without asking the server again
        ArrayList<StoreItem> cached = ConstantClass.storeListByDistance;
        MenuActivity again = start(MenuActivity.class);
        // assertSame requires the very same list object, so any reload that replaced the cache
        // fails here.
        assertSame(cached, ConstantClass.storeListByDistance);
        assertEquals(4, names(again.findViewById(R.id.lvStoreByDistance)).size());

        // Row 1 is Gariahat. Tapping it saves its store id "13" and opens the issues screen.
        tap(again.findViewById(R.id.lvStoreByDistance), 1);
        assertEquals("13", pref.getStoreId());
        Activity issues = next(again);
        assertTrue(issues instanceof StoreIssuesActivity);
        assertEquals("Gariahat", text(issues, R.id.tvStoreName));

        click(issues, R.id.imgViewContact);
        Activity contact = next(issues);
        assertTrue(contact instanceof StoreContactDetailsActivity);
        assertEquals("Gariahat", text(contact, R.id.tvStoreName));
        assertEquals("Nina Bose", text(contact, R.id.tvContactName));
        assertEquals("gariahat@example.com", text(contact, R.id.tvContactEmail));
        assertEquals("9830100013", text(contact, R.id.tvContactNumber));
    }

    @Test
    public void mapShowsEveryStoreOnceTheListIsIn() throws Exception {
        // Keeps the working token so it can be restored after the expired-token case.
        String token = pref.getAccessToken();
        pref.saveAccessToken("expired");
        MenuActivity menu = start(MenuActivity.class);
        click(menu, R.id.imgViewMap);
        // The store list does not load with the bad token, and the map refuses to open without it.
        assertEquals("Please Wait", toast());

        pref.saveAccessToken(token);
        menu = start(MenuActivity.class);
        click(menu, R.id.imgViewMap);
        Activity map = next(menu);
        assertTrue(map instanceof StoreListMapActivity);
        List<String> titles = new ArrayList<>();
        // Every overlay is cast to Marker, so the map must hold markers only. Their order matches
        // the distance tab.
        for (Overlay overlay : ((MapView) map.findViewById(R.id.mapView)).getOverlays()) {
            titles.add(((Marker) overlay).getTitle());
            if (((Marker) overlay).getTitle().equals("Salt Lake City Centre")) {
                assertEquals(22.588, ((Marker) overlay).getPosition().getLatitude(), 1e-9);
                assertEquals(88.408, ((Marker) overlay).getPosition().getLongitude(), 1e-9);
            }
        }
        assertEquals(List.of("Park Street", "Gariahat", "Salt Lake City Centre", "Howrah Maidan"), titles);
    }

    @Test
    public void searchShowsMatchesAndOpensTheirContact() throws Exception {
        MenuActivity menu = start(MenuActivity.class);
        click(menu.findViewById(R.id.llStoreLocator));
        // An empty keyword is rejected with a dialog before any search runs.
        click(menu, R.id.llSearch);
        assertEquals("Please Enter Search keyword", dialog().getContentText());

        type(menu, R.id.etSearchKeyword, "KOLKATA");
        click(menu, R.id.llSearch);
        ListView results = menu.findViewById(R.id.lvStoreBySearch);
        assertEquals(List.of("Park Street", "Gariahat"), names(results));

        // A search result opens the contact details screen directly, not the issues screen.
        tap(results, 1);
        Activity contact = next(menu);
        assertTrue(contact instanceof StoreContactDetailsActivity);
        assertEquals("Gariahat Road, Kolkata", text(contact, R.id.tvStoreAddress));

        type(menu, R.id.etSearchKeyword, "Mumbai");
        click(menu, R.id.llSearch);
        assertEquals("No Records Found!", toast());
        // The same results list is reused: a search with no match empties its adapter as well as
        // showing the toast.
        assertEquals(0, results.getAdapter().getCount());
    }
}
