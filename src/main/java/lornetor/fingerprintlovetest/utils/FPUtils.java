/*
 * Supplies two helpers: one picks a random fingerprint drawable, the other computes a score for
 * two names. The score is fixed at 100 by a flirt package or a stored love proof pair. Otherwise
 * it is derived from the gap between character sums of the two names' hashes and clamped to
 * 1..100.
 */
package lornetor.fingerprintlovetest.utils;

import android.content.Context;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.model.FlirtPackage;
import lornetor.fingerprintlovetest.model.LoveProof;

public class FPUtils {
	
	
	public static int getRandomFingerprintResource() {
		int resource = R.drawable.flts_fp1_v001;
		
		
		// Math.random() lies in [0,1), so this spans [-0.001, 7.999) and its floor is -1 to 7; -1
		// and 0 both keep the default fp1 image. Example: 0.5 gives 3.999, floor 3, which selects
		// fp5.
		double randomFloat = Math.random() * 8.0 - 0.001;
		int random = (int)Math.floor(randomFloat);
		System.out.println("FP-Random Val: "+random);
		switch (random) {
			case 1: resource = R.drawable.flts_fp2_v001; break;
			case 2: resource = R.drawable.flts_fp4; break;
			case 3: resource = R.drawable.flts_fp5; break;
			case 4: resource = R.drawable.flts_fp6; break;
			case 5: resource = R.drawable.flts_fp8; break;
			case 6: resource = R.drawable.flts_fp9; break;
			case 7: resource = R.drawable.flts_fp10; break;
		}

		return resource;
	}
	
	
	public static int generateScore(Context context, String name1, String name2) {
		if (name1==null) name1 = "Person1Name";
		if (name2==null) name2 = "Person2NameDummy";
		// Equal names get a suffix so that their hashes, and so the distance, differ.
		if (name1.equals(name2)) {
			name2 += "SameName";
		}
		
		String h1 = SXUtils.md5(name1.trim().toLowerCase());
		String h2 = SXUtils.md5(name2.trim().toLowerCase());
		
		int score = 0;
		
		FlirtPackage flirtPackage = FlirtPackage.loadInstance(context);
		// Any flirt package count above zero forces a score of 100 for every pair.
		boolean isFlirtPackage = flirtPackage.getCount()>0?true:false;
		
		if (isFlirtPackage) {
			score = 100;
		} else {
			LoveProof loveProof = LoveProof.loadInstance(context);
			// The love proof lookup uses the names before trimming and lowercasing, unlike the
			// hashes.
			if (loveProof != null && loveProof.containNamePair(name1, name2)) {
				score = 100;
			} else {
				
				// special name that yields an out-of-range score
				if (name1.equals("Robin  ") || name2.equals("Robin  ")) {
					score = 1000;
					return score;
				} 
				
				
				
				// Sums the character codes of each hash string; only the absolute gap between the
				// two sums affects the score.
				int h1Count = 0;
				for(int i=0; i<h1.length(); i++) {
					char x = h1.charAt(i);
					h1Count += x;
				}
				int h2Count = 0;
				for(int i=0; i<h2.length(); i++) {
					char x = h2.charAt(i);
					h2Count += x;
				}
				
				
				int dist = h1Count - h2Count;
				if (dist<0) {
					dist *= -1;
				}
			
				// Example: a gap of 0 gives 102 * 1.075 = 109.65, rounded to 110 and clamped to
				// 100; a gap of 100 gives 81.59 * 1.075, which rounds to 88.
				float f_score = 102-(dist*0.20408164f);
				score = Math.round(f_score * 1.075f);
				if (score<=0) {
					score = 1;
				} else if (score>100) {
					score = 100;
				}
			}
		}
		
		return score;
	}
	
	

	
	
}
