/*
 * Tests the phone's transfer Server from the car unit's side, using the library Client over
 * loopback or a raw socket. MainKit.start brings up the phone side, MainKit.broadcasts records the
 * message and response broadcasts in arrival order, and until polls for a condition. connectCar
 * waits for the server socket and then for both send threads. tearDown stops everything after each
 * test so the next one can bind port 21212 again.
 */
package com.dc.heijian.m.main.app.main;

import android.content.Intent;

import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.lib.statistics.StatisticsSPUtils;
import com.dc.lib.transfer.Client;
import com.dc.lib.transfer.Server;
import com.dc.lib.transfer.constants.Constant;
import com.dc.lib.transfer.enums.KEY_ENUM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.dc.heijian.m.main.app.main.MainKit.app;
import static com.dc.heijian.m.main.app.main.MainKit.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The car unit on the phone's transfer server (TCP 21212), played through the transfer library's
 * Client on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CarUnitTransferTest {
    /**
     * Received frames and acknowledgements are recorded separately, so a test can check that an
     * acknowledgement never shows up as a message.
     */
    private final List<Intent> messages = MainKit.broadcasts(Constant.RECEIVE_MESSAGE_ACTION);
    private final List<Intent> acks = MainKit.broadcasts(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION);

    @After
    public void tearDown() {
        // Stopping after each test frees the fixed port for the next test's server.
        MainKit.stop();
    }

    private static void connectCar() {
        // Port 21212 is fixed: a run of other tests at the same moment can hold it.
        until(() -> Server.getInstance().server != null && !Server.getInstance().server.isClosed());
        Client.getInstance().startClient("127.0.0.1", app());
        // Both send threads exist only once the connection is up on both ends.
        until(() -> Server.getInstance().sendThread != null && Client.getInstance().sendThread != null);
    }

    /** "key=message" of the broadcasts, in arrival order. */
    private static List<String> of(List<Intent> intents) {
        // E.g. a CAR_MESSAGE broadcast carrying "second" becomes "CAR_MESSAGE=second".
        List<String> got = new ArrayList<>();
        for (Intent i : intents) {
            got.add(i.getStringExtra(Constant.KEY) + "=" + i.getStringExtra(Constant.MESSAGE));
        }
        return got;
    }

    @Test
    public void adToTheCarUnit() throws Exception {
        MainKit.start();
        File ad = new File(app().getFilesDir(), "vtAdFile/vtAd.png");
        // Waits for the ad picture to be stored on the phone, so the CAR_AD request can be
        // answered with the file.
        until(() -> ad.length() > 0);
        connectCar();
        Client.getInstance().sendMessage(KEY_ENUM.CAR_AD.toString(), "{}");

        String file = "MOBILE_TO_VT_ADFILE|vtAd.png";
        // Three acknowledgements: the phone's for CAR_AD and the car unit's for the two frames the
        // phone sends back.
        until(() -> acks.size() == 3);
        assertEquals(KEY_ENUM.CAR_AD + "={}", of(messages).get(0));
        // The ad message carries the stored vtAdInfo text unchanged.
        assertEquals("MOBILE_TO_VT_ADMSG=" + SPUtils.getInstance().getString("vtAdInfo"), of(messages).get(1));
        // Only the part before "=" is compared, since the message of the file frame is not checked
        // here.
        assertEquals(file, of(messages).get(2).split("=")[0]);
        // The copy received on the car side matches the phone's file byte for byte.
        assertArrayEquals(Files.readAllBytes(ad.toPath()), Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, "vtAd.png").toPath()));
        // Each frame answered: the phone's "1", the car unit's "0".
        assertEquals("[CAR_AD=1, MOBILE_TO_VT_ADMSG=0, " + file + "=0]", of(acks).toString());
    }

    @Test
    public void carUnitProfileAndSignIn() throws Exception {
        MainKit.start();
        connectCar();
        Client.getInstance().sendMessage("usb_screen", "{\"mManufacture\":\"CarMaker\",\"mLinkMode\":\"USB\"}");
        Client.getInstance().sendMessage(KEY_ENUM.CAR_SIGN.toString(), "{\"newDeviceSeriesNo\":\"car1\",\"solutionProvider\":\"D007\"}");
        // The profile reached the cloud; the car unit's partner code is kept for its ads.
        until(() -> SPUtils.getInstance("carnet").getString("usb_profile_up_success").contains("\"mManufacture\":\"CarMaker\""));
        // The partner code from the sign-in frame ends up in the statistics preferences.
        until(() -> "D007".equals(StatisticsSPUtils.getValue(app(), "solutionProvider")));
    }

    @Test
    public void framesKeepTheirBoundsAndAreAcknowledged() throws Exception {
        MainKit.start();
        connectCar();
        File log = new File(app().getCacheDir(), "logs/car.log");
        log.getParentFile().mkdirs();
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // Values 0 to 255 repeating over 3000 bytes, so a lost, doubled or reordered chunk
            // changes the compared bytes.
            bytes[i] = (byte) i;
        }
        Files.write(log.toPath(), bytes);
        // A file over several reads, then two texts right behind it.
        Client.getInstance().sendFile("CAR_LOG|1", log.getPath());
        Client.getInstance().sendMessage("CAR_MESSAGE", "第一条");
        Client.getInstance().sendMessage("CAR_MESSAGE", "second");

        until(() -> acks.size() == 3);
        assertEquals("CAR_LOG|1", messages.get(0).getStringExtra(Constant.KEY));
        // A file frame is marked with TYPE 1, the same value the hand-written frame below starts
        // with.
        assertEquals(1, messages.get(0).getIntExtra(Constant.TYPE, -1));
        assertArrayEquals(bytes, Files.readAllBytes(new File(Constant.SAVE_FILE_PATH, "car.log").toPath()));
        assertEquals("[CAR_MESSAGE=第一条, CAR_MESSAGE=second]", of(messages.subList(1, 3)).toString());
        // Acknowledgements come back as responses, never as messages.
        assertEquals("[CAR_LOG|1=1, CAR_MESSAGE=1, CAR_MESSAGE=1]", of(acks).toString());
        // Exactly three messages: none of the three acknowledgements was also broadcast as a
        // message.
        assertEquals(3, messages.size());
    }

    @Test
    public void fileCutShortByTheCarUnitIsDropped() throws Exception {
        MainKit.start();
        until(() -> Server.getInstance().server != null && !Server.getInstance().server.isClosed());
        try (Socket car = new Socket("127.0.0.1", 21212)) {
            DataOutputStream out = new DataOutputStream(car.getOutputStream());
            // The frame is written field by field: type byte 1, key, sender, declared length 3000,
            // file name, then only 1000 bytes of content; writeUTF prefixes each string with a
            // two-byte length.
            out.writeByte(1);
            out.writeUTF("CAR_LOG|1");
            out.writeUTF("client");
            out.writeLong(3000);
            out.writeUTF("cut.log");
            out.write(new byte[1000]);
            out.flush();
            // The car unit goes away a third of the way through the file.
            car.shutdownOutput();
            // Waits for the server's receive thread to end after reading the short file.
            until(() -> Server.getInstance().receiveThread != null && !Server.getInstance().receiveThread.isAlive());
        }
        // Delivers anything already posted to the main looper, so a late broadcast would be
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, messages.size());
        // No partial file is left behind under the save path.
        assertFalse(new File(Constant.SAVE_FILE_PATH, "cut.log").exists());
    }
}
