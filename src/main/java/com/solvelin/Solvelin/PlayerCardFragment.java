/*
 * Builds a read-only player card from a Player and a PlayerSeason passed as Parcelables in the
 * arguments. onCreate unpacks both. onCreateView then fills the layout with the name, the team
 * logo, a photo loaded later, the birth date, a long run of labelled statistics and a handedness
 * icon. The populateView overloads share one rule: a view is hidden when its value is empty or
 * equals its type's MIN_VALUE sentinel, and is otherwise shown with the value placed into a format
 * string resource. onResume reports a player-specific ad type to the host, but only when the host
 * implements SolvelinEventListener.
 */
package com.solvelin.Solvelin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.Player;
import com.solvelin.Solvelin.model.PlayerSeason;
import com.solvelin.Solvelin.model.Team;
import com.solvelin.Solvelin.model.ViewStatistics;
import com.solvelin.Solvelin.util.StringUtil;

import java.text.ParseException;
import java.util.Date;

public class PlayerCardFragment extends Fragment {

	private static final String TAG = PlayerCardFragment.class.getName();
	
	/**
	 * Both are set in onCreate from the arguments and are read without null checks in onCreateView
	 * and onResume, so the fragment depends on the arguments that newInstance supplies.
	 */
	Player mPlayer;
	PlayerSeason mPlayerSeason;
	
