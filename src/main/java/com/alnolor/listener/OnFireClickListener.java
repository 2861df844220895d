/*
 * Callback for a click on a fire item, giving the clicked view and its position.
 */
package com.alnolor.listener;

import android.view.View;

public interface OnFireClickListener {

   public void onFireClick(View v, int position);

}
