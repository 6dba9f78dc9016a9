/*
 * Queries and saves ParseScan records on the Parse backend, keyed by Facebook ids in the fbId and
 * receiverFbId fields. Saves go through saveEventually. Each load that queries builds two
 * constrained queries, combines them with ParseQuery.or and runs the result with findInBackground,
 * then hands the matches to a listener interface. A failed query is reported to the listener the
 * same way as no matches, with empty lists, so callers cannot tell the two apart. Callers share
 * one instance obtained through getInstance.
 */
package lornetor.fingerprintlovetest.parse;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lornetor.fingerprintlovetest.model.fb.FacebookFriend;
import lornetor.fingerprintlovetest.model.fb.FacebookUser;
import lornetor.fingerprintlovetest.model.parse.ParseScan;

public class ParseManager {
	private final static String TAG = "ParseManager";
	/**
	 * Created lazily by getInstance without locking and then shared by every caller.
	 */
	private static ParseManager singletonInstance;
	
	public static interface IScanListener {
		public void onResult(List<ParseScan> parseScanList);
	}	
	
	public static interface INewScanListener {
		public void onResult(List<ParseScan> newCreatedScans, List<ParseScan> newAnsweredScans);
	}	
	
	public static ParseManager getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new ParseManager();
		}
		return singletonInstance;
	}
	
	private ParseManager() {
		
	}
	
	public void saveScan(ParseScan scan) {
		Log.d(TAG, "saveScan");
		// saveEventually queues the save so it can complete later when the network allows, so this
		// returns before the object is stored.
		scan.saveEventually();
	}
	
	public void saveScanList(ArrayList<ParseScan> scanList) {
		Log.d(TAG, "saveScanList - Count: "+scanList.size());
		for(ParseScan scan : scanList) {
			scan.saveEventually();
		}
	}
	
	/**
	 * Gives the listener two lists: scans addressed to the user that were created after startDate
	 * with score -1, and scans the user sent whose score is not -1 and that were updated after
	 * startDate.
	 */
	public void loadNewUserScans(final FacebookUser user, Date startDate, final INewScanListener listener) {
		
		ParseQuery<ParseScan> queryNewCreated = ParseQuery.getQuery(ParseScan.class);
		queryNewCreated.whereEqualTo("receiverFbId", user.getFacebookId());
		queryNewCreated.whereEqualTo("score", -1);
		queryNewCreated.whereGreaterThan("createdAt", startDate);

		ParseQuery<ParseScan> queryNewAnswered = ParseQuery.getQuery(ParseScan.class);
		queryNewAnswered.whereEqualTo("fbId", user.getFacebookId());
		queryNewAnswered.whereNotEqualTo("score", -1);
		queryNewAnswered.whereGreaterThan("updatedAt", startDate);
		
		List<ParseQuery<ParseScan>> queries = new ArrayList<ParseQuery<ParseScan>>();
		queries.add(queryNewCreated);
		queries.add(queryNewAnswered);
			
		ParseQuery<ParseScan> queryNewScans = ParseQuery.or(queries);
		queryNewScans.findInBackground(new FindCallback<ParseScan>() {
				@Override
				public void done(List<ParseScan> resultList, ParseException ex) {
					if (resultList != null && ex == null) {
						
						ArrayList<ParseScan> newCreatedScans = new ArrayList<ParseScan>();
						ArrayList<ParseScan> newAnsweredScans = new ArrayList<ParseScan>();
						
						for(ParseScan scan : resultList) {
							// A scan matching both ids goes only into the created list, because
							// the receiver check runs first; a result matching neither id is
							// dropped.
							if (scan.getReceiverFbId().equals(user.getFacebookId())){
								newCreatedScans.add(scan);
							} else if(scan.getFbId().equals(user.getFacebookId())) {
								newAnsweredScans.add(scan);
							}
						}
						listener.onResult(newCreatedScans, newAnsweredScans);
					} else {
						// A null result or an exception yields two empty lists, not an error.
						listener.onResult(new ArrayList<ParseScan>(),new ArrayList<ParseScan>());
					}
	            }
			});	
	}
	
	/**
	 * Loads scans where the user is either the sender (fbId) or the receiver (receiverFbId), with
	 * no filter on score.
	 */
	public void loadUserScans(final FacebookUser user, final IScanListener listener) {
		Log.d(TAG, "loadUserScans");
				
		ParseQuery<ParseScan> querySender = ParseQuery.getQuery(ParseScan.class);
		querySender.whereEqualTo("fbId", user.getFacebookId());

		ParseQuery<ParseScan> queryReceiver = ParseQuery.getQuery(ParseScan.class);
		queryReceiver.whereEqualTo("receiverFbId", user.getFacebookId());
		
		List<ParseQuery<ParseScan>> queries = new ArrayList<ParseQuery<ParseScan>>();
		queries.add(querySender);
		queries.add(queryReceiver);
			
		ParseQuery<ParseScan> queryUserScans = ParseQuery.or(queries);
		queryUserScans.findInBackground(new FindCallback<ParseScan>() {
				@Override
				public void done(List<ParseScan> resultList, ParseException ex) {
					if (resultList != null && ex == null) {
						listener.onResult(resultList);
					} else {
		            	listener.onResult(new ArrayList<ParseScan>());
					}
	            }
			});
	}
	
	/**
	 * Loads scans sent or received by any of the given friends whose score is above -1; a null or
	 * empty friend list skips the query and returns an empty list at once.
	 */
	public void loadFriendScans(List<FacebookFriend> friendList, final IScanListener listener) {
		Log.d(TAG, "loadFriendScans");

		if (friendList != null && !friendList.isEmpty()) {
			List<String> fbIdList = new ArrayList<String>();
			for(FacebookFriend fbUser : friendList) {
				fbIdList.add(fbUser.getFacebookId());
			}
			
			ParseQuery<ParseScan> querySender = ParseQuery.getQuery(ParseScan.class);
			querySender.whereContainedIn("fbId", fbIdList);
			querySender.whereGreaterThan("score", -1);

			ParseQuery<ParseScan> queryReceiver = ParseQuery.getQuery(ParseScan.class);
			queryReceiver.whereContainedIn("receiverFbId", fbIdList);
			queryReceiver.whereGreaterThan("score", -1);
			
			List<ParseQuery<ParseScan>> queries = new ArrayList<ParseQuery<ParseScan>>();
			queries.add(querySender);
			queries.add(queryReceiver);
				
			ParseQuery<ParseScan> queryFriendScans = ParseQuery.or(queries);
			
			
			queryFriendScans.findInBackground(new FindCallback<ParseScan>() {
					@Override
					public void done(List<ParseScan> resultList, ParseException ex) {
						if (resultList != null && ex == null) {
							listener.onResult(resultList);
						} else {
			            	listener.onResult(new ArrayList<ParseScan>());
						}
		            }
				});
		} else {
			listener.onResult(new ArrayList<ParseScan>());
		}
	}
	
	
	
}
