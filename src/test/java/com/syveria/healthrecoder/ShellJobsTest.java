/*
 * Robolectric tests for the app shell: the splash screen's location-permission flow, the
 * foreground monitor and activity stack across a rotation, the main screen's tabs and side menu,
 * and the exit dialog on back. The splash tests call `onRequestPermissionsResult` themselves with
 * granted, denied or empty results. They then check which activity was started and which dialog is
 * showing. Dialogs are reached through `ShadowAlertDialog.getLatestDialog`, so each check reads
 * the most recently created one.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syveria.healthrecoder.view.ActivityForegroundMonitor;
import com.syveria.healthrecoder.view.BanBenActivity;
import com.syveria.healthrecoder.view.ChongZhiActivity;
import com.syveria.healthrecoder.view.ConnectSettingActivity;
import com.syveria.healthrecoder.view.GoalSettingActivity;
import com.syveria.healthrecoder.view.MyApplication;
import com.syveria.healthrecoder.view.RecodeActivity;
import com.syveria.healthrecoder.view.RemindSettingActivity;
import com.syveria.healthrecoder.view.ShareActivity;
import com.syveria.healthrecoder.view.SleepActivity;
import com.syveria.healthrecoder.view.SportActivity;
import com.syveria.healthrecoder.view.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * The cast holds because the screens tested here build their alerts as `AlertDialog`.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String dialogText(AlertDialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    /**
     * When `allow` is set, the permission is granted on the shadow application, so a later
     * permission check sees it as well as the result code. Started activities are cleared first,
     * so assertions afterwards see only what the result itself triggered.
     */
    private static StartActivity splashAnswered(boolean allow) {
        StartActivity splash = TestApp.start(StartActivity.class, null);
        assertEquals("Version 2019-07-17", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        if (allow) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        shadowOf(splash).clearNextStartedActivities();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        return splash;
    }

    @Test
    public void splashWithLocationAllowedOpensMainAfterDelay() {
        StartActivity splash = splashAnswered(true);
        Application app = RuntimeEnvironment.getApplication();
        TestApp.pump(700);
        assertNull(shadowOf(app).getNextStartedActivity());
        TestApp.pump(800);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithLocationDeniedOffersSettingsOrClose() {
        // Denial shows a dialog; its OK opens this app's details settings and keeps the splash
        // open.
        StartActivity splash = splashAnswered(false);
        AlertDialog dialog = latestDialog();
        assertEquals(splash.getString(R.string.location_per), dialogText(dialog, R.id.tv_alert_text));
        dialog.getWindow().findViewById(R.id.btn_alert_ok).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(splash.isFinishing());

        // Back from the settings still without the permission: the dialog again; its cancel closes the app.
        shadowOf(splash).receiveResult(settings, 0, null);
        latestDialog().getWindow().findViewById(R.id.btn_alert_no).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void interruptedRequestCountsAsDeniedAndEachDialogClosesItself() {
        // Empty permission and result arrays, as after an interrupted request, are treated as a
        // denial and show the same dialog.
        StartActivity splash = TestApp.start(StartActivity.class, null);
        splash.onRequestPermissionsResult(0, new String[0], new int[0]);
        AlertDialog first = latestDialog();
        assertEquals(splash.getString(R.string.location_per), dialogText(first, R.id.tv_alert_text));
        // A second denial while the first dialog is open: the first one's button closes the first.
        splash.onRequestPermissionsResult(0, new String[0], new int[0]);
        AlertDialog second = latestDialog();
        first.getWindow().findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void rotationIsNoLeaveAndDestroyedScreensAreDropped() throws Exception {
        // Counters for the two callbacks: index 0 for foreground, index 1 for background.
        int[] calls = new int[2];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityForegroundMonitor() {
            @Override public void onForeground() { calls[0]++; }
            @Override public void onBackground() { calls[1]++; }
        });
        ActivityController<BanBenActivity> screen = Robolectric.buildActivity(BanBenActivity.class).setup();
        BanBenActivity before = screen.get();
        Configuration turned = new Configuration(before.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        assertArrayEquals(new int[]{0, 0}, calls);
        Field f = MyApplication.class.getDeclaredField("activityStack");
        f.setAccessible(true);
        List<?> stack = (List<?>) f.get(MyApplication.getInstance());
        assertFalse(stack.contains(before));
        assertTrue(stack.contains(screen.get()));
    }

    @Test
    public void mainScreenHasThreeTabsAndSideMenuOpensEachScreen() {
        MainActivity main = TestApp.startMain();
        TabHost tabHost = main.getTabHost();
        // Robolectric's TabHost records the tabs (and launches none): the first is current.
        assertEquals("sport", tabHost.getCurrentTabTag());
        String[] tags = {"sport", "recode", "sleep"};
        Class<?>[] tabs = {SportActivity.class, RecodeActivity.class, SleepActivity.class};
        for (int i = 0; i < 3; i++) {
            tabHost.setCurrentTab(i);
            assertEquals(tags[i], tabHost.getCurrentTabTag());
            Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            assertEquals(tabs[i].getName(), content.getComponent().getClassName());
        }
        // Index 3 is past the three tabs, so the shadow has no spec to return and throws.
        tabHost.setCurrentTab(3);
        assertThrows(IndexOutOfBoundsException.class, () -> shadowOf(tabHost).getCurrentTabSpec());

        // The sport tab's menu button opens the side menu and closes it again.
        View menu = ((View) main.findViewById(R.id.cebian_lv).getParent());
        SportActivity sport = TestApp.start(SportActivity.class, null);
        sport.findViewById(R.id.sport_cebian_btn).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        sport.findViewById(R.id.sport_cebian_btn).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());

        ListView list = main.findViewById(R.id.cebian_lv);
        Class<?>[] rows = {UserSettingActivity.class, GoalSettingActivity.class, ShareActivity.class,
                RemindSettingActivity.class, ConnectSettingActivity.class, BanBenActivity.class, ChongZhiActivity.class};
        assertEquals(7, list.getAdapter().getCount());
        // Cleared so that each row click's started activity is the next one in the queue.
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < rows.length; i++) {
            // Each row click must start the screen at the same index of `rows`.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertEquals(rows[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backOpensExitDialogAndCancelKeepsApp() {
        MainActivity main = TestApp.startMain();
        // A full down and up pair is dispatched, since the exit dialog is expected only after
        // both.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_text), dialogText(dialog, R.id.tv_alert_text));
        // OK would call System.exit(0): only cancel is pressed.
        Button cancel = dialog.getWindow().findViewById(R.id.btn_alert_no);
        assertEquals(main.getString(R.string.exit_cancel), cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
