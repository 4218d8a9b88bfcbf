/*
 * Common envelope of a JSON response: a code that is 0 on success, plus a message. validate turns
 * any other code into one of three checked exceptions.
 */
package com.belraren.library.http.response;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.belraren.library.http.exception.ForceUpdateException;
import com.belraren.library.http.exception.ServerUnknownException;
import com.belraren.library.login.LoginException;

@Keep
public class BaseResponse {
    public int code;

    public String message;

    /**
     * 判断是否请求成功，针对接口 code =0表示成功 为公用部分
     * @return boolean
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isSuccess() {
        return this.code == 0;
    }

    /**
     * 对不成功的code,进行分类判断
     *
     * @throws ServerUnknownException
     *             服务器端异常
     * @throws LoginException
     *             业务逻辑异常
     */
    @JSONField(deserialize = false, serialize = false)
    public void validate() throws ServerUnknownException, ForceUpdateException, LoginException {
        if (isSuccess()) {
            return;
        }
        // The checks run in order after the success test, so 0 never throws: 503 gives
        // ServerUnknownException, 100013 gives ForceUpdateException, and any other code, such as
        // 401 or -1, gives LoginException.
        if (this.code >= 500 && this.code < 600) {
            throw new ServerUnknownException(this.code, this.message);
        } else if (this.code == ForceUpdateException.ERROR_CODE) {
            throw new ForceUpdateException(this.code, this.message);
        } else {
            throw new LoginException(this.code, this.message);
        }
    }

}
