/*
 * Checks user input by length only: passwords must be 6 to 16 characters, nicknames 2 to 12
 * trimmed characters when device sync is enabled and 2 to 24 otherwise, and card numbers at least
 * 16 characters once spaces are removed. validateAccountInput applies the account and password
 * rules together and reports the outcome through a ValidationResult flag and a localized message.
 */
package gz.calrovia.lsecg.utils;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;

public class AccountValidator {

    /**
     * validate if both passwords have the correct format
     *
     * 校验两个密码格式是否正确
     *
     * @param password
     * @param confirmPassword
     * @return
     */
    public static boolean isValidPasswordPair(String password, String confirmPassword) {
        // Each password is checked on its own; the two strings are not compared with each other
        // here.
        return (isValidPassword(password) && isValidPassword(confirmPassword));
    }

    public static boolean isValidPassword(String password) {
        // The length is taken untrimmed, so spaces count: "12345 " has length 6 and passes.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    public static boolean isValidNickname(String name){
        if(CalroviaApplication.isDeviceSyncEnabled()){
            // The trimmed length decides: " a " trims to "a", which has length 1 and fails the
            // 2-character minimum. A null name fails before trim is reached.
            return !(name == null || (name != null && name.trim().length()<2) || (name != null && name.trim().length()>12));
        }
        return !(name == null || (name != null && name.trim().length()<2) || (name != null && name.trim().length()>24));
    }

    /**
     * 银行卡校验，	银行卡号码不正确
     * @param cardNo
     * @return
     */
    public static boolean isValidBankCard(String cardNo){

        if(cardNo == null){
            return false;
        }
        // Only the length is tested: "6222 0000 0000 0000" becomes 16 characters and passes, and
        // non-digit characters are not rejected.
        String cardString = cardNo.replaceAll(" ","");
        if(cardString.length()<16){
            return false;
        }
        return true;

    }

    /**
     *   输入校验，返回ValidationResult 中的valide 如果是true
     * @param account 填写的账号
     * @param password 密码
     * @return
     */
    public static ValidationResult validateAccountInput(String account, String password) {

        ValidationResult result = new ValidationResult();
        if (account == null || account.trim().length() == 0) {

            result.message = CalroviaApplication.getInstance().getString(R.string.hint_error_invalid_phone_format);
            result.valid = false;
        }

        // When both checks fail, this message replaces the account message because it is assigned
        // later.
        if (password == null || password.length() < 6 || password.length() > 16) {
            result.message = CalroviaApplication.getInstance().getString(R.string.account_pwd_format_error);
            result.valid = false;
        }

        return result;
    }






    public static class ValidationResult {
        public boolean valid = true;
        public String message;

        public String getMessage(){
            return message;
        }
    }

}
