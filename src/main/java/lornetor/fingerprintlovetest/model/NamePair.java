package lornetor.fingerprintlovetest.model;

import java.io.Serializable;

/**
 * Two names as LoveProof stores them; saved with it, so it is Serializable.
 */
public class NamePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name1;
    private String name2;

    public NamePair(String name1, String name2) {
        this.name1 = name1;
        this.name2 = name2;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

}
