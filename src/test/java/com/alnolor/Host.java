package com.alnolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnolor.activity.PairedFires;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The phone's side of a test or of the start: its WiFi, the passing of real time on the main
 * looper, and what a screen shows.
 */
public class Host {
    /** 10.77.0.1/24, little-endian as DhcpInfo holds it: the fire stand-ins' network. */
    public static final int FIRES_NETWORK_IP = 0x01004d0a;
    /** 127.0.0.1/8: a network on which no fire answers. */
    public static final int LOOPBACK_IP = 0x0100007f;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Connects the phone's WiFi to the network of ip, with a netmask of prefix bits. */
    public static void wifi(int ip, int prefix) {
        if (ip == FIRES_NETWORK_IP) requireFiresNetwork();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip;
        dhcp.netmask = (int) ((1L << prefix) - 1);
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Nothing may be sent to the fires' network unless it is the stand-ins' own. */
    private static void requireFiresNetwork() {
        try {
            if (NetworkInterface.getByInetAddress(InetAddress.getByName("10.77.0.1")) == null) {
                throw new IllegalStateException("The fire stand-ins are not running: bash stubs/start.sh");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of a status reply that the fire stand-in at ip gives, asked for on a socket of the test's own. */
    public static byte[] fireStatus(String ip) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            byte[] frame = {0x47, 0x31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x46};
            socket.send(new DatagramPacket(frame, 15, InetAddress.getByName(ip), 3300));
            DatagramPacket reply = new DatagramPacket(new byte[15], 15);
            socket.receive(reply);
            return Arrays.copyOfRange(reply.getData(), 3, 14);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the connection to the remote server that a test opened: it is static and would outlive the test. */
    public static void disconnect() {
        if (PairedFires.tcp_comm != null) PairedFires.tcp_comm.cleanUp();
        PairedFires.tcp_comm = null;
    }

    /** Lets real time pass while the main looper runs what is due. */
    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Runs the main looper until condition holds or timeout ms have passed; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks a button of the dialog shown, and lets the main looper deliver the click. */
    public static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle(0);
    }

    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The title, then each shown view with text or a known overlay, a line each, then any dialog. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "\n");
        describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), out);
        if (dialogMessage() != null) out.append("Dialog: ").append(dialogMessage()).append('\n');
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (id.endsWith("Dialog") || id.endsWith("_layout") && !id.startsWith("fire_row")) out.append("[").append(id).append("]\n");
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")");
            if (view instanceof CompoundButton) out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            if (!view.isEnabled()) out.append(" (disabled)");
            out.append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), id.equals("fire_row_layout") ? row : out);
            if (row.length() > 0) out.append(row.toString().trim().replace('\n', ' ')).append('\n');
        }
    }
}
