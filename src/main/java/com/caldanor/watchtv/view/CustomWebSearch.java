/*
 * A WebView that searches a mobile search page for the static ProgramDetailFragment.programName as
 * soon as it is built, and keeps every followed link inside itself. Load progress is mirrored to a
 * ProgressBar handed in through setPorgressBar, which is hidden at 100.
 */
package com.caldanor.watchtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.caldanor.watchtv.ican.ProgramDetailFragment;

public class CustomWebSearch extends WebView {
	ProgressBar pb;
	public CustomWebSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new MyWebChromeClient());
		reload();
        // This client is registered after reload, so the first load is already running. Loading
        // the URL here and returning true keeps link clicks in this view instead of handing them
        // to another app.
        setWebViewClient(new WebViewClient(){  
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
        });
	}

	public void reload() {
		loadUrl("http://m.baidu.com/s?word="+ProgramDetailFragment.programName);
	}
	
	public void setPorgressBar(ProgressBar tpb){
		pb = tpb;
	}
	
	private class MyWebChromeClient extends  WebChromeClient{
	        public void onProgressChanged(WebView view, int newProgress) {
	        	if(pb!=null){
	        	pb.setProgress(newProgress);
	        	if(newProgress==100){
	        		pb.setVisibility(View.GONE);
	        	}
	        	}
	            super.onProgressChanged(view, newProgress);
	 
	        } 
	}
}
