/*
 * Stand-in for the WeChat Open SDK's JumpToBizProfile request, which the served SDK version lacks.
 * It is a stand-in: only the members the app uses, on the served SDK's BaseReq.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Opens an official account's profile in WeChat. */
public final class JumpToBizProfile {

    private JumpToBizProfile() {
    }

    /** The request: which account, and what kind of account it is (0: an ordinary one). */
    public static class Req extends BaseReq {

        private static final String KEY_TO_USER_NAME = "_wxapi_jump_to_biz_profile_req_to_user_name";
        private static final String KEY_PROFILE_TYPE = "_wxapi_jump_to_biz_profile_req_profile_type";

        public String toUserName;
        public int profileType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_JUMP_TO_BIZ_PROFILE;
        }

        @Override
        public boolean checkArgs() {
            return toUserName != null && !toUserName.isEmpty();
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_TO_USER_NAME, toUserName);
            bundle.putInt(KEY_PROFILE_TYPE, profileType);
        }
    }
}
