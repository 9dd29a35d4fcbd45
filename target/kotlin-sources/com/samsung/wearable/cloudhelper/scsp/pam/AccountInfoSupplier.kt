package com.samsung.wearable.cloudhelper.scsp.pam

class AccountInfoSupplier(appId: String) : com.samsung.scsp.framework.core.identity.AccountInfoSupplier {
    private var appId: String // client id
    /**
     * Null until setAccessToken is called. getUserId behaves the same way until setUserId is
     * called.
     */
    override fun getAccessToken(): String? {
        return accessToken
    }



    override fun getAppId(): String {
        return appId
    }

    override fun getUserId(): String? {
        return userId
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun setAccessToken(token: String) {
        this.accessToken = token
    }

    /**
     * Forwards to the registered callback and does nothing if none was added.
     */
    override fun onUnauthorized() {
        unauthorizedCallBack?.onUnauthorized()
    }

    /**
     * Replaces any earlier callback rather than adding a second one.
     */
    fun addUnauthorizedCallBack(callback: UnauthorizedCallBack) {
        unauthorizedCallBack = callback
    }

    interface UnauthorizedCallBack {
        fun onUnauthorized()
    }

    private var userId: String? = null
    private var accessToken: String? = null

    private var unauthorizedCallBack: UnauthorizedCallBack? = null

    init {
        this.appId = appId
    }
}
