/*
 * A WebView that starts loading a live-stream widget page as soon as it is built, with the static
 * ProgramDetailFragment.programName as its topic parameter, so that name must be set before the
 * view is inflated. Load progress goes to a ProgressBar handed in through setPorgressBar, and
 * progress reported before a bar is set is dropped.
 */
package com.caldanor.watchtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.caldanor.watchtv.ican.ProgramDetailFragment;

public class CustomWebComment extends WebView {
	ProgressBar pb;
	public CustomWebComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new MyWebChromeClient());
		reload();
	}

	public void reload() {
		loadUrl("http://widget.weibo.com/livestream/listlive.php?language=zh_cn&width=0&height=500&uid=YOUR_WEIBO_UID&skin=1&refer=1&appkey=&pic=0&titlebar=0&border=1&publish=0&atalk=1&recomm=0&at=0&atopic="+ProgramDetailFragment.programName+"&dpc=1");
	}
	
	public void setPorgressBar(ProgressBar tpb){
		pb = tpb;
	}
	
	private class MyWebChromeClient extends  WebChromeClient{
	        public void onProgressChanged(WebView view, int newProgress) {
	        	if(pb!=null){
	        	pb.setProgress(newProgress);
	        	// The bar is hidden once a load reports 100.
	        	if(newProgress==100){
	        		pb.setVisibility(View.GONE);
	        	}
	        	}
	            super.onProgressChanged(view, newProgress);
	        } 
	}
}
