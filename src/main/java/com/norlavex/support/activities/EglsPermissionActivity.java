/*
 * Shows the permission text from EglsBase.permissionContent with a continue button. The back key
 * is swallowed, so this button is the only way to finish the screen, and pressing it ends the
 * screen and then calls onInitOK on the base listener if one is set.
 */
package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsBase;

/**
 * 首次启动时说明游戏需要的权限，点击继续后结束并回调 onInitOK
 */
public class EglsPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egls_support_permission_layout);
        ((TextView) findViewById(R.id.tv_permission_content)).setText(EglsBase.permissionContent);
        findViewById(R.id.btn_permission_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so onInitOK still runs right after it, on the
                // UI thread, while the screen closes.
                finish();
                if (EglsBase.onEglsBaseListener != null) {
                    EglsBase.onEglsBaseListener.onInitOK();
                }
            }
        });
    }

    // 只能点继续离开，否则初始化不会完成
    @Override
    public void onBackPressed() {
    }
}
