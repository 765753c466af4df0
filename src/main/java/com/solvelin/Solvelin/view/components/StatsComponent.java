/*
 * Shows player stat rows without a ListView: it builds an IndividualStatsListAdapter and adds a
 * view for every player directly to this layout, so all rows exist at once and none are recycled.
 */
package com.solvelin.Solvelin.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.PlayerSeason;

import java.util.List;

public class StatsComponent extends LinearLayout {

	public StatsComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * New rows are appended without clearing old ones, and they use the adapter's defaults: no
	 * rank column, and photos are loaded.
	 */
	public void setContent(List<PlayerSeason> players, String column, SolvelinEventListener listener) {
		IndividualStatsListAdapter adapter = new IndividualStatsListAdapter(players, column, listener);
        
        for (int i = 0; i < players.size(); i++) {
        	// Passing null as convertView makes the adapter inflate a new row for every player.
        	View v = adapter.getView(i, null, this);
        	addView(v);
        }
	}
	
}
