/*
 * Checks PushSettingActivity from the outside: values written to Settings.System before launch,
 * preference summaries and enabled states after it, the dialogs its rows open, and the broadcasts
 * and activities it sends. Each test launches through StartApp, which resolves the manifest's
 * launcher activity. The helpers keep one order of steps: click a row, idle the main looper so
 * posted work and dialog callbacks run, then read the latest dialog or the recorded broadcasts.
 * Checks such as broadcast index 0 and whole-list equality count on each test starting with no
 * broadcasts recorded and no settings stored.
 */
package com.lenovo.leos.lenovoservicesetting.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.lenovo.leos.lenovoservicesetting.R;
import com.lenovo.leos.lenovoservicesetting.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity runs in this same application, so values put through this resolver are the ones
     * it reads at launch.
     */
    private final ContentResolver settings = app.getContentResolver();

    private PushSettingActivity launch() throws Exception {
        // The cast fails with ClassCastException if the manifest's launcher activity is some other
        // class.
        return (PushSettingActivity) StartApp.launch();
    }

    /** Launches with the master switch on, which time, frequency and content need. */
    private PushSettingActivity launchSwitchedOn() throws Exception {
        // The switch must be stored before launch: opensWithStoredValues shows the enabled states
        // come from the stored value at start.
        Settings.System.putInt(settings, "push_switch", 1);
        return launch();
    }

    private static Preference pref(PushSettingActivity activity, String key) {
        return activity.findPreference(key);
    }

    /** Clicks a preference as a tap on its row does, and lets posted work run. */
    private static void click(PushSettingActivity activity, String key) {
        pref(activity, key).performClick(activity.getPreferenceScreen());
        // Without idling, dialogs shown and handlers posted by the click would not have run when
        // the assertions read them.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // This is the last dialog shown in the test, whatever opened it. The cast assumes it is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> broadcasts() {
        // Actions are kept in send order. Tests compare the whole list, so one extra broadcast
        // fails them.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .collect(Collectors.toList());
    }

    @Test
    public void opensWithDefaultsWhenNothingIsStored() throws Exception {
        // The 24-hour format keeps the expected summary as "7:00" rather than "7:00 AM".
        ShadowSettings.set24HourTimeFormat(true);
        PushSettingActivity activity = launch();

        assertFalse(((CheckBoxPreference) pref(activity, "onoff")).isChecked());
        // With no push_start_* or push_stop_* keys the summary shows 7:00 and 21:00, and with no
        // push_freq it shows 30 minutes.
        assertEquals("7:00 to 21:00", pref(activity, "time").getSummary());
        assertEquals("Every 30 minutes", pref(activity, "frequency").getSummary());
        // The master switch is off by default, so the three rows that depend on it are expected to
        // be disabled.
        assertFalse(pref(activity, "time").isEnabled());
        assertFalse(pref(activity, "frequency").isEnabled());
        assertFalse(pref(activity, "content").isEnabled());
        // With no device_name stored, the title is expected to fall back to Build.MODEL.
        assertEquals(Build.MODEL, pref(activity, "device").getTitle());
        assertEquals("Not signed in", pref(activity, "account").getSummary());
        // no sync package is installed
        assertNull(pref(activity, "cloudcategory"));
        assertNull(pref(activity, "cloud"));
    }

    @Test
    public void opensWithStoredValues() throws Exception {
        ShadowSettings.set24HourTimeFormat(true);
        Settings.System.putInt(settings, "push_switch", 1);
        Settings.System.putInt(settings, "push_start_hour", 8);
        Settings.System.putInt(settings, "push_start_minute", 5);
        Settings.System.putInt(settings, "push_stop_hour", 22);
        Settings.System.putInt(settings, "push_stop_minute", 30);
        Settings.System.putInt(settings, "push_freq", 60);
        Settings.System.putString(settings, "device_name", "Kitchen tablet");
        PushSettingActivity activity = launch();

        assertTrue(((CheckBoxPreference) pref(activity, "onoff")).isChecked());
        // Minutes are zero-padded and hours are not: hour 8 and minute 5 give "8:05".
        assertEquals("8:05 to 22:30", pref(activity, "time").getSummary());
        assertEquals("Every hour", pref(activity, "frequency").getSummary());
        // The list keeps the stored minutes as text, so 60 must match the entry value "60", whose
        // label is "Every hour".
        assertEquals("60", ((ListPreference) pref(activity, "frequency")).getValue());
        assertTrue(pref(activity, "time").isEnabled());
        assertTrue(pref(activity, "frequency").isEnabled());
        assertTrue(pref(activity, "content").isEnabled());
        assertEquals("Kitchen tablet", pref(activity, "device").getTitle());
    }

    @Test
    public void timeSummaryFollowsClockFormatAndLocale() throws Exception {
        Settings.System.putInt(settings, "push_start_hour", 13);
        Settings.System.putInt(settings, "push_start_minute", 5);

        ShadowSettings.set24HourTimeFormat(true);
        // Only the start time is stored, so the stop time keeps its default of 21:00.
        assertEquals("13:05 to 21:00", pref(launch(), "time").getSummary());

        ShadowSettings.set24HourTimeFormat(false);
        // In 12-hour format hour 13 becomes "1:05 PM" and the default stop hour 21 becomes "9:00
        // PM".
        assertEquals("1:05 PM to 9:00 PM", pref(launch(), "time").getSummary());

        Settings.System.putInt(settings, "push_start_hour", 7);
        assertEquals("7:05 AM to 9:00 PM", pref(launch(), "time").getSummary());

        // The China locale puts the AM/PM marker before the time. Locale.setDefault changes the
        // default for the whole JVM, and the test switches it to US again at its end.
        Locale.setDefault(Locale.CHINA);
        assertEquals("AM 7:05 to PM 9:00", pref(launch(), "time").getSummary());

        // noon takes the pm string, midnight the am one
        Settings.System.putInt(settings, "push_start_hour", 12);
        Settings.System.putInt(settings, "push_start_minute", 30);
        Settings.System.putInt(settings, "push_stop_hour", 0);
        Settings.System.putInt(settings, "push_stop_minute", 45);
        // Hour 12 prints as 12 with PM and hour 0 as 12 with AM. Neither prints as 0.
        assertEquals("PM 12:30 to AM 12:45", pref(launch(), "time").getSummary());

        Locale.setDefault(Locale.US);
        assertEquals("12:30 PM to 12:45 AM", pref(launch(), "time").getSummary());
    }

    @Test
    public void masterSwitchStoresEnablesAndBroadcasts() throws Exception {
        PushSettingActivity activity = launch();

        // The switch starts off, so this first click turns it on.
        click(activity, "onoff");

        assertEquals(1, Settings.System.getInt(settings, "push_switch", 0));
        assertTrue(((CheckBoxPreference) pref(activity, "onoff")).isChecked());
        assertTrue(pref(activity, "time").isEnabled());
        assertTrue(pref(activity, "frequency").isEnabled());
        assertTrue(pref(activity, "content").isEnabled());
        // Broadcast order matters: first the config update carrying the sid and switch state, then
        // the broadcast toward CM.
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.PUSHCONF_UPDATE", update.getAction());
        assertEquals("PushService", update.getStringExtra("sid"));
        // The default of false makes a missing switch_on extra fail this check.
        assertTrue(update.getBooleanExtra("switch_on", false));
        assertEquals("com.android.push.intent.action.ACTION_SEND_BROADCAST_TO_CM",
                shadowOf(app).getBroadcastIntents().get(1).getAction());

        // The second click turns the switch off again.
        click(activity, "onoff");

        assertEquals(0, Settings.System.getInt(settings, "push_switch", 1));
        assertFalse(pref(activity, "time").isEnabled());
        // Index 2 is the update sent for switching off. A default of true makes a missing extra
        // fail here too.
        assertFalse(shadowOf(app).getBroadcastIntents().get(2).getBooleanExtra("switch_on", true));
    }

    @Test
    public void timeDialogStoresOnOkOnly() throws Exception {
        ShadowSettings.set24HourTimeFormat(true);
        PushSettingActivity activity = launchSwitchedOn();

        click(activity, "time");
        AlertDialog dialog = latestDialog();
        TimePicker start = dialog.findViewById(R.id.start_time);
        TimePicker stop = dialog.findViewById(R.id.stop_time);
        // The pickers open on the stored times, here the defaults 7 and 21.
        assertEquals(7, (int) start.getCurrentHour());
        assertEquals(21, (int) stop.getCurrentHour());
        start.setCurrentHour(6);
        start.setCurrentMinute(45);
        // Cancelling is expected to discard the picker changes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // -1 comes back only when the key is absent, so this shows nothing was written.
        assertEquals(-1, Settings.System.getInt(settings, "push_start_hour", -1));
        assertEquals("7:00 to 21:00", pref(activity, "time").getSummary());
        assertFalse(broadcasts().contains(PushSettingActivity.ACTION_PUSHSETTING_CHANGED));

        click(activity, "time");
        dialog = latestDialog();
        start = dialog.findViewById(R.id.start_time);
        stop = dialog.findViewById(R.id.stop_time);
        start.setCurrentHour(6);
        start.setCurrentMinute(45);
        stop.setCurrentHour(23);
        stop.setCurrentMinute(0);
        // Only OK stores: all four keys are written and exactly one change broadcast is sent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(6, Settings.System.getInt(settings, "push_start_hour", -1));
        assertEquals(45, Settings.System.getInt(settings, "push_start_minute", -1));
        assertEquals(23, Settings.System.getInt(settings, "push_stop_hour", -1));
        assertEquals(0, Settings.System.getInt(settings, "push_stop_minute", -1));
        assertEquals("6:45 to 23:00", pref(activity, "time").getSummary());
        assertEquals(List.of(PushSettingActivity.ACTION_PUSHSETTING_CHANGED), broadcasts());
    }

    @Test
    public void frequencyChoiceIsStoredAndShown() throws Exception {
        PushSettingActivity activity = launchSwitchedOn();

        click(activity, "frequency");
        // Item 3 is the fourth entry of the list, zero-based. Its value is 120 minutes and its
        // label "Every 2 hours".
        shadowOf(latestDialog()).clickOnItem(3);
        idle();

        assertEquals(120, Settings.System.getInt(settings, "push_freq", -1));
        assertEquals("Every 2 hours", pref(activity, "frequency").getSummary());
        assertEquals("120", ((ListPreference) pref(activity, "frequency")).getValue());
        assertEquals(List.of(PushSettingActivity.ACTION_PUSHSETTING_CHANGED), broadcasts());
    }

    @Test
    public void contentStartsPushApps() throws Exception {
        PushSettingActivity activity = launchSwitchedOn();

        // The content row is enabled only with the switch on, which is why launchSwitchedOn is
        // used.
        click(activity, "content");

        assertEquals("android.intent.action.START_PUSH_APPS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cloudIsKeptWithOneSyncPackageAndStartsCloudSetting() throws Exception {
        PackageInfo sms = new PackageInfo();
        sms.packageName = "com.lenovo.leos.syncsms";
        // One installed sync package is expected to keep the cloud row that is removed when none
        // is installed.
        shadowOf(app.getPackageManager()).installPackage(sms);
        PushSettingActivity activity = launch();

        click(activity, "cloud");

        assertEquals("android.intent.action.LAUNCH_CLOUD_SETTING",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void accountShowsSignedInUserAndStartsAccountSettings() throws Exception {
        // The account type is the one the activity is expected to look up. Its name shows as the
        // account summary.
        shadowOf(AccountManager.get(app)).addAccount(new Account("alice@example.com", "com.lenovo.lsf"));
        PushSettingActivity activity = launch();

        assertEquals("alice@example.com", pref(activity, "account").getSummary());
        click(activity, "account");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lenovo.lsf", started.getComponent().getPackageName());
        // The account row starts an explicit component, so both package and class are checked.
        assertEquals("com.lenovo.lsf.account.PsUserSettingActivity",
                started.getComponent().getClassName());
    }

    @Test
    public void deviceNameIsTrimmedStoredAndBroadcast() throws Exception {
        PushSettingActivity activity = launch();

        click(activity, "device");
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.device_name);
        assertEquals(Build.MODEL, name.getText().toString());
        // Leading and trailing spaces are expected to be trimmed before storing.
        name.setText("  Living room  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Living room", Settings.System.getString(settings, "device_name"));
        assertEquals("Living room", pref(activity, "device").getTitle());
        // Exactly one broadcast, the device name change, is expected.
        assertEquals(List.of("android.intent.action.DEVICE_NAME_CHANGED"), broadcasts());

        // Reopening the dialog shows the stored name, not Build.MODEL.
        click(activity, "device");
        assertEquals("Living room",
                ((EditText) latestDialog().findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void deviceNameDialogRefusesEmptyAndCutsLongNames() throws Exception {
        PushSettingActivity activity = launch();
        click(activity, "device");
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.device_name);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        name.setText("");
        // Empty text disables OK, so an empty name cannot be stored.
        assertFalse(ok.isEnabled());

        name.setText("x".repeat(70));
        assertTrue(ok.isEnabled());
        // The field itself keeps only 64 characters, so 70 x's become 64 before OK is pressed.
        assertEquals("x".repeat(64), name.getText().toString());
        ok.performClick();
        idle();
        assertEquals("x".repeat(64), Settings.System.getString(settings, "device_name"));
    }
}
