/*
 * Runs the Facebook start screen, which lists the user's open test requests and their finished
 * test history. On every resume it checks the Facebook link and links if needed. It then fetches
 * the user, the user's scans, the friend list and the friends' scans, one after another, each step
 * started from the previous step's callback. The results are split into open scans (score -1) and
 * completed ones and stored in shared list fields. Two adapters read those fields: an open-request
 * list that toggles between incoming and outgoing, and a history list that can include or exclude
 * friends' tests.
 */
package lornetor.fingerprintlovetest.fb.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import lornetor.fingerprintlovetest.FpApplication;
import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.fb.adapters.ScanListAdapter;
import lornetor.fingerprintlovetest.fb.views.OpenScanView;
import lornetor.fingerprintlovetest.fb.views.ScanHistoryView;
import lornetor.fingerprintlovetest.model.fb.FacebookFriend;
import lornetor.fingerprintlovetest.model.fb.FacebookUser;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.parse.ParseManager;

public class FBStartActivity extends Activity {

    /**
     * Passed to the ScanListAdapter constructor so the open-request adapter and the history
     * adapter are told apart.
     */
    public static final int LIST_TYPE_OPEN = 1;
    public static final int LIST_TYPE_HISTORY = 2;

    /**
     * Values read by updateOpenListUI; toggleOpenListState only moves between incoming and
     * outgoing.
     */
    public static final int OPEN_TYPE_ALL = 10;
    public static final int OPEN_TYPE_INCOMING = 11;
    public static final int OPEN_TYPE_OUTGOING = 12;

    private int openListType = OPEN_TYPE_INCOMING;
    /**
     * Set once the screen has sent a user with no scans on to FBNewScanActivity. Coming back
     * triggers onResume and a full reload, so without this flag the user would be sent straight
     * back to that screen every time.
     */
    private boolean directStart = false;
    private ProgressDialog progressDialog;

    private FacebookManager fbManager;
    private ParseManager parseManager;

    private FacebookUser fbUser;
    private List<FacebookFriend> fbFriends;

    /**
     * allScans holds the completed scans, both the user's and friends'. allOpenScans holds the
     * user's scans whose score is still -1. userScans holds the user's completed scans only.
     */
    private List<ParseScan> allScans;
    private List<ParseScan> allOpenScans;
    private List<ParseScan> userScans;

    /**
     * Incoming and outgoing are subsets of allOpenScans split by sender and receiver id.
     * friendScans holds completed scans in which the user is neither sender nor receiver.
     */
    private List<ParseScan> incomingOpenScans;
    private List<ParseScan> outgoingOpenScans;
    private List<ParseScan> friendScans;

    private ScanListAdapter openScanListAdapter;
    private ScanListAdapter historyScanListAdapter;

    private Button toggleIncomingOutgoingBtn;
    private ProgressBar openScansPB;
    private ListView openScansLV;

