/*
 * Holds state shared by all activities: the login flag and fire list.
 */
package com.alnolor;

import android.app.Application;

import com.alnolor.fires.FireList;

public class AlnoLorApplication extends Application
{
    public boolean logged_in = false;

    public FireList fireList = new FireList();
}
