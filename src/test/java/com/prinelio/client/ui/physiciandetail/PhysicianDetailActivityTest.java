/*
 * Opens the doctor detail screen for physician 100 from the bundled data and idles the main looper
 * so the screen's loading has run. It then reads the header texts and the practice list. The
 * list's first child is a header row and its second a practice row, which is why the name is read
 * from headerTitle in the first and from practiceName in the second. Clicking the second row's
 * call button must start a dial intent whose tel: URI carries the practice's phone number.
 */
package com.prinelio.client.ui.physiciandetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.prinelio.client.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A doctor's page shows the name, specialties, languages by name and the practices with their
 * locations, each of which can be called.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicianDetailActivityTest {

    @Test
    public void showsTheDoctorAndThePractices() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicianDetailActivity.class).putExtra("physicianId", 100);
        PhysicianDetailActivity activity = Robolectric.buildActivity(PhysicianDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Maria Alvarez", text(activity, R.id.physicianNameText));
        assertEquals("Pediatrics", text(activity, R.id.physicianSpecialitiesText));
        assertEquals("English, Spanish", text(activity, R.id.physicianLanguagesText));
        RecyclerView practices = activity.findViewById(R.id.physicianPractices);
        // Counts the child views the RecyclerView has laid out, here a header row and one practice
        // row, not the adapter's items.
        assertEquals(2, practices.getChildCount());
        assertEquals("Prinelio Pediatrics", ((TextView) practices.getChildAt(0).findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("Prinelio Medical Center", ((TextView) practices.getChildAt(1).findViewById(R.id.practiceName)).getText().toString());
        assertEquals("1200 Peachtree Dunwoody Rd, Atlanta, GA 30342",
                ((TextView) practices.getChildAt(1).findViewById(R.id.practiceAddress)).getText().toString());

        practices.getChildAt(1).findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550100", dial.getDataString());
    }

    /**
     * Reads a TextView of the activity by id; a missing view fails with a NullPointerException.
     */
    private static String text(PhysicianDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
