package com.alnolor.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Observable;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * This class needs to be able to:
 *  - Attempt to open a socket connection to the server
 *  - In the meantime, keep a queue of commands in case it is ever used
 *  - Once connected, log on and then be able to act as the valve
 *      between the queue and the server
 *  - Pass messages back to the UI (probably via the Observe class) so
 *      any errors can be handled
 *
 */
public class TcpComm extends Observable {
    private static final String TAG = "TcpComm";

    // Socket information
    private static final String iconHost = "remote-server.example";
    private static final int iconPort = 8000;

    // Login information
    private static String username_ = null;
    private static String password_ = null;

    // Async task to run the communication thread. The socket and the queue are shared by the UI
    // thread and the task's thread.
    private static TcpCommAsync tcp_comm_async_;
    private static volatile Socket socket_;

    // Communication queue
    private static final ConcurrentLinkedQueue<TcpPacket> comm_queue_ = new ConcurrentLinkedQueue<>();

    // Status flags
    public static boolean logged_in = false;
    private int bad_packet_count_ = 0;

    // Error codes
    private static final int ERROR_NONE = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_LOGON = 2;
    public static final int ERROR_CONNECTION = 3;
    public static final int ERROR_NO_INTERNET = 4;
    private static final int ERROR_RECONNECT = 5;

    // Needed for checking for data connection
    public static Context context;

    public void setLogin(String username, String password) {
        username_ = username;
        password_ = password;
    }

    public String getUsername() {
        return username_;
    }

    public String getPassword() { return password_; }

    public void openConnection() {
        tcp_comm_async_ = new TcpCommAsync();
        tcp_comm_async_.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sendPacket(TcpPacket packet) {
        // The socket will not have opened (and thus not logged in) if the user has just taken the
        // fire out of standby (thus causing a wake up command to be sent in the Fire class). So we
        // have to trigger it to open and log in.
        if (!logged_in) {
            openConnection();
        }

        // Limit the queue size so packets can't pile up without bound
        if (comm_queue_.size() < 30) {
            Log.d(TAG, "Added packet to queue");
            comm_queue_.add(packet);
        }
    }

    public void cleanUp() {
        Log.d(TAG, "cleanUp() called");

        // Clear the queue
        comm_queue_.clear();

        // Cancel task
        tcp_comm_async_.cancel(true);

        // Close the socket
        closeSocket();

        logged_in = false;
    }

    public void resetConnection() {
        Log.d(TAG, "resetConnection() called");

        cleanUp();
        openConnection();
    }

    public void closeSocket() {
        // Close the Java socket
        try {
            if (socket_ != null)
                socket_.close();
        } catch(Exception e) {
            Log.e(TAG, "Failed to close TCP socket");
        }

        // Nullify object so is created again when actually needed again
        if (socket_ != null) {
            socket_ = null;
        }
    }

    /*
     * This task runs in the background and manages the connection and the communication
     */
    public class TcpCommAsync extends AsyncTask<Void, TcpPacket, Integer>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int error_code = 0;

            while (true) {
                // Check for cancellation
                if (this.isCancelled()) {
                    return ERROR_NONE;
                }

                // If we have no connection, attempt to open socket
                if (socket_ == null) {
                    error_code = connect();
                    if (error_code > 0) return error_code;
                }

                // If there are no packets to send, just listen
                if (comm_queue_.isEmpty()) {
                    error_code = receive();
                    // A timeout is not a failure, just keep listening. This is why
                    // error_code > 1 instead of > 0, we only fail on 2+.
                    if (error_code > 1) {
                        Log.e(TAG, "Error encountered while simply listening");
                        return error_code;
                    }
                }
                // If there are TCP packets to be sent, send the 1st
                else {
                    // Retrieve a packet and remove it from the queue
                    TcpPacket packet = comm_queue_.poll();

                    // A packet that could not be sent ends the task with the error
                    error_code = send(packet);
                    if (error_code > 0) return error_code;
                }

                // Give up on this connection after too many invalid packets in a row
                if (bad_packet_count_ > 4) {
                    return ERROR_RECONNECT;
                }
            }
        }

