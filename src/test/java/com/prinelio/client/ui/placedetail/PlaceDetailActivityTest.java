/*
 * Exercises the place detail screen for place 21 with the app's bundled data. open builds and
 * resumes the screen and idles the main looper. The first test sets the favorite, tears the screen
 * down and opens a fresh one to see the choice read back, then follows the food menu entry. The
 * second sets a favorite and clears all favorites through the database repository. It then builds
 * a new FavoritesRepository over the same shared preferences to check that the clear reached
 * storage.
 */
package com.prinelio.client.ui.placedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.prinelio.client.GZApplication;
import com.prinelio.client.R;
import com.prinelio.client.data.repository.FavoritesRepository;
import com.prinelio.client.data.repository.PhysiciansRepository;
import com.prinelio.client.data.repository.PlacesRepository;
import com.prinelio.client.ui.foodmenu.FoodMenuActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The cafeteria's detail: its name, a favorite that stays set, and the entry to its food menu. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {

    /**
     * Returns the controller rather than the activity so a caller can carry the lifecycle on to
     * pause, stop and destroy.
     */
    private ActivityController<PlaceDetailActivity> open(int placeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class).putExtra("placeId", placeId);
        ActivityController<PlaceDetailActivity> controller = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        // Idling runs the loading the screen posted during setup, so the title and favorite box
        // are filled before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void showsThePlaceKeepsItsFavoriteAndOpensItsMenu() {
        ActivityController<PlaceDetailActivity> controller = open(21);
        PlaceDetailActivity activity = controller.get();
        assertEquals("Cafeteria", ((TextView) activity.findViewById(R.id.toolbarTitleText)).getText().toString());
        CheckBox favorite = activity.findViewById(R.id.favoriteButton);
        assertFalse(favorite.isChecked());
        favorite.performClick();
        // Destroying the first screen before reopening means the checked box on the next screen
        // comes from what was stored, not from this view's state.
        controller.pause().stop().destroy();

        activity = open(21).get();
        assertTrue(((CheckBox) activity.findViewById(R.id.favoriteButton)).isChecked());

        View foodMenu = activity.findViewById(R.id.foodMenuContainer);
        assertEquals(View.VISIBLE, foodMenu.getVisibility());
        foodMenu.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoodMenuActivity.class.getName(), started.getComponent().getClassName());
        // The menu screen gets the same place id and the menu feed URL from the place's data, so
        // it can load that menu without looking the place up.
        assertEquals(21, started.getIntExtra("placeId", 0));
        assertEquals("https://data.service.example/feeds/cafeteria_menu.json", started.getStringExtra("menuFeedUrl"));
    }

    @Test
    public void clearedFavoritesStayClearedAfterARestart() {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        // The click sets the favorite on a fresh screen, so there is something for the clear to
        // remove.
        open(21).get().findViewById(R.id.favoriteButton).performClick();
        app.getDatabaseRepository().clearFavorites();

        // A restart reads the favorites back from the stored preferences
        FavoritesRepository restarted = new FavoritesRepository(app.getSharedPreferences(), new PlacesRepository(app), new PhysiciansRepository(app));
        // Only the fresh repository's answer is checked; it knows nothing but what it reads from
        // the preferences and the repositories passed in.
        assertFalse(restarted.isFavorite(app.getDatabaseRepository().getPlace(21)));
    }
}
