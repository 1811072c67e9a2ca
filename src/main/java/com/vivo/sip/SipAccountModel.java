/*
 * Plain mutable holder for the four SIP registration settings, which SipRegisterServer and
 * SipTestActivity read when configuring pjsua. The strings start null and the port starts at 0
 * until set; toString prints every field, password included, as plain text.
 */
package com.vivo.sip;

/**
 * Sip账号的Model类，包括sipphone(账号),sippwd（密码），ip(服务器ip地址)，port(服务器端口号)
 */
public class SipAccountModel {
  private String sipphone = null;
  private String sippwd = null;
  private String ip = null;
  private int port;

  @Override public String toString() {
    return "{" +
        "  " + ", sipphone =" + sipphone + " " +
        ",sippwd = " + sippwd + " " +
        ",ip = " + ip + " " +
        ",port = " + port +
        "}";
  }

  public String getSipphone() {
    return sipphone;
  }

  public void setSipphone(String sipPhone) {
    this.sipphone = sipPhone;
  }

  public String getSippwd() {
    return sippwd;
  }

  public void setSippwd(String sipPwd) {
    this.sippwd = sipPwd;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public int getPort() {
    return port;
  }

  /**
   * No range check; any int is stored as the port.
   */
  public void setPort(int port) {
    this.port = port;
  }
}
