/*
 * Builds each row in code as a LinearLayout holding a 48 by 48 ImageView as child 0 and a TextView
 * as child 1, reused through convertView. getView picks the icon from the account type string. The
 * label is the nick name, or else the user account passed through AppUtil.deCode. That label is
 * then masked if it looks like an email or a phone number.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;

/**
 * Rows of the saved-account list: the head image of the account type and the nick name (else the
 * account), with mail and phone numbers masked.
 */
public class PlayerListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is held by reference, not copied. Changes to it appear after notifyDataSetChanged.
     */
    private final ArrayList<AccountInfo> players;

    public PlayerListAdapter(Context context, ArrayList<AccountInfo> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on convertView only ever being a row built below, with the image at
        // index 0 and the text at index 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Padding and the 48 by 48 size are raw pixels, not dp.
            row.setPadding(8, 8, 8, 8);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(48, 48));
            row.addView(new TextView(context));
        }
        AccountInfo player = players.get(position);
        ((ImageView) row.getChildAt(0)).setImageResource(getHeadImage(player.getAccountType()));
        String name = player.getNickName();
        if (FormatUtil.isEmpty(name)) {
            name = AppUtil.deCode(player.getUserAccount());
        }
        // Masking also applies to nick names, and the email check comes before the phone check.
        if (FormatUtil.isEmail(name)) {
            name = FormatUtil.hideEmail(name);
        } else if (FormatUtil.isPhoneNumber(name)) {
            name = FormatUtil.hidePhoneNumber(name);
        }
        ((TextView) row.getChildAt(1)).setText(name);
        return row;
    }

    private static int getHeadImage(String type) {
        // Types "1" to "5" each map to their own image; any other value, null included, gets the
        // default.
        if ("1".equals(type)) {
            return R.drawable.kr_75;
        } else if ("2".equals(type)) {
            return R.drawable.kr_70_1;
        } else if ("3".equals(type)) {
            return R.drawable.kr_69;
        } else if ("4".equals(type)) {
            return R.drawable.kr_111;
        } else if ("5".equals(type)) {
            return R.drawable.kr_102;
        }
        return R.drawable.kr_76;
    }
}
