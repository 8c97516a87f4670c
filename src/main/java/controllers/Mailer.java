package controllers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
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
import javax.swing.JOptionPane;

import model.Settings;

/**
 * Klasa wysyłająca wiadomości e-mail przez serwer SMTP
 */
public class Mailer
{
	/** Atrybut przechowujący nazwę serwera SMTP */
	private static final String SMTP_SERVER = Messages.getString("Mailer.0"); //$NON-NLS-1$
	
	/** Atrybut przechowujący nazwę użytkownika konta */
	private static final String SMTP_USER = Messages.getString("Mailer.1"); //$NON-NLS-1$
	
	/** Atrybut przechwująy hasło do serwera SMTP */
	private static final String SMTP_PASS = Messages.getString("Mailer.2"); //$NON-NLS-1$
	
	/** Nazwa, która ma się pojawić u odbiorcy wiadomości e-mail */
	private static final String SENDER_NAME = "Exon"; //$NON-NLS-1$
	
	/** Adres, któy ma się pojawić u odbiorcy wiadomości e-mail */
	private static final String SENDER_MAIL = Messages.getString("Mailer.4"); //$NON-NLS-1$
	
	/** Port SMTP, na którym znajduje się serwer */
	private static final String PORT_SMTP = "587"; //$NON-NLS-1$
	
	/** Właściwości używane do połączenia z serwerem SMTP */
	private static Properties properties = new Properties();
	/**
	 * The port is set here, and STARTTLS is used before the login wherever the server offers it.
	 * The host and credentials are passed to connect() when sending.
	 */
	static
	{	properties.put("mail.smtp.port", PORT_SMTP); //$NON-NLS-1$
		properties.put("mail.smtp.starttls.enable", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/** Sesja połączenia z serwerem SMTP */
	private static Session session = Session.getDefaultInstance(properties, null);
	
	/** Adres, z którego wysyłane są listy */
	private static Address fromAddress;
	/**
	 * If the encoding is unsupported, fromAddress stays null.
	 */
	static
	{
		try 
		{ fromAddress = new InternetAddress(SENDER_MAIL, SENDER_NAME); }
		catch (UnsupportedEncodingException e)
		{}
	}
	
	
	/**
	 * Wysyła wiadomość email z zadanymi parametrami
	 * Domyślnym odbiorcą jest adres zapisany w parametrach globalnych.
	 * @param subject Temat wiadomości
	 * @param mailText Treść wiadomości
	 * @param attachments Opcjonalnie załączniki przesyłane razem z wiadomością
	 * @return Wartość true, jeśli udało się wysłać wiadomość e-mail
	 */
	public static boolean sendMail(String subject, String mailText, File... attachments)
	{
		// Any failure, including an invalid address in Settings or a refused connection, ends in
		// the dialog and a false result.
		try
		{
			// Tworzenie treści wiadomości
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(mailText);

			//Dodanie do wiadomości ciała wiadomości
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(messageBodyPart);
			
			//Dodanie do wiadomości załączników
			if(attachments != null) for(File file : attachments){
				// A null or missing attachment is skipped without notice, and the mail is still
				// sent with the rest.
				if(file == null || !file.exists()) continue;
				MimeBodyPart attachedFile = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(file);
				attachedFile.setDataHandler(new DataHandler(fds));
				// This is the name the recipient sees, without the local path.
				attachedFile.setFileName(file.getName());
				multipart.addBodyPart(attachedFile);}
			
			//Utworzenie adresu e-mail
			Address toAddress = new InternetAddress(Settings.getEmail());
			
			//Tworzenie nowej pustej wiadomości
			MimeMessage message = new MimeMessage(session);
			
			//Ustawienia nadawcy, treści, odbiorcy listy
			message.setFrom(fromAddress);
			message.setContent(multipart);
			message.addRecipient(Message.RecipientType.TO, toAddress);
			message.setSubject(subject);
			
			// Wysyłanie wiadomości za pośrednictwem SMTP
			Transport transport = session.getTransport("smtp"); //$NON-NLS-1$
			// The session was created without an Authenticator, so credentials are given
			// explicitly at connect time.
			transport.connect(SMTP_SERVER, SMTP_USER, SMTP_PASS);
			// The only recipient is the single address taken from Settings.
			try { transport.sendMessage(message, message.getAllRecipients()); }
			finally { transport.close(); }
			
			return true;
		}
		catch (Exception ex) 
		{ 	ex.printStackTrace();
			JOptionPane.showMessageDialog(null, Messages.getString("Mailer.8"), //$NON-NLS-1$
					Messages.getString("Mailer.9"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
	}

}
