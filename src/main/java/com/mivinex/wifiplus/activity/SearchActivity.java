/*
 * Shows a search screen with an input box, a suggestion list and an embedded web view for results,
 * switching between a suggestion state and a results state. Typing always returns to the
 * suggestion list, while tapping a suggestion or the button calls startSearch, which shows a
 * spinning loading overlay and loads the results page. The web view client reports page finished
 * or failed through message codes 0 and 1. A background thread delivers suggestions as code 2, and
 * handleMessage acts on all three codes. Suggestions are fetched once in onCreate, after initViews
 * has built every view and the adapter.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.SearchSuggestAdapter;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtil;

public class SearchActivity extends MyActivity {
    private EditText searchInput;
    private TextView searchButton;
    private ListView suggestionList;
    private SearchSuggestAdapter suggestionAdapter;
    /**
     * Backs suggestionAdapter and the item click handler. handleMessage refills this same list
     * object rather than replacing it, so the adapter and the position lookups keep seeing current
     * data.
     */
    private List<String> suggestions = new ArrayList();
    private RelativeLayout loadLayout;
    private View loadView;
    private TextView loadText;
    /**
     * Created and attached to webContainer in initViews, and detached and destroyed in onDestroy.
     */
    private ProxyWebView webView;
    private ViewGroup webContainer;
    
    /**
     * Called from a suggestion tap and from the button. Both callers pass a keyword that is not
     * empty.
     */
    private void startSearch(String keyword){
          // Switches to the results state: loading overlay (spinner and text as at the start) and
          // web view shown, suggestions hidden. Any text edit switches back.
          loadLayout.setVisibility(View.VISIBLE);
          loadView.setVisibility(View.VISIBLE);
          loadText.setText(R.string.loading);
          suggestionList.setVisibility(View.GONE);
          webContainer.setVisibility(View.VISIBLE);
          // Pivots relative to the view itself at 0.5/0.5 spin it about its own
          // centre. One full turn takes 1000 ms, repeats without end at constant speed, and is
          // stopped only by clearAnimation in handleMessage.
          RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
          rotateAnimation.setDuration(1000L);
          rotateAnimation.setRepeatCount(Animation.INFINITE);
          rotateAnimation.setInterpolator(new LinearInterpolator());
          loadView.startAnimation(rotateAnimation);
          loadSearchPage(keyword);
    }
    
    /**
     * Runs the network call on a new thread so it stays off the UI thread, and hands the result
     * back only through mHandler. Any exception, including a failed request, is swallowed, so no
     * message is sent and the list keeps its old contents.
     */
    private void fetchSuggestions(final String keyword){
        new Thread(){
            public void run(){
                try {
                    StringBuffer url = new StringBuffer();
                    // The URL is the manifest meta-data value SEARCH_URL followed by the path
                    // "su", with the keyword in the wd parameter.
                    url
                            .append(CommonUtils.getMetaDataString(mContext, "SEARCH_URL")).append("su")
                            .append("?from=BAIDU_FROM_ID").append(
                                    "&wd=" + new String(keyword.getBytes(), "utf-8"))
                            .append("&action=opensearch");
                     // The request is a POST with an empty body.
                     String response = ServerApi.httpPost(url.toString(), "");
                     AppLog.info(mContext,response);
                    
                     // The response is only logged; the list is filled with placeholder keywords.
                     List<String> list = new ArrayList();
                     for(int i=0;i<50;i++) list.add("keyword:"+i);
                     // Code 2 is the case handleMessage treats as a new suggestion list. Here it
                     // carries 50 entries, "keyword:0" through "keyword:49".
                     Message msg = new Message();
                     msg.what = 2;
                     msg.obj = list;
                     mHandler.sendMessage(msg);
                     
                } catch (Exception e) {
                } 
            }
        }.start();
    }

    
    /**
     * Builds the results URL from the same SEARCH_URL base with the path "s". Uri.encode escapes
     * the keyword, so "alpha go" is sent as "alpha%20go".
     */
    private void loadSearchPage(String keyword){
        StringBuffer url = new StringBuffer();
        url
                .append(CommonUtils.getMetaDataString(mContext, "SEARCH_URL")).append("s")
                .append("?from=BAIDU_FROM_ID")
                .append("&word=" + Uri.encode(keyword));
        webView.loadUrl(url.toString());
    }
    
    /**
     * Reports page loads back to the activity through mHandler, using code 0 for a finished page
     * and code 1 for an error, as handled in handleMessage.
     */
    class SearchWebViewClient extends WebViewClient{
        private SearchWebViewClient(){}
        
        public void onPageFinished(WebView view, String url){
             super.onPageFinished(view, url);
             // Network images are blocked in initViews and stay blocked until a page finishes.
             // This call lets them load.
             webView.getSettings().setBlockNetworkImage(false);
             mHandler.sendEmptyMessage(0);
        }
        
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
          super.onReceivedError(view, errorCode, description, failingUrl);
          mHandler.sendEmptyMessage(1);
        }
        
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError){
          try{
              // Cancelling refuses the load of a page whose certificate failed. Any exception from
              // the handler is printed rather than thrown.
              sslErrorHandler.cancel();
          }catch(Exception e){
              e.printStackTrace();
          }
        }
        
        public boolean shouldOverrideUrlLoading(WebView view, String url){
             // Returning false lets this web view load followed links itself instead of passing
             // them to another app.
             return false;
        }
    }
    
    /**
     * Its touch and long-click listeners only log or return false, so the web view's default touch
     * handling still runs.
     */
    class ProxyWebView extends WebView implements View.OnTouchListener{
        android.view.View.OnLongClickListener longClickListener = new android.view.View.OnLongClickListener(){
            public boolean onLongClick(View v) {
                AppLog.info(SearchActivity.this.mContext, "DemoWebView-onLongClick()");
                return false;
            }
        };
        
        public ProxyWebView(Context context){
            super(context);
            try {
                this.setOnTouchListener(this);
                this.setOnLongClickListener(this.longClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        
        
        /**
         * Logs which engine is rendering, either the X5 core with its version or the system core.
         * It does this on every child draw and always returns the superclass result.
         */
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean ret = super.drawChild(canvas, child, drawingTime);
            try {
                if (getX5WebViewExtension() != null) {
                    AppLog.info(SearchActivity.this.mContext, "X5 Core:" + WebView.getQQBrowserVersion());
                } else {
                    AppLog.info(SearchActivity.this.mContext, "Sys Core");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
            return ret;

        }
        
        /**
         * Returns false so the event is not consumed.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null) {
                event.getAction();
            }
            return false;
        }
    }
    
          
          /**
           * Must run before fetchSuggestions delivers anything, because handleMessage uses
           * suggestionAdapter and the loading views assigned here. The text watcher also relies on
           * fields assigned further down in this method.
           */
          protected void initViews(){
              super.initViews();
              this.searchInput = ((EditText)findViewById(R.id.edt_search_content));
              this.searchInput.addTextChangedListener(new TextWatcher(){
                  public void afterTextChanged(Editable s) {
                      
                  }
    
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                     
                  }

                  // When the trimmed text is empty, the button gets the label that onClick treats
                  // as "finish the activity". Otherwise it gets the search label. Every edit hides
                  // the results and overlay and shows the suggestions.
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      if(StringUtils.isEmpty(SearchActivity.this.searchInput.getText().toString().trim())) {
                          SearchActivity.this.searchButton.setText("取消");
                      }else{
                          searchButton.setText("搜索");
                      }
                      webContainer.setVisibility(View.GONE);
                      loadLayout.setVisibility(View.GONE);
                      suggestionList.setVisibility(View.VISIBLE);
                  }
              });
              this.searchButton = ((TextView)findViewById(R.id.tv_search));
              this.suggestionList = ((ListView)findViewById(R.id.lv_suggestion));
              this.suggestionAdapter = new SearchSuggestAdapter(this, this.suggestions);
              this.suggestionList.setAdapter(this.suggestionAdapter);
              this.suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // position indexes the suggestions list that backs the adapter.
                       String keyword = suggestions.get(position);
                       // setText fires onTextChanged, which hides the web view. startSearch must
                       // therefore come after it so the results state is shown last.
                       searchInput.setText(keyword);
                       startSearch(keyword);
                  }
              });
              this.loadLayout = ((RelativeLayout)findViewById(R.id.rlyt_load));
              this.loadLayout.setVisibility(View.GONE);
              this.loadView = findViewById(R.id.v_load);
              this.loadText = ((TextView)findViewById(R.id.tv_load));
              this.webContainer = ((ViewGroup)findViewById(R.id.webview_search));
              // The web view fills its container.
              this.webView = new ProxyWebView(mActivity);
              this.webContainer.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
              this.webView.setWebViewClient(new SearchWebViewClient());
              
              // The X5 extension is present only when the X5 core is in use. Otherwise only a log
              // line is written and the system web view runs without the misc callback.
              if (this.webView.getX5WebViewExtension() != null) {
                  AppLog.info(mContext, "CoreVersion_FromSDK::"+ this.webView.getX5WebViewExtension().getQQBrowserVersion());
                  
                  this.webView.getX5WebViewExtension().setWebViewClientExtension(new ProxyWebViewClientExtension(){
                      // Only the "onSecurityLevelGot" callback is handled, by logging the level
                      // from the bundle. Every call returns null.
                      public Object onMiscCallBack(String method, Bundle bundle) {
                          try {
                              if ("onSecurityLevelGot".equals(method)) {    
                                  AppLog.info(SearchActivity.this.mContext, "Security Level Check: \nit's level is "    + bundle.getInt("level"));
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                          } 
                          return null;
                      }
                  });
              }else {
                  AppLog.info(this.mContext, "CoreVersion");
              }
              WebSettings webSettings = this.webView.getSettings();
              // LOAD_NO_CACHE fetches pages from the network on every load.
              webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
              webSettings.setJavaScriptEnabled(true);
              webSettings.setAllowFileAccess(true);
              webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
              webSettings.setSupportZoom(true);
              webSettings.setBuiltInZoomControls(true);
              webSettings.setUseWideViewPort(true);
              webSettings.setSupportMultipleWindows(false);
              webSettings.setLoadWithOverviewMode(true);
              webSettings.setAppCacheEnabled(true);
              webSettings.setDatabaseEnabled(true);
              webSettings.setDomStorageEnabled(true);
              webSettings.setGeolocationEnabled(true);
              webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
              // getDir with mode 0 (private) creates the directory if needed. Its path is used for
              // the app cache, and the next two lines do the same for databases and geolocation
              // data.
              webSettings.setAppCachePath(getDir("appcache", 0).getPath());
              webSettings.setDatabasePath(getDir("databases", 0).getPath());
              webSettings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
              webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
              webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
              // This is undone in onPageFinished once the first page has loaded.
              webSettings.setBlockNetworkImage(true);
              
              this.searchButton.setOnClickListener(new View.OnClickListener(){
                  public void onClick(View v) {
                      // The label comparison is the only signal for "empty input". The label is
                      // set in onTextChanged, so it reflects the last edit.
                      if (SearchActivity.this.searchButton.getText().equals("取消")) {
                          mActivity.finish();
                          return;
                      }
                      String keyword = SearchActivity.this.searchInput.getText().toString().trim();
                      // A keyword that is empty after trimming shows a toast and does not search.
                      if (StringUtils.isNotEmpty(keyword)) {
                          SearchActivity.this.startSearch(keyword);
                      } else {
                          ToastUtil.show(SearchActivity.this.mActivity, "the txt is requied");
                      }
                  }
              });
          }
          
    /**
     * Code 0 (page finished) hides the overlay and stops the spinner. Code 1 (error) keeps the
     * overlay but stops and hides the spinner and shows failure text. Code 2 replaces the
     * suggestions and refreshes the list.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loadLayout.setVisibility(View.GONE);
                loadView.clearAnimation();
                break;
            case 1:
                loadView.clearAnimation();
                loadView.setVisibility(View.GONE);
                loadText.setText("加载失败");
                break;
            case 2:
                List list = (List)msg.obj;
                // Clearing and refilling the shared list, rather than assigning a new one, keeps
                // the adapter's reference valid before notifyDataSetChanged.
                suggestions.clear();
                suggestions.addAll(list);
                this.suggestionAdapter.notifyDataSetChanged();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // Fetches suggestions with a fixed starting keyword, which becomes the wd value.
        fetchSuggestions("alphaGo");
    }
    
    protected void onDestroy(){
        super.onDestroy();
        try{
            // Detaching from the container before destroy keeps the destroyed view out of the
            // layout. Any failure is printed so activity teardown continues.
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
      
}
