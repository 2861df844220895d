/*
 * Adapts a list of LocalFires to rows of local_fire_list_view, each showing the fire's name and
 * whether it is paired. getView reuses recycled rows and keeps their two TextViews in a ViewCache
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.alnolor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnolor.R;
import com.alnolor.fires.LocalFire;

import java.util.ArrayList;

public class FoundFireAdapter extends ArrayAdapter<LocalFire>{
    public FoundFireAdapter(Context context, ArrayList<LocalFire> localFires) {
    	// Resource id 0 is passed because getView inflates its own layout.
    	super(context, 0, localFires);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalFire fire = getItem(position);
	    ViewCache cache;

	    if (convertView == null) {
	    	convertView = LayoutInflater.from(getContext()).inflate(R.layout.local_fire_list_view, parent, false);

    	   	cache = new ViewCache();
    	   	cache.name = convertView.findViewById(R.id.fire_name_txt);
    	   	cache.paired = convertView.findViewById(R.id.fire_paired_txt);

		    // The tag lets a recycled row skip its view lookups.
		    convertView.setTag(cache);
		} else {
		    cache = (ViewCache) convertView.getTag();
		}
	    
	    // UNPAIRED_NAME marks an unpaired fire. Any other name is shown after the default name.
	    if (!LocalFire.UNPAIRED_NAME.equals(fire.getName())){
	    	cache.name.setText(fire.getDefaultName() + " (" + fire.getName() + ")");
	      	cache.paired.setText("Paired");
	    } else {
	    	cache.name.setText(fire.getDefaultName());
	    	cache.paired.setText("Unpaired");	
	    }

	    return convertView;
	}
	
	/**
	 * Holds one row's looked-up TextViews.
	 */
	private static class ViewCache {
		TextView name;
		TextView paired;	
	}
}
