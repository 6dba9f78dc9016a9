/*
 * Keeps a single counter, persisted in an encrypted file through CryptPersistence. On its first
 * call, loadInstance reads the stored object or starts with count 0 when nothing usable loads,
 * then writes it back at once. Later calls return the cached instance. setCount changes memory
 * only, so save must follow for the value to persist.
 */
package lornetor.fingerprintlovetest.model;

import android.content.Context;

import java.io.Serializable;

import lornetor.fingerprintlovetest.utils.CryptPersistence;

public class FlirtPackage implements Serializable {

    private static final long serialVersionUID = 1L;
    private static FlirtPackage singletonInstance;
    private static final String FILE_FLIRT_PKG = "flirtPkg.crypt";

    private int count = 0;

    private FlirtPackage() {
    }

    public static FlirtPackage loadInstance(Context context) {
        if (singletonInstance == null) {
            Serializable fpTmp = CryptPersistence.getInstance()
                    .loadObjectInternal(context, "CRYPT_PASSWORD16", FILE_FLIRT_PKG);
            // Anything missing or of another type falls back to a fresh instance.
            if (fpTmp != null && fpTmp instanceof FlirtPackage) {
                singletonInstance = (FlirtPackage) fpTmp;
            } else {
                singletonInstance = new FlirtPackage();
            }
            // Saving at once leaves the file in place after the first load, even for a fresh
            // instance.
            singletonInstance.save(context);
        }
        return singletonInstance;
    }

    public void save(Context context) {
        CryptPersistence cp = CryptPersistence.getInstance();
        cp.saveObjectInternal(context, "CRYPT_PASSWORD16", this, FILE_FLIRT_PKG);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
