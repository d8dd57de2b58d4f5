/*
 * Splits one engine command string into an AGMCommand, which keeps the fields and the numeric id
 * and builds a typed command object on request. Each typed class copies its fields once, in its
 * constructor, through getString and getInt, so its getters keep those values afterward. A field
 * past the end gives a default instead of an exception, so a short command still builds every
 * type.
 */
package com.norlavex.manager.bean;

/**
 * Parses the engine's commands. A command is one string of fields joined by "@"; field 0 is the
 * command id, for example "1001@Channel_login_callback" or "300@@0@12" (empty fields are kept).
 * The command classes read the fields after the id in this order (a missing field gives "", 0 or
 * false):
 * <ul>
 * <li>LoginCmd (1001): 1 login callback script name</li>
 * <li>SetFloatViewCmd (1005): 1 show ("true" shows the tool box)</li>
 * <li>PurchaseCmd (1006): 1 product id, 2 product name, 3 cost (integer), 4 order info,
 * 5 server id, 6 role id, 7 role level, 8 vip level</li>
 * <li>SystemShareCmd (2006): 1 content mode (0 text, 1 image), 2 chooser title,
 * 3 content title, 4 content text, 5 image path (relative to the resource folder)</li>
 * <li>LogoutCmd, UserCenterCmd, SwitchAccountCmd, CustomerServiceCmd, UserInfoSubmitCmd,
 * BeginnerMissionStatusCmd, SDKShareCmd, ShareCmd: no fields (the host reads none of them)</li>
 * </ul>
 */
public class AGMCommander {

    /**
     * A null command becomes "", which splits into one empty field whose id fails to parse and
     * gives -1.
     */
    public static AGMCommand create(String content) {
        return new AGMCommand(content == null ? "" : content);
    }

    public static class AGMCommand {

        private final String[] commandArray;
        /**
         * Stays -1 when field 0 is not an integer.
         */
        private int commandId = -1;

        AGMCommand(String content) {
            // The limit of -1 keeps trailing empty fields: "300@@0@" gives four fields, "300", "",
            // "0" and "", while the default limit would drop the last one and shift
            // getCommandSize.
            commandArray = content.split("@", -1);
            try {
                // The split always yields at least one element, so index 0 exists; trim lets "
                // 1001 " parse as 1001.
                commandId = Integer.parseInt(commandArray[0].trim());
            } catch (NumberFormatException e) {
                commandId = -1;
            }
        }

        public int getCommandId() {
            return commandId;
        }

        /**
         * Returns the array the getters read, not a copy, so a write into it changes what later
         * getString calls return.
         */
        public String[] getCommandArray() {
            return commandArray;
        }

        /**
         * Counts the id too: "1001@x" gives 2.
         */
        public int getCommandSize() {
            return commandArray.length;
        }

        /**
         * A string field is not trimmed, unlike the int and boolean fields, so surrounding spaces
         * stay in it.
         */
        String getString(int index) {
            return index < commandArray.length ? commandArray[index] : "";
        }

        int getInt(int index) {
            try {
                // A blank, missing, non-numeric or out-of-int-range field gives 0: " 12 " gives
                // 12, while "6.00" or "99999999999" give 0.
                return Integer.parseInt(getString(index).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public LoginCmd getLoginCmd() {
            return new LoginCmd(this);
        }

        public LogoutCmd getLogoutCmd() {
            return new LogoutCmd();
        }

        public UserCenterCmd getUserCenterCmd() {
            return new UserCenterCmd();
        }

        public SwitchAccountCmd getsSwitchAccountCmd() {
            return new SwitchAccountCmd();
        }

        public SetFloatViewCmd getSetFloatViewCmd() {
            return new SetFloatViewCmd(this);
        }

        public PurchaseCmd getPurchaseCmd() {
            return new PurchaseCmd(this);
        }

        public CustomerServiceCmd getCustomerServiceCmd() {
            return new CustomerServiceCmd();
        }

        public UserInfoSubmitCmd getUserInfoSubmitCmd() {
            return new UserInfoSubmitCmd();
        }

        public BeginnerMissionStatusCmd getBeginnerMissionStatusCmd() {
            return new BeginnerMissionStatusCmd();
        }

        public SDKShareCmd getSDKShareCmd() {
            return new SDKShareCmd();
        }

        public ShareCmd getShareCmd() {
            return new ShareCmd();
        }

        public SystemShareCmd getSystemShareCmd() {
            return new SystemShareCmd(this);
        }
    }

    public static class LoginCmd {

        private final String loginCallbackScriptName;

        LoginCmd(AGMCommand cmd) {
            loginCallbackScriptName = cmd.getString(1);
        }

        public String getLoginCallbackScriptName() {
            return loginCallbackScriptName;
        }
    }

    public static class LogoutCmd {
    }

    public static class UserCenterCmd {
    }

    public static class SwitchAccountCmd {
    }

    public static class SetFloatViewCmd {

        private final boolean isShow;

        SetFloatViewCmd(AGMCommand cmd) {
            // parseBoolean ignores case, so "TRUE" shows too; any other text or a missing field
            // hides.
            isShow = Boolean.parseBoolean(cmd.getString(1).trim());
        }

        public boolean isShow() {
            return isShow;
        }
    }

    public static class PurchaseCmd {

        private final String productId;
        private final String productName;
        private final int purchaseCost;
        private final String orderInfo;
        private final String serverId;
        private final String roleId;
        private final int roleLevel;
        private final int vipLevel;

        /**
         * For "1006@p1@Gems@600@o7@s1@r9@30@2" this gives cost 600, role level 30 and vip level 2;
         * an eight-field command leaves vipLevel 0.
         */
        PurchaseCmd(AGMCommand cmd) {
            productId = cmd.getString(1);
            productName = cmd.getString(2);
            purchaseCost = cmd.getInt(3);
            orderInfo = cmd.getString(4);
            serverId = cmd.getString(5);
            roleId = cmd.getString(6);
            roleLevel = cmd.getInt(7);
            vipLevel = cmd.getInt(8);
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public int getPurchaseCost() {
            return purchaseCost;
        }

        public String getOrderInfo() {
            return orderInfo;
        }

        public String getServerId() {
            return serverId;
        }

        public String getRoleId() {
            return roleId;
        }

        public int getRoleLevel() {
            return roleLevel;
        }

        public int getVipLevel() {
            return vipLevel;
        }
    }

    public static class CustomerServiceCmd {
    }

    public static class UserInfoSubmitCmd {
    }

    public static class BeginnerMissionStatusCmd {
    }

    public static class SDKShareCmd {
    }

    public static class ShareCmd {
    }

    public static class SystemShareCmd {

        private final int shareContentMode;
        private final String systemDialogTitle;
        private final String shareContentTitle;
        private final String shareContentText;
        private final String shareContentImage;

        SystemShareCmd(AGMCommand cmd) {
            // Read with getInt, so a missing or non-numeric mode gives 0.
            shareContentMode = cmd.getInt(1);
            systemDialogTitle = cmd.getString(2);
            shareContentTitle = cmd.getString(3);
            shareContentText = cmd.getString(4);
            shareContentImage = cmd.getString(5);
        }

        public int getShareContentMode() {
            return shareContentMode;
        }

        public String getSystemDialogTitle() {
            return systemDialogTitle;
        }

        public String getShareContentTitle() {
            return shareContentTitle;
        }

        public String getShareContentText() {
            return shareContentText;
        }

        public String getShareContentImage() {
            return shareContentImage;
        }
    }
}
