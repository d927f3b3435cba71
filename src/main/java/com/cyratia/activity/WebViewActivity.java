/*
 * Full-screen browser activity. onCreate reads a start URL and a bookmark list from the launching
 * intent, then wires six toolbar image buttons and the WebView. A background thread loads the
 * start URL after one second. Every page load goes through openUrl, which picks an initial scale,
 * posts the load to the WebView and posts a toast through the Handler. The bookmark-cancel and
 * page-finished callbacks post DismissDialogRunnable to set the decor view's system UI visibility
 * again.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.dialog.DialogController;

import java.util.Objects;

public class WebViewActivity extends Activity {
  public static final int NO_FLAGS = 0;
	/**
	 * Default start page; onCreate overwrites it with the intent's url extra, which is null when
	 * that extra is absent.
	 */
	String        homeUrl = "http://www.google.de";
  /**
   * Parallel arrays filled in onCreate; only the first bookmarkCount slots hold values and the
   * rest stay null.
   */
  String[]      bookmarkTitles;
  String[]      bookmarkUrls;
  int           bookmarkCount;
  WebView       webView;
	ImageView[]   toolbarButtons = new ImageView[6];
  Handler       handler;
  View          decorView;
  Display       display;
  /**
   * Initial WebView scale in percent, reset to 100 by every openUrl call.
   */
  int           scale = 100;
  /**
   * Screen width in pixels minus 45 dp, set in onCreate and used to scale pages whose URL contains
   * biking.
   */
  int           trackWidth;
  int           initialZoom;

  public WebViewActivity() {
    int[] zoomLevels = DialogController.zoomLevels;
    initialZoom = 2;
  }
	
	/**
	 * Called from the UI thread and from the delayed start thread, so the WebView work is posted
	 * to the view and the toast is posted to handler.
	 */
	void openUrl(final String url) {
    // Started without an address, or refreshed before a page loaded: nothing to open.
    if( url == null ) return;
    scale = 100;
    if( url.indexOf("biking") != -1 ) {
      // Rounded so that trackWidth pixels map to 569 page pixels; e.g. trackWidth 945 gives
      // 100*945/569 = 166.08, plus 0.5, cast to 166.
      scale = (int)(100*trackWidth/569.0f + 0.5);
    }
    webView.post(new Runnable() {
      public void run() {
        webView.setInitialScale(scale);
        webView.loadUrl(url);
      }
    });
	  handler.post(new ToastRunnable(this, this, url));
	}
	
	/**
	 * Shows only the filled bookmark titles; a chosen index maps straight into bookmarkUrls
	 * because both arrays share the order built in onCreate.
	 */
	public void showBookmarks() {
	  final String[] titles = new String[bookmarkCount];
	  for( int i=0; i<bookmarkCount; i++ ) {
	    titles[i] = bookmarkTitles[i];
	  }
    DialogController dialog = new DialogController(this, "Bookmarks");
		dialog.setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
			  String url = bookmarkUrls[index];
			  // Throws if that title is null; titles below bookmarkCount all come from trim() in
			  // onCreate.
			  Objects.requireNonNull(titles[index]);
			  openUrl(url);
			}
		});
		dialog.setOnCancelListener(new BookmarkCancelListener(this));
		dialog.show();
	}

  /**
   * When the bookmark dialog is cancelled, posts a kind-8 DismissDialogRunnable to the UI thread,
   * which sets the decor view's system UI visibility again.
   */
  class BookmarkCancelListener implements DialogInterface.OnCancelListener {
    final WebViewActivity activity;

    BookmarkCancelListener(WebViewActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      runOnUiThread(new DismissDialogRunnable(this));
    }
  }
	
	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	 	finish();
	}
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must run before setContentView, because window features cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview_activity);
    // Sets DialogController's shared static zoom to initialZoom, which the constructor fixed at 2.
    DialogController.zoom = initialZoom;
    decorView = getWindow().getDecorView();
    // Hides the navigation and status bars; sticky immersive mode lets the user swipe them back
    // for a while.
    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    
    WindowManager wm = ( WindowManager )getSystemService( Context.WINDOW_SERVICE );
        display = wm.getDefaultDisplay();
        // 45 dp converted to pixels for this screen's density, e.g. 135 px at density 3.
        int width = ( int )TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics() );
         Point size = new Point();
         display.getSize(size);
         trackWidth = size.x;
         trackWidth -= width;
	  
		Intent intent = getIntent();
		homeUrl = intent.getStringExtra("url");
    // Entries are separated by ; and each reads title url=address, e.g. News url=a;Maps url=b
    // gives two bookmarks. Entries without url= are skipped, and an empty or absent extra yields
    // none.
    String bookmarks = intent.hasExtra("bookmarks") ? intent.getStringExtra("bookmarks") : "";
    String[] cols = bookmarks.split(";");
    bookmarkTitles = new String[cols.length];
    bookmarkUrls = new String[cols.length];
    bookmarkCount = 0;
    for( int i=0; i<cols.length; i++ ) {
      String col = cols[i];
      int pos = col.indexOf("url=");
      if( pos != -1 ) {
        // The title is the text before url= and the URL is the text after its four characters,
        // both trimmed.
        bookmarkTitles[bookmarkCount] = col.substring(0, pos).trim();
        bookmarkUrls[bookmarkCount] = col.substring(pos+4).trim();
        bookmarkCount ++;
      }
    }
		// Created on the UI thread, so runnables that other threads post to it run on the UI
		// thread.
		handler = new Handler();
		
		toolbarButtons[0] = (ImageView)findViewById(R.id.btnGoogle);
		toolbarButtons[1] = (ImageView)findViewById(R.id.btnBook);
		toolbarButtons[2] = (ImageView)findViewById(R.id.btnHome);
    toolbarButtons[3] = (ImageView)findViewById(R.id.btnRefresh);
		toolbarButtons[4] = (ImageView)findViewById(R.id.btnZoomIn);
		toolbarButtons[5] = (ImageView)findViewById(R.id.btnZoomOut);
		
		// Acts only on ACTION_DOWN: it highlights the button, starts a HighlightResetThread to
		// undo the highlight, then acts on the button id. It returns true for every event, so no
		// click handling follows. The local name handler hides the Handler field for the rest of
		// onCreate.
		View.OnTouchListener handler = new View.OnTouchListener() {
		  
			@Override
			public boolean onTouch(View target, MotionEvent event) {
				ImageView button = (ImageView)target;
				int colorDown = Color.rgb(32, 32, 128);
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					button.setBackgroundColor(colorDown);
					new HighlightResetThread(this, button).start();
					switch( button.getId() ) {
					
					case R.id.btnGoogle:
					  openUrl(homeUrl);
						break;
					
					case R.id.btnBook:
						showBookmarks();
						break;
						
					// Works as back within the WebView history and closes the activity once there
					// is nothing to go back to.
					case R.id.btnHome:
						if( webView.canGoBack() ) {
						  webView.goBack();
						  break;
						}
						finish();
						break;
						
			    case R.id.btnRefresh:
	          // Reloads through openUrl so the scale is worked out again for the current URL.
	          openUrl(webView.getUrl());
	          break;

					case R.id.btnZoomIn:
						webView.zoomIn();
						break;
						
					case R.id.btnZoomOut:
						webView.zoomOut();
						break;
					}
				}
				return true;
			}
		};
		
		// Loops over all six entries, so each button id must exist in the layout for
		// setOnTouchListener to be reached.
		for( int i=0; i<6; i++ ) {
      toolbarButtons[i].setOnTouchListener(handler);
		}
		((ProgressBar)findViewById(R.id.WebProgress)).setVisibility(View.INVISIBLE);
		
		// hier ist die WebView deklariert
		webView = (WebView)findViewById(R.id.WebView);
		// Keeps link navigation inside this WebView and reports finished pages and errors back to
		// this activity.
		webView.setWebViewClient(new BrowserViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
    // With the wide viewport setting, pages load zoomed out to fit the screen width.
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch( ActivityNotFoundException e ) {
					// No app views this address; the page stays as it is.
				}
				
			}
		});
		// then start loading
		new Thread() {
			@Override
			public void run() {
				// Waits one second before the first load; an interrupt only ends the wait early,
				// and loading still goes on.
				try {
					Thread.sleep(1000);
				} catch( Exception e ) {
				}
				openUrl(homeUrl);
			}
		}.start();
	}
	
  class BrowserViewClient extends WebViewClient {
    final WebViewActivity activity;

    BrowserViewClient(WebViewActivity activity) {
      this.activity = activity;
    }
  	
  	@Override
  	public boolean shouldOverrideUrlLoading(WebView view, String url) {
  		// Loads every link in this same view and returns true, so the system does not hand the
  		// link to another app.
  		view.loadUrl(url);
  		return true; // then it is not handled by default action
  	}
  	
  	@Override
  	public void onPageFinished(WebView view, String url) {
  		// Each finished page sets the system UI visibility again through a kind-9
  		// DismissDialogRunnable on the UI thread.
  		runOnUiThread(new DismissDialogRunnable(this));
  	}
  	
  	@Override
  	public void onPageStarted(WebView view, String url, Bitmap favIcon) {
  	}
  	
  	@Override
  	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
  		// Shows the error description as a toast through handler; the error code and failing URL
  		// are not used.
  		handler.post(new ToastRunnable(WebViewActivity.this, WebViewActivity.this, "Error: " + description));
  	}
  }
	
	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.options_menu, menu);
      return true;
  }
	
	@Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {
          case R.id.menuQuit:
          	finish();
          	break;
          case R.id.menuBookmark:
          	showBookmarks();
          	break;
          case R.id.menuGoogle:
          	// Goes to the fixed default page, not to homeUrl from the intent.
          	openUrl("http://www.google.de");
          	break;
          case R.id.menuEmpty:
          	// Deletes stored WebView databases, history and cache, then reloads the current page.
          	getApplicationContext().deleteDatabase("webview.db");
          	getApplicationContext().deleteDatabase("webviewCache.db");
          	webView.clearHistory();
          	webView.clearCache(true);
          	openUrl(webView.getUrl());
          	break;
      }
      return true;
  }
	
}
