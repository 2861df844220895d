/*
 * Sends and receives fixed 15-byte UDP datagrams on port 3300, either to one IPv4 address or to
 * the Wi-Fi subnet's broadcast address worked out from DHCP info. A single socket bound to that
 * same port is opened in the constructor, with up to three attempts. listenForResponses waits up
 * to 1500 ms, keeps the first 15 bytes and records the sender, which getLastIp then returns. A
 * timeout closes the socket, after which isSocketClosed reports true and later sends and receives
 * only log their failure.
 */
package com.alnolor.util;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class UdpComm {
    private static final String TAG = "UdpComm";
    private static final int DISCOVERY_PORT = 3300;
    private static final int TIMEOUT_MS = 1500;


    private final WifiManager wifi_;
    private DatagramSocket socket_;
    private InetAddress last_ip_;

    public UdpComm(WifiManager wifi, boolean permit_broadcast) {
        wifi_ = wifi;

        try {
            // The local port is the same as the destination port, so replies sent back to that
            // port arrive on this socket. If the port is already bound, this throws, which is why
            // the attempts below wait 500 ms and then 1000 ms. If every attempt fails, socket_
            // stays null, and each later call fails inside its catch block.
            socket_ = new DatagramSocket(DISCOVERY_PORT);
            socket_.setBroadcast(permit_broadcast);
            socket_.setSoTimeout(TIMEOUT_MS);
        } catch (IOException i) {
            Log.e(TAG, "Could not open socket at port " + DISCOVERY_PORT + ", trying again in 500ms...");

            try {
                Thread.sleep(500);
            } catch(InterruptedException e) {
                Log.d(TAG, e.getClass() + ", Had trouble sleeping");
            }

            try {
                socket_ = new DatagramSocket(DISCOVERY_PORT);
                socket_.setBroadcast(permit_broadcast);
                socket_.setSoTimeout(TIMEOUT_MS);
            } catch(IOException i2) {
                Log.e(TAG, "Grrr! Still couldn't open socket at port, third time lucky... " + DISCOVERY_PORT);
            }

            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                Log.d(TAG, e.getClass() + ", Had trouble sleeping");
            }

            try {
                socket_ = new DatagramSocket(DISCOVERY_PORT);
                socket_.setBroadcast(permit_broadcast);
                socket_.setSoTimeout(TIMEOUT_MS);
            } catch(IOException i3) {
                Log.e(TAG, "Giving up on this socket stuff! " + DISCOVERY_PORT);
            }
        }
    }

    public void sendBroadcastPacket(byte[] message) {
        try {
            // Create a packet and set it to u-send
            DatagramPacket packet = new DatagramPacket(message, 15,
                    getBroadcastAddress(), DISCOVERY_PORT);
            Log.d(TAG, "Sending data " + Util.toHexString(message) + " to " + getBroadcastAddress());
            socket_.send(packet);
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + ", Could not send packet");
        }
    }

    public void sendPacket(byte[] message, String ip) {
        Log.d(TAG, "Sending data " + Util.toHexString(message) + " to " + ip);
        try {
            // Create a packet and set it to u-send
            InetAddress destination = InetAddress.getByAddress(ipStringToBytes(ip));
            DatagramPacket packet = new DatagramPacket(message, 15,
                    destination, DISCOVERY_PORT);
            socket_.send(packet);
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + ", Could not send packet");
        }
    }

    public byte[] listenForResponses() {
        byte[] buffer = new byte[1024];
        byte[] message = new byte[15];

        try {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // This blocks for at most TIMEOUT_MS. On a timeout, message is still the fresh 15 zero
            // bytes and last_ip_ keeps its earlier value.
            socket_.receive(packet);
            // Only 15 of up to 1024 bytes are kept. If the datagram was shorter, the rest comes
            // from the fresh buffer and is zero.
            System.arraycopy(packet.getData(), 0, message, 0, 15);
            last_ip_ = packet.getAddress();
            Log.d(TAG, "Received response " + Util.toHexString(message) + " from " + last_ip_.getHostAddress());
        } catch (SocketTimeoutException e) {
            // Okay so, the socket has timed out so I disconnect and close it
            socket_.disconnect();
            socket_.close();
        } catch (Exception e) {
            // Don't really know what could result in this
            Log.e(TAG, e.getClass() + " Error listening for packet");
        }

        return message;
    }

    // Works out the broadcast address of the wifi network from the dhcp info
    public InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcp = wifi_.getDhcpInfo();
        // Handle null dhcp
        if (dhcp == null) {
            Log.d(TAG, "Could not get dhcp info");
            return null;
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    public boolean isSocketClosed() {
        try {
            // If socket_ is null this throws, and the method then returns true as though the
            // socket were closed.
            return socket_.isClosed();
        } catch(Exception e) {
            Log.e(TAG, e.getClass() + " Error checking socket");
        }
        // If an error occured in try clause, socket is presumably closed
        return true;
    }

    public String getLastIp() {
        // Only valid after listenForResponses has received a datagram; until then last_ip_ is
        // null.
        return last_ip_.getHostAddress();
    }

    public byte[] ipStringToBytes(String ipString) {
        String[] parts = ipString.split("\\.");
        byte[] bytes = new byte[4];
        Arrays.fill(bytes, (byte) 0x00);

        if (parts.length != 4) {
            Log.e(TAG, "Failed to turn string '" + ipString + "' into ip address");
            return bytes;
        }

        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits, so "200" becomes (byte) -56, which has the same bit
            // pattern as 200.
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }

        return bytes;
    }

    public void closeSocket() {
        try {
            // disconnect is only called on an open socket. close runs either way and does nothing
            // on a socket that is already closed.
            if (!socket_.isClosed()) {
                socket_.disconnect();
            }
            socket_.close();
        } catch (Exception e) {
            Log.e(TAG, e.getClass() + "Error checking/closing socket");
        }
    }
}
