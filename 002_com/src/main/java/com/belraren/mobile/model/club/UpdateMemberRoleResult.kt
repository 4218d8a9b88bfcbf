/*
 * Holds the result of a member role update as error_code, which callers compare against the
 * companion constants.
 */
package com.belraren.mobile.model.club

class UpdateMemberRoleResult {

    /**
     * 错误码：
     *     -1        请求出现异常
     *     0         请求成功
     *     1         缺少必要参数
     *     2         没有操作权限
     *     3         已达到管理员上限
     *     4         操作太频繁，稍后再试
     */
    var error_code: Int = 0

    /**
     * Each constant matches one code in the error_code comment, from -1 for an exception to 4 for
     * retry later.
     */
    companion object {
        const val EXCEPTION = -1
        const val SUCCESS = 0
        const val MISSING_PARAMETER = 1
        const val PERMISSION_DENIED = 2
        const val ADMIN_REACH_UPPER_LIMIT = 3
        const val RETRY_LATER = 4
    }
}
