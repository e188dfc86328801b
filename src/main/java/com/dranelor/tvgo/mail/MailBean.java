/*
 * Mutable holder for an outgoing SMTP message: server host and port, whether login is needed,
 * account name and password, sender, recipient, subject and body. getProperties turns the server
 * settings into JavaMail session properties, and the account getters can feed an authenticator
 * such as VerifyAccount.
 */
package com.dranelor.tvgo.mail;

import java.util.Properties;

/**
 * 邮件信息：服务器、账号、收发地址与内容
 */
public class MailBean {

    private String mailServerHost;// 发送邮件的服务器地址
    private String mailServerPort;// 发送邮件的服务器端口
    private boolean validate;// 是否需要身份验证
    private String userName;// 登录邮件服务器的用户名
    private String userPwd;// 登录邮件服务器的密码
    private String fromAddress;// 发件人地址
    private String toAddress;// 收件人地址
    private String mailTheme;// 邮件标题
    private String mailContent;// 邮件内容

    /**
     * 邮件会话属性
     */
    public Properties getProperties() {
        // Properties rejects null values, so host and port must be set before this is called.
        Properties p = new Properties();
        p.put("mail.smtp.host", mailServerHost);
        p.put("mail.smtp.port", mailServerPort);
        // auth is stored as the text true or false because JavaMail reads session properties as
        // strings.
        p.put("mail.smtp.auth", validate ? "true" : "false");
        return p;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    /**
     * The port is kept as text because it goes straight into Properties.
     */
    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getMailTheme() {
        return mailTheme;
    }

    public void setMailTheme(String mailTheme) {
        this.mailTheme = mailTheme;
    }

    public String getMailContent() {
        return mailContent;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }
}
