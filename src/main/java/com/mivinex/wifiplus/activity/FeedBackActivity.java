/*
 * Collects feedback text, a name and an email, checks them in that order, and shows a toast for
 * the first one that is missing or invalid. Valid input is sent from a background executor. Once
 * the send is queued, a default-preferences flag that hasSentFeedback reads is set and the fields
 * are cleared.
 */
package com.mivinex.wifiplus.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.wifiplus.MyActivity;
import com.mivinex.wifiplus.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BackgroundExecutor;
import unnamed.ServerApi;
import unnamed.StatisticsReporter;
import unnamed.StatusBarTinter;
import unnamed.ToastUtil;

public class FeedBackActivity extends MyActivity implements View.OnClickListener{
	
	private LinearLayout backLayout;
	private EditText contentEdit,nameEdit,emailEdit;
	private TextView sendView;
	
	/**
	 * 用户是否已经反馈过电子邮箱
	 * @param context
	 * @return
	 */
	public static Boolean hasSentFeedback(Activity context){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("FEEDBACK_HAD_SEND", false);
	}
	
	/**
	 * 判断email是否有效
	 * @param email
	 * @return
	 */
	private boolean isValidEmail(String email){
		String str = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 标记已经反馈过email
	 * @param context
	 */
	private static void markFeedbackSent(Activity context){
	    SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor edit = sp.edit();
	    edit.putBoolean("FEEDBACK_HAD_SEND", true);
	    // commit writes the flag synchronously before the method returns.
	    edit.commit();
	}
	
	protected void initViews(){
		backLayout=(LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		contentEdit=(EditText)this.findViewById(R.id.edit_content);
		nameEdit=(EditText)this.findViewById(R.id.edit_name);
		emailEdit=(EditText)this.findViewById(R.id.edit_email);
		sendView=(TextView) findViewById(R.id.tv_send);
		sendView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		//发送邮件反馈
		case R.id.tv_send:
			final String content =contentEdit.getText().toString();
			// Empty content, then an empty name, then an invalid email each stop at a toast;
			// whitespace-only input counts as non-empty because nothing is trimmed.
			if(!"".equals(content)){
				
				StatisticsReporter.reportEvent(activity, "FEEDBACK_EMAIL_SEND_BUTTON");
				
				final String name=nameEdit.getText().toString();
				if(!"".equals(name)){
					final String email=emailEdit.getText().toString();
					//检查email是不是由效
					if (isValidEmail(email)) {
						// The network call runs off the UI thread and its response is only logged.
						// The flag, the cleared fields and the toast follow at once, without
						// waiting for or checking that response.
						BackgroundExecutor.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								Log.e("feedback", ServerApi.sendFeedback(name,email,content));
							}
						});
						markFeedbackSent(activity);
						contentEdit.setText("");
		                nameEdit.setText("");
		                emailEdit.setText("");
		                ToastUtil.showToast(activity, "Message Send");
					}else {
						ToastUtil.showToast(this, getResources().getString(R.string.feedback_no_email));
	                }
				}else {
					ToastUtil.showToast(this, getResources().getString(R.string.feedback_no_name));
                }
			}else {
				ToastUtil.showToast(this, getResources().getString(R.string.feedback_no_feedback));
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		StatusBarTinter tinter = new StatusBarTinter(this);
		tinter.setStatusBarTintEnabled(true);
		tinter.setStatusBarTintResource(R.color.bg_main_color);
		initViews();
		StatisticsReporter.reportEvent(activity, "FEEDBACK_EMAIL_PAGE");
	}
}
