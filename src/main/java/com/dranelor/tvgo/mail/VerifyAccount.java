/*
 * JavaMail authenticator that answers every login request with the name and password given at
 * construction.
 */
package com.dranelor.tvgo.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件服务器的账号验证器
 */
public class VerifyAccount extends Authenticator {

    private final String userName;
    private final String password;

    public VerifyAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
