/*
 * Holds the SIP account that a server reply describes. Gson fills the private fields by name, and
 * the getters expose them read-only.
 */
package com.vivo.sip;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的 Sip 账号：code（"-1" 表示失败）、sipphone(账号，也可写作 sipnum)、sippwd（密码）、ip、port。
 */
public class NetCallRegisterModel {
  private String code;
  /**
   * The account is read from sipphone, or from sipnum when the reply uses that name instead.
   */
  @SerializedName(value = "sipphone", alternate = { "sipnum" })
  private String sipphone;
  private String sippwd;
  private String ip;
  /**
   * Stays 0 when the reply has no port.
   */
  private int port;

  @Override public String toString() {
    return "{" +
        "code = " + code + " " +
        ", sipphone =" + sipphone + " " +
        ",sippwd = " + sippwd + " " +
        ",ip = " + ip + " " +
        ",port = " + port +
        "}";
  }

  public String getCode() {
    return code;
  }

  public String getSipphone() {
    return sipphone;
  }

  public String getSippwd() {
    return sippwd;
  }

  public String getIp() {
    return ip;
  }

  public int getPort() {
    return port;
  }
}
