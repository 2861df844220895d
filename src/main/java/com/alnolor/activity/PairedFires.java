package com.alnolor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.AlnoLorApplication;
import com.alnolor.R;
import com.alnolor.fires.Fire;
import com.alnolor.fires.FireList;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireComm;
import com.alnolor.fires.LocalFireList;
import com.alnolor.fires.RemoteFire;
import com.alnolor.listener.LoginListener;
import com.alnolor.listener.OnFireClickListener;
import com.alnolor.util.CredentialStore;
import com.alnolor.util.Login;
import com.alnolor.util.Network;
import com.alnolor.util.PairedFireAdapter;
import com.alnolor.util.TcpComm;
import com.alnolor.util.TcpPacket;
import com.alnolor.util.Util;

import java.util.Observable;
import java.util.Observer;

public class PairedFires extends AppCompatActivity implements Observer, View.OnClickListener, LoginListener,
        OnFireClickListener {

    private static final String TAG = "PairedFires";
    /**
     * Identifies the LocalControl result in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCAL_CONTROL_ACTIVITY = 123;
    /**
     * Shared across the app. It is used here without a null check, except in onPause.
     */
    public static TcpComm tcp_comm;
    boolean checking_network = false;
    Button smart_heat_connect_btn;
    LocalFireList localFireList;
    Boolean isLogin = false;
    Context mCtx;
    TextView refreshText;
    LinearLayoutManager llm;
    PairedFireAdapter pairedFireAdapter;
    RecyclerView mRecyclerView;
    RelativeLayout mContainerView;
    RelativeLayout mSmartHeatConnectLayout;
    /**
     * Local fires found by the search that have no remote entry yet, keyed by serial.
     */
    private SparseArray<LocalFire> mUnpairedLocalFires;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paired_fires_screen);
        mCtx = this;
        smart_heat_connect_btn = findViewById(R.id.smartHeatConnectBtn);
        smart_heat_connect_btn.setOnClickListener(this);
        refreshText = findViewById(R.id.textView1);

        mUnpairedLocalFires = new SparseArray<>();

        // Create structure using recycler view.
        mRecyclerView = findViewById(R.id.recycler_view);
        mContainerView = findViewById(R.id.container);
        mSmartHeatConnectLayout = findViewById(R.id.smartHeatConnectLayout);

        // Sets the ToolBar Title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.list_fires);

            Drawable originalDrawable = getResources().getDrawable(R.drawable.settings);
            Bitmap bitmap = ((BitmapDrawable)originalDrawable).getBitmap();

            Drawable scaledDrawable;

            // Up to Android 8.1 the icon is scaled to 28dp. Later versions use a fixed 30 x 30
            // pixel bitmap.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                scaledDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, Util.dpToPixels
                        (this, 28), Util.dpToPixels(this, 28), true));
            } else {
                scaledDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 30, 30, true));
            }

            scaledDrawable.setTint(getResources().getColor(R.color.escea_orange));
            actionBar.setHomeAsUpIndicator(scaledDrawable);
        }
        // The application context is used so the static TcpComm does not hold this activity.
        TcpComm.context = getApplicationContext();

        localFireList = new LocalFireList(getApplicationContext());

        // Four tries of 500 ms, so this waits up to about 2 s for a network.
        if (!checking_network) networkCheck(4);
    }

    private void checkFileResult() {
        // Check for stored credentials to automatically log in to server.
        CredentialStore.Credentials credentials = CredentialStore.getCredentials(getApplicationContext());

        final Handler handler = new Handler();

        // Auto login runs only with stored credentials while not yet logged in. The outcome
        // arrives through LoginSuccess, LoginFail or LoginTimeout.
        if (credentials != null && !((AlnoLorApplication) getApplication()).logged_in) {
            // Log in to remote servers.
            new Login(this, credentials.getUsername(), credentials.getPassword());
        } else {
            smart_heat_connect_btn.setVisibility(View.VISIBLE);
        }

        mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                // Waits until the container has a real measured height, because fireListViewResize
                // sizes the list from it. The listener is removed first so the resize runs only
                // once.
                if (mContainerView.getMeasuredHeight() > 0) {
                    mContainerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    fireListViewResize();
                }
            }
        });

        // Registered so that fires found by the local search arrive in update().
        localFireList.addObserver(this);

        // When logged in, the list is filled from the server reply. Otherwise it is cleared and
        // rebuilt from local fires only.
        if (((AlnoLorApplication) getApplication()).logged_in) {
            smart_heat_connect_btn.setVisibility(View.INVISIBLE);
            // request remote fires
            requestRemoteFires();
        } else {
            // Only shows local fires
            ((AlnoLorApplication) getApplication()).fireList.getFireList().clear();
            ((AlnoLorApplication) getApplication()).fireList.AddLocalFires(localFireList.getFires());
            ((AlnoLorApplication) getApplication()).fireList.resetLocalAvailability();
        }

        findViewById(R.id.wifiDialog).setVisibility(View.VISIBLE);
        refreshText.setText("Refreshing...");
        // The refreshing overlay is hidden after 3.5 s whether or not anything was found.
        handler.postDelayed(() -> findViewById(R.id.wifiDialog).setVisibility(View.GONE), 3500);

        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        // This runs on every resume, but the divider, swipe helper and animation decoration are
        // added only the first time.
        boolean decorated = mRecyclerView.getItemDecorationCount() > 0;
        llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        if (!decorated) mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), llm.getOrientation()));

        pairedFireAdapter = new PairedFireAdapter(
                ((AlnoLorApplication)getApplication()).fireList.getFireList(), this);
        mRecyclerView.setAdapter(pairedFireAdapter);

        mRecyclerView.setHasFixedSize(true);
        // A zero change duration stops notifyItemChanged from cross-fading a row on every status
        // update.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        if (!decorated) {
            setUpItemTouchHelper();
            setUpAnimationDecoratorHelper();
        }
    }

    /**
     * Requests a remote list of the fires from the SmartHeat server. The reply is handled in
     * onTcpReceive, where the remote fires are added to the list and linked to local fires by serial.
     */
    public void requestRemoteFires() {
        // The observer is added before sending so the list reply reaches onTcpReceive. tcp_comm
        // must already be set, because unlike onPause this does not check it for null.
        tcp_comm.addObserver(this);
        TcpPacket packet = new TcpPacket(TcpPacket.CMD_LIST_FIRES, null);
        tcp_comm.sendPacket(packet);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, AppSettings.class));
        }
        else if (item.getItemId() == R.id.add_local_fire){
            if (!Network.isWifiConnected(this)) {
                showMessage("Fires can only be added if you are connected to a local WiFi network.", false);
            } else {
                startActivity(new Intent(this, LocalFireSearch.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // In order to make all the icons orange
        for (int i = 0; i < menu.size(); i ++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate() keeps the color filter on this icon from reaching other drawables that
                // share its state.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.escea_orange), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    protected void onResume(){
        // Runs on every resume. The network is rechecked, the local search is restarted on WiFi
        // and the list is rebuilt by checkFileResult.
        if (!checking_network) networkCheck(4);
        // Starts searching for local fires.
        if ( Network.isWifiConnected(this)) {
            localFireList.requestSearch();
        }
        checkFileResult();
        super.onResume();
    }

    public void fireListViewResize(){
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        // Each row is taken as 71dp and 100dp is kept free below the list. At 1 px per dp with a
        // 600 px container the cap is 500. Three fires give 213 px and ten fires are capped at
        // 500, so the list scrolls.
        if (mRecyclerView.getAdapter().getItemCount() * Util.dpToPixels(this, 71) > mContainerView.getMeasuredHeight()
                - Util.dpToPixels(this, 100)){
            params.height = mContainerView.getMeasuredHeight() - Util.dpToPixels(this, 100);
        } else {
            params.height = mRecyclerView.getAdapter().getItemCount() * Util.dpToPixels(this, 71);
        }
        mRecyclerView.setLayoutParams(params);
        // Places the SmartHeat connect area directly under the list's new height.
        mSmartHeatConnectLayout.layout(0, params.height, params.width, mContainerView.getHeight());
        mSmartHeatConnectLayout.requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smartHeatConnectBtn) {
            Intent remoteLogin = new Intent(this, RemoteLogin.class);
            remoteLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(remoteLogin);
        }
    }

    /**
     * checking_network keeps a second wait task from starting while one is running. It is cleared
     * straight away when a network is already up, and otherwise in onPostExecute or a dialog
     * button.
     */
    public void networkCheck(int seconds){
        checking_network = true;

        if (!Network.isWifiConnected(this) && !Network.isMobileDataConnected(this)){
            Object[] params= {this, seconds};
            WaitForWifi waitForConnect = new WaitForWifi();
            waitForConnect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            checking_network = false;
        }
    }

    private class WaitForWifi extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean connected = Network.isWifiConnected((Context) params[0]) || Network.isMobileDataConnected((Context) params[0]);
            int retries = (int) params[1];
            // Polls every 500 ms for at most params[1] tries, so networkCheck(4) waits about 2 s
            // and networkCheck(2) about 1 s. An interrupted sleep is logged and still uses up a
            // try.
            while (!connected && retries > 0){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getClass() + ", Had trouble sleeping");
                }
                Log.d(TAG, "WiFi connected = " + connected);
                retries--;
                connected = Network.isWifiConnected((Context) params[0]) || Network.isMobileDataConnected((Context) params[0]);
            }
            return connected;
        }

        @Override
        protected void onPostExecute(Boolean result){
            checking_network = false;
            // The local search only starts once WiFi or mobile data is up. Otherwise the user is
            // offered the settings screen or the option to exit.
            if (result) {
                localFireList.requestSearch();
            } else {
                wifiDialog();
            }
        }
    }

    public void wifiDialog(){
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) return;
        // build alert dialog
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // set message of alert dialog
        dialogBuilder.setCancelable(false)
                .setMessage("This app requires a network connection. Would you like to set up WiFi or mobile data now?")
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        checking_network = false;
                        finish();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checking_network = false;
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
        // create alert dialog
        final AlertDialog alertDialog = dialogBuilder.create();
        // show alert dialog
        alertDialog.show();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == localFireList) {
            // Called from LocalFireList when the local search found a new fire.
            if (data instanceof LocalFire) {

                // Add the LocalFire to the unpaired fires if no matching serial is found. If a matching serial is found in
                // the fire list retrieved from the remote fire server, then associated the local fire and refreshes the adapter.

                FireList fireList = ((AlnoLorApplication) getApplication()).fireList;
                LocalFire localFire = (LocalFire) data;
                // A non-null result means the server list already holds this serial, so the local
                // fire is attached to that entry instead of being parked.
                Fire fire = fireList.getFire(localFire.getSerial());
                if (fire != null) {
                    fire.setLocalFire(localFire);
                    fire.setLocalConnected(true);
                    pairedFireAdapter.notifyItemChanged(fireList.getFireList().indexOfValue(fire));
                } else {
                    // A local fire seen before any remote entry with its serial is parked here.
                    // When the list reply arrives, onTcpReceive pairs it by serial.
                    // SparseArray.append with an existing serial replaces the earlier entry.
                    mUnpairedLocalFires.append(localFire.getSerial(), localFire);
                }
            }
        }

        // Local-search updates end here. Only packets and error codes from tcp_comm go on to the
        // TCP handlers.
        if (observable != tcp_comm) {
            return;
        }
        // tcp_comm reports failures as Integer error codes and replies as TcpPacket objects. Any
        // other payload is ignored.
        if (data instanceof Integer) {
            onTcpError((Integer) data);
        } else if (data instanceof TcpPacket) {
            onTcpReceive((TcpPacket) data);
        }
    }

    @Override
    public void LoginFail() {
        smart_heat_connect_btn.setVisibility(View.VISIBLE);
        ((AlnoLorApplication) getApplication()).logged_in = false;
    }

    @Override
    public void LoginTimeout() {
        smart_heat_connect_btn.setVisibility(View.VISIBLE);
        ((AlnoLorApplication) getApplication()).logged_in = false;
    }

    @Override
    public void LoginSuccess() {
        // Both the TcpComm flag and the application flag are set, since each is read separately.
        TcpComm.logged_in = true;
        ((AlnoLorApplication) getApplication()).logged_in = true;
        smart_heat_connect_btn.setVisibility(View.INVISIBLE);
        requestRemoteFires();
    }

    @Override
    public void onFireClick(View view, int position) {
        Fire fire = pairedFireAdapter.getFireAtPosition(position);
        // if not unavailable, check firestate and move to control screen
        if (!fire.getConnectionStatus().matches("Unavailable")) {
            // A local connection is preferred over the remote one when both exist.
            if (fire.getLocalFire() != null && fire.isLocalConnected()) {
                Intent intent = new Intent(this, LocalControl.class);
                intent.putExtra("LocalFire", fire.getLocalFire());
                // Opened for a result so onActivityResult can refresh the fire's state on return.
                startActivityForResult(intent, REQUEST_CODE_LOCAL_CONTROL_ACTIVITY);
            } else if (fire.getRemoteFire() != null && fire.isRemoteConnected()) {
                Intent intent = new Intent(this, RemoteControl.class);
                intent.putExtra("Fire", fire.getRemoteFire());
                startActivity(intent);
            } else {
                Log.d(TAG, "fire clicked error");
            }
        }
    }

    public void showMessage(String s, final boolean finish_on_close){
        if (isFinishing()) return;
        // build alert dialog
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // set message of alert dialog
        dialogBuilder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (finish_on_close) finish();
                    }
                })
                .setMessage(s);
        // create alert dialog
        final AlertDialog alertDialog = dialogBuilder.create();
        // show alert dialog
        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() called.");

        // Stops TCP replies and errors from reaching this activity while it is paused. When logged
        // in, onResume registers it again through requestRemoteFires.
        if (tcp_comm != null) tcp_comm.deleteObserver(this);

        if (Network.isWifiConnected(this)) {
            LocalFireComm.cleanUp();
        }
    }

    /**
     * Handles replies from the SmartHeat server.
     * After the fire list request has been sent, the list is received and processed here,
     * as are fire status updates, which are applied to the matching fire in the FireList object.
     *
     * @param packet TcpPacket received from the SmartHeat server.
     */
    public void onTcpReceive(TcpPacket packet){
        switch (packet.getReplyCommand()) {
            case TcpPacket.REPLY_LOG_ON:
                Log.d(TAG, "Received logon command acknowledge, with success = " + packet.getData()[0]);
                break;
            case TcpPacket.REPLY_LIST_FIRES:

                // Sets up the list to be displayed after receiving information from the bytes received from the packet.
                RemoteFire fires[] = packet.getFires();

                for(RemoteFire f : fires){
                    Log.d(TAG, "Fires:" + f.getSerial());
                    ((AlnoLorApplication) getApplication()).fireList.AddRemoteFire(f);
                    // See if we can link a local fire up by serial
                    LocalFire local_fire = mUnpairedLocalFires.get(f.getSerial());
                    // There is!
                    if(local_fire != null){
                        // Looked up again after AddRemoteFire so the local fire is attached to the
                        // entry held by the FireList.
                        Fire paired_fire = ((AlnoLorApplication) getApplication()).fireList.getFire(f.getSerial());
                        paired_fire.setLocalFire(local_fire);
                        paired_fire.setLocalConnected(true);
                    }
                }
                pairedFireAdapter.notifyDataSetChanged();

                fireListViewResize();

                // request status updates
                tcp_comm.sendPacket(new TcpPacket(TcpPacket.CMD_GET_STATES, null));

                Log.d(TAG, "Received list of fires:");
                break;

            case TcpPacket.REPLY_STATUS_UPDATE:
                Log.d(TAG, "Received fire status update");
                byte[] arrayPacket = packet.getData();
                byte[] subArray = Util.subArray(arrayPacket, 0, 3);
                // The fire serial is read from the first bytes of the status data, low byte first.
                // Reversing them gives the big-endian order bytesToInt expects.
                byte[] reversedSubArray = Util.arrayReverse(subArray); // Need to reverse the array because the byte buffer from the server is in
                // in Little Endian, and the Java Integer reads numbers in Big Endian.
                int fire_serial = Util.bytesToInt(reversedSubArray);
                // Update a fire presence status.
                FireList fireList = ((AlnoLorApplication) getApplication()).fireList;
                Fire f = fireList.getFire(fire_serial);
                // Status updates for serials not yet in the FireList are logged and dropped. That
                // is why CMD_GET_STATES is only sent after the fire list has been processed.
                if (f != null) {
                    // The status word starting at byte 4 is read the same way. Only its connected
                    // flag decides presence, so a word of 3 means online and 2 means offline.
                    subArray = Util.subArray(arrayPacket, 4, 7);
                    reversedSubArray = Util.arrayReverse(subArray);
                    boolean online = (Util.bytesToInt(reversedSubArray) & TcpPacket.CONNECTED_FLAG) > 0;
                    f.setRemoteConnected(online);
                    pairedFireAdapter.notifyItemChanged(fireList.getFireList().indexOfValue(f));
                    Log.d(TAG, "Status update is for " + fire_serial + " is connected " + online);
                } else {
                    Log.d(TAG, "Status update is for " + fire_serial + " which is currently unknown.");
                }
                break;
            default:
                Log.e(TAG, "Received bogus reply command: " + packet.getReplyCommand());
                break;
        }
    }

    /**
     * Handles error codes reported for the communication with the SmartHeat server.
     *
     * @param error_code code identifying which error took place.
     */
    public void onTcpError(int error_code){
        // A timeout or a connection error tells the user, closes the connection and rechecks the
        // network. A logon error only closes the connection. No internet tells the user and
        // rechecks without closing.
        switch (error_code){
            case TcpComm.ERROR_TIMEOUT:

                showMessage("The SmartHeat server is not responding. Please try " +
                        "logging out then in again.", false);

                tcp_comm.cleanUp();
                if (!checking_network) networkCheck(2);
                break;
            case TcpComm.ERROR_LOGON:
                Log.d(TAG, "Incorrect logon credentials");
                tcp_comm.cleanUp();
                break;
            case TcpComm.ERROR_CONNECTION:
                Log.e(TAG, "Error communicating with server");
                showMessage("Communication with the SmartHeat server has stopped. " +
                        "Please try logging in again.", false);
                tcp_comm.cleanUp();
                if (!checking_network) networkCheck(2);
                break;
            case TcpComm.ERROR_NO_INTERNET:
                Log.e(TAG, "No internet connection");
                showMessage("No internet connection detected, please check your settings " +
                        "and try again.", false);
                if (!checking_network) networkCheck(2);
                break;
            default:
                Log.e(TAG, "Received bogus error: " + error_code);
                break;
        }
    }

    /**
     * This method is the way local-only fires are deleted.
     * Swiping an item to the left reveals a red background with an xMark behind it,
     * and asks for confirmation before the fire is removed.
     */
    private void setUpItemTouchHelper() {

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            // Drawables are built once on first draw and reused, because onChildDraw runs every
            // frame during a swipe.
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(PairedFires.this, R.drawable.ic_clear_24dp);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) PairedFires.this.getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                PairedFireAdapter adapter = (PairedFireAdapter)recyclerView.getAdapter();
                // Only local-only fires (a local fire and no remote fire) can be swiped away. For
                // paired or remote fires this returns 0, which disables swiping for that row.
                if (adapter.getFireAtPosition(position).getLocalFire() != null
                        && adapter.getFireAtPosition(position).getRemoteFire() == null) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                } else {
                    return 0;
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                // remove a single row from the adapter.
                final int swipedPosition = viewHolder.getAdapterPosition();
                final PairedFireAdapter adapter = (PairedFireAdapter)mRecyclerView.getAdapter();
                final Fire fire = adapter.getFireAtPosition(swipedPosition);
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(mCtx);
                dialog.setCancelable(false)
                        .setMessage("Are you sure you want to remove the fireplace '"+fire.getName()+"'?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Puts the swiped row back, because ItemTouchHelper has already
                                // animated it off screen.
                                adapter.cancelRemove(swipedPosition);
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The row is removed from the adapter and the fire from
                                // localFireList by serial. The list is then resized, because its
                                // height depends on the row count.
                                adapter.remove(swipedPosition);
                                localFireList.removeFireBySerial(fire.getSerial());
                                fireListViewResize();
                                dialog.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // not sure why, but this method gets called for viewholder that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw xMark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                // Centres the mark vertically. With a 200 px row and a 48 px icon, it starts 76 px
                // below the row top.
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * This method allows the area behind the fire to be red when swiping away a fire to delete it.
     */
    private void setUpAnimationDecoratorHelper() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time
                    // to reproduce this leave just enough items so the first one and the last one would be just a little off screen
                    // then remove one from the middle

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    // Children are visited in layout order. The last one with negative
                    // translationY is moving down and the first one with positive translationY is
                    // moving up. The gap lies between them.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // With both kinds, the gap runs from the bottom of the falling view to the top
                    // of the rising view, each at its current translated position. With only one
                    // kind, the gap lies between that view's final and current edge.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // After 3 s, the LocalFire passed back by LocalControl has its status requested and its
        // desired temperature set from "localFireState". That value is -1 when the extra is
        // absent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCAL_CONTROL_ACTIVITY){
            findViewById(R.id.wifiDialog).setVisibility(View.VISIBLE);
            refreshText.setText("Refreshing...");
            new Handler().postDelayed(() -> {
                int state = intent.getIntExtra("localFireState", -1);
                LocalFire localFire = intent.getParcelableExtra("LocalFire");
                localFire.state.requestStatus(this);
                localFire.state.setDesiredTemp(this, state);

                findViewById(R.id.wifiDialog).setVisibility(View.GONE);
            }, 3000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