        @Override
        protected void onProgressUpdate(TcpPacket... packet) {
            // Received packets are passed on to the observers. A logon reply is handled
            // separately so a failed logon is reported as an error code.

            // If the first byte of data is 0, it means not logged in so we need to log in
            setChanged();

            byte[] reply_data = packet[0].getData();
            if (packet[0].getReplyCommand() == TcpPacket.REPLY_LOG_ON &&
                (reply_data == null || reply_data.length == 0 || reply_data[0] == 0x00)) {
                notifyObservers(ERROR_LOGON);
            }

            else {
                notifyObservers(packet[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer error_code) {
            super.onPostExecute(error_code);

            // If the were errors, handle them, otherwise just close connection
            if (error_code > 0) {
                Log.e(TAG, "Asynctask finished with error #" + error_code);
            } else {
                Log.d(TAG, "Asynctask finished");
            }

            cleanUp();

            setChanged();
            notifyObservers(error_code);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            Log.d(TAG, "Asynctask cancelled");

            cleanUp();
        }

        /*  Connect() will open a Socket to the iot server, send the login request, wait for a reply
            and then return, allowing continuous communication.
            It will be called directly by doInBackground(), a separate thread. */
        private int connect() {
            try {
                Log.d(TAG, "Attempting connection...");

                // If we don't already have an active connection, make one
                if (socket_ == null) {
                    socket_ = new Socket(iconHost, iconPort);
                    socket_.setSoTimeout(2000);
                }

                // Compile login command packet
                byte[] username_bytes = username_.getBytes();
                byte[] password_bytes = password_.getBytes();
                byte[] data = new byte[username_bytes.length + password_bytes.length + 2];

                System.arraycopy(username_bytes, 0, data, 0, username_bytes.length);
                data[username_bytes.length] = 0x00;
                System.arraycopy(password_bytes, 0, data, username_bytes.length + 1, password_bytes.length);
                data[data.length - 1] = 0x00;

                send(new TcpPacket(TcpPacket.CMD_LOG_ON, data));

                // Receive once, then retry up to 5 more times
                int error_code = receive();

                for (int i = 5; ((error_code > 0) && (i > 0)); error_code = receive(), i--) {
                    Log.d(TAG, "Waiting for reply... " + i);
                }

                if (error_code > 0)
                    Log.e(TAG, "Received no reply to logon command");

                return error_code;
            } catch (Exception e) {
                Log.e(TAG, "Error connecting to server");
                return ERROR_CONNECTION;
            }
        }

        /*  send() will byte stuff an assembled packet and write it to the socket.
            It will be called directly by doInBackground(), a separate thread. */
        private int send(TcpPacket packet) {
            if (!Network.haveInternetAccess(context)) {
                Log.e(TAG, "No internet connection");
                return ERROR_NO_INTERNET;
            }

            try {
                // Create output stream from socket
                OutputStream output_stream = socket_.getOutputStream();

                // Byte stuff the packet
                byte[] stuffed_packet = Dle.stuff(packet.getBytes(), packet.getLength());

                // Printing goodness, but never the login credentials
                if (packet.getReplyCommand() == TcpPacket.REPLY_LOG_ON) {
                    Log.d(TAG, "Sending logon packet");
                } else {
                    Log.d(TAG, "Sending: " + Util.toHexString(stuffed_packet));
                }

                // Send the packet
                output_stream.write(stuffed_packet);
            } catch (Exception e) {
                // Also a socket that cleanUp has closed and nulled meanwhile
                Log.e(TAG, "Error sending TCP packet");
                return ERROR_CONNECTION;
            }
            return ERROR_NONE;
        }

       /*  receive() will wait for a TCP packet, unstuff it and then pass it on to the
           main UI thread.
           It will be called directly by doInBackground(), a separate thread. */
        private int receive() {
            try {
                // Create input stream from socket
                InputStream input_stream = socket_.getInputStream();

                Log.d(TAG, "Listening for TCP... ");

                byte[] data = Dle.unstuff(input_stream);

                // If the received packet was valid
                if (data != null) {
                    bad_packet_count_ = 0;

                    // Printing goodness
                    Log.d(TAG, "Received packet (unstuffed): " + Util.toHexString(data));
                    // Create a packet from data
                    TcpPacket packet = new TcpPacket(data);

                    // Notify this class using the progress update (changed() thing is actually here)
                    publishProgress(packet);
                }
                else {
                    bad_packet_count_++;

                    Log.d(TAG, "Received invalid packet");

                    // Sleep for a little bit before listening again
                    try {
                        Thread.sleep(300);
                    } catch(InterruptedException e) {
                        Log.d(TAG, e.getClass() + ", Had trouble sleeping");
                    }
                }
            } catch (Exception e) {
                // If it was just a timeout, return that and ping listen again
                if (e instanceof SocketTimeoutException) {
                    return ERROR_TIMEOUT;
                }
                // The error was something else, like server closed the socket
                else {
                    Log.e(TAG, "Error receiving TCP packet: " + e.getClass());
                    return ERROR_CONNECTION;
                }
            }

            return ERROR_NONE;
        }
    }
}
