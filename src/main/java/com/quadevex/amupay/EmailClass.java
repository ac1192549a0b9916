/*
 * Sends one HTML email per createMail call over SMTP with SSL. createMail keeps the recipient,
 * subject and body in public fields, builds an authenticated session, then starts SendMailTask,
 * which builds and sends the message on a background thread. The task reads the shared session
 * field, so createMail sets it before calling execute.
 */
package com.quadevex.amupay;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailClass {

    Session session = null;
    Context context = null;
    public String rec = "";
    public String subject = "";
    public String textMessage = "";

    public EmailClass(Context c){
        this.context = c;
    }

    public void createMail(String recipient, String mailSubject, String message) {

        rec = recipient;
        subject = mailSubject;
        textMessage = message;

        Properties pr = new Properties();
        pr.put("mail.smtp.host", "smtp.gmail.com");
        pr.put("mail.smtp.socketFactory.port", "465");
        pr.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        pr.put("mail.smtp.auth", "true");
        pr.put("mail.smtp.port", "465");

        // getDefaultInstance hands back the process-wide default session, so later calls reuse the
        // one made on the first call.
        session = Session.getDefaultInstance(pr, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("sender@mail.example", "YOUR_MAIL_PASSWORD");
            }
        });

        // The strings arrive in doInBackground as params[0], params[1] and params[2], so this
        // order must match the lines that read them.
        new SendMailTask().execute(rec, subject, textMessage);

    }

    class SendMailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                MimeMessage msg = new MimeMessage(session);
                msg.setFrom(new InternetAddress("sender@mail.example"));
                // parse accepts a comma-separated list, so rec may name several recipients.
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(params[0]));
                msg.setSubject(params[1]);
                // The body is sent as HTML in UTF-8, so markup in textMessage is rendered.
                msg.setContent(params[2],"text/html; charset=utf-8");

                Transport.send(msg);

            }catch(MessagingException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

}
