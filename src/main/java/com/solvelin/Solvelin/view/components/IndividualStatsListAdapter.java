/*
 * Renders one list row per PlayerSeason, showing the chosen stat column, the player's name,
 * uniform number, team logo and photo. getView inflates a row only when no recycled view is passed
 * in, then populateView fills it. Photos come from a cache capped by entry count or are requested
 * from the Store asynchronously. Each photo ImageView is tagged with its PlayerSeason so that a
 * late callback only sets the bitmap if the row still shows that player. populate swaps the list,
 * column and listener, and the showPosition and loadPlayerPhotos flags affect rows filled after
 * they are set.
 */
package com.solvelin.Solvelin.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.Solvelin.R;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.Team;

import java.util.List;

public class IndividualStatsListAdapter extends BaseAdapter {
	private List<PlayerSeason> players;
	private String sortColumn;
	private SolvelinEventListener listener;
	private boolean showPosition;
    /**
     * The LruCache's default sizeOf counts entries rather than bytes: at most 256 bitmaps, whatever
     * their size.
     */
    private final LruCache<Long, Bitmap> photoCache = new LruCache<Long, Bitmap>(256);
	private boolean loadPlayerPhotos = true;
	
	public IndividualStatsListAdapter(List<PlayerSeason> players, String column, SolvelinEventListener listener) {
		populate(players, column, listener);
	}
	
	/**
	 * Replaces the list, sort column and listener but does not call notifyDataSetChanged, so rows
	 * already on screen keep their old content until something refreshes the list.
	 */
	public void populate(List<PlayerSeason> players, String column, SolvelinEventListener listener) {
		this.players = players;
		this.sortColumn = column;
		this.listener = listener;
	}

	public void setShowPosition(boolean b) {
		showPosition = b;
	}
	
	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Object getItem(int position) {
		return getStat(position);
	}
	
    private PlayerSeason getStat(int pos) {
    	// An out-of-range position gives null instead of throwing, and getView then returns
    	// convertView unchanged, which may itself be null.
    	return (pos >= 0 && pos < players.size()) ? players.get(pos) : null;
    }

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a player when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View newView = convertView;
        
        final PlayerSeason ps = getStat(position);
        if (ps != null) {
	        // A recycled convertView is reused as is, and only a missing one causes a fresh row to
	        // be inflated.
	        if (null == convertView) {
	            LayoutInflater inflater = (LayoutInflater) parent.getContext()
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            newView = inflater.inflate(R.layout.statistics_individual_row, parent, false);
	        }
	        
	        populateView(position, ps, sortColumn, SolvelinEngine.getEngine(), newView);
        }
        
		return newView;
	}
	
	private void populateView(int pos, final PlayerSeason ps, String column, SolvelinEngine engine, View newView) {
		if (showPosition) {
	    	TextView posView = (TextView) newView.findViewById(R.id.position);
	    	// Shows the 1-based rank right-aligned in three characters, e.g. position 4 becomes "
	    	// 5".
	    	posView.setText(String.format("%1$3s", pos+1));
	    	posView.setVisibility(View.VISIBLE);
		} else {
			newView.findViewById(R.id.position).setVisibility(View.GONE);
		}
    	
    	final ImageView photo = (ImageView) newView.findViewById(R.id.player_photo);
    	TextView name = (TextView) newView.findViewById(R.id.player_name);
    	TextView statValue = (TextView) newView.findViewById(R.id.player_stat_value);
    	TextView statName = (TextView) newView.findViewById(R.id.player_stat_name);
    	
    	statName.setText(ps.getColumnName(column, newView.getContext()));
    	String statText = ps.getColumnValue(column);
    	// For total_points the goals and assists breakdown is appended, e.g. value "12" with 7
    	// goals and 5 assists shows "12 (7+5)".
    	if (column.equals("total_points")) {
        	statText += " (" + ps.getGoalsScored() + "+" + ps.getAssists() + ")";
    	}
    	statValue.setText(statText);
    	name.setText(ps.getPlayerName());
    	TextView playerNumber = (TextView) newView.findViewById(R.id.player_number);
    	playerNumber.setText(String.valueOf(ps.getUniformNumber()));
    	
        Team team = SolvelinEngine.getEngine().getStore().getTeam(ps);
        ImageView teamLogo = (ImageView) newView.findViewById(R.id.team_logo);
        team.assignSmallLogo(teamLogo);
        
        
        // The listener field is read at click time, so a later populate call changes who receives
        // clicks from rows already shown.
        newView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (listener != null) {
		        	listener.onPlayerSelected(ps);
		        }
			}
        });
        
        /**
         * Tag the photo with player to support recycling when user scrolls
         */
        photo.setTag(ps);
        // The cache is keyed by the season record's getId, while the load callback below matches
        // rows by getPlayerId.
        Bitmap photoBitmap = photoCache.get(ps.getId());
        if (photoBitmap != null) {
            photo.setImageBitmap(photoBitmap);
        } else {
        	// The placeholder is set first so that a recycled row does not keep showing the
        	// previous player's photo while the new one loads.
        	photo.setImageResource(R.drawable.dummy_photo);
        	
        	if (loadPlayerPhotos) {
	        	// getWidth and getHeight are 0 if the view has not yet been laid out.
	        	engine.getStore().getPlayerPhoto(ps, new Store.StoreCallback<PlayerSeason, Bitmap>() {
	
					@Override
					public void dataAvailable(PlayerSeason p, Bitmap value) {
				    	photoCache.put(p.getId(), value);
				    	
				    	Object tag = photo.getTag();
				    	// Results for a row that has since been recycled to another player are
				    	// cached but not shown, so the stale bitmap never replaces the current
				    	// one.
				    	if (tag != null && ((PlayerSeason) tag).getPlayerId() == p.getPlayerId()) {
				    		photo.setImageBitmap(value);
				    	}
					}
	        		
	        	}, photo.getWidth(), photo.getHeight());
        	}
        }
	}

	/**
	 * Only affects rows filled afterwards, and cached photos are still shown when this is false.
	 */
	public void setLoadPlayerPhotos(boolean loadPlayerPhotos) {
		this.loadPlayerPhotos = loadPlayerPhotos;
	}

}
