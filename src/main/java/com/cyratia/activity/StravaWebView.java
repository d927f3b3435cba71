package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import strava.StravaClient;

/**
 * Strava login: shows the authorisation page and, once Strava redirects back with
 * {@code ?code=...}, returns that code as the {@code code} extra (RESULT_OK).
 */
public class StravaWebView extends Activity
{
	static final String REDIRECT = "http://localhost/strava_login";

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return handleRedirect(url);
			}
		});
		setContentView(webView);
		webView.loadUrl(StravaClient.baseUrl + "/oauth/authorize?client_id=" + Uri.encode(StravaClient.clientId)
				+ "&redirect_uri=" + Uri.encode(REDIRECT) + "&response_type=code"
				+ "&scope=read,activity:read_all,activity:write");
	}

	/** Ends the login on the redirect; other pages load in the view. */
	boolean handleRedirect(String url)
	{
		if (!url.startsWith(REDIRECT)) return false;
		String code = Uri.parse(url).getQueryParameter("code");
		if (code != null) setResult(RESULT_OK, new Intent().putExtra("code", code));
		else setResult(RESULT_CANCELED);
		finish();
		return true;
	}
}
