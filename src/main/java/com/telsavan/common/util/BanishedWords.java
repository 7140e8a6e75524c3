package com.telsavan.common.util;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * This class will remove 'banished' words from being written into logs
 * 
 */
public final class BanishedWords {

	private static final Logger log = Logger.getLogger(LogEncrypter.class);
	public static final String PROTECTED = "[CPN~] ";

	private static String[] BANISHED_WORDS = new String[0];
	private static String[] REPLACEMENT_WORDS = new String[0];

	/**
	 * Add a banished word and set a replacement.
	 * 
	 * @param _word word being banished
	 * @param _replacement word appearing in place of banished word
	 */
	public static void add(String _word, String _replacement) {
		if (_word == null) {
			log.warn("Attempted to banish null with replacement '"+_replacement+".");
		} else {
			boolean first = true;
			for (int i=0; first && i<BANISHED_WORDS.length; i++) {
				if (BANISHED_WORDS[i] != null) {
					if (BANISHED_WORDS[i].equals(_word)) {
						BANISHED_WORDS[i] = _word;
						REPLACEMENT_WORDS[i] = _replacement;
						first = false;
					}
				}
			}

			if (first) {
				synchronized (BANISHED_WORDS) {
					String _temp[] = new String[BANISHED_WORDS.length + 1];
					System.arraycopy(BANISHED_WORDS, 0, _temp, 0, BANISHED_WORDS.length);
					_temp[_temp.length - 1] = _word;
					BANISHED_WORDS = _temp;
				}

				synchronized (REPLACEMENT_WORDS) {
					String _temp[] = new String[REPLACEMENT_WORDS.length + 1];
					System.arraycopy(REPLACEMENT_WORDS, 0, _temp, 0, REPLACEMENT_WORDS.length);
					_temp[_temp.length - 1] = _replacement;
					REPLACEMENT_WORDS = _temp;
				}
			}
		}
	}

	/**
	 * Prepares a string for output to the logs. Any words that
	 * have been banished by {@link BanishedWords#add(String, String)} will be replaced with their
	 * replacement words.
	 * 
	 * @param _log text to be written out to the log
	 * @return text with banished words replaced with their replacement words
	 */
	public static final String makeSafeForOutput(String _log) {
		if (_log != null && _log.length() > 0) {
			for (int i=0; i<BANISHED_WORDS.length; i++) {
				_log = _log.replace(BANISHED_WORDS[i], REPLACEMENT_WORDS[i]);
			}
		}

		return _log;
	}

	public static final void clear() {
		synchronized (BANISHED_WORDS) {BANISHED_WORDS = new String[0];}
		synchronized (REPLACEMENT_WORDS) {REPLACEMENT_WORDS = new String[0];}
	}

	private static final class LogEncrypter {
		private static final String KEY_1 = "eaI";
		private static final String KEY_2 = "jvQAQ=";
		private static final String KEY_3 = "7os";

		private transient Cipher ecipher;
		private transient Cipher decipher;
		private SecretKey key;

		// 8-byte IV
		private static final byte[] salt = {
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
		};

		// Buffer used to transport the bytes from one stream to another
		private transient byte[] buf = new byte[1024];

		private LogEncrypter(){
			String passPhrase = KEY_1 + KEY_3 + KEY_2 ;

			// Create the key
			byte[] keyBytes = Base64.decode(passPhrase);
			key = new SecretKeySpec(keyBytes, "DES");
			IvParameterSpec paramSpec = new IvParameterSpec(salt);

			try {
				// Create the ciphers
				ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				ecipher.init(Cipher.ENCRYPT_MODE, key,paramSpec);

				decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				decipher.init(Cipher.DECRYPT_MODE, key,paramSpec);
			} catch(InvalidAlgorithmParameterException e) {
				log.error("Error creating logging key.", e);
			} catch(NoSuchPaddingException e) {
				log.error("Error creating logging key.", e);
			} catch(NoSuchAlgorithmException e) {
				log.error("Error creating logging key.", e);
			} catch(InvalidKeyException e) {
				log.error("Error creating logging key.", e);
			}
		} //constructor

