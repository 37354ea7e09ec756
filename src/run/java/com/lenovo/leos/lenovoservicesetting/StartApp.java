/*
 * Launches the app's launcher activity on the Robolectric host and prints its settings screen as
 * an indented tree. launch() asks the package manager which activities of this package answer
 * MAIN/LAUNCHER, takes the first, loads that class and drives it through Robolectric's lifecycle;
 * the test suites call it too, to get the same activity. start() then casts the result to
 * PreferenceActivity, prints its title and hands the root screen to print(), which recurses once
 * per nested group.
 */
package com.lenovo.leos.lenovoservicesetting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: on the Robolectric host, resolves the launcher intent that the manifest declares,
 * launches that activity and prints its screen. Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Resolves the MAIN/LAUNCHER intent of this package and launches its activity. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // An empty result throws IndexOutOfBoundsException here. With several launcher activities,
        // the first in the package manager's order is used.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // This makes the intent explicit, so the activity's getIntent() names its own component.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException when the manifest's class is not an Activity.
        Class<? extends Activity> cls =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // its preference screen is built before get() returns it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        PreferenceActivity activity = (PreferenceActivity) launch();
        System.out.println(activity.getTitle());
        print(activity.getPreferenceScreen(), "");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Only two-state preferences, such as check boxes, get an on/off tag. Every other kind
            // gets an empty string.
            String state = p instanceof TwoStatePreference
                    ? (((TwoStatePreference) p).isChecked() ? " [on]" : " [off]") : "";
            // Each row reads "[key] title [on] | summary (disabled)". The summary part is dropped
            // when it is null, and the disabled mark when the preference is enabled.
            System.out.println(indent + "[" + p.getKey() + "] " + p.getTitle() + state
                    + (p.getSummary() != null ? " | " + p.getSummary() : "")
                    + (p.isEnabled() ? "" : " (disabled)"));
            // Nested groups such as categories are walked depth first, two more spaces per level.
            if (p instanceof PreferenceGroup) {
                print((PreferenceGroup) p, indent + "  ");
            }
        }
    }
}
