package com.calrovia.stub.cloud;

/**
 * Part of the cloud stand-in (see CloudServer): "/sms_service/". Sends verification codes: the code
 * is kept for the number (5 minutes) and, as no phone is here, printed on the server's output.
 * Checks a code against the ones sent to the number (the check leaves it valid for the request it
 * precedes).
 */
final class SmsHandler extends ApiHandler {
    SmsHandler(CloudState state) {
        super(state);
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        if ("verify/checkCode".equals(action)) {
            if (!state.hasSmsCode(call.required("mobile"), call.required("code"))) {
                throw new Failure(SessionHandler.WRONG_CODE, "verification code wrong or expired");
            }
            return null;
        }
        if (!"verify/sendCodeWithOptionalValidate".equals(action)) {
            throw new Failure(404, "no such path: /sms_service/" + action);
        }
        String mobile = call.required("mobile");
        if (CloudState.digits(mobile).length() < 5) {
            throw new Failure(10005, "invalid mobile number");
        }
        String code = state.sendSmsCode(mobile);
        System.out.println("[cloud] SMS to " + mobile + ": " + code);
        return null;
    }
}