	static PlayerCardFragment newInstance(PlayerSeason playerSeason, Player player) {
		PlayerCardFragment f = new PlayerCardFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("playerSeason", playerSeason);
		args.putParcelable("player", player);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields stay null when the fragment has no arguments.
		mPlayerSeason = getArguments() != null ? (PlayerSeason) getArguments().getParcelable("playerSeason") : null;
		mPlayer = getArguments() != null ? (Player)getArguments().getParcelable("player") : null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The host is not required to implement the listener; if it does not, the ad notification
		// is skipped. The ad type embeds the player id, so id 17 gives "player_17".
		if (getActivity() instanceof SolvelinEventListener) {
			((SolvelinEventListener)getActivity()).adTypeChanged(Ad.Type.fromString("player_" + mPlayer.getId()), ViewStatistics.ViewTransition.PlayerView, String.valueOf(mPlayer.getId()));
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TextView header = (TextView)getActivity().findViewById(R.id.header_text);
		header.setText(R.string.header_player_card_fragment);

		final View v = inflater.inflate(R.layout.fragment_player_card, container, false);
		
		TextView tv = (TextView)v.findViewById(R.id.player_name);
		tv.setText(mPlayer.getName());
		
		Team t = SolvelinEngine.getEngine().getStore().getTeam(mPlayerSeason);
		if (t != null) {
			ImageView teamLogo = (ImageView)v.findViewById(R.id.team_logo);
			t.assignLogo(teamLogo);
		}
		
		final ImageView playerPhotoView = (ImageView)v.findViewById(R.id.player_photo);
		// The photo arrives later through the store callback and is set straight into the captured
		// ImageView.
		Store.StoreCallback<PlayerSeason, Bitmap> callback = new Store.StoreCallback<PlayerSeason, Bitmap>() {
			
			@Override
			public void dataAvailable(PlayerSeason callId, Bitmap playerPhoto) {
				playerPhotoView.setImageBitmap(playerPhoto);
			}
		};
	
		SolvelinEngine.getEngine().getStore().getPlayerPhoto(mPlayerSeason, callback, playerPhotoView.getWidth(), playerPhotoView.getHeight());
		
		// If the birth date does not parse, a warning is logged and the date-of-birth view keeps
		// its layout content.
		try {
		
			Date birthDate = StringUtil.parseDateYMD(mPlayer.getDateOfBirth());
			String doB = StringUtil.formatDate(birthDate.getTime());
			tv = (TextView)v.findViewById(R.id.player_date_of_birth);
			tv.setText(getString(R.string.player_date_of_birth, doB));
		} catch (ParseException e) {
			Log.w("parsing of player birth date failed", e);
		}
		
		populateView(v, R.id.place_of_birth, R.string.place_of_birth, mPlayer.getPlaceOfBirth());
		populateView(v, R.id.player_position, mPlayer.getPosition());
		// With a single Long argument, Java picks the fixed-arity Long overload before the varargs
		// one, so a MIN_VALUE sentinel hides this line.
		populateView(v, R.id.player_goals_scored, R.string.player_goals, Long.valueOf(mPlayerSeason.getGoalsScored()));
		populateView(v, R.id.player_plus_minus, R.string.player_plus_minus, Long.valueOf(mPlayerSeason.getPlusMinusDifference()));
		populateView(v, R.id.player_penalties_in_minutes, R.string.player_penalties, Long.valueOf(mPlayerSeason.getPenaltiesInMinutes()));
		// Three Long arguments select the varargs overload, which never hides its view. Each value
		// is filtered first so a sentinel prints as 0. For example, points 12, goals
		// Long.MIN_VALUE and assists 5 format as 12, 0 and 5.
		populateView(v, R.id.player_points, R.string.player_points, Long.valueOf(getFilteredLong(mPlayerSeason.getTotalPoints())), Long.valueOf(getFilteredLong(mPlayerSeason.getGoalsScored())), Long.valueOf(getFilteredLong(mPlayerSeason.getAssists())));
		populateView(v, R.id.player_points_large, R.string.player_points_plain, Long.valueOf(mPlayerSeason.getTotalPoints()));
		
		populateView(v, R.id.player_description, mPlayer.getPlayerDescription());
		populateView(v, R.id.player_contract, R.string.player_contract, mPlayer.getContractStatus());
		populateView(v, R.id.player_height, R.string.player_height, Long.valueOf(mPlayer.getLength()));
		populateView(v, R.id.player_weight, R.string.player_weight, Long.valueOf(mPlayer.getWeight()));
		populateView(v, R.id.player_games_played, R.string.player_games_played, Long.valueOf(mPlayerSeason.getGamesPlayed()));
		// A primitive long and a double select the two-value overload. Both are filtered to 0
		// first, so a sentinel shows as 0 instead of hiding the line.
		populateView(v, R.id.player_shots, R.string.player_shots, getFilteredLong(mPlayerSeason.getShots()), getFilteredDouble(mPlayerSeason.getShootingPercentage()));
		// Time played is rounded to the nearest whole number before display; for example, 12.5
		// becomes 13.
		populateView(v, R.id.player_time_played, R.string.player_time_played, Long.valueOf(Math.round(mPlayerSeason.getTimePlayed())));
		populateView(v, R.id.player_goals_against, R.string.player_goals_against, Long.valueOf(mPlayerSeason.getGoalsAgainst()));
		populateView(v, R.id.player_goals_against_per_game, R.string.player_goals_against_per_game, Double.valueOf(mPlayerSeason.getGoalsAgainstPerGame()));
		populateView(v, R.id.player_saves, R.string.player_saves, Long.valueOf(mPlayerSeason.getSaves()));
		populateView(v, R.id.player_saving_percentage, R.string.player_saving_percentage, Double.valueOf(mPlayerSeason.getSavingPercentage()));		
		populateView(v, R.id.player_shut_outs, R.string.player_shut_outs, Long.valueOf(mPlayerSeason.getShutOuts()));
		populateView(v, R.id.player_wins, R.string.player_wins, Long.valueOf(mPlayerSeason.getWins()));
		populateView(v, R.id.player_tied, R.string.player_tied, Long.valueOf(mPlayerSeason.getTied()));
		populateView(v, R.id.player_lost, R.string.player_lost, Long.valueOf(mPlayerSeason.getLost()));
		// The uniform number is turned into text, so the String overload hides this line only when
		// that text is empty.
		populateView(v, R.id.player_number, String.valueOf(mPlayerSeason.getUniformNumber()));
		ImageView iv = (ImageView)v.findViewById(R.id.player_hand);
		int playerIcon;
		if (mPlayerSeason.getPositionEnum() == PlayerSeason.Position.Goalie) {
			playerIcon = R.drawable.icon_maalivahti;
		} else {
			playerIcon = R.drawable.icon_pelaaja;
		}
		Bitmap icon = BitmapFactory.decodeResource(getResources(), playerIcon);
		// A scale of -1 on x mirrors the icon horizontally. Goalies are mirrored unless they shoot
		// "L", and skaters unless they shoot "R". A missing or other shoots value therefore
		// mirrors the icon in both cases.
		if (mPlayerSeason.getPositionEnum() == PlayerSeason.Position.Goalie) {
			if (!"L".equals(mPlayer.getShoots())) {
				Matrix matrix = new Matrix();
				matrix.preScale(-1.0f, 1.0f);
			 
			    Bitmap mirroredBitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, false);			
				iv.setImageBitmap(mirroredBitmap);
			} else {
				iv.setImageBitmap(icon);
			}
		} else {
			if (!"R".equals(mPlayer.getShoots())) {
				Matrix matrix = new Matrix();
				matrix.preScale(-1.0f, 1.0f);
			 
			    Bitmap mirroredBitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, false);			
				iv.setImageBitmap(mirroredBitmap);
			} else {
				iv.setImageBitmap(icon);
			}			
		}
			
