/* Stand-in for the one-key phone login SDK (sign-in stand-in, no carrier or network): a result JSON as read by fastjson. */
package com.mobile.auth.gatewayauth.model;

public class TokenRet {
    private String code;
    private String token;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