    private CheckBox showFriendTestsCB;
    private ProgressBar historyPB;
    private ListView historyLV;
    private Button startNewTestBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        directStart = false;
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Kept in a field so showGlobalLoadingState can reuse one dialog and onDestroy can dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_fb_start);

        //Set the background of the whole activity to black
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        //Get the widgets reference from XML layout
        toggleIncomingOutgoingBtn = (Button) findViewById(R.id.fb_start_open_scans_action_btn);
        openScansPB = (ProgressBar) findViewById(R.id.fb_start_open_scans_pb);
        openScansLV = (ListView) findViewById(R.id.fb_start_open_scans_lv);

        showFriendTestsCB = (CheckBox) findViewById(R.id.fb_start_history_action_cb);
        historyPB = (ProgressBar) findViewById(R.id.fb_start_history_pb);
        historyLV = (ListView) findViewById(R.id.fb_start_history_lv);
        startNewTestBtn = (Button) findViewById(R.id.fb_start_new_test_btn);

        //Set default open type to incoming
        openListType = OPEN_TYPE_INCOMING;
        // The button label names the list the user would switch to, so while incoming is shown it
        // offers outgoing.
        toggleIncomingOutgoingBtn.setText(R.string.open_requests_action_show_outgoing);

        //Animate the new scan button
        final Animation pulsateAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.pulsate);
        startNewTestBtn.startAnimation(pulsateAnim);

        //Create the adapter for the ListView
        OpenScanView.IOpenScanListener openScanListener = new OpenScanView.IOpenScanListener() {
            @Override
            public void onReplyTestClicked(ParseScan scan) {
                FBReplyScanActivity.startActivity(FBStartActivity.this, scan);
            }

            @Override
            public void onRemindClicked(ParseScan scan) {
                // A set holding only the receiver of this scan, so the invite dialog reminds just
                // that person; the dialog's result is ignored.
                HashSet<String> idList = new HashSet<>();
                idList.add(scan.getReceiverFbId());

                FacebookManager.getInstance(getApplicationContext()).openInviteDialog(FBStartActivity.this, idList, new FacebookManager.IFriendsListener() {
                    @Override
                    public void onResult(ArrayList<FacebookFriend> resultList) {

                    }
                });
            }
        };

        ScanHistoryView.IScanHistoryViewListener historyListener = new ScanHistoryView.IScanHistoryViewListener() {
            @Override
            public void onOpenResultActivityClicked(ParseScan scan) {
                FBResultActivity.startActivity(FBStartActivity.this, scan);
            }
        };

        // Both adapters get both listeners; the list type decides which listener applies to their
        // rows.
        openScanListAdapter = new ScanListAdapter(this.getApplicationContext(), LIST_TYPE_OPEN, openScanListener, historyListener);
        historyScanListAdapter = new ScanListAdapter(this.getApplicationContext(), LIST_TYPE_HISTORY, openScanListener, historyListener);

        //Assign the adapter to the list
        openScansLV.setAdapter(openScanListAdapter);
        historyLV.setAdapter(historyScanListAdapter);

        //Add button listeners
        toggleIncomingOutgoingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOpenListState();
            }
        });

        showFriendTestsCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onShowFriendsTestClicked(isChecked);
            }
        });

        startNewTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartNewTestClicked();
            }
        });

        //Prepare the SDK managers
        fbManager = FacebookManager.getInstance(this.getApplicationContext());
        parseManager = ParseManager.getInstance();

        //Track the GA event
        Tracker t = FpApplication.getTracker(this);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.cat_facebook))
                .setAction(getString(R.string.action_facebook_fb_started))
                .build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the reply, result or new-test screens reloads
        // all lists with fresh data.
        initFB();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to FacebookManager first so the result of the login started in linkWithFacebook
        // reaches it.
        fbManager.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initFB() {
        //Show progress and check whether the user is linked with Facebook
        showGlobalLoadingState(true);

        // The global dialog stays up through linking and fetching the user;
        // onSuccessLinkedWithFacebook or onErrorLinkedWithFacebook hides it.
        fbManager.isLinked(new FacebookManager.ILinkListener() {
            @Override
            public void onResult(boolean isLinked) {
                if (isLinked) {
                    onLinkedWithFacebook();
                } else {
                    linkWithFacebook();
                }
            }
        });
    }

    private void linkWithFacebook() {
        // If linking fails, onErrorLinkedWithFacebook shows a message and closes the screen.
        fbManager.linkWithFacebook(this, new FacebookManager.ILinkListener() {
            @Override
            public void onResult(boolean isLinked) {
                if (isLinked) {
                    onLinkedWithFacebook();
                } else {
                    onErrorLinkedWithFacebook();
                }
            }
        });
    }

    private void onLinkedWithFacebook() {
        fbManager.getUserData(new FacebookManager.IUserListener() {
            @Override
            public void onResult(FacebookUser user) {
                // A null user restarts linking instead of going on, because the later scan loading
                // needs fbUser.
                if (user != null) {
                    fbUser = user;
                    onSuccessLinkedWithFacebook();
                } else {
                    linkWithFacebook();
                }
            }
        });
    }

    private void onSuccessLinkedWithFacebook() {
        // The global dialog is hidden here, and the per-list progress bars shown by initParse take
        // over.
        showGlobalLoadingState(false);

        initParse();

        //Track the GA event
        Tracker t = FpApplication.getTracker(this);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.cat_facebook))
                .setAction(getString(R.string.action_facebook_fb_connected))
                .build());
    }

    private void onErrorLinkedWithFacebook() {
        showGlobalLoadingState(false);

        Toast.makeText(getApplicationContext(), R.string.fb_link_error_msg, Toast.LENGTH_LONG).show();
        finish();
    }

    private void initParse() {
        showOpenScansLoadingState(true);
        showHistoryLoadingState(true);

        loadUserScans();
    }

    private void loadUserScans() {
        // A score of -1 marks an open request. For example, scores [-1, 72, -1] give two open
        // scans and one completed scan.
        parseManager.loadUserScans(fbUser, new ParseManager.IScanListener() {
            @Override
            public void onResult(List<ParseScan> result) {
                userScans = new ArrayList<ParseScan>();
                allOpenScans = new ArrayList<ParseScan>();

                //Separate the open scans (no score yet) from the completed ones
                for (ParseScan ps : result) {
                    if (ps.getScore() == -1) {
                        allOpenScans.add(ps);
                    } else {
                        userScans.add(ps);
                    }
                }

                // Friends are fetched only after the user's scans are stored. That way
                // loadFriendsScans and onParseLoadingSuccess find userScans and allOpenScans
                // already filled.
                fbManager.getFriends(new FacebookManager.IFriendsListener() {
                    @Override
                    public void onResult(ArrayList<FacebookFriend> resultList) {
                        fbFriends = resultList;
                        loadFriendsScans();
                    }
                });
            }
        });
    }

    private void loadFriendsScans() {
        parseManager.loadFriendScans(fbFriends, new ParseManager.IScanListener() {
            @Override
            public void onResult(List<ParseScan> result) {
                friendScans = new ArrayList<ParseScan>();

                //Populate the friends scans list
                for (ParseScan ps : result) {
                    // Only completed friend scans are kept. Open friend scans never reach any
                    // list, and the user's own scans with a friend are in userScans already.
                    if (ps.getScore() != -1 && !ps.getFbId().equals(fbUser.getFacebookId())
                            && !ps.getReceiverFbId().equals(fbUser.getFacebookId()))
                        friendScans.add(ps);
                }

                onParseLoadingSuccess();
            }
        });
    }

    /**
     * Called only at the end of the loading chain, when userScans, allOpenScans, friendScans and
     * fbUser are all set.
     */
    private void onParseLoadingSuccess() {
        //Combine the allScans list from user and friend scans
        allScans = new ArrayList<>();
        allScans.addAll(userScans);
        allScans.addAll(friendScans);

        //Separate the open scans into incoming and outgoing lists
        incomingOpenScans = new ArrayList<>();
        outgoingOpenScans = new ArrayList<>();

        // An open scan counts as outgoing when the user sent it and as incoming when the user
        // received it. A scan matching neither id is left out of both lists.
        if (fbUser != null) {
            for(ParseScan ps : allOpenScans) {
                if (ps.getFbId().equals(fbUser.getFacebookId())) {
                    //Scan started by me -> Outgoing
                    outgoingOpenScans.add(ps);
                } else if (ps.getReceiverFbId().equals(fbUser.getFacebookId())) {
                    //Scan is coming to me -> Incoming
                    incomingOpenScans.add(ps);
                }
            }
        }

        //Also mark all the scans with appropriate flag whether their result was shown or not
        for (ParseScan ps : allScans) {
            ps.isScoreResultViewed(getApplicationContext());
        }

        //Sort all the lists
        Collections.sort(allScans);
        Collections.sort(userScans);
        Collections.sort(friendScans);

        Collections.sort(allOpenScans);
        Collections.sort(incomingOpenScans);
        Collections.sort(outgoingOpenScans);

        //Reverse the order of the open lists
        Collections.reverse(allOpenScans);
        Collections.reverse(incomingOpenScans);
        Collections.reverse(outgoingOpenScans);

        //Update the adapters
        historyScanListAdapter.setData(allScans);
        updateOpenListUI();

        //Set the checkbox to show friends tests and update the adapter
        showFriendTestsCB.setChecked(true);

        showOpenScansLoadingState(false);
        showHistoryLoadingState(false);

        // Both lists were just built, so the null checks always pass. The redirect happens when
        // the user has no open and no completed scans, and only once per activity instance.
        if (allOpenScans != null && allScans != null && allOpenScans.isEmpty() && allScans.isEmpty() && !directStart) {
            //The user must be fresh and does not have open request, nor any scans
            //Direct him to the start scan screen
            directStart = true;
            onStartNewTestClicked();
        }

        // Incoming stays the default unless it is empty and outgoing is not. For example, 0
        // incoming and 2 outgoing switches the view to outgoing.
        if (incomingOpenScans != null && outgoingOpenScans != null) {
            if (incomingOpenScans.isEmpty() && !outgoingOpenScans.isEmpty()) {
                setOpenListType(OPEN_TYPE_OUTGOING);
            }
        }
    }

    private void updateOpenListUI() {
        // Each case sets the adapter data and the toggle label together. Any unknown type falls
        // back to showing incoming data.
        switch (openListType) {
            case OPEN_TYPE_ALL:
                openScanListAdapter.setData(allOpenScans);
                toggleIncomingOutgoingBtn.setText(R.string.open_requests_action_show_incoming);
                break;
            case OPEN_TYPE_INCOMING:
                openScanListAdapter.setData(incomingOpenScans);
                toggleIncomingOutgoingBtn.setText(R.string.open_requests_action_show_outgoing);
                break;
            case OPEN_TYPE_OUTGOING:
                openScanListAdapter.setData(outgoingOpenScans);
                toggleIncomingOutgoingBtn.setText(R.string.open_requests_action_show_incoming);
                break;
            default:
                openScanListAdapter.setData(incomingOpenScans);
                toggleIncomingOutgoingBtn.setText(R.string.open_requests_action_show_incoming);
                break;
        }
    }

    private void setOpenListType(int type) {
        openListType = type;
        updateOpenListUI();
    }

    //Show a loading progress indication to global while fetching necessary data
    private void showGlobalLoadingState(boolean show) {
        // Show and dismiss are guarded, so repeated calls, such as onResume and then a relink,
        // never stack the dialog or dismiss one that is not showing.
        if (show && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (!show && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showOpenScansLoadingState(boolean show) {
        if (show) {
            // INVISIBLE instead of GONE keeps the list's space in the layout while the progress
            // bar is showing.
            openScansLV.setVisibility(View.INVISIBLE);
            openScansPB.setVisibility(View.VISIBLE);
        } else {
            openScansLV.setVisibility(View.VISIBLE);
            openScansPB.setVisibility(View.INVISIBLE);
        }
    }

    private void showHistoryLoadingState(boolean show) {
        if (show) {
            historyLV.setVisibility(View.INVISIBLE);
            historyPB.setVisibility(View.VISIBLE);
        } else {
            historyLV.setVisibility(View.VISIBLE);
            historyPB.setVisibility(View.INVISIBLE);
        }
    }


    //Handler for the click actions on open list
    private void toggleOpenListState() {
        // Any state other than incoming, including all, switches to incoming.
        if (openListType == OPEN_TYPE_INCOMING) {
            setOpenListType(OPEN_TYPE_OUTGOING);
        } else {
            setOpenListType(OPEN_TYPE_INCOMING);
        }
    }

    private void onRemindAllClicked() {
        // The user is fetched again here, so the ids are compared with the current Facebook
        // account rather than with fbUser.
        FacebookManager.getInstance(this.getApplicationContext()).getUserData(new FacebookManager.IUserListener() {
            @Override
            public void onResult(FacebookUser user) {
                if (allOpenScans == null || allOpenScans.isEmpty()) {
                    return;
                }

                // The set drops duplicates, so a friend with several open scans gets one reminder.
                // For example, receivers A, A and self give {A}.
                HashSet<String> receiverIds = new HashSet<>();

                for (ParseScan ps : allOpenScans) {
                    if (!ps.getReceiverFbId().equals(user.getFacebookId())) {
                        receiverIds.add(ps.getReceiverFbId());
                    }
                }

                if (receiverIds == null || receiverIds.isEmpty()) {
                    return;
                }

                FacebookManager.getInstance(getApplicationContext()).openInviteDialog(FBStartActivity.this, receiverIds, new FacebookManager.IFriendsListener() {
                    @Override
                    public void onResult(ArrayList<FacebookFriend> resultList) {

                    }
                });
            }
        });
    }

    //Handler for the click actions on scan history list
    private void onShowFriendsTestClicked(boolean isChecked) {
        // Checked shows allScans, the user's and friends' completed tests; unchecked shows only
        // userScans.
        if (isChecked) {
            historyScanListAdapter.setData(allScans);
        } else {
            historyScanListAdapter.setData(userScans);
        }
    }

    private void onStartNewTestClicked() {
        // Opens the new-test screen. It is used both by the button and by the automatic redirect
        // for users with no scans.
        Intent intent = new Intent(this, FBNewScanActivity.class);
        startActivity(intent);
    }
}
