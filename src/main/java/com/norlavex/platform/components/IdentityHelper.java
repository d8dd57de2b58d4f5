package com.norlavex.platform.components;

import com.norlavex.platform.model.AccountInfo;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.UUID;

/**
 * Ids the passport needs: the guest id, made once and kept on this device, and the payer id.
 */
public class IdentityHelper {
    private static final String KEY_GUEST_ID = "egls_agp_guest_id";

    public static String getGuestId() {
        String guestId = FileUtil.getSPString(EglsBase.gameActivity, KEY_GUEST_ID, "");
        if (FormatUtil.isEmpty(guestId)) {
            guestId = UUID.randomUUID().toString();
            FileUtil.setSPString(EglsBase.gameActivity, KEY_GUEST_ID, guestId);
        }
        return guestId;
    }

    /**
     * The platform uid of the logged-in account, "" when none.
     */
    public static String getPayerId() {
        AccountInfo accountInfo = SdkHelper.getInstance().getCurrentAccount();
        if (accountInfo == null || accountInfo.getEglsUid() == null) {
            return "";
        }
        return accountInfo.getEglsUid();
    }
}
