/*
 * Lets a guest player bind their account, either through a third-party login button or through a
 * platform form of account, verification code and password. One layout holds two views, and the
 * page ordinal in action records which is showing: the base page of bind choices or the platform
 * form. changeUI switches between them and onPressCross steps back. Form taps send code and bind
 * requests through AGPNativeHelper, and the replies arrive in handleResultFromPlatform. On a
 * successful bind it refreshes the cached account in AccountDatabase, makes it the current
 * SdkHelper account, reports to the guest-bind listener and closes. The mAgpPlayer built on each
 * tap is the state that links a request to its reply.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.BannerHelper;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class AGPGuestBindActivity extends AGPBaseActivity implements View.OnClickListener
{
	
	private TextView tvGuestBindTitle;// 標題
	private TextView tvGuestBindTip;// 提示
	private ImageButton ibGuestBindClose;

	private ImageButton ibGuestBindEgls;// 切換到平台帳號綁定頁面
	private ImageButton ibGuestBindWeChat;
	private ImageButton ibGuestBindQQ;
	private ImageButton ibGuestBindGoogle;
	private ImageButton ibGuestBindFacebook;

	private ImageView ivGuestBindInput1;
	private EditText etGuestBindInput1;
	private ImageView ivGuestBindInput2;
	private EditText etGuestBindInput2;

	private EglsAutoScaleMinSizeTextView asmstvGuestBindGetVerifyCode;// 獲取驗證碼
	/**
	 * Sixty-second cooldown for the get-code button; while it runs it also blocks a second code
	 * request.
	 */
	private VerifyViewCDT mVerifyViewCDT;// 獲取驗證碼的時效判斷CDT

	private ImageView ivGuestBindInput3;
	private EditText etGuestBindInput3;
	private Button btnGuestBindConfirm;

	private int action = -1;// -1:尚未指定;其餘為Action.Page的序號

	private LinearLayout llGuestBindAgreement;
	private ImageButton ibGuestBindCheck;
	private TextView tvGuestBindAgreement2;

	private boolean isAgreementChecked = true;// 協議是否被選中,默認被選中

	/**
	 * Created fresh on every bind or third-party tap and read back when the reply arrives, so a
	 * successful bind reply relies on the confirm tap having set it.
	 */
	private AccountInfo mAgpPlayer;

	@Override
	protected void changeUI(View v)
	{
		// Hides the outgoing group before showing the incoming one; both groups share one layout,
		// so only visibility changes. Any other page value leaves the screen as it is.
		if(action==Action.Page.GUEST_BIND_BASE.ordinal())
		{
			setGuestBindUI4Egls(View.GONE);
			setGuestBindUI4Base(View.VISIBLE);
		}
		else if(action==Action.Page.GUEST_BIND_EGLS.ordinal())
		{
			setGuestBindUI4Base(View.GONE);
			setGuestBindUI4Egls(View.VISIBLE);
		}
		
	}

	private void closeSelf()
	{
		finish();
	}

	/**
	 * Dispatches on the request ordinal passed in, which shadows the page field action inside this
	 * method. Code requests only toast on success; on failure they call the timer's onFinish to
	 * restore the button at once and then cancel it. Bind requests update the cache on success and
	 * report every outcome to the guest-bind listener.
	 */
	@Override
	protected void handleResultFromPlatform(int channel, int action, int response, String msg)
	{
		hideProgress();
		if(action==Action.Request.SEND_MOBILE_AUTH_CODE.ordinal())// 獲取手機驗證碼
		{
			if(response==Action.Response.SUCCESS.ordinal())
			{
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_16));
				LogUtil.toast(this, msg);
			}
			else
			{
				mVerifyViewCDT.onFinish();
				mVerifyViewCDT.cancel();
				LogUtil.toast(this, msg);
			}
		}
		else if(action==Action.Request.SEND_MAIL_AUTH_CODE.ordinal())// 發送驗證碼到郵箱
		{
			if(response==Action.Response.SUCCESS.ordinal())
			{
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_12));
				LogUtil.toast(this, msg);
			}
			else
			{
				mVerifyViewCDT.onFinish();
				mVerifyViewCDT.cancel();
				LogUtil.toast(this, msg);
			}
		}
		else if(action==Action.Request.BIND_MOBILE.ordinal() || action==Action.Request.BIND_MAIL.ordinal())// 手機號碼或郵箱綁定
		{
			if(response==Action.Response.SUCCESS.ordinal())
			{
				AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_29));
				// Only the first cached row is used: its login type and platform uid, account and
				// token are copied onto the player built at confirm time, which already holds the
				// typed account and password.
				AccountDatabase accountDatabase = new AccountDatabase(this);// 開始操作本地數據庫（賬號緩存操作）
				Cursor cursor = accountDatabase.queryAccounts();
				if (cursor.moveToFirst())
				{
					mAgpPlayer.setAccountType("1");
					String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
					mAgpPlayer.setLoginType(loginType);// 賬號類型
					String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
					mAgpPlayer.setEglsAccount(eglsAccount, false);// 平台賬號
					String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
					mAgpPlayer.setEglsUid(eglsUid);// 用戶id
					String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
					mAgpPlayer.setEglsToken(eglsToken);// 令牌

					// The typed account doubles as the bound mobile number or mail address,
					// depending on which request succeeded.
					if(action==Action.Request.BIND_MOBILE.ordinal())
					{
						mAgpPlayer.setMobile(mAgpPlayer.getUserAccount(), false);// 電話號碼
					}
					else if(action==Action.Request.BIND_MAIL.ordinal())
					{
						mAgpPlayer.setMail(mAgpPlayer.getUserAccount(), false);// 郵箱
					}

					mAgpPlayer.setNickName(AppUtil.deCode(mAgpPlayer.getUserAccount()));
					// The cache entry is removed under both the row's account and the player's
					// account before the updated player is inserted.
					accountDatabase.open();
					accountDatabase.deleteAccount(eglsAccount);
					accountDatabase.deleteBy("egls_account", mAgpPlayer.getEglsAccount());
					accountDatabase.insertAccount(mAgpPlayer);
				}
				if (cursor != null)
				{
					cursor.close();
				}

				accountDatabase.close();// 關閉數據庫操作
				// From here on the SDK treats the bound player as the current account.
				SdkHelper.getInstance().setCurrentAccount(mAgpPlayer);// 設置單例的當前賬號屬性
				hideProgress();
				LogUtil.toast(this, msg);
				// 回傳綁定結果
				if(SdkHelper.getInstance().getGuestBindListener()!=null)
				{
					// Only a successful bind passes account type and nick name; every failure
					// branch passes nulls.
					SdkHelper.getInstance().getGuestBindListener().onGuestBindProcess(response, mAgpPlayer.getAccountType(), mAgpPlayer.getNickName());
				}
				// The result code tells the launching activity which kind of bind succeeded before
				// the screen closes.
				if(action==Action.Request.BIND_MOBILE.ordinal())
				{
					AGPGuestBindActivity.this.setResult(Action.Step.BIND_MOBILE_SUCCESS.ordinal());
				}
				else if(action==Action.Request.BIND_MAIL.ordinal())
				{
					AGPGuestBindActivity.this.setResult(Action.Step.BIND_EMAIL_SUCCESS.ordinal());
				}
				closeSelf();
			}
			else if(response==Action.Response.AUTH_CODE_WRONG.ordinal())
			{
				hideProgress();
				// A wrong code clears only the code field and puts the cursor there, keeping
				// account and password for a retry.
				etGuestBindInput2.setFocusable(true);
				etGuestBindInput2.requestFocus();
				etGuestBindInput2.setText("");
				etGuestBindInput2.setSelection(0);
				LogUtil.toast(this, msg);
				if(SdkHelper.getInstance().getGuestBindListener()!=null)
				{
					SdkHelper.getInstance().getGuestBindListener().onGuestBindProcess(response, null, null);
				}
			}
			else if(response==Action.Response.ACCOUNT_REPEAT.ordinal())
			{
				hideProgress();
				LogUtil.toast(this, msg);
				if(SdkHelper.getInstance().getGuestBindListener()!=null)
				{
					SdkHelper.getInstance().getGuestBindListener().onGuestBindProcess(response, null, null);
				}
			}
			else
			{
				hideProgress();
				LogUtil.toast(this, msg);
				if(SdkHelper.getInstance().getGuestBindListener()!=null)
				{
					SdkHelper.getInstance().getGuestBindListener().onGuestBindProcess(response, null, null);
				}
			}
		}
		else
		{
			// Any other request that succeeds just toasts and closes; its failures are not handled
			// here.
			if(response==Action.Response.SUCCESS.ordinal())
			{
				LogUtil.toast(this, msg);
				closeSelf();
			}
		}
	}

	@Override
	protected void initData()
	{
		BannerHelper.getInstance().hideBanner();
		// Starts on the bind-choice page; onPressCross and changeUI act only when this holds a
		// page ordinal.
		action=Action.Page.GUEST_BIND_BASE.ordinal();
	}

	@Override
	protected void initViews()
	{
		// The layout is chosen by publishing region; both must carry the view ids looked up below.
		if(EglsBase.isCNPublishment())
		{
			setContentView(R.layout.egls_agp_guestbind_cn_layout);
		}
		else
		{
			setContentView(R.layout.egls_agp_guestbind_layout);
		}
		tvGuestBindTitle=findViewById(R.id.tv_guestbind_title);
		tvGuestBindTip=findViewById(R.id.tv_guestbind_tip);
		ibGuestBindClose=findViewById(R.id.ib_guestbind_close);
		ibGuestBindClose.setOnClickListener(this);

		ibGuestBindEgls=findViewById(R.id.ib_guestbind_egls);
		ibGuestBindEgls.setOnClickListener(this);
		ibGuestBindWeChat=findViewById(R.id.ib_guestbind_wechat);
		ibGuestBindWeChat.setOnClickListener(this);
		ibGuestBindQQ=findViewById(R.id.ib_guestbind_qq);
		ibGuestBindQQ.setOnClickListener(this);
		ibGuestBindGoogle=findViewById(R.id.ib_guestbind_google);
		ibGuestBindGoogle.setOnClickListener(this);
		ibGuestBindFacebook=findViewById(R.id.ib_guestbind_facebook);
		ibGuestBindFacebook.setOnClickListener(this);

		ivGuestBindInput1=findViewById(R.id.iv_guestbind_input1);
		etGuestBindInput1=findViewById(R.id.et_guestbind_input1);
		// Only the CN layout swaps the field icons as the user types, since only there both phone
		// numbers and mail addresses are accepted.
		if(EglsBase.isCNPublishment())
		{
			etGuestBindInput1.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// The watcher is added before ivGuestBindInput2 is looked up, so the null
					// check covers text changes before that assignment. Phone is tested first, so
					// text passing both checks gets the phone icons; text that is neither resets
					// only the first icon.
					if(s!=null && ivGuestBindInput2!=null)
					{
						if(FormatUtil.isPhoneNumber(s.toString()))
						{
							ivGuestBindInput1.setImageResource(R.drawable.kr_117_1);// 電話號碼
							ivGuestBindInput2.setImageResource(R.drawable.kr_112_1);// 數字驗證碼
						}
						else if(FormatUtil.isEmail(s.toString()))
						{
							ivGuestBindInput1.setImageResource(R.drawable.kr_114_1);// 郵箱號碼
							ivGuestBindInput2.setImageResource(R.drawable.kr_118_1);// 字數字混合驗證碼
						}
						else
						{
							ivGuestBindInput1.setImageResource(R.drawable.kr_115_1);// 帳號
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					
				}
			});
		}
		ivGuestBindInput2=findViewById(R.id.iv_guestbind_input2);
		etGuestBindInput2=findViewById(R.id.et_guestbind_input2);

		asmstvGuestBindGetVerifyCode=findViewById(R.id.asmstv_guestbind_getverifycode);
		asmstvGuestBindGetVerifyCode.setOnClickListener(this);

		// 60000 ms in total, ticking every 1000 ms, so the button counts down about sixty seconds
		// before it is clickable again.
		mVerifyViewCDT=new VerifyViewCDT(60000, 1000, asmstvGuestBindGetVerifyCode);

		ivGuestBindInput3=findViewById(R.id.iv_guestbind_input3);
		etGuestBindInput3=findViewById(R.id.et_guestbind_input3);

		btnGuestBindConfirm=findViewById(R.id.btn_guestbind_confirm);
		btnGuestBindConfirm.setOnClickListener(this);

		llGuestBindAgreement=findViewById(R.id.ll_guestbind_agreement);
		ibGuestBindCheck=findViewById(R.id.ib_guestbind_check);
		ibGuestBindCheck.setOnClickListener(this);
		tvGuestBindAgreement2=findViewById(R.id.tv_guestbind_agreement2);
		tvGuestBindAgreement2.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v)
	{
		// Compares against each stored view; a tap matching none of them does nothing.
		if(v.equals(ibGuestBindClose))
		{
			onPressCross();
		}
		else if(v.equals(ibGuestBindEgls))// 平台賬號綁定
		{
			action=Action.Page.GUEST_BIND_EGLS.ordinal();
			changeUI(v);
		}
		else if(v.equals(ibGuestBindWeChat))// 通過微信進行綁定
		{
			// Each third-party button sets its own account type code on a new AccountInfo and
			// passes it to startLogin; the outcome is not handled in this method.
			mAgpPlayer = new AccountInfo();
			
			mAgpPlayer.setAccountType("4");
			SdkHelper.getInstance().startLogin(this,true,true,mAgpPlayer);
		}
		else if(v.equals(ibGuestBindQQ))// 通過QQ進行綁定
		{
			mAgpPlayer = new AccountInfo();
			
			mAgpPlayer.setAccountType("5");
			SdkHelper.getInstance().startLogin(this,true,true,mAgpPlayer);
		}
		else if(v.equals(ibGuestBindGoogle))// 通過Google賬號進行綁定
		{
			mAgpPlayer = new AccountInfo();
			
			mAgpPlayer.setAccountType("2");
			SdkHelper.getInstance().startLogin(this,true,true,mAgpPlayer);
		}
		else if(v.equals(ibGuestBindFacebook))// 通過FB賬號進行綁定
		{
			mAgpPlayer = new AccountInfo();
			
			mAgpPlayer.setAccountType("3");
			SdkHelper.getInstance().startLogin(this,true,true,mAgpPlayer);
		}
		else if(v.equals(ibGuestBindCheck))
		{
			// kr_40 is the checked image and kr_39 the unchecked one, matching the reset in
			// setGuestBindUI4Egls.
			if(isAgreementChecked)// 被選中了
			{
				isAgreementChecked=false;
				ibGuestBindCheck.setImageResource(R.drawable.kr_39);
			}
			else
			{
				isAgreementChecked=true;
				ibGuestBindCheck.setImageResource(R.drawable.kr_40);
			}
		}
		else if(v.equals(tvGuestBindAgreement2))
		{
			Intent intent=new Intent(this, AGPAgreementActivity.class);
			intent.putExtra("isHideRootBG", true);
			startActivity(intent);
		}
		else if(v.equals(asmstvGuestBindGetVerifyCode))// 獲取驗證碼
		{
			String account=etGuestBindInput1.getText().toString();
			// A tap while the countdown is running is ignored without a message.
			if(!(mVerifyViewCDT.isStarted()))// CDT尚未在運作
			{
				if(TextUtils.isEmpty(account))
				{
					if(EglsBase.isCNPublishment())// 發行到中國
					{
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
					}
					else
					{
						LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
					}
				}
				else
				{
					boolean isMobile=FormatUtil.isPhoneNumber(account);
					boolean isMail=FormatUtil.isEmail(account);
					// CN accepts a phone number or mail address, while every other region accepts
					// mail only. The timer starts before the request so that a failure reply can
					// reset it.
					if(EglsBase.isCNPublishment())// 發行到中國
					{
						if(!isMobile && !isMail)
						{
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
						}
						else
						{
							mVerifyViewCDT.start();
							if(isMobile)
							{
								AGPNativeHelper.requestEglsMobileVerifyForBind(account);
							}
							else if(isMail)
							{
								AGPNativeHelper.requestEglsMailVerifyForBind(account);
							}
						}
					}
					else// 發行到其它地區
					{
						if(!isMail)
						{
							LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
						}
						else
						{
							mVerifyViewCDT.start();
							AGPNativeHelper.requestEglsMailVerifyForBind(account);
						}
					}
				}
			}
		}
		else if(v.equals(btnGuestBindConfirm))// 確認綁定
		{
			// Checks run in a fixed order and stop at the first problem: empty account, account
			// format by region, empty code, empty password, unchecked agreement.
			String account=etGuestBindInput1.getText().toString();
			String verifyCode=etGuestBindInput2.getText().toString();
			String psw=etGuestBindInput3.getText().toString();
			if(TextUtils.isEmpty(account))
			{
				if(EglsBase.isCNPublishment())// 發行到中國
				{
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
				}
				else
				{
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
				}
				return;
			}
			boolean isMobile=FormatUtil.isPhoneNumber(account);
			boolean isMail=FormatUtil.isEmail(account);
			if(EglsBase.isCNPublishment())
			{
				if(!isMobile && !isMail)
				{
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
					return;
				}
			}
			else
			{
				if(!isMail)
				{
					LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
					return;
				}
			}
			if(TextUtils.isEmpty(verifyCode))
			{
				LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
			}
			else if(TextUtils.isEmpty(psw))
			{
				LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
			}
			else if(!isAgreementChecked)
			{
				LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_27));
			}
			else
			{
				// The progress dialog stays up until handleResultFromPlatform hides it on the
				// reply.
				showProgress();
				mAgpPlayer = new AccountInfo();
				
				// Keeps the typed account and password so the success branch of
				// handleResultFromPlatform can store them; both bind calls here pass an empty
				// fourth argument.
				mAgpPlayer.setUserAccount(account, true);
				mAgpPlayer.setUserPassword(psw, true);
				// A value that passes both format checks is bound as a mobile number.
				if(isMobile)// 按手機號碼進行綁定
				{
					AGPNativeHelper.requestEglsMobileBind(account, psw, verifyCode, "");
				}
				else if(isMail)// 按郵箱進行綁定
				{
					AGPNativeHelper.requestEglsMailBind(account, psw, verifyCode, "");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is gone.
		mVerifyViewCDT.cancel();
	}

	@Override
	protected void onPressCross()
	{
		// From the form, the close button steps back to the choice page; only on the choice page
		// does it notify the listener's cancel and finish. With action still -1 nothing happens.
		if(action==Action.Page.GUEST_BIND_EGLS.ordinal())
		{
			action=Action.Page.GUEST_BIND_BASE.ordinal();
			changeUI(ibGuestBindClose);
		}
		else if(action==Action.Page.GUEST_BIND_BASE.ordinal())
		{
			if(SdkHelper.getInstance().getGuestBindListener()!=null)
			{
				SdkHelper.getInstance().getGuestBindListener().onGuestBindCancel();
			}
			closeSelf();
		}
	}

	/**
	 * CN shows the platform button plus WeChat and QQ when enabled, KR only Google and Facebook
	 * when enabled, and other regions the platform button plus Google and Facebook. A disabled
	 * login type is never touched, so it keeps its layout visibility.
	 */
	private void setGuestBindUI4Base(int visibility)// 選擇綁定方式的視圖布局
	{
		tvGuestBindTitle.setVisibility(visibility);
		tvGuestBindTip.setVisibility(visibility);
		if(EglsBase.isCNPublishment())
		{
			ibGuestBindEgls.setVisibility(visibility);
			if(PlatformConfig.isWeChatEnabled)
			{
				ibGuestBindWeChat.setVisibility(visibility);
			}
			if(PlatformConfig.isQQEnabled)
			{
				ibGuestBindQQ.setVisibility(visibility);
			}
		}
		else if(EglsBase.isKRPublishment())
		{
			if(PlatformConfig.isGoogleEnabled)
			{
				ibGuestBindGoogle.setVisibility(visibility);
			}
			if(PlatformConfig.isFacebookEnabled)
			{
				ibGuestBindFacebook.setVisibility(visibility);
			}
		}
		else
		{
			ibGuestBindEgls.setVisibility(visibility);
			if(PlatformConfig.isGoogleEnabled)
			{
				ibGuestBindGoogle.setVisibility(visibility);
			}
			if(PlatformConfig.isFacebookEnabled)
			{
				ibGuestBindFacebook.setVisibility(visibility);
			}
		}
	}

	private void setGuestBindUI4Egls(int visibility)// 使用平台帳號進行綁定的視圖布局
	{
		ivGuestBindInput1.setVisibility(visibility);
		etGuestBindInput1.setVisibility(visibility);

		ivGuestBindInput2.setVisibility(visibility);
		etGuestBindInput2.setVisibility(visibility);
		asmstvGuestBindGetVerifyCode.setVisibility(visibility);

		ivGuestBindInput3.setVisibility(visibility);
		etGuestBindInput3.setVisibility(visibility);
		btnGuestBindConfirm.setVisibility(visibility);

		llGuestBindAgreement.setVisibility(visibility);
		// The agreement text follows the configured agreement type; if neither applies, the
		// layout's text stays.
		if(PlatformConfig.isDefaultAgreement())
		{
			tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
		}
		else if(PlatformConfig.isExtendedAgreement())
		{
			tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_11));
		}
		
		// Showing or hiding the form always resets the agreement to checked.
		isAgreementChecked=true;
		ibGuestBindCheck.setImageResource(R.drawable.kr_40);
	}

	/**
	 * Drives the get-code button: each tick disables it and shows the seconds left, and onFinish
	 * restores it. isStarted turns true on the first tick and false in onFinish, which
	 * handleResultFromPlatform also calls directly to reset early.
	 */
	private class VerifyViewCDT extends CountDownTimer
	{
		private EglsAutoScaleMinSizeTextView verifyView;
		private boolean isStarted = false;

		public VerifyViewCDT(long millisInFuture, long countDownInterval, EglsAutoScaleMinSizeTextView verifyView)
		{
			super(millisInFuture, countDownInterval);
			this.verifyView=verifyView;
		}

		@Override
		public void onFinish()
		{
			verifyView.setClickable(true);
			verifyView.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
			verifyView.setText(getString(R.string.egls_agp_newaccount_text_3));
			isStarted=false;
		}

		@Override
		public void onTick(long ms)
		{
			if(verifyView!=null)
			{
				isStarted=true;
				verifyView.setClickable(false);
				verifyView.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
				// The whole seconds left sit between two string resources; for example, ms of
				// 42700 shows 42.
				verifyView.setText(getString(R.string.egls_agp_sys_tip_34)+ms/1000+getString(R.string.egls_agp_sys_tip_35));
			}
		}
		
		public boolean isStarted()
		{
			return isStarted;
		}
	}
}
