/*
 * Shows the platform policy text from PlatformConfig in a scrollable text view, with a close
 * button that finishes the activity; platform results and data setup are left empty.
 */
package com.norlavex.platform.account;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.PlatformConfig;

public class AGPPolicyActivity extends AGPBaseActivity implements View.OnClickListener
{
	private ImageButton ibPolicyClose;
	private TextView tvPolicyContent;

	@Override
	protected void changeUI(View v)
	{

		// The text is read from PlatformConfig.policyContent each time changeUI runs, and
		// ScrollingMovementMethod lets long text scroll inside the view.
		tvPolicyContent.setText(PlatformConfig.policyContent);
		tvPolicyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void handleResultFromPlatform(int channel, int action, int response, String msg)
	{
	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.egls_agp_policy_layout);
		ibPolicyClose=findViewById(R.id.ib_policy_close);
		ibPolicyClose.setOnClickListener(this);

		tvPolicyContent=findViewById(R.id.tv_policy_content);
	}

	@Override
	public void onClick(View v)
	{
		if(v.equals(ibPolicyClose))
		{
			onPressCross();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPressCross()
	{
		finish();
	}
}
