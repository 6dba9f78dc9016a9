/*
 * Stores a list of name pairs in an encrypted file through CryptPersistence. loadInstance reads
 * the stored object once or starts empty, saves it immediately and caches it for later calls.
 * addNamePair and containNamePair trim and lowercase both names, and the lookup ignores which name
 * comes first. Edits stay in memory until save is called.
 */
package lornetor.fingerprintlovetest.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import lornetor.fingerprintlovetest.utils.CryptPersistence;

public class LoveProof implements Serializable {

    private static final long serialVersionUID = 1L;
    private static LoveProof singletonInstance;
    private static final String FILE_LOVE_PROOF = "loveproof.crypt";

    /**
     * addNamePair stores entries already trimmed and lowercased; setNamePairs swaps in a list
     * without that step.
     */
    private ArrayList<NamePair> namePairs = new ArrayList<NamePair>();

    private LoveProof() {
    }

    public static LoveProof loadInstance(Context context) {
        if (singletonInstance == null) {
            Serializable lpTmp = CryptPersistence.getInstance()
                    .loadObjectInternal(context, "CRYPT_PASSWORD16", FILE_LOVE_PROOF);
            // An unreadable or mismatched stored object falls back to an empty instance.
            if (lpTmp != null && lpTmp instanceof LoveProof) {
                singletonInstance = (LoveProof) lpTmp;
            } else {
                singletonInstance = new LoveProof();
            }
            singletonInstance.save(context);
        }

        return singletonInstance;
    }

    public void save(Context context) {
        CryptPersistence cp = CryptPersistence.getInstance();
        cp.saveObjectInternal(context, "CRYPT_PASSWORD16", this, FILE_LOVE_PROOF);
    }

    public ArrayList<NamePair> getNamePairs() {
        return namePairs;
    }

    public void setNamePairs(ArrayList<NamePair> namePairs) {
        this.namePairs = namePairs;
    }

    public void addNamePair(String name1, String name2) {
        // Does nothing if either name is null; an existing pair is appended again rather than
        // skipped.
        if (name1 != null && name2 != null) {
            name1 = name1.trim().toLowerCase();
            name2 = name2.trim().toLowerCase();
            NamePair np = new NamePair(name1, name2);
            namePairs.add(np);
        }
    }

    public boolean containNamePair(String name1, String name2) {
        if (name1 != null && name2 != null) {
            name1 = name1.trim().toLowerCase();
            name2 = name2.trim().toLowerCase();
            for (NamePair np : namePairs) {
                // Each stored name must equal one of the two given names, so stored ("anna","tom")
                // matches both (" Tom ","ANNA") and ("anna","tom") after normalizing.
                if ((np.getName1().equals(name1) || np.getName1().equals(name2))
                        && (np.getName2().equals(name1) || np.getName2().equals(name2))) {
                    return true;
                }
            }
        }

        // Reached for a null name or when no stored pair matches.
        return false;
    }

}
