/*
 * Turns stored error logs into one text mail and sends it. makeMail fills a MailBean with fixed
 * server and account settings, a subject built from the app name, and a body made of a
 * device-information header followed by the log text. sendException sends that bean synchronously
 * on the caller's thread. It deletes the logs only after a successful send, so a failed attempt
 * leaves them for the next call.
 */
package com.dranelor.tvgo.mail;

import android.content.Context;
import android.os.Build;

import com.dranelor.tvgo.R;
import com.dranelor.tvgo.utils.LogSwitch;
import com.dranelor.tvgo.utils.LogsFile;
import com.dranelor.tvgo.utils.UtilsBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常邮件管理器
 */
public class SendMail {

    private final String TAG = getClass().getSimpleName();
    private final Context context;

    public SendMail(Context context) {
        this.context = context;
    }

    /*开始发送邮件*/
    public void sendException() {
        MailBean locMail = makeMail();
        // A null bean means readLogs returned null, so there is nothing to send and no mail
        // session is built.
        if (locMail == null) {
            LogSwitch.i(TAG, "没有错误日志发送!");
        } else {
            MailSender mailSender = new MailSender();
            boolean status = mailSender.sendTextMail(locMail);
            if (status) {
                // Deletion only follows a true result from sendTextMail; a false result keeps the
                // file, so a later call resends the same content plus anything appended since.
                new LogsFile(context).deleteLogs();
                LogSwitch.i(TAG, "已删除错误日志文件!");
            } else {
                LogSwitch.i(TAG, "错误日志发送失败!");
            }
        }
    }

    /*封装MailBean*/
    private MailBean makeMail() {
        MailBean mailBean = new MailBean();

        mailBean.setMailServerHost("smtp.163.com"); //网易
        mailBean.setMailServerPort("25");
        mailBean.setValidate(true);
        mailBean.setToAddress("reports@mail.example");
        mailBean.setUserName("sender");
        mailBean.setUserPwd("YOUR_MAIL_PASSWORD");
        mailBean.setFromAddress("sender@mail.example");

        // The subject is a fixed prefix plus the app_name string resource, which tells reports
        // from different apps apart.
        mailBean.setMailTheme("Exception_Android_" + context.getResources().getString(R.string.app_name));//邮件所属app
        LogsFile logsFile = new LogsFile(context);
        String logs = logsFile.readLogs();

        // Only a null result skips the mail; an empty log string still produces a mail containing
        // just the device header.
        if (logs != null) {
            mailBean.setMailContent(getLocalInfo() + logs);/*邮件内容*/
        } else {
            mailBean = null;
        }
        return mailBean;
    }

    /*获得手机信息*/
    private String getLocalInfo() {
        String localInfo = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        localInfo = localInfo + "日志日期:" + format.format(date) + "\n";
        localInfo = localInfo + "软件包名:" + context.getPackageName() + "\n";
        // A package lookup failure drops only the two version lines; the rest of the header is
        // still built.
        try {
            String pakName = context.getPackageName();
            String vername = context.getPackageManager().getPackageInfo(pakName, 0).versionName;
            int verCode = context.getPackageManager().getPackageInfo(pakName, 0).versionCode;

            localInfo = localInfo + "软件版本:" + vername + "\n";
            localInfo = localInfo + "代码版本:" + verCode + "\n";
        } catch (Exception e) {
            LogSwitch.e(TAG, "makeMail", "Exception", e);
        }
        localInfo = localInfo + "手机品牌:" + Build.BRAND + "\n";
        localInfo = localInfo + "手机型号:" + Build.MODEL + "\n";
        // Screen size and MAC address come from UtilsBase, not from NetWorkUtils in this package.
        localInfo = localInfo + "屏幕大小:" + new UtilsBase().getScreenSize(context) + "\n";
        localInfo = localInfo + "系统版本:" + Build.VERSION.RELEASE;
        localInfo = localInfo + " (SDK:" + Build.VERSION.SDK_INT + ")\n";
        localInfo = localInfo + "物理地址:" + new UtilsBase().getMacAddress(context) + "\n";
        return localInfo;
    }
}
