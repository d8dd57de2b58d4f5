/*
 * String checks and display helpers: null-or-empty testing, regex validation of email, phone and
 * order-id formats, masking of email user names and phone numbers, and whitespace splitting. Every
 * validator rejects null or empty input before matching, and both masking methods share mask(),
 * which keeps a head and a tail and stars the middle.
 */
package com.norlavex.support.utils;

import java.util.regex.Pattern;

/**
 * 格式检查与转换
 */
public class FormatUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 可选的 + 号加 6 到 15 位数字
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9]{6,15}$");
    // 平台订单号：1 到 64 个字母、数字、'-' 或 '_'
    private static final Pattern EGLS_ORDER_ID = Pattern.compile("^[A-Za-z0-9_-]{1,64}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && EMAIL.matcher(str).matches();
    }

    public static boolean isPhoneNumber(String str) {
        return !isEmpty(str) && PHONE_NUMBER.matcher(str).matches();
    }

    public static boolean isEGLSOrderId(String str) {
        return !isEmpty(str) && EGLS_ORDER_ID.matcher(str).matches();
    }

    /**
     * 隐藏邮箱用户名中间部分，例如 "abcdef@mail.com" 变为 "a****f@mail.com"
     */
    public static String hideEmail(String email) {
        // No '@', or '@' as the first character, returns the input unmasked.
        if (isEmpty(email) || email.indexOf('@') <= 0) {
            return email;
        }
        int at = email.indexOf('@');
        return mask(email.substring(0, at), 1, 1) + email.substring(at);
    }

    /**
     * 隐藏手机号中间部分，例如 "13812345678" 变为 "138****5678"
     */
    public static String hidePhoneNumber(String phoneNumber) {
        if (isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        // Longer than 7 keeps 3 and 4, e.g. "12345678" gives "123*5678"; 7 or fewer keeps 1 and 1,
        // e.g. "12345" gives "1***5".
        if (phoneNumber.length() > 7) {
            return mask(phoneNumber, 3, 4);
        }
        return mask(phoneNumber, 1, 1);
    }

    /**
     * 按连续的空白字符分割
     */
    public static String[] spliteWithSpace(String str) {
        if (str == null) {
            return new String[0];
        }
        // Trimming first avoids a leading empty element; an empty or all-blank string still yields
        // one element, "".
        return str.trim().split("\\s+");
    }

    // 保留前 head 个和后 tail 个字符，其余换成 '*'；太短时只保留第一个字符
    private static String mask(String str, int head, int tail) {
        // e.g. "a" with head 1 and tail 1 keeps head 1, tail 0 and returns "a" with no stars.
        if (str.length() <= head + tail) {
            head = Math.min(1, str.length());
            tail = 0;
        }
        StringBuilder sb = new StringBuilder(str.substring(0, head));
        for (int i = head; i < str.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(str.substring(str.length() - tail)).toString();
    }
}
