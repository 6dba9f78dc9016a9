/*
 * Stores and restores one Serializable object per file using Java serialization wrapped in an AES
 * cipher stream, either under a given external directory or in the app's private internal storage.
 * The bytes of the key16 string are the raw AES key, so a load only succeeds with the same string
 * that was used for the save. Every method is synchronized on the single shared instance, so reads
 * and writes never overlap. Each method prints and swallows any exception, so a failed save is
 * silent and a failed load returns null.
 */
package lornetor.fingerprintlovetest.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class CryptPersistence {

	private static CryptPersistence singletonInstance;

	public static CryptPersistence getInstance() {
		if(singletonInstance==null) {
			singletonInstance = new CryptPersistence();
		}
		return singletonInstance;
	}
	
	private CryptPersistence() {
		
	}
	
	
	public synchronized void saveObjectExternal(Context context, String key16, Serializable object, String externalPath, String filename) {
		System.out.println("Save External: "+externalPath);
		FileOutputStream fos;
		try {
			File file = new File(externalPath, filename);
			// Creates the directory tree first, because a missing parent directory would make the
			// FileOutputStream constructor throw.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			
	        // AES accepts only 16, 24 or 32 key bytes; any other length makes init throw, and the
	        // catch below absorbs it.
	        SecretKeySpec sks = new SecretKeySpec(key16.getBytes(), "AES");	        
	        Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            ObjectOutputStream os;
			os = new ObjectOutputStream(cos);
			try {
				os.writeObject(object);
				os.flush();								
			} finally {
				// Closing the object stream also closes the cipher stream, which finishes the
				// cipher and writes the last block; without it the file would be truncated and
				// unreadable.
				os.close();
				fos.close();
	        }	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Serializable loadObjectExternal(Context context, String key16, String externalPath, String filename) {		
		System.out.println("Load External: "+externalPath);
		FileInputStream fis;
		// Stays null if any step below throws, including a missing file or failed deserialization.
		Serializable result = null;
		try {
			File file = new File(externalPath, filename);
			fis = new FileInputStream(file);			
	        SecretKeySpec sks = new SecretKeySpec(key16.getBytes(), "AES");	        
	        Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            CipherInputStream cis = new CipherInputStream(fis, cipher);
        
	        ObjectInputStream is = new ObjectInputStream(cis);
			try {
				result = (Serializable) is.readObject();
			} finally {
				is.close();
				cis.close();
				fis.close();
	        }	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public synchronized void saveObjectInternal(Context context, String key16, Serializable object, String filename) {		
		System.out.println("Save Internal: "+filename);
		FileOutputStream fos;
		try {
			// MODE_PRIVATE overwrites any existing file of this name in the app's files directory.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
	        SecretKeySpec sks = new SecretKeySpec(key16.getBytes(), "AES");	        
	        Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            ObjectOutputStream os;
			os = new ObjectOutputStream(cos);
			try {
				os.writeObject(object);
				os.flush();								
			} finally {
				os.close();
				fos.close();
	        }	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Serializable loadObjectInternal(Context context, String key16, String filename) {
		System.out.println("Load Internal: "+filename);
		FileInputStream fis;
		Serializable result = null;
		try {
			// Throws FileNotFoundException, caught below, when nothing was saved under this name.
			fis = context.openFileInput(filename);	        
	        SecretKeySpec sks = new SecretKeySpec(key16.getBytes(), "AES");	        
	        Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            CipherInputStream cis = new CipherInputStream(fis, cipher);
	        ObjectInputStream is = new ObjectInputStream(cis);
			try {
				result = (Serializable) is.readObject();
			} finally {
				is.close();
				cis.close();
				fis.close();
	        }	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
