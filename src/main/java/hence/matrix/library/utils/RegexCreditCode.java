package hence.matrix.library.utils;

import android.widget.TextView;

import hence.matrix.library.utils.toast.ToastCompat;

/**
 * The unified social credit code of a company (GB 32100): 18 characters, the last a check character.
 */
public class RegexCreditCode {

    private static final String CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";
    private static final int[] WEIGHTS = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};

    /** True for a well-formed code with the right check character; else says so. */
    public static boolean isCreditCode(TextView view) {
        String code = CommonUtils.getText(view).toUpperCase();
        if (code.matches("[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += CHARS.indexOf(code.charAt(i)) * WEIGHTS[i];
            }
            if (CHARS.charAt((31 - sum % 31) % 31) == code.charAt(17)) {
                return true;
            }
        }
        ToastCompat.show("请输入正确的统一社会信用代码");
        return false;
    }
}
