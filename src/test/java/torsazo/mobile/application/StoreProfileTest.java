/*
 * Checks the store profile, the call and map menu items and the post message form for users logged
 * in through LoginTest's helpers. On a phone the profile is a ViewPager whose pages are read back
 * through the fragment manager; the xlarge-land configuration shows a title list beside one page
 * and opens the post form as a dialog fragment. Posting is checked against the messages held by
 * the test service, using the list size before each save to find the message it adds.
 */
package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import org.joda.time.DateMidnight;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import torsazo.mobile.foundation.ApplicationDataManager;

/** The store profile, calling and mapping the store, and posting a message. */
public class StoreProfileTest extends AppTestBase {

    private static String text(View view, int id) {
        return TablesTest.text(view, id);
    }

    private static View page(StoreProfileActivity profile, int position) {
        // The tag follows the format FragmentPagerAdapter gives its pages, android:switcher: plus
        // the pager id and the position, so this finds page n only after the pager has created it;
        // otherwise fragment is null and getView throws.
        Fragment fragment = profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpStoreProfile + ":" + position);
        return fragment.getView();
    }

    /** Logs in the store user on a device that can make calls. */
    private static DashboardActivity storeUser() throws Exception {
        // Telephony is declared before the login so that getCanMakeCalls is true for this user.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        DashboardActivity dashboard = LoginTest.logIn("store101");
        assertTrue(ApplicationDataManager.Singleton.getCanMakeCalls());
        return dashboard;
    }

    @Test
    public void theStoreProfileOnAPhoneShowsItsFourPages() throws Exception {
        DashboardActivity dashboard = storeUser();
        Menu menu = menu(dashboard);
        assertTrue(menu.findItem(R.id.mnuStoreProfile).isEnabled());
        // The item is chosen through onMenuItemSelected, and the profile is then built from the
        // very intent the dashboard started, so it gets the same extras.
        dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.mnuStoreProfile));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        StoreProfileActivity profile = Robolectric.buildActivity(StoreProfileActivity.class, started).setup().get();
        awaitTask();

        // Page 0 shows the store, with an address made of street, town, region with postcode, and
        // country.
        View store = page(profile, 0);
        assertEquals("101 Ashford", text(store, R.id.txtStoreName));
        assertEquals("Alex Adams", text(store, R.id.txtStoreManager));
        assertEquals("555-0100", text(store, R.id.txtPhoneNumber));
        assertEquals("10 High Street, Ashford, North 10000, US", text(store, R.id.txtAddress));
        assertEquals("Malls, Large malls", text(store, R.id.txtStoreGroup));

        View performance = page(profile, 1);
        assertEquals("Net sales % to target", text(performance, R.id.txtSalesPercentToTargetCaption));
        // The percentages depend on the service's figures, so only their form is checked: an
        // optional minus, then digits or points, then %.
        assertTrue(text(performance, R.id.txtSalesPercentToTarget).matches("-?[0-9.]+%"));
        assertTrue(text(performance, R.id.txtSalesPercentToTargetCompany).matches("-?[0-9.]+%"));
        assertEquals(View.VISIBLE, performance.findViewById(R.id.trTrafficRow).getVisibility());

        ((android.support.v4.view.ViewPager)profile.findViewById(R.id.vpStoreProfile)).setCurrentItem(3);
        // After the move to page 3 and an idle, the pager has created page 3 and its neighbour
        // page 2, since by default it keeps one page on each side, so both can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView leaders = (ListView)page(profile, 2).findViewById(R.id.lstLeadership);
        assertEquals(3, leaders.getAdapter().getCount());
        assertEquals("12", text(page(profile, 3), R.id.txtNoOfEmployees));
    }

    @Test
    public void withoutTrafficTheTrafficRowsAreHidden() throws Exception {
        storeUser();
        // Turning traffic off in the user data before the profile starts hides both the traffic
        // row and the conversion rate row on page 1.
        ApplicationDataManager.Singleton.getUserData().isTrafficAvailable = false;
        StoreProfileActivity profile = start(StoreProfileActivity.class);
        awaitTask();
        assertEquals(View.GONE, page(profile, 1).findViewById(R.id.trTrafficRow).getVisibility());
        assertEquals(View.GONE, page(profile, 1).findViewById(R.id.trConversionRateRow).getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheTitlesAreAListBesideOnePage() throws Exception {
        DashboardActivity dashboard = storeUser();
        dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(dashboard).findItem(R.id.mnuStoreProfile));
        // In the xlarge-land configuration the same menu item starts the tablet profile, which
        // shows one page in flStoreProfile beside the title list.
        StoreProfileTabletActivity profile = next(dashboard, StoreProfileTabletActivity.class);
        awaitTask();
        assertEquals("Alex Adams", text(profile.findViewById(R.id.flStoreProfile), R.id.txtStoreManager));
        ((ListView)profile.findViewById(R.id.lstStoreProfileTitles)).performItemClick(null, 2, 2);
        // Clicking title 2 replaces the shown page with the leadership list, which can be read
        // once the looper has run the fragment change.
        shadowOf(Looper.getMainLooper()).idle();
        ListView leaders = (ListView)profile.findViewById(R.id.lstLeadership);
        assertEquals(3, leaders.getAdapter().getCount());
    }

    @Test
    public void callAndMapTheStore() throws Exception {
        DashboardActivity dashboard = storeUser();
        Menu menu = menu(dashboard);
        assertTrue(menu.findItem(R.id.mnuCall).isVisible());
        dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.mnuCall));
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        // The call uses ACTION_CALL with the store's phone number, and the map uses a geo query of
        // address words joined by + followed by the store name in parentheses.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());

        dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.mnuMap));
        Intent map = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=10+High+Street+Ashford+North+US+10000%20(101%20Ashford)", map.getData().toString());

        // The profile has its own call item, which dials the same number.
        StoreProfileActivity profile = start(StoreProfileActivity.class);
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(profile).findItem(R.id.mnuCallStore));
        assertEquals("tel:555-0100", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreOrCallsTheStoreItemsAreOff() throws Exception {
        // manager logs in without the telephony feature being set and has no store, so the store
        // profile item is disabled and call is hidden while posting stays available.
        DashboardActivity dashboard = LoginTest.logIn("manager");
        Menu menu = menu(dashboard);
        assertFalse(menu.findItem(R.id.mnuStoreProfile).isEnabled());
        assertFalse(menu.findItem(R.id.mnuCall).isVisible());
        assertTrue(menu.findItem(R.id.mnuPostMessage).isEnabled());
    }

    /** Picks a date in the post message form's date picker. */
    private static void pickDate(FragmentActivity activity, View form, int button, DateMidnight date) {
        // Clicking the button opens a date picker dialog fragment tagged datePicker once the
        // looper runs.
        form.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog)picker.getDialog();
        // Joda months run from 1 to 12 while DatePickerDialog counts them from 0, so March, 3, is
        // passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // The positive button applies the date, and idling lets the form take it before the caller
        // goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postAMessageOnAPhone() throws Exception {
        DashboardActivity dashboard = storeUser();
        dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(dashboard).findItem(R.id.mnuPostMessage));
        PostMessageActivity post = next(dashboard, PostMessageActivity.class);
        View form = post.findViewById(R.id.embeddedPostMessage);
        // For a store user the form names the store it posts to, here 101 Ashford.
        assertEquals(post.getString(R.string.post_message_to) + " 101 Ashford", text(form, R.id.txtPostMessageTo));
        ((EditText)form.findViewById(R.id.txtDescription)).setText("Window display by Friday");
        pickDate(post, form, R.id.btnSelectEndDate, DateMidnight.now().plusDays(3));
        // Counting the messages first lets the test read the one this save adds at index before.
        int before = service.getMessages().size();
        form.findViewById(R.id.btnSave).performClick();
        awaitTask();
        assertTrue(post.isFinishing());
        String message = service.getMessages().get(before);
        // The stored text records the description, location 4, store 101 and an empty store group,
        // and it ends with the end date in yyyy-MM-dd, three days from today.
        assertTrue(message, message.contains("\"Window display by Friday\" to location 4, store 101, store group ,"));
        assertTrue(message, message.endsWith("to " + DateMidnight.now().plusDays(3).toString("yyyy-MM-dd")));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void postAMessageOnATabletInADialog() throws Exception {
        // regional has no store, so its message goes to location 4 with an empty store and group;
        // on a tablet the form is a dialog fragment tagged postmessagedialog that is gone after
        // saving.
        DashboardActivity dashboard = LoginTest.logIn("regional");
        dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(dashboard).findItem(R.id.mnuPostMessage));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment)dashboard.getSupportFragmentManager().findFragmentByTag("postmessagedialog");
        View form = dialog.getView();
        ((EditText)form.findViewById(R.id.txtDescription)).setText("Stocktake on Monday");
        int before = service.getMessages().size();
        form.findViewById(R.id.btnSave).performClick();
        awaitTask();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("postmessagedialog"));
        assertTrue(service.getMessages().get(before).contains("\"Stocktake on Monday\" to location 4, store , store group ,"));
    }

    @Test
    public void postMessageChecks() throws Exception {
        DashboardActivity dashboard = storeUser();
        int before = service.getMessages().size();
        PostMessageActivity post = start(PostMessageActivity.class);
        View form = post.findViewById(R.id.embeddedPostMessage);
        // Saving with no description raises an alert before any request is made.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(post.getString(R.string.post_message_missing_description), alertMessage());

        ((EditText)form.findViewById(R.id.txtDescription)).setText("Late delivery");
        // A start date two days ahead with an end date one day ahead is rejected as invalid dates,
        // and the form stays open.
        pickDate(post, form, R.id.btnSelectStartDate, DateMidnight.now().plusDays(2));
        pickDate(post, form, R.id.btnSelectEndDate, DateMidnight.now().plusDays(1));
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(post.getString(R.string.post_message_invalid_dates), alertMessage());
        assertFalse(post.isFinishing());

        // the server refuses a post for a user that is not the one logged in
        ApplicationDataManager.Singleton.getUserData().user.userID = 1;
        ApplicationDataManager.Singleton.getUserData().user.key = "expired";
        // A valid end date lets the save reach the service, whose refusal text is shown in the
        // alert, and the form stays open.
        pickDate(post, form, R.id.btnSelectEndDate, DateMidnight.now().plusDays(4));
        form.findViewById(R.id.btnSave).performClick();
        awaitTask();
        assertEquals("The session is not valid. Please log in again.", alertMessage());
        assertFalse(post.isFinishing());

        // Cancel closes the form, and the unchanged count shows that none of the attempts stored a
        // message.
        form.findViewById(R.id.btnCancel).performClick();
        assertTrue(post.isFinishing());
        assertEquals(before, service.getMessages().size());
    }
}
