/*
 * Tracks one fire's reported settings and drives request and acknowledge exchanges with it through
 * a LocalFireComm that this object observes. Each command method hands the caller's Context to the
 * comm, sends one packet to the fixed IP and resets that command's attempt counter to 1. Replies
 * come back through update: a FirePacket changes the matching field and observers are then
 * notified with false. A Byte naming a command that got no reply triggers a resend until the
 * attempt limit is reached, after which observers get true. A status reply also chains a timers
 * request, so one refresh fills both the status and the timer fields.
 */
package com.alnolor.fires;

import android.content.Context;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class FireState extends Observable implements Observer{

    private static final String TAG = "FireState";

    /**
     * The comm is created with this object and observed from the constructor, so every reply or
     * timeout it reports lands in update.
     */
    private final LocalFireComm comm_ = new LocalFireComm();
    private final String ip_;

    // Observable setting fields
    public boolean is_fire_on = false;
    public boolean is_fan_boost_on = false;
    public boolean is_flame_effect_only_on = false;
    public int desired_temp = 999;
    public int current_temp = 999;
    /**
     * Holds the requested temperature until the fire acknowledges it. desired_temp takes this
     * value only on RESPONSE_NEWSETTEMPACK, and retries resend it.
     */
    public int new_desired_temp = 999;
    public boolean is_timer1_active = false;
    public String timer1_on = "--:--";
    public String timer1_off = "--:--";
    public boolean is_timer2_active = false;
    public String timer2_on = "--:--";
    public String timer2_off = "--:--";

    // Error handling
    private final int max_attempts = 5;
    private int status_attempts;
    private int poweron_attempts;
    private int poweroff_attempts;
    private int set_temp_attempts;
    private int fan_boost_on_attempts;
    private int fan_boost_off_attempts;
    private int flame_effect_on_attempts;
    private int flame_effect_off_attempts;
    private int timer1_on_attempts;
    private int timer1_off_attempts;
    private int timer2_on_attempts;
    private int timer2_off_attempts;
    private int timers_attempts;

    /**
     * The latest Context handed in by a command method; it is passed to the comm before each send.
     */
    private Context context_;

    public FireState(String ip){
        this.ip_ = ip;
        this.comm_.addObserver(this);
    }

    /**
     * Every command method follows this shape: remember the Context, give it to the comm, send to
     * ip_, then set that command's counter to 1 so a new retry sequence starts fresh.
     */
    public void requestStatus(Context context){
        Log.d(TAG, "Requesting localFire status update");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_STATUSPLEASE, null, this.ip_));
        status_attempts = 1;
    }

    public void powerOn(Context context){
        Log.d(TAG, "Sending power on request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_POWERON, null, this.ip_));
        poweron_attempts = 1;
    }

    public void powerOff(Context context){
        Log.d(TAG, "Sending power off request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_POWEROFF, null, this.ip_));
        poweroff_attempts = 1;
    }

    /**
     * Only the low eight bits of the temperature go on the wire; for example, 22 is sent as 0x16.
     */
    public void setDesiredTemp(Context context, int new_desired_temp){
        Log.d(TAG, "Sending new desired temp request");

        // The value is stored before sending so that the retry path and the acknowledgement
        // handler both see it.
        this.new_desired_temp = new_desired_temp;
        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the new temperature request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_NEWSETTEMP, new byte[] {(byte) this.new_desired_temp}, this.ip_));
        set_temp_attempts = 1;
    }

    public void fanBoostOn(Context context){
        Log.d(TAG, "Sending fan boost on request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FANBOOSTON, null, this.ip_));
        fan_boost_on_attempts = 1;
    }

    public void fanBoostOff(Context context){
        Log.d(TAG, "Sending fan boost off request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FANBOOSTOFF, null, this.ip_));
        fan_boost_off_attempts = 1;
    }

    public void flameEffectOn(Context context){
        Log.d(TAG, "Sending flame effect only on request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FLAMEEFFECTON, null, this.ip_));
        flame_effect_on_attempts = 1;
    }

    public void flameEffectOff(Context context){
        Log.d(TAG, "Sending flame effect only off request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FLAMEEFFECTOFF, null, this.ip_));
        flame_effect_off_attempts = 1;
    }

    public void timer1On(Context context){
        Log.d(TAG, "Sending timer1 on request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER1ON, null, this.ip_));
        timer1_on_attempts = 1;
    }

    public void timer1Off(Context context){
        Log.d(TAG, "Sending timer1 off request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER1OFF, null, this.ip_));
        timer1_off_attempts = 1;
    }

    public void timer2On(Context context){
        Log.d(TAG, "Sending timer2 on request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER2ON, null, this.ip_));
        timer2_on_attempts = 1;
    }

    public void timer2Off(Context context){
        Log.d(TAG, "Sending timer2 off request");

        this.context_ = context;
        this.comm_.setContext(context_);

        // Send the update request
        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER2OFF, null, this.ip_));
        timer2_off_attempts = 1;
    }


    /**
     * Two kinds of notification arrive from the comm: a FirePacket for a parsed reply, and a Byte
     * carrying the type of a command that got no reply. Notifications from any other Observable
     * are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Update the local states
        Log.d(TAG, "Received localFire comm update notification");

        if(observable == this.comm_ && data instanceof FirePacket){
            FirePacket packet = (FirePacket) data;
            switch(packet.getType()){
                // The timers request is sent before the status fields are copied, and both happen
                // before observers hear about this packet. The timer fields fill in later, when
                // RESPONSE_TIMERS arrives.
                case FirePacket.RESPONSE_STATUS:
                    // Request the timers (We will read the returned packet)
                    this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMERSPLEASE, null, this.ip_));
                    // Each status reply restarts the timers retry sequence at 1.
                    timers_attempts = 1;

                    updateStatus(packet);
                    break;
                case FirePacket.RESPONSE_POWERONACK:
                    this.is_fire_on = true;
                    break;
                case FirePacket.RESPONSE_POWEROFFACK:
                    this.is_fire_on = false;
                    break;
                case FirePacket.RESPONSE_FANBOOSTONACK:
                    this.is_fan_boost_on = true;
                    break;
                case FirePacket.RESPONSE_FANBOOSTOFFACK:
                    this.is_fan_boost_on = false;
                    break;
                case FirePacket.RESPONSE_FLAMEEFFECTONACK:
                    this.is_flame_effect_only_on = true;
                    break;
                case FirePacket.RESPONSE_FLAMEEFFECTOFFACK:
                    this.is_flame_effect_only_on = false;
                    break;
                case FirePacket.RESPONSE_TIMER1ONACK:
                    this.is_timer1_active = true;
                    break;
                case FirePacket.RESPONSE_TIMER1OFFACK:
                    this.is_timer1_active = false;
                    break;
                case FirePacket.RESPONSE_TIMER2ONACK:
                    this.is_timer2_active = true;
                    break;
                case FirePacket.RESPONSE_TIMER2OFFACK:
                    this.is_timer2_active = false;
                    break;
                case FirePacket.RESPONSE_NEWSETTEMPACK:
                    // This copies the value saved by setDesiredTemp; the acknowledgement itself is
                    // not read for a temperature.
                    this.desired_temp = this.new_desired_temp;
                    break;
                case FirePacket.RESPONSE_TIMERS:
                    updateTimers(packet);
                    break;
                // Resends whatever the comm holds as its last sent packet, and this resend counts
                // toward no attempt counter.
                case FirePacket.RESPONSE_I_AM_A_FIRE:
                    Log.e(TAG, "Caught old I_AM_A_FIRE response, resending last packet.");
                    this.comm_.sendPacket(this.comm_.last_packet_sent);
                    break;
            }
            // Observers are told false after every packet from the comm, including types that no
            // case matches, so they should re-read the fields rather than infer what changed.
            setChanged();
            notifyObservers(false);
        }

        // The Byte is unboxed in the switch and compared with the command constants. A type
        // without a case, such as the search or ping command, gets neither a retry nor an error.
        if(observable == this.comm_ && data instanceof Byte){
            Byte type = (Byte) data;
            Log.e(TAG, "Received no reply when sending command type " + Integer.toHexString(type));
            switch(type){
                case FirePacket.COMMAND_STATUSPLEASE:
                    // Retry (Resend command)
                    if(status_attempts < max_attempts){
                        // For example, after requestStatus the counter is 1. Four timeouts raise
                        // it to 2, 3, 4 and 5 with a resend each, and the fifth timeout finds 5
                        // not below 5 and reports the error.
                        status_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_STATUSPLEASE, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_TIMERSPLEASE:
                    // Retry (Resend command)
                    if(timers_attempts < max_attempts){
                        timers_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMERSPLEASE, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_POWERON:
                    // Retry (Resend command)
                    if(poweron_attempts < max_attempts){
                        poweron_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_POWERON, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_POWEROFF:
                    // Retry (Resend command)
                    if(poweroff_attempts < max_attempts){
                        poweroff_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_POWEROFF, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_NEWSETTEMP:
                    // Retry (Resend command)
                    if(set_temp_attempts < max_attempts){
                        set_temp_attempts++;
                        // The resend uses the stored new_desired_temp, so it repeats the value
                        // most recently passed to setDesiredTemp.
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_NEWSETTEMP, new byte[]{(byte) this.new_desired_temp}, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_FANBOOSTON:
                    // Retry (Resend command)
                    if(fan_boost_on_attempts < max_attempts){
                        fan_boost_on_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FANBOOSTON, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_FANBOOSTOFF:
                    // Retry (Resend command)
                    if(fan_boost_off_attempts < max_attempts){
                        fan_boost_off_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FANBOOSTOFF, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_FLAMEEFFECTON:
                    // Retry (Resend command)
                    if(flame_effect_on_attempts < max_attempts){
                        flame_effect_on_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FLAMEEFFECTON, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_FLAMEEFFECTOFF:
                    // Retry (Resend command)
                    if(flame_effect_off_attempts < max_attempts){
                        flame_effect_off_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_FLAMEEFFECTOFF, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_TIMER1ON:
                    // Retry (Resend command)
                    if(timer1_on_attempts < max_attempts){
                        timer1_on_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER1ON, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_TIMER1OFF:
                    // Retry (Resend command)
                    if(timer1_off_attempts < max_attempts){
                        timer1_off_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER1OFF, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_TIMER2ON:
                    // Retry (Resend command)
                    if(timer2_on_attempts < max_attempts){
                        timer2_on_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER2ON, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
                case FirePacket.COMMAND_TIMER2OFF:
                    // Retry (Resend command)
                    if(timer2_off_attempts < max_attempts){
                        timer2_off_attempts++;
                        this.comm_.sendPacket(new FirePacket(FirePacket.COMMAND_TIMER2OFF, null, this.ip_));
                    }
                    else onCommunicationError();
                    break;
            }
        }

    }

    /**
     * Reads status bytes 1 to 5 of the data field and skips byte 0. Temperatures are taken as
     * signed bytes, so they range from -128 to 127.
     */
    public void updateStatus(FirePacket packet){
        byte[] data = packet.getData();

        this.is_fire_on = (data[1] != 0);
        this.is_fan_boost_on = (data[2] != 0);
        this.is_flame_effect_only_on = (data[3] != 0);
        this.desired_temp = data[4];
        this.current_temp = data[5];
    }

    /**
     * Reads ten data bytes as two timer blocks, each holding an active flag, an on hour and
     * minute, and an off hour and minute. For example, bytes 7 and 5 format as "07:05".
     */
    public void updateTimers(FirePacket packet){
        byte[] data = packet.getData();

        this.is_timer1_active = (data[0] != 0);
        this.timer1_on = String.format("%02d:%02d", data[1], data[2]);
        this.timer1_off = String.format("%02d:%02d", data[3], data[4]);

        this.is_timer2_active = (data[5] != 0);
        this.timer2_on = String.format("%02d:%02d", data[6], data[7]);
        this.timer2_off = String.format("%02d:%02d", data[8], data[9]);
    }

    /**
     * Observers get true here, which tells a given-up command apart from the false sent after a
     * reply. The attempt counters stay as they are until the matching command method is called
     * again.
     */
    public void onCommunicationError() {
        Log.e(TAG, "Communications failed three times, giving up");
        setChanged();
        notifyObservers(true);
    }
}
