/*
 * Robolectric tests for the phone, launcher and music pages: contacts read from a registered
 * contacts table, merged, sorted and matched by name, pinyin, initials or number; speed-dial slots
 * saved by the contact picker and refilled after the host activity is recreated; the added apps'
 * order and their reload after process death; and the play-mode button with the next and previous
 * song rules. The tests share static state in ContactsManager, CallSetManager, AppManager,
 * Constant and Player, which some tests reset first. Apps are installed and conditions awaited
 * with helpers from VtJobsTest.
 */
package com.dc.app.vt;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dc.app.vt.phone.CallSetFragment;
import com.dc.app.vt.phone.ContactSelectActivity;
import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.app.vt.phone.bean.ContactsInfo;
import com.dc.app.vt.phone.manager.CallSetManager;
import com.dc.app.vt.phone.manager.ContactsManager;
import com.dc.app.vt.plugin.AppFragment;
import com.dc.app.vt.plugin.MainVTActivity;
import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.app.vt.qqmusic.QQMusicMainActivity;
import com.dc.app.vt.qqmusic.constant.Constant;
import com.dc.app.vt.qqmusic.enums.PlayModeEnum;
import com.dc.app.vt.qqmusic.player.Player;
import com.dc.app.vt.qqmusic.player.PlayerService;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VtRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactsGroupNumbersSortByPinyinAndMatchNamePinyinInitialsOrNumber() {
        // Five rows: contact 1 appears twice with two numbers, and one name starts with digits.
        TableProvider.register("com.android.contacts")
                .row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "张三", Phone.NUMBER, "13800000001")
                .row(Phone.CONTACT_ID, 3L, Phone.DISPLAY_NAME, "李四", Phone.NUMBER, "10086")
                .row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "张三", Phone.NUMBER, "13800000002")
                .row(Phone.CONTACT_ID, 2L, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "10010")
                .row(Phone.CONTACT_ID, 4L, Phone.DISPLAY_NAME, "110 报警", Phone.NUMBER, "110");
        List<ContactsInfo> contacts = ContactsManager.getContacts(app);
        List<String> keys = new ArrayList<>();
        for (ContactsInfo c : contacts) {
            // The first char of each sort key joined with the name gives one key per contact.
            keys.add(c.sortKey.substring(0, 1) + c.personName);
        }
        // Contact 1's two rows merge into one entry, and the digit-led name sorts first under #
        // before B, L and Z.
        assertEquals(Arrays.asList("#110 报警", "BBob", "L李四", "Z张三"), keys);
        ContactsInfo zhang = contacts.get(3);
        assertEquals(Arrays.asList("13800000001", "13800000002"), zhang.numbers);

        // The name's first char, its initials in either case, the surname's pinyin, a fragment of
        // the full pinyin and a number's tail all match.
        for (String hit : new String[]{"张", "zs", "ZS", "zhang", "gsan", "0002"}) {
            assertTrue(hit, ContactsManager.contains(zhang, hit));
        }
        assertFalse(ContactsManager.contains(zhang, "ls"));
        assertTrue(ContactsManager.contains(contacts.get(2), "ls"));
        assertTrue(ContactsManager.contains(contacts.get(1), "bo"));
    }

    @Test
    public void pickerSavesASpeedDialSlotAndUncheckingClearsIt() throws Exception {
        TableProvider.register("com.android.contacts").row(Phone.CONTACT_ID, 2L, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "10010");
        // Clears the static contacts list so the picker does not use contacts left by another
        // test.
        ContactsManager.contactsInfos = new ArrayList<>();
        // Order 3 names the speed-dial slot the pick is saved to.
        Intent pick = new Intent(app, ContactSelectActivity.class).putExtra("order", 3);
        pickFirstAndFinish(pick);
        CallSetInfo slot = CallSetManager.getCallSet(3);
        assertEquals("Bob", slot.personName);
        assertEquals("10010", slot.number);
        List<CallSetInfo> all = CallSetManager.getAllCallSet();
        assertEquals(4, all.size());
        // Four slots with only index 2 filled, so order 3 maps to the third slot.
        assertTrue(all.get(0).isEmpty && all.get(1).isEmpty && !all.get(2).isEmpty && all.get(3).isEmpty);

        // Reopened on the slot's contact, the row starts checked: a tap unchecks it.
        pickFirstAndFinish(pick.putExtra("call_set_name", "Bob").putExtra("call_set_number", "10010"));
        // Opened with the slot's name and number, the tap unchecks the row and finishing clears
        // slot 3.
        assertTrue(CallSetManager.getCallSet(3).isEmpty);
    }

    @Test
    public void speedDialPickedAcrossARecreationFillsTheTappedSlot() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallSetFragment(), "slots").commitNow();
        ListView slots = host.get().getSupportFragmentManager().findFragmentByTag("slots").getView().findViewById(R.id.listView);
        // Taps the slot at position 1 to start a pick.
        slots.performItemClick(null, 1, 1);
        // After recreation the fragment found by its tag is a new instance.
        host.recreate();
        // Saves the pick for order 2, which maps to position 1 as order 3 mapped to index 2 above.
        CallSetManager.saveCallSetNumber(2, "李四", "10086");
        Fragment again = host.get().getSupportFragmentManager().findFragmentByTag("slots");
        // Request code 1 with RESULT_OK reaches the new fragment, which must show the saved
        // contact at position 1.
        again.onActivityResult(1, Activity.RESULT_OK, null);
        ListView list = again.getView().findViewById(R.id.listView);
        assertEquals("李四", ((CallSetInfo) list.getAdapter().getItem(1)).personName);
    }

    /**
     * Opens the picker, waits for its single row, taps row 0 with its own view, then taps finish;
     * callers set the contacts table to one row.
     */
    private void pickFirstAndFinish(Intent pick) throws Exception {
        ContactSelectActivity select = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        final ListView list = select.findViewById(R.id.listView);
        VtJobsTest.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        select.findViewById(R.id.tvFinish).performClick();
    }

    @Test
    public void addedAppsComeFirstInTheirSavedOrder() {
        VtJobsTest.installApp(app, "com.example.a", "A");
        VtJobsTest.installApp(app, "com.example.b", "B");
        VtJobsTest.installApp(app, "com.example.c", "C");
        // Loads the added apps before the first sort.
        AppManager.findAddedApps(app);
        List<ResolveInfo> all = AppManager.getSortedAllApps(app);
        ResolveInfo a = pick(all, "com.example.a");
        ResolveInfo c = pick(all, "com.example.c");
        // Saves C then A as the added apps, in that order.
        AppManager.saveAppPackages(Arrays.asList(c, a));

        AppManager.findAddedApps(app);
        assertEquals("com.example.c", AppManager.addedApps.get(0).activityInfo.packageName);
        assertEquals("com.example.a", AppManager.addedApps.get(1).activityInfo.packageName);
        List<ResolveInfo> sorted = AppManager.getSortedAllApps(app);
        // The sorted list puts the very added objects first, not copies.
        assertSame(AppManager.addedApps.get(0), sorted.get(0));
        assertSame(AppManager.addedApps.get(1), sorted.get(1));
        // An added app is not listed again among the rest, and B follows the two added apps.
        assertEquals(1, count(sorted, "com.example.a"));
        assertTrue(sorted.indexOf(pick(sorted, "com.example.b")) >= 2);
    }

    @Test
    public void launcherRestoredAfterProcessDeathLoadsTheAddedApps() throws Exception {
        VtJobsTest.installApp(app, "com.example.radio", "Radio");
        AppManager.findAddedApps(app);
        // Saves the radio as the only added app before the launcher opens.
        AppManager.saveAppPackages(Arrays.asList(pick(AppManager.getSortedAllApps(app), "com.example.radio")));
        ActivityController<MainVTActivity> first = Robolectric.buildActivity(MainVTActivity.class).setup();
        VtJobsTest.waitFor(() -> ((ViewPager) first.get().findViewById(R.id.viewPager)).getAdapter().getCount() == 2);
        Bundle saved = new Bundle();
        // Saves instance state and destroys the first launcher, as on process death.
        first.pause().saveInstanceState(saved).stop().destroy();
        List<?> observers = ReflectionHelpers.getField(NetworkMgr.getInstance(), "observers");
        // After destroy the launcher's network observer is no longer among NetworkMgr's observers.
        assertFalse(observers.contains(ReflectionHelpers.getField(first.get(), "networkObserver")));
        // A new process: the static list is empty again.
        AppManager.addedApps = new ArrayList<>();
        // The new launcher is set up from the saved bundle.
        MainVTActivity restored = Robolectric.buildActivity(MainVTActivity.class).setup(saved).get();
        // The app page shows the radio and the add cell.
        VtJobsTest.waitFor(() -> {
            for (Fragment f : restored.getSupportFragmentManager().getFragments()) {
                if (f instanceof AppFragment && f.getView() != null
                        && ((GridView) f.getView().findViewById(R.id.gridView)).getAdapter().getCount() == 2) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Returns the entry for the package, or fails the test with the package name.
     */
    private static ResolveInfo pick(List<ResolveInfo> apps, String packageName) {
        for (ResolveInfo info : apps) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return info;
            }
        }
        throw new AssertionError(packageName);
    }

    /**
     * Counts the entries listed for one package.
     */
    private static int count(List<ResolveInfo> apps, String packageName) {
        int n = 0;
        for (ResolveInfo info : apps) {
            n += info.activityInfo.packageName.equals(packageName) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playModeButtonCyclesAndEachModePicksTheNextSong() {
        // Starts in ORDER so the three clicks give a known sequence.
        Constant.playModeEnum = PlayModeEnum.ORDER;
        // No player service here: the page works without it.
        Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayerService.class));
        QQMusicMainActivity music = Robolectric.buildActivity(QQMusicMainActivity.class).setup().get();
        PlayModeEnum[] seen = new PlayModeEnum[3];
        // From ORDER the clicks run SINGLE_CYCLE, SHUFFLE and back to ORDER.
        for (int i = 0; i < 3; i++) {
            music.findViewById(R.id.play_mode_img).performClick();
            seen[i] = Constant.playModeEnum;
        }
        assertEquals(Arrays.asList(PlayModeEnum.SINGLE_CYCLE, PlayModeEnum.SHUFFLE, PlayModeEnum.ORDER), Arrays.asList(seen));

        Player player = Player.getInstance();
        // Resets the shared Player so no service or songs from elsewhere remain.
        player.setPlayerService(null);
        player.cleanData();
        List<QPlayAutoSongListItem> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            QPlayAutoSongListItem s = new QPlayAutoSongListItem();
            s.ID = "song" + i;
            songs.add(s);
        }
        player.setPlayData(songs);
        player.playIndex = 2;
        // In ORDER mode, next from the last of three songs wraps to 0, and previous from 0 wraps
        // back to 2.
        player.next();
        assertEquals(0, player.playIndex);
        player.previous(app);
        assertEquals(2, player.playIndex);
        Constant.playModeEnum = PlayModeEnum.SINGLE_CYCLE;
        // In SINGLE_CYCLE mode next keeps index 2, while nextPlay still moves on, wrapping to 0.
        player.next();
        assertEquals(2, player.playIndex);
        player.nextPlay(app);
        assertEquals(0, player.playIndex);
        // Restores the static mode for the other tests.
        Constant.playModeEnum = PlayModeEnum.ORDER;
    }
}
