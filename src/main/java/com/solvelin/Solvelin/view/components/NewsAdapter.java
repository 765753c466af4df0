/*
 * Shows a mixed list of news items: ad items become image rows, EmptyRowItem entries become
 * 500-pixel transparent spacers, and all other items become HTML-formatted title rows. mRSSItems
 * holds the same list reference that was given to the ArrayAdapter superclass, and both getItem
 * and getView read from it. Ad images load asynchronously. Only when the image arrives for a row
 * that still holds the same ad is the impression reported and the click handler installed.
 */
package com.solvelin.Solvelin.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.Solvelin.MainActivity;
import com.solvelin.Solvelin.R;
import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.engine.Store;
import com.solvelin.Solvelin.listeners.SolvelinEventListener;
import com.solvelin.Solvelin.model.Ad;
import com.solvelin.Solvelin.model.RSSItem;
import com.solvelin.Solvelin.model.ViewStatistics;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<RSSItem> {

    private List<RSSItem> mRSSItems;
    private SolvelinEventListener listener;
	private ViewStatistics.ViewTransition viewTransition;
    
    /**
     * A marker type that getView renders as a blank spacer row rather than a news title.
     */
    private static class EmptyRowItem extends RSSItem {};
    
	/**
	 * Wraps an Ad so that it can sit in the same item list as news entries.
	 */
	public static class AdRSSItem extends RSSItem {
		private Ad ad;
		
		public AdRSSItem(Ad ad) {
			this.ad = ad;
		}
		
		public Ad getAd() {
			return ad;
		}
	}

    public NewsAdapter(Context context, int textViewResourceId,
                    List<RSSItem> objects, SolvelinEventListener listener, ViewStatistics.ViewTransition viewTransition) {
            super(context, textViewResourceId, objects);
    		mRSSItems = objects;
    		this.listener = listener;
    		this.viewTransition = viewTransition;
    }

    @Override
    public RSSItem getItem(int position) {
            return mRSSItems.get(position);
    }
    
    /**
     * Goes through ArrayAdapter.add, so the ad is appended after the existing items.
     */
    public void addAdvertisement(Ad ad) {
    	RSSItem rss = new AdRSSItem(ad);
    	
    	add(rss);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is never reused, so every call builds a fresh view of the kind the item
            // needs.
            View view;
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final RSSItem rssItem = mRSSItems.get(position);

            if (rssItem instanceof EmptyRowItem) {
                view = new View(parent.getContext());
                // The height of 500 is in pixels, since AbsListView.LayoutParams takes raw pixel
                // sizes.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 500));
                view.setBackgroundResource(android.R.color.transparent);
            } else if (rssItem instanceof NewsAdapter.AdRSSItem) {
                view = inflater.inflate(R.layout.news_push_message_ad, null);
                final ImageView iv = (ImageView) view.findViewById(R.id.push_msg_img);
                final Ad ad = ((NewsAdapter.AdRSSItem) rssItem).getAd();
                // The tag lets the callback check that this ImageView still belongs to the same ad
                // when the image arrives.
                iv.setTag(ad);
                
                SolvelinEngine.getEngine().getStore().getImage(ad.getImgUrl(), new Store.StoreCallback<String, Bitmap>() {
					@Override
					public void dataAvailable(String url, Bitmap image) {
						// The impression is sent and the click handler set only once the image is
						// shown. The handler casts listener to MainActivity, so the listener
						// passed in must be one.
						if (ad.equals(iv.getTag())) {
							iv.setImageBitmap(image);
			        		SolvelinEngine.getEngine().sendViewStatistics(viewTransition, ViewStatistics.Action.AdShown, String.valueOf(ad.getId()));
			        		
			        		iv.setOnClickListener(new MainActivity.OpenUrlOnClickListener((MainActivity) listener, ad.getRedirectUrl(), ViewStatistics.ViewTransition.AppBackground, ViewStatistics.Action.AdClicked, String.valueOf(ad.getId())));
						}
					}
                }, 60);
            }
            else  {
                view = inflater.inflate(R.layout.news_row, null);
                final TextView newsTitleTextView = (TextView) view
                                .findViewById(R.id.news_title);
                // The title is parsed as HTML so that entities and simple tags render as styled
                // text.
                newsTitleTextView.setText(Html.fromHtml(rssItem.getTitle()));
            }
            return view;

    }

}
