/*
 * Runs the account screen as three panels in one layout: the login form, the logged-in panel and
 * the registration form. Only the chosen panels are made visible, and a progress bar stands in for
 * the form while a request runs. onCreate reads the shared session id and the saved credentials,
 * builds one click listener that every button shares, binds the views, then picks the first panel.
 * A successful login writes the session into PublicData, saves or blanks the credentials, and asks
 * for collection data. Any failure goes through loginErrorHandle or registerErrorHandle, which
 * hide the progress bar and bring back the form that was hidden.
 */
package com.torvirex.mw_hongbei.app;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvirex.mw_hongbei.BaseActivity;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.util.FileSLUtils;
import com.torvirex.mw_hongbei.util.HttpUtils;
import com.torvirex.mw_hongbei.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录
 */
public class LoginActivty extends BaseActivity{
	// 登陆界面
    private LinearLayout loginRootView;
    private EditText loginUidEdittext;
    private EditText loginPWDEdittext;
    private CheckBox isAutoLoginCheckBox;
	private TextView loginBtn;
	private TextView registerBtn;
	// 登陆成功
	private LinearLayout successLoginRootView;
	private TextView successloginEmailTextView;
	private TextView logoutBtn;
	// 注册界面
	private LinearLayout registerRootView;
	private EditText registerUidEdittext;
	private EditText registerPWDEdittext;
	private EditText registerPWDAgainEdittext;
	private TextView registerOKBtn;
	private TextView registerBackBtn;
	private EditText registerUsernameEdittext;
	// progressbar
	private ProgressBar progressBar;
	// 监听器
	private View.OnClickListener mclickListener;
	
	/**
	 * uid and pwd start as the credentials loaded from storage, and checkLogin uses them to fill
	 * the form; a login tap overwrites them with the typed values, which the success handler then
	 * saves.
	 */
	private FileSLUtils fileSLUtils;
	private String uid;
	private String pwd;
	private String sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fileSLUtils = new FileSLUtils(this);
		// Copied once at creation, so checkLogin decides the first panel from the session as it
		// stood when the activity opened.
		sid = PublicData.sid;
		uid = fileSLUtils.load(FileSLUtils.UID_TAG);
		pwd = fileSLUtils.load(FileSLUtils.PWD_TAG);
		
		// Must exist before initView runs, because initView attaches this same listener to all
		// five buttons.
		mclickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.login_btn:
						uid = loginUidEdittext.getText().toString().trim();
						pwd = loginPWDEdittext.getText().toString().trim();
						// A blank account or password shows a toast and sends nothing, leaving the
						// form visible.
						if (uid == null || pwd == null || uid.trim().equals("") || pwd.trim().equals("")) {
							Toast.makeText(getApplicationContext(), "账号密码不能为空", Toast.LENGTH_SHORT).show();
							break;
						}
						// The form stays hidden until the response arrives; loginErrorHandle
						// restores it, or success shows the logged-in panel instead.
						loginRootView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						// 请求数据
						Map<String, String> source = new HashMap<String, String>();
						source.put("email", uid);
						source.put("password", pwd);
						RequestParams params = new RequestParams(source);
						// The common query parameters from HttpUtils are appended to the URL,
						// while email and password go in the POST body.
						PublicData.asyncHttpClient.post(PublicData.LOGIN_URL + HttpUtils.commonParams(getApplicationContext()), params, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int i, Header[] headers, byte[] binaryData) {
								try
						        {
						            String responceStr = new String(binaryData, "utf8");
						            JSONTokener jsonParser = new JSONTokener(responceStr);
						            // A body that is not a JSON object throws on this cast, and a
						            // missing key throws on getInt or getString; both land in the
						            // catch below as a login failure.
						            JSONObject dict  = (JSONObject) jsonParser.nextValue();
						            // Only error_code 1 counts as success; any other value, such
						            // as 0, is treated as a failed login.
						            if (dict.getInt("error_code") != 1) {
						            	loginErrorHandle();
									}else{
										// This local sid shadows the field, so the field keeps its
										// onCreate value; PublicData.sid is the one updated.
										String sid = dict.getString("sid");
										String username = dict.getString("name");
										String email = dict.getString("email");
										int id = dict.getInt("id");
										if (sid == null || sid.equals("")){
											loginErrorHandle();
										}else{
											// 保存登录信息
											PublicData.sid = sid;
											PublicData.username = username;
											
											// 保存账号密码到本地
											if (isAutoLoginCheckBox.isChecked()) {
												fileSLUtils.save(FileSLUtils.UID_TAG, uid);
												fileSLUtils.save(FileSLUtils.PWD_TAG, pwd);
											}else{
												fileSLUtils.save(FileSLUtils.UID_TAG, "");
												fileSLUtils.save(FileSLUtils.PWD_TAG, "");
											}
											// 切换视图
											progressBar.setVisibility(View.GONE);
											successLoginRootView.setVisibility(View.VISIBLE);
											successloginEmailTextView.setText(email);
											// The email from the response, not the typed text,
											// becomes PublicData.uid, and checkLogin shows it when
											// the screen is opened while logged in.
											PublicData.uid = email;
											PublicData.id = id;
											// 拉取收藏数据
											PublicData.getCollectItemInfos(id);
										}
									}
						        }catch (Exception e) {
						        	e.printStackTrace();
						        	loginErrorHandle();
						        }
							}
							
