/*
 * Robolectric tests that drive MainActivity's add/edit screen and the LocationViewModel2 store.
 * Each screen test builds the activity and sets the mode and selected location on the
 * activity-scoped LocationViewModel. It then navigates from home to the add screen and checks four
 * things: what gets saved, the toasts, the return to home, and which fields are enabled. The store
 * writes off the main thread, so tests poll it with await and never read it once. They run queued
 * main-looper work with idle after every click. After each test the static database singleton is
 * closed and cleared.
 */
package apps.contactlocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

/** The add/edit screen and the saved locations store. */
@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {
    private ActivityController<MainActivity> controller;
    private final LocationViewModel2 store = new LocationViewModel2(RuntimeEnvironment.getApplication());

    /**
     * Closes the LocationDatabase kept in its static INSTANCE field and sets that field to null
     * through reflection, so the instance one test used is not left in the field for the next.
     */
    @After
    public void resetDatabase() throws Exception {
        Field instance = LocationDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((LocationDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    /**
     * Runs the tasks queued on the main looper, such as navigation and LiveData deliveries, so a
     * click's effects can be seen before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the stored list to match, as the store writes on a background thread. */
    private List<LocationEntity> await(Predicate<List<LocationEntity>> wanted) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds plus idle time, then fails with
        // the last list seen.
        for (int i = 0; i < 200; i++) {
            // An observer makes the LiveData active; its value is read only after idling the main
            // looper, where LiveData delivers.
            store.getLocations().observeForever(list -> { });
            idle();
            List<LocationEntity> list = store.getLocations().getValue();
            // A null list means nothing has been delivered yet, so it polls again rather than
            // failing the predicate.
            if (list != null && wanted.test(list)) return list;
            Thread.sleep(25);
        }
        throw new AssertionError("store never matched: " + store.getLocations().getValue());
    }

    private MainActivity openAddEdit(String mode, LocationEntity selected) {
        // setup() takes the activity through create, start and resume before the test touches it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drops intents started during launch, so later getNextStartedActivity checks see only
        // those started by button clicks.
        shadowOf(activity).clearNextStartedActivities();
        LocationViewModel shared = new ViewModelProvider(activity).get(LocationViewModel.class);
        // Mode and selection are set before navigating, so they are in place when the add screen
        // is created.
        shared.setMode(mode);
        shared.setSelectedLocation(selected);
        Navigation.findNavController(activity, R.id.unit_fragment).navigate(R.id.action_home_fragment_to_add_fragment);
        idle();
        return activity;
    }

    private static int shownScreen(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.unit_fragment).getCurrentDestination().getId();
    }

    @Test
    public void addScreenSavesNewLocationAndGoesBack() throws Exception {
        // The selected location fills the coordinates and address; only the title is typed, and
        // the saved row must carry the rest unchanged.
        MainActivity activity = openAddEdit("ADD", new LocationEntity(10.5, -20.25, "Main St", "", 1));
        assertEquals("Save Location", activity.getTitle());
        ((EditText) activity.findViewById(R.id.edit_text_title)).setText("Home");
        activity.findViewById(R.id.button_Save).performClick();
        idle();
        // The screen is already back at home here, while the row may not be written yet, hence the
        // await below.
        assertEquals(R.id.home_fragment, shownScreen(activity));
        LocationEntity saved = await(list -> list.size() == 1).get(0);
        assertEquals("Home", saved.getTitle());
        assertEquals(10.5, saved.getLatitude(), 1e-6);
        assertEquals(-20.25, saved.getLongitude(), 1e-6);
        assertEquals("Main St", saved.getAddress());
    }

    @Test
    @Config(qualifiers = "de")
    public void addScreenSavesUnderCommaLocale() throws Exception {
        MainActivity activity = openAddEdit("ADD", new LocationEntity(10.5, -20.25, "Main St", "", 1));
        activity.findViewById(R.id.button_Save).performClick();
        idle();
        assertEquals(10.5, await(list -> list.size() == 1).get(0).getLatitude(), 1e-6);
    }

    @Test
    public void blankCoordinatesSaveNothingAndMenuSavesAndCloses() throws Exception {
        // With no selection the coordinate fields stay empty, so saving gives the "enter a
        // latitude and longitude" toast.
        MainActivity activity = openAddEdit("ADD", null);
        shadowOf(activity).clickMenuItem(R.id.save_location_menu);
        idle();
        assertEquals("Please enter a latitude and longitude", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.add_fragment, shownScreen(activity));
        ((EditText) activity.findViewById(R.id.edit_text_latitude)).setText("north");
        ((EditText) activity.findViewById(R.id.edit_text_longitude)).setText("2.5");
        shadowOf(activity).clickMenuItem(R.id.save_location_menu);
        idle();
        // A latitude that is not a number ("north") gives a different toast, and the screen still
        // stays open.
        assertEquals("Location not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.add_fragment, shownScreen(activity));
        ((EditText) activity.findViewById(R.id.edit_text_latitude)).setText("1.5");
        ((EditText) activity.findViewById(R.id.edit_text_longitude)).setText("2.5");
        shadowOf(activity).clickMenuItem(R.id.save_location_menu);
        idle();
        assertEquals(R.id.home_fragment, shownScreen(activity));
        assertEquals(1, await(list -> list.size() == 1).size());

        // Both the close menu item and the Cancel button return to home.
        activity = openAddEdit("ADD", null);
        shadowOf(activity).clickMenuItem(R.id.close_location_menu);
        idle();
        assertEquals(R.id.home_fragment, shownScreen(activity));
        activity = openAddEdit("ADD", null);
        activity.findViewById(R.id.button_Cancel).performClick();
        idle();
        assertEquals(R.id.home_fragment, shownScreen(activity));
    }

    @Test
    public void editModeUnlocksOnEditAndUpdatesKeepingId() throws Exception {
        store.insert(new LocationEntity(1, 2, "Old St", "Old", 1));
        LocationEntity row = await(list -> list.size() == 1).get(0);
        // EDIT mode opens read-only: the title is filled from the row, but the title field and
        // Save stay disabled until Edit is clicked.
        MainActivity activity = openAddEdit("EDIT", row);
        assertEquals("Old", ((EditText) activity.findViewById(R.id.edit_text_title)).getText().toString());
        assertFalse(activity.findViewById(R.id.edit_text_title).isEnabled());
        assertFalse(activity.findViewById(R.id.button_Save).isEnabled());
        activity.findViewById(R.id.button_Edit).performClick();
        assertTrue(activity.findViewById(R.id.edit_text_title).isEnabled());
        assertTrue(activity.findViewById(R.id.button_Save).isEnabled());

        // After recreation the unlocked state must survive for the title, while latitude stays
        // disabled in edit mode.
        controller.recreate();
        idle();
        activity = controller.get();
        assertTrue(activity.findViewById(R.id.edit_text_title).isEnabled());
        assertFalse(activity.findViewById(R.id.edit_text_latitude).isEnabled());
        ((EditText) activity.findViewById(R.id.edit_text_title)).setText("New");
        shadowOf(activity).clickMenuItem(R.id.save_location_menu);
        List<LocationEntity> list = await(l -> l.size() == 1 && "New".equals(l.get(0).getTitle()));
        // Saving in edit mode updates the row under its id instead of adding a second row.
        assertEquals(row.getId(), list.get(0).getId());
    }

    @Test
    public void shareCopyAndMapsButtons() {
        MainActivity activity = openAddEdit("ADD", new LocationEntity(10, 20, "Main St", "", 1));
        activity.findViewById(R.id.button_Share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Coordinates are written with six decimals, so 10 gives "10.000000", and the address
        // follows after " \n ".
        assertEquals("https://maps.google.com/maps?q=10.000000,20.000000 \n Main St",
                send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.button_Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10.000000 , 20.000000 \n Main St", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.button_Maps).performClick();
        // No activity resolves the maps intent yet, so clicking Maps starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=10.000000,20.000000"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Maps";
        // Registers an activity for the geo intent with its maps package set, so the second click
        // finds it and starts that intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(maps, info);
        activity.findViewById(R.id.button_Maps).performClick();
        assertEquals(maps.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void storeInsertsUpdatesAndDeletes() throws Exception {
        store.insert(new LocationEntity(1, 2, "A", "First", 1));
        LocationEntity row = await(list -> list.size() == 1).get(0);
        LocationEntity changed = new LocationEntity(3, 4, "B", "Second", 1);
        changed.setId(row.getId());
        store.update(changed);
        assertEquals(3, await(list -> "Second".equals(list.get(0).getTitle())).get(0).getLatitude(), 1e-9);
        store.delete(changed);
        await(List::isEmpty);
    }
}