		// Encrypt
		protected void encrypt(InputStream in, OutputStream out) {
			try {
				// Bytes written to out will be encrypted
				out = new CipherOutputStream(out, ecipher);

				// Read in the cleartext bytes and write to out to encrypt
				int numRead = 0;
				while ((numRead = in.read(buf)) >= 0) {
					out.write(buf, 0, numRead);
				}
				out.flush();
				out.close();
			} catch (java.io.IOException e) {
				log.error("Error creating logging entry.", e);
			}
		} //encrypt

		// Decrypt
		protected void decrypt(InputStream in, OutputStream out) {
			try {
				// Bytes read from in will be decrypted
				in = new CipherInputStream(in, decipher);

				// Read in the decrypted bytes and write the cleartext to out
				int numRead = 0;
				while ((numRead = in.read(buf)) >= 0) {
					out.write(buf, 0, numRead);
				}
				out.flush();
				out.close();
			} catch (java.io.IOException e) {
				log.error("Error reading logging entry.", e);
			}
		} //decrypt

	}

	public static final class BanishedWordFileAppender extends FileAppender {
		public void setQWForFiles(Writer writer) {
			super.setQWForFiles(new BanishedWordWriter(writer));
		}
	}

	public static final class BanishedWordWriter extends Writer {
		private final Writer cls_Writer;

		public BanishedWordWriter(Writer _w) {
			cls_Writer = _w;
		}

		public void flush() throws IOException {
			cls_Writer.flush();
		}

		public void close() throws IOException {
			cls_Writer.close();
		}

		public void write(char cbuf[], int off, int len) throws IOException {
			String toLog = new String(cbuf, off, len);
			toLog = makeSafeForOutput(toLog);
			if (toLog != null && toLog.contains(PROTECTED)) {
				try {
					String _encode = Base64.encode(toLog.getBytes());
					toLog = PROTECTED + _encode + '\n';
				} catch (Exception e) {
					toLog = "";
				}
			}

			cbuf = new char[toLog.length()];
			toLog.getChars(0, toLog.length(), cbuf, 0);
			cls_Writer.write(cbuf);
		}
	}

	static final String DECODE_KEY = "eHByZXNzZGVidWc=";

	// Decodes the protected entries of a log file and writes the result to <file>.decoded.txt
	public static void main(String args[]) throws Exception {
		if (args == null || args.length != 2) Util.reportAbuse("Trying to run "+BanishedWords.class.getName()+".");
		if (new String(Base64.decode(DECODE_KEY)).equals(args[0])) {
			try {
				String filename = args[1];
				File f = new File(filename);
				String data = FileUtil.read(f);
				String[] lines = data.split("\n");

				StringBuffer decodedFile = new StringBuffer();

				boolean previousWasEncoded = false;
				for (int i=0; i<lines.length; i++) {
					String l = lines[i];
					System.err.println("LINE "+i+": " + l);
					if (l == null || l.length() == 0) {
						previousWasEncoded = false;
					} else if (l.startsWith(PROTECTED) || previousWasEncoded) {
						try {
							String toDecode = l;
							if (toDecode.startsWith(PROTECTED)) toDecode = toDecode.substring(PROTECTED.length());
							byte[] decode = Base64.decode(toDecode);
							if (decode == null) {
								l = lines[i];
								previousWasEncoded = false;
							} else {
								l = (new String(decode)).replace("_", "\r\n");
								previousWasEncoded = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							l = "*** FAILED TO DECODE (line "+i+" of "+lines.length+") ***: " + lines[i];
							previousWasEncoded = true;
						}
					} else {
						previousWasEncoded = false;
					}

					decodedFile.append(l + "\r\n");
					System.out.println(l);
				}

				System.err.println("WROTE: " + args[1] + ".decoded.txt");
				FileUtil.write(args[1] + ".decoded.txt", decodedFile.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Util.reportAbuse("Trying to run "+BanishedWords.class.getName()+" with key '"+args[0]+"'.");
		}
	}

}