							@Override
							public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable error) {
								
								loginErrorHandle();
							}
						});
						break;
					// This only swaps panels, with no request; the back button in the registration
					// form reverses it.
					case R.id.register_btn:
						loginRootView.setVisibility(View.GONE);
						registerRootView.setVisibility(View.VISIBLE);
						break;
					case R.id.logout_btn:
						// Clears the shared session and closes the screen, so the next visit finds
						// no sid and opens on the login form.
						PublicData.clearUserInfo();
						finish();
						Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
						break;
					case R.id.register_ok_btn:
						// These locals shadow the uid and pwd fields, so registration never
						// changes the credentials held for login.
						String uid = registerUidEdittext.getText().toString();
						if (uid == null || uid.trim().equals("")) {
							Toast.makeText(getApplicationContext(), "账号不能空", Toast.LENGTH_SHORT).show();
							break;
						}
						// 验证邮箱格式
						if (!StringUtil.isValidEmail(uid)) {
							Toast.makeText(getApplicationContext(), "账号邮箱格式不正确", Toast.LENGTH_SHORT).show();
							break;
						}
						String pwd = registerPWDEdittext.getText().toString();
						if (pwd == null || pwd.trim().equals("")) {
							Toast.makeText(getApplicationContext(), "密码不能空", Toast.LENGTH_SHORT).show();
							break;
						}else if (pwd.contains(" ")) {
							Toast.makeText(getApplicationContext(), "密码不能含有空格", Toast.LENGTH_SHORT).show();
							break;
						}
						String pwdAgain = registerPWDAgainEdittext.getText().toString();
						
						if (pwdAgain == null || pwdAgain.trim().equals("")) {
							Toast.makeText(getApplicationContext(), "密码确认不能空", Toast.LENGTH_SHORT).show();
							break;
						}else{
							if (!pwdAgain.equals(pwd)) {
								Toast.makeText(getApplicationContext(), "两次密码不相同", Toast.LENGTH_SHORT).show();
								break;
							}
						}
						// 用户名
						String username = registerUsernameEdittext.getText().toString();
						if (username == null || username.trim().equals("")) {
							Toast.makeText(getApplicationContext(), "昵称不能空", Toast.LENGTH_SHORT).show();
							break;
						}else{
							if (username.contains(" ")) {
								Toast.makeText(getApplicationContext(), "昵称不能有空格", Toast.LENGTH_SHORT).show();
								break;
							}
							// The length counts characters, so "abcdefghij" (10) passes and
							// "abcdefghijk" (11) is rejected.
							if (username.length() > 10) {
								Toast.makeText(getApplicationContext(), "昵称长度不能超过10位", Toast.LENGTH_SHORT).show();
								break;
							}
						}
						// 请求网络注册
						registerRootView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						Map<String, String> source1 = new HashMap<String, String>();
						source1.put("email", uid);
						source1.put("password", pwd);
						source1.put("username", username);
						RequestParams params1 = new RequestParams(source1);
						// Unlike login, no common parameters are appended here; email, password
						// and username go in the body.
						PublicData.asyncHttpClient.post(PublicData.REGISTER_URL, params1, new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int i, Header[] headers, byte[] binaryData) {
								try
						        {
						            String responceStr = new String(binaryData, "utf8");
						            JSONTokener jsonParser = new JSONTokener(responceStr);
						            JSONObject dict  = (JSONObject) jsonParser.nextValue();
						            if (dict.getInt("error_code") != 1) {
						            	registerErrorHandle();
									}else{
										// Success returns to the login form without logging in,
										// and the login fields keep whatever they held before.
										progressBar.setVisibility(View.GONE);
										loginRootView.setVisibility(View.VISIBLE);
										Toast.makeText(getApplicationContext(), "注册成功, 请登录", Toast.LENGTH_SHORT).show();
									}
						        }catch (Exception e) {
						        	e.printStackTrace();
						        	registerErrorHandle();
						        }
							}
							
							@Override
							public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable error) {
								registerErrorHandle();
							}
						});
						break;
					case R.id.register_back_btn:
						registerRootView.setVisibility(View.GONE);
						loginRootView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			};
		initView();
		checkLogin();
	}
	/**
	 * 登录失败操作
	 */
	private void loginErrorHandle(){
		progressBar.setVisibility(View.GONE);
		loginRootView.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), "登录失败，请检查网络、账号密码", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 注册失败操作
	 */
	private void registerErrorHandle(){
		progressBar.setVisibility(View.GONE);
		registerRootView.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 验证是否已经登录
	 */
	private void checkLogin(){
		// A blank sid means no session; otherwise the logged-in panel is shown and the login form
		// stays hidden.
		if (sid == null || sid.trim().equals("")) {
			// 未登陆
			loginRootView.setVisibility(View.VISIBLE);
			// Saved credentials exist only if the checkbox was ticked at the last successful
			// login, so the checkbox is ticked again to keep saving them.
			if (uid != null && pwd != null && !uid.trim().equals("") && !pwd.trim().equals("")) {
				loginUidEdittext.setText(uid);
				loginPWDEdittext.setText(pwd);
				isAutoLoginCheckBox.setChecked(true);
			}
		}else{
			// 已登陆
			successLoginRootView.setVisibility(View.VISIBLE);
			successloginEmailTextView.setText(PublicData.uid);
		}
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		// The layout must be set before any findViewById call below, and this method must run
		// before checkLogin, which touches these views.
		setContentView(R.layout.activity_login);
		// 登陆界面
		loginRootView = (LinearLayout) findViewById(R.id.login_rootview);
		loginUidEdittext = (EditText) findViewById(R.id.login_uid);
	    loginPWDEdittext = (EditText) findViewById(R.id.login_pwd);
	    isAutoLoginCheckBox = (CheckBox) findViewById(R.id.is_auto_login);
		loginBtn = (TextView) findViewById(R.id.login_btn);
		registerBtn = (TextView) findViewById(R.id.register_btn);
		loginBtn.setOnClickListener(mclickListener);
		registerBtn.setOnClickListener(mclickListener);
		// 登陆成功
		successLoginRootView = (LinearLayout) findViewById(R.id.success_login_rootview);
		successloginEmailTextView = (TextView) findViewById(R.id.success_login_email);
		logoutBtn = (TextView) findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(mclickListener);
		// 注册界面
		registerRootView = (LinearLayout)findViewById(R.id.register_rootview);
		registerUidEdittext = (EditText) findViewById(R.id.register_uid);
		registerPWDEdittext = (EditText) findViewById(R.id.register_pwd);
		registerPWDAgainEdittext = (EditText) findViewById(R.id.register_pwd_again);
		registerUsernameEdittext = (EditText) findViewById(R.id.username);
		registerOKBtn = (TextView) findViewById(R.id.register_ok_btn);
		registerBackBtn = (TextView) findViewById(R.id.register_back_btn);
		registerOKBtn.setOnClickListener(mclickListener);
		registerBackBtn.setOnClickListener(mclickListener);
		// progress
		progressBar = (ProgressBar) findViewById(R.id.login_progressbar);
	}
}
