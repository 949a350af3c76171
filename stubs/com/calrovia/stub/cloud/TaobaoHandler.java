package com.calrovia.stub.cloud;

/**
 * Part of the cloud stand-in (see CloudServer): "/tencentgateway_service/taobao/". Binds the user
 * to a Taobao account (bind_tb) and unbinds it (unbind_tb); the binding shows in
 * /user_service/myThirdpartyBindings.
 */
final class TaobaoHandler extends ApiHandler {
    private final UserServiceHandler users;

    TaobaoHandler(CloudState state, UserServiceHandler users) {
        super(state);
        this.users = users;
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        CloudState.Account self = call.user();
        switch (action) {
            case "bind_tb": {
                String openId = call.required("openId");
                call.required("token");
                synchronized (state) {
                    users.taobao.put(self.id, openId);
                }
                return null;
            }
            case "unbind_tb":
                synchronized (state) {
                    if (users.taobao.remove(self.id) == null) throw new Failure(10009, "no Taobao account bound");
                }
                return null;
            default:
                throw new Failure(404, "no such path: /tencentgateway_service/taobao/" + action);
        }
    }
}
