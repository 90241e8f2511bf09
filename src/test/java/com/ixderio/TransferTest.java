/*
 * Runs whole transfers inside one process. A receiving and a sending WaitingActivity find each
 * other by UDP on loopback, then two ProgressActivity screens move the chosen files over TCP, and
 * each side ends with a Success or Error dialog. The sockets and threads are real, so tests wait
 * with waitUntil, which polls and keeps idling the main looper, instead of idling once. Files to
 * send come from AppContext's shared file list, and received files land in AppContext's receive
 * directory. Other tests play one side by hand over raw sockets to check how a screen handles a
 * foreign packet, a peer hanging up, a file name with "..", a refused start or a port already in
 * use.
 */
package com.ixderio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.net.DhcpInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderio.activity.HomeActivity;
import com.ixderio.activity.ProgressActivity;
import com.ixderio.activity.SettingsActivity;
import com.ixderio.activity.WaitingActivity;
import com.ixderio.app.AppContext;
import com.ixderio.utils.Utils;
import com.pelsanor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import device.MediaProvider;

/**
 * Two phones in one run over loopback: the Wi-Fi DHCP info says 127.0.0.1 with mask 255.0.0.0,
 * so the sender broadcasts to 127.255.255.255.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        // Set on the app's own WifiManager, so the addresses the screens derive from DHCP fall on
        // loopback.
        shadowOf(AppContext.getInstance().getWifiManager()).setDhcpInfo(dhcp);
    }

    /** Runs the main looper until the condition holds, for at most 30 s of real time. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Uses real time, because the other side runs on background threads that idling the looper
        // does not advance.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the socket threads time to post to the main looper before it
            // is idled.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the next started activity, because transfers start screens from background work;
     * each call takes one intent from the queue.
     */
    private Intent nextStarted(Class<?> activity) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static ActivityController<WaitingActivity> waiting(boolean isReceive) {
        // Launches a waiting screen in receive or send mode, the way the home screen does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingActivity.class);
        intent.putExtra("isReceive", isReceive);
        return Robolectric.buildActivity(WaitingActivity.class, intent).setup();
    }

    /** The title and message of the end dialog over that screen, or null. */
    private static String endTitleAndMessage(Activity activity) {
        // Scans the dialogs shown so far and takes the first one built on that activity, so
        // dialogs from the other screen in the same run are not mixed up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogBelongsTo(dialog, activity)) {
                // Joined as "title: message", the form the asserts compare against.
                return shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
            }
        }
        return null;
    }

    private static boolean dialogBelongsTo(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        // Unwraps the theme wrapper layers down to the activity the dialog was built on; the
        // comparison is by identity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static File file(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes each file's content repeatable; a size of 0 gives an
        // empty file.
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void threeFilesGoFromSenderToReceiverByteForByte() throws Exception {
        File outbox = Files.createTempDirectory("outbox").toFile();
        List<File> files = new ArrayList<>();
        // Sizes 0, 1000 and 50000 include an empty file.
        files.add(file(outbox, "empty.txt", 0));
        files.add(file(outbox, "note.txt", 1000));
        files.add(file(outbox, "photo.jpg", 50000));
        for (File f : files) {
            AppContext.getInstance().getFileList().put(f.getPath(), f);
        }
        // Registered so the media scanner can index the received files, which the last check reads
        // back.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.txt_setting).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
        ((EditText) settings.findViewById(R.id.edit_device_name)).setText("Receiving phone");
        settings.findViewById(R.id.btn_save).performClick();

        // Receive starts a waiting screen in receive mode, then sendFiles starts one in send mode,
        // so both ends run in this one process.
        home.findViewById(R.id.btn_receive).performClick();
        ActivityController<WaitingActivity> receiverWaiting =
                Robolectric.buildActivity(WaitingActivity.class, nextStarted(WaitingActivity.class)).setup();
        home.sendFiles();
        ActivityController<WaitingActivity> senderWaiting =
                Robolectric.buildActivity(WaitingActivity.class, nextStarted(WaitingActivity.class)).setup();
        Intent first = nextStarted(ProgressActivity.class);
        Intent second = nextStarted(ProgressActivity.class);
        // The two ProgressActivity starts can come in either order, so they are told apart by
        // isReceive.
        Intent sending = first.getBooleanExtra("isReceive", true) ? second : first;
        Intent receiving = sending == first ? second : first;
        assertEquals("Receiving phone",
                ((TextView) senderWaiting.get().findViewById(R.id.text_notification)).getText().toString());
        // Both waiting screens finish once the peer has been found.
        assertTrue(senderWaiting.get().isFinishing());
        assertTrue(receiverWaiting.get().isFinishing());
        // The receiving progress screen is given the file count and the sender's address.
        assertEquals(3, receiving.getIntExtra("fileCount", 0));
        assertEquals("127.0.0.1", receiving.getStringExtra("hostAddress"));

        ActivityController<ProgressActivity> senderProgress = Robolectric.buildActivity(ProgressActivity.class, sending).setup();
        ActivityController<ProgressActivity> receiverProgress = Robolectric.buildActivity(ProgressActivity.class, receiving).setup();
        ProgressActivity sender = senderProgress.get();
        ProgressActivity receiver = receiverProgress.get();
        // Both screens turn off during the transfer, which goes on
        senderProgress.pause();
        receiverProgress.pause();
        // Waits until both end dialogs exist.
        waitUntil(() -> endTitleAndMessage(sender) != null && endTitleAndMessage(receiver) != null);

        assertEquals("Success: Wohoo! You just sent 3 files successfully !", endTitleAndMessage(sender));
        assertEquals("Success: Wohoo! You just received 3 files successfully !", endTitleAndMessage(receiver));
        for (ProgressActivity side : new ProgressActivity[]{sender, receiver}) {
            assertEquals("3", ((TextView) side.findViewById(R.id.text_current_count)).getText().toString());
            assertEquals("3", ((TextView) side.findViewById(R.id.text_total_count)).getText().toString());
        }
        for (File f : files) {
            File received = new File(AppContext.getInstance().getReceiveDir(), f.getName());
            // Each received copy, under the same name in the receive directory, must match its
            // source byte for byte.
            assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(received.toPath()));
        }
        // The received files are handed to the media scanner, which indexes the photo
        waitUntil(() -> {
            try (Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // Only photo.jpg is an image, so the first row in the images table has to point at
                // the received copy.
                return images.moveToFirst() && images.getString(0).endsWith("/Pelsanor/photo.jpg");
            }
        });
        senderProgress.stop().destroy();
        receiverProgress.stop().destroy();
    }

    @Test
    public void receiverIgnoresAForeignPacketAndAnswersASenderWithItsName() throws Exception {
        // The name the receiver is expected to put in its reply.
        AppContext.getInstance().setDeviceName("Kitchen tablet");
        ActivityController<WaitingActivity> receiver = waiting(true);
        try (DatagramSocket socket = new DatagramSocket()) {
            // The 1 s timeout lets the loop resend until the receiver is listening.
            socket.setSoTimeout(1000);
            InetAddress phone = InetAddress.getByName("127.0.0.1");
            byte[] answer = new byte[1000];
            DatagramPacket reply = new DatagramPacket(answer, answer.length);
            long end = System.currentTimeMillis() + 30000;
            String text = null;
            while (text == null) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                byte[] foreign = "hello there".getBytes();
                socket.send(new DatagramPacket(foreign, foreign.length, phone, 2562));
                // Each round sends foreign text, a startrequest signature with no count, and the
                // filesendrequest signature, and the one reply must be the answer to the last of
                // these.
                byte[] noCount = Utils.getSignature("startrequest").getBytes();
                socket.send(new DatagramPacket(noCount, noCount.length, phone, 2562));
                byte[] signal = Utils.getSignature("filesendrequest").getBytes();
                socket.send(new DatagramPacket(signal, signal.length, phone, 2562));
                try {
                    socket.receive(reply);
                    text = new String(reply.getData(), 0, reply.getLength());
                } catch (java.net.SocketTimeoutException e) {
                    // The receiver is not listening yet
                }
            }
            // The reply is the filereceiverequest signature, the " |@| " separator and the device
            // name.
            assertEquals(Utils.getSignature("filereceiverequest") + " |@| Kitchen tablet", text);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The foreign and incomplete packets did not end the waiting screen.
        assertFalse(receiver.get().isFinishing());
        receiver.destroy();
    }

    @Test
    public void receiverEndsWithErrorOnAFileNameClimbingOutOrASenderHangingUp() throws Exception {
        // Plays the sender by listening on loopback port 1987 with a backlog of 1; the receiving
        // screen connects to hostAddress.
        try (ServerSocket server = new ServerSocket(1987, 1, InetAddress.getByName("127.0.0.1"))) {
            Intent intent = new Intent(app, ProgressActivity.class)
                    .putExtra("isReceive", true).putExtra("fileCount", 1).putExtra("hostAddress", "127.0.0.1");
            ProgressActivity hungUpOn = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
            // Accepting and closing at once plays a sender that hangs up.
            server.accept().close();
            waitUntil(() -> endTitleAndMessage(hungUpOn) != null);
            assertTrue(endTitleAndMessage(hungUpOn).startsWith("Error: "));

            // A second receiver, this time taken through the handshake by hand.
            ProgressActivity receiver = Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
            try (Socket socket = server.accept()) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The receiver answers each step with 6 bytes, which are read but not checked.
                byte[] ack = new byte[6];
                out.write("file_send_start".getBytes());
                in.readFully(ack);
                // A file name that climbs one level above the receive directory.
                out.write("../escaped.txt".getBytes());
                in.readFully(ack);
                // Announces a 5-byte length for that file, then sends no content.
                out.writeLong(5);
                in.readFully(ack);
                // -1 means the receiver closed the connection rather than waiting for the content.
                assertEquals(-1, in.read());
            }
            waitUntil(() -> endTitleAndMessage(receiver) != null);
            assertTrue(endTitleAndMessage(receiver).startsWith("Error: "));
            // Nothing was written one level above the receive directory.
            assertFalse(new File(new File(AppContext.getInstance().getReceiveDir()).getParentFile(), "escaped.txt").exists());
        }
    }

    @Test
    public void senderEndsWithErrorWhenRefusedOrWhenItsPortIsTaken() throws Exception {
        File outbox = Files.createTempDirectory("outbox").toFile();
        File note = file(outbox, "note.txt", 10);
        // One selected 10-byte file is enough for the sending screen to start.
        AppContext.getInstance().getFileList().put(note.getPath(), note);
        ActivityController<ProgressActivity> sending = Robolectric.buildActivity(ProgressActivity.class,
                new Intent(app, ProgressActivity.class).putExtra("isReceive", false)).setup();
        // The sending screen listens on port 1987; the test plays the receiver and connects to it.
        try (Socket socket = new Socket("127.0.0.1", 1987)) {
            byte[] signal = new byte[15];
            // The first 15 bytes the sender writes must be file_send_start.
            new DataInputStream(socket.getInputStream()).readFully(signal);
            assertEquals("file_send_start", new String(signal));
            // Answers with something other than what the sender waits for, so it ends with an
            // error.
            socket.getOutputStream().write("busy".getBytes());
            waitUntil(() -> endTitleAndMessage(sending.get()) != null);
        }
        assertTrue(endTitleAndMessage(sending.get()).startsWith("Error: "));
        sending.pause().stop().destroy();

        // With 1987 already bound, the new sender cannot listen and shows its error during setup,
        // so no wait is needed.
        try (ServerSocket taken = new ServerSocket(1987)) {
            ProgressActivity portTaken = Robolectric.buildActivity(ProgressActivity.class,
                    new Intent(app, ProgressActivity.class).putExtra("isReceive", false)).setup().get();
            assertTrue(endTitleAndMessage(portTaken).startsWith("Error: "));
        }
    }

    @Test
    public void backDuringATransferAsksBeforeCancelling() {
        // A selected entry is enough for the sending screen to start.
        AppContext.getInstance().getFileList().put("/a", new File("/a"));
        ActivityController<ProgressActivity> sending = Robolectric.buildActivity(ProgressActivity.class,
                new Intent(app, ProgressActivity.class).putExtra("isReceive", false)).setup();

        sending.get().onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sure you want to cancel the transfer?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the transfer going.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sending.get().isFinishing());

        sending.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sending.get().isFinishing());
        sending.pause().stop().destroy();
    }
}