		return v;		
	}


	/**
	 * Long.MIN_VALUE marks a missing statistic. This maps it to 0 so the value is shown rather
	 * than hidden: Long.MIN_VALUE gives 0, and 7 stays 7.
	 */
	private long getFilteredLong(long l) {
		return l == Long.MIN_VALUE ? 0 : l;
	}
	
	/**
	 * Same mapping for doubles. Double.MIN_VALUE is the smallest positive double, not the most
	 * negative one, and only an exact match becomes 0.
	 */
	private double getFilteredDouble(double d) {
		return d == Double.MIN_VALUE ? 0 : d;
	}
	

	private void populateView(View parent, int viewId, int stringId, String value) {
		TextView tv = (TextView)parent.findViewById(viewId);
		if (StringUtil.isEmpty(value)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			String val = getString(stringId, value);
			tv.setText(val);			
		}
			
	}

	private void populateView(View parent, int viewId, String value) {
		TextView tv = (TextView)parent.findViewById(viewId);
		if (StringUtil.isEmpty(value)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(value);
		}
			
	}
		
	
	/**
	 * The null check must come first, because comparing the Long with the long constant unboxes it
	 * and would throw on null.
	 */
	private void populateView(View parent, int viewId, int stringId, Long value) {
		TextView tv = (TextView)parent.findViewById(viewId);
		if (value == null || value == Long.MIN_VALUE) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			String val = getString(stringId, value);
			tv.setText(val);			
		}
			
	}
	
	/**
	 * Same rule as the Long overload, with Double.MIN_VALUE as the sentinel and the same
	 * null-first order.
	 */
	private void populateView(View parent, int viewId, int stringId, Double value) {
		TextView tv = (TextView)parent.findViewById(viewId);
		if (value == null || value == Double.MIN_VALUE) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			String val = getString(stringId, value);
			tv.setText(val);			
		}
			
	}
	
	
	/**
	 * Always shows the view and passes all values to the format resource in order, so callers
	 * filter the values beforehand.
	 */
	private void populateView(View parent, int viewId, int stringId, Long... value) {
		TextView tv = (TextView)parent.findViewById(viewId);
		tv.setVisibility(View.VISIBLE);
		String val = getString(stringId, (Object[])value);
		tv.setText(val);			
			
	}	
	
	/**
	 * Hides the line if either value equals its sentinel; otherwise formats with String.format,
	 * which uses the default locale.
	 */
	private void populateView(View parent, int viewId, int stringId, long value1, double value2) {
		TextView tv = (TextView)parent.findViewById(viewId);
		if (value1 == Long.MIN_VALUE || value2 == Double.MIN_VALUE) {
			tv.setVisibility(View.GONE);
		} else {
			String formatString = getResources().getString(stringId);
			tv.setText(String.format(formatString, value1, value2));
			tv.setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SolvelinEngine.getEngine().getNetworkManager().cancelPendingTasks();		
	}	
}
