/*
 * Shows one news item for a team. newInstance packs the RSS item and team into arguments, onCreate
 * reads them back, and onCreateView renders the item's title and description as HTML in a WebView.
 * When there is a team, the view gets a background built from its logo, made on the first pre-draw
 * once the view is measured, then cached and reused. Leaving the view cancels the network
 * manager's pending tasks.
 */
package com.solvelin.Solvelin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvelin.Solvelin.engine.SolvelinEngine;
import com.solvelin.Solvelin.model.RSSItem;
import com.solvelin.Solvelin.model.Team;

public class NewsItemFragment extends Fragment {

	private static final String TAG = NewsItemFragment.class.getName();
	private RSSItem mRSSItem;
	private Team mTeam;
	/**
	 * Null until the first pre-draw builds it; after that it is reused for every frame and for
	 * views recreated later.
	 */
	private BitmapDrawable mBgDrawable = null;
	
	static NewsItemFragment newInstance(RSSItem rssItem, Team team) {
		
		final NewsItemFragment f = new NewsItemFragment();
		final Bundle args = new Bundle();
		args.putParcelable("newsitem", rssItem);
		args.putParcelable("team", team);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Without arguments both fields stay null, yet onCreateView needs mRSSItem, so the
		// fragment must be made through newInstance.
		mRSSItem = this.getArguments() != null ? getArguments().<RSSItem>getParcelable( "newsitem" ) : null;	
		mTeam = this.getArguments() != null ? getArguments().<Team>getParcelable( "team" ) : null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView( inflater, container, savedInstanceState );
		// The header text view belongs to the host activity's layout, so the activity must have a
		// header_text view.
		TextView t = (TextView)this.getActivity().findViewById( R.id.header_text );
		t.setText( R.string.header_news_item_fragment );
		
		View v = inflater.inflate( R.layout.news_item_fragment, container, false );
		
		// Without a team no background is built, and the layout keeps its own background.
		if (mTeam != null) {
			final View layout = v.findViewById( R.id.team_logo_background );
			final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreDraw()
				{
					// The bitmap is built here, not in onCreateView, because the measured width
					// and height are only known once layout has run.
					if (mBgDrawable == null) {
						final Paint bitmapPaint = new Paint();
						bitmapPaint.setAntiAlias( true );
						bitmapPaint.setFilterBitmap( true );
				
						final int width = layout.getMeasuredWidth();
						final int height = layout.getMeasuredHeight();
						
						final Bitmap teamLogo = mTeam.getLogo();
						
						final Matrix teamLogoMatrix = new Matrix();
						// CENTER keeps the logo's aspect ratio. For example, a 200x100 logo in a
						// 400x400 view scales by 2 to 400x200 and sits at y 100.
						teamLogoMatrix.setRectToRect( new RectF(0f, 0f, teamLogo.getWidth(), teamLogo.getHeight()), new RectF( 0f, 0f, width, height ), Matrix.ScaleToFit.CENTER );

			            Bitmap bgBitmap = Bitmap.createBitmap( width, height, teamLogo.getConfig() );
			            Canvas bgCanvas = new Canvas( bgBitmap );
			            
			            // Layers are drawn bottom to top: black, then the gradient stretched over
			            // the whole canvas, the logo at alpha 51 (about 20%), and the raster at
			            // alpha 100 (about 39%).
			            bgCanvas.drawRGB( 0, 0, 0 );
			            bgCanvas.drawBitmap( BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bg_gradient_layer), null, bgCanvas.getClipBounds(), bitmapPaint );
			            bitmapPaint.setAlpha( 51 );
			            bgCanvas.drawBitmap( teamLogo, teamLogoMatrix, bitmapPaint );
			            
			            bitmapPaint.setAlpha( 100 );
			            bgCanvas.drawBitmap( BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bg_rasteriverkko), null, bgCanvas.getClipBounds(), bitmapPaint );
					
			            mBgDrawable = new BitmapDrawable( bgBitmap );
					}
					layout.setBackgroundDrawable( mBgDrawable );
					// Returning true lets every frame draw. The listener stays registered, so
					// later calls skip the build and only set the background, which a view
					// made anew after onDestroyView needs.
					return true;
				}
			};
			
			v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		}
		
		// The title and description are inserted into the page as markup, so any HTML in the
		// description renders as HTML.
		final String webData = "<!DOCTYPE html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
							+ "<style type=\"text/css\">a:link {color:#FF0000;}a:visited {color:#00FF00;}a:hover {color:#FF00FF;}a:active {color:#0000FF;}"
							+ "div{ background-color: rgba(0,0,0,0); color: #fff;}</style></head><body><div>"
							+ "<h2>" + mRSSItem.getTitle() + "</h2>" + mRSSItem.getDescription() + "</div></body></html>";
		final String mime = "text/html";
		final String encoding = "utf-8";
		
		WebView webView = (WebView)( v.findViewById( R.id.news_content_view ) );
		// With a null base URL and no history URL, the page is loaded straight from the string.
		webView.loadDataWithBaseURL(null, webData, mime, encoding, null);
		
		final WebSettings settings = webView.getSettings();
		// From API 14 the text zoom is set to 120%; older versions fall back to the LARGER text
		// size setting.
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			settings.setTextZoom( 120 );
		}
		else {
			settings.setTextSize( WebSettings.TextSize.LARGER );
		}
		settings.setDefaultZoom( WebSettings.ZoomDensity.FAR );
		settings.setBuiltInZoomControls( false );
		settings.setJavaScriptEnabled( false );
		
		// setLayerType exists only from API 11, so the root view and the WebView are switched to
		// software layers only there.
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ) {
			v.setLayerType( View.LAYER_TYPE_SOFTWARE, null); 
			webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// With a transparent WebView and a div background of rgba(0,0,0,0), the view behind the
		// page shows through.
		webView.setBackgroundColor( Color.TRANSPARENT );
		
		return v;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
    @Override
    public void onDestroyView() {
    	
    	super.onDestroyView();
    	
		// This cancels every pending task of the shared network manager, not only those started
		// for this fragment.
		SolvelinEngine.getEngine().getNetworkManager().cancelPendingTasks();
	}
}
