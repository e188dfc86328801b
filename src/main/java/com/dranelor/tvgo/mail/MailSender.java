/*
 * Sends one plain-text or HTML message described by a MailBean, using the JavaMail API. Both send
 * methods take the same path: an optional user and password authenticator, a session from the
 * bean's properties, a single From address and a single To recipient, a subject and the current
 * date, then a blocking Transport.send. Neither method throws. Any exception is logged and turned
 * into a false return, so callers only get a success flag. Building an instance also installs
 * StrictMode policies for the calling thread and the whole VM.
 */
package com.dranelor.tvgo.mail;

import android.os.StrictMode;

import com.dranelor.tvgo.utils.LogSwitch;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 简单邮件(不带附件的邮件)发送器
 */
public class MailSender {

    private final String TAG = getClass().getSimpleName();

    /**
     * The thread policy applies only to the thread running this constructor and detects disk and
     * network access without choosing a penalty. The VM policy is process-wide and kills the
     * process on a leaked SQLite object.
     */
    public MailSender() {
        StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
        builder.detectDiskReads();
        builder.detectDiskWrites();
        builder.detectNetwork();
        StrictMode.setThreadPolicy(builder.build());

        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        vmPolicyBuilder.detectLeakedSqlLiteObjects();
        vmPolicyBuilder.penaltyDeath();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }

    /*以文本格式发送邮件*/
    public boolean sendTextMail(MailBean bean) {
        // 判断是否需要身份认证
        VerifyAccount mailPwdAuthor = null;

        // 如果需要身份认证，则创建一个密码验证器
        if (bean.isValidate()) {
            // When validation is off, the authenticator stays null and the session is created
            // without credentials.
            mailPwdAuthor = new VerifyAccount(bean.getUserName(), bean.getUserPwd());
        }

        Properties info = bean.getProperties();
        // getDefaultInstance returns the JVM-wide default session, so only the first caller's
        // properties and authenticator shape it; later beans with other settings reuse that
        // session.
        Session defaultInstance = Session.getDefaultInstance(info, mailPwdAuthor); // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        try {
            Message message = new MimeMessage(defaultInstance);
            // 设置邮件发送者地址
            Address from = new InternetAddress(bean.getFromAddress());
            message.setFrom(from);
            // Recipient：收件人，CC：抄送，BCC：密送
            Address to = new InternetAddress(bean.getToAddress());
            message.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件标题
            message.setSubject(bean.getMailTheme());
            // 设置邮件的发送时间,默认立即发送
            message.setSentDate(new Date());
            // 设置邮件内容
            message.setText(bean.getMailContent());
            Transport.send(message);
            return true;
        } catch (Exception e) {
            LogSwitch.e(TAG, "sendTextMail", "Exception", e);
        }
        return false;
    }

    /*以html格式发送邮件*/
    public boolean sendHtmlMail(MailBean bean) {
        // 判断是否需要身份认证
        VerifyAccount mailPwdAuthor = null;

        // 如果需要身份认证，则创建一个密码验证器
        if (bean.isValidate()) {
            // Same credential handling as the text variant; the two methods differ only in how the
            // body is set.
            mailPwdAuthor = new VerifyAccount(bean.getUserName(), bean.getUserPwd());
        }

        Properties info = bean.getProperties();
        // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        Session defaultInstance = Session.getDefaultInstance(info, mailPwdAuthor);
        try {
            Message message = new MimeMessage(defaultInstance);
            // 设置邮件发件人地址
            Address from = new InternetAddress(bean.getFromAddress());
            message.setFrom(from);
            // Recipient：收件人，CC：抄送，BCC：密送
            Address to = new InternetAddress(bean.getToAddress());
            message.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件标题
            message.setSubject(bean.getMailTheme());
            // 设置邮件的发送时间,默认立即发送
            message.setSentDate(new Date());

            // The HTML is wrapped as the only part of a multipart body, with an explicit utf-8
            // charset so non-ASCII content survives.
            Multipart mailContentPart = new MimeMultipart();// 创建一个包含HTML内容的MimeMultipart对象

            BodyPart html = new MimeBodyPart();// 设置 HTML 内容
            html.setContent(bean.getMailContent(), "text/html; charset=utf-8");
            mailContentPart.addBodyPart(html);
            message.setContent(mailContentPart);// 将MimeMultipart对象设置为邮件内容
            Transport.send(message);
            return true;
        } catch (Exception e) {
            LogSwitch.e(TAG, "sendHtmlMail", "Exception", e);
        }
        return false;
    }
}
