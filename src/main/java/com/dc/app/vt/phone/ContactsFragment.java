/*
 * Shows the device's contacts in a list with a search box and a letter index bar, either to place
 * a call or, in edit mode, to pick one name and number that getChecked later returns. onCreate
 * reads the edit-mode arguments and registers a ContactsObserver built on this fragment's handler,
 * whose update message triggers a reload. onViewCreated first shows the cached
 * ContactsManager.contactsInfos, then starts LoadContactsTask, which refills the shared list and
 * rebuilds the adapter. Typing runs a SearchTask that filters the current contacts off the main
 * thread and swaps in an adapter over the matches, or back over the full list for an empty query.
 */
package com.dc.app.vt.phone;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.app.common.dr.R;
import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.app.vt.phone.bean.ContactsInfo;
import com.dc.app.vt.phone.manager.ContactsManager;
import com.dc.app.vt.phone.manager.ContactsObserver;
import com.dc.app.vt.phone.view.SlideBar;
import com.dc.lib.litepermissions.LitePermissions;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {

    private static final String TAG = "ContactsFragment";
    /**
     * Message code the handler answers by reloading contacts; it is public, so other classes can
     * post it.
     */
    public static final int MSG_UPDATE_CONTACTS = 2;
    /**
     * After onViewCreated this is the same list object as ContactsManager.contactsInfos; once a
     * load finishes, the manager points at the new result list while this object is cleared and
     * refilled with its elements.
     */
    private List<ContactsInfo> contacts = new ArrayList<>();
    // animation
    private Animation loadingAnimation;
    // View
    private EditText searchEdit;
    private ListView listView;
    private SlideBar slideBar;
    private TextView letterHint;
    private TextView noMatchView;
    private ImageView deleteButton;
    private TextView noContentView;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private ContactsAdapter adapter;
    /**
     * Updated by onScroll and read by the slide-bar listener to pick the letter to highlight.
     */
    private int firstVisibleIndex = 0; // FirstVisibleItemIndex

    // Edit mode
    private boolean editMode = false;
    /**
     * Current pick in edit mode, seeded from the arguments and reset to empty strings on deselect;
     * every new adapter receives it, and getChecked reads it.
     */
    private String selectedName;
    private String selectedNumber;

    private ContactsObserver contactObserver;
    /**
     * Both tasks are kept so that starting a new load or search can cancel the unfinished one.
     */
    private LoadContactsTask loadTask;
    private SearchTask searchTask;

    // ListView position remember.
    private int scrollPosition;
    /**
     * Captured on every scroll-state change and used after a reload to restore the view: if row 12
     * is first with its top 30 px above the list, this holds -30 and setSelectionFromTop(12, -30)
     * puts it back exactly.
     */
    private int scrollTop;

    /**
     * The hosting activity, taken in onCreate and used for the content resolver, adapters and
     * system services.
     */
    private Context context;

    // permission.
    private static final int PERMISSION_REQUEST_CALL = 2;

    /**
     * Passed to ContactsObserver in onCreate; a MSG_UPDATE_CONTACTS message arriving here starts a
     * reload, and other codes are ignored. onDestroy drops any messages still pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CONTACTS:
                    Log.d(TAG, "update contacts.");
                    ContactsFragment.this.startLoadContacts();
                    break;
            }
        }
    };

    /**
     * Loads the rotation animation once and reuses it; the linear interpolator keeps the spin at
     * constant speed with no easing at each loop.
     */
    private void ensureLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loop_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
        }
    }

    /**
     * Cancelling the unfinished load means its onPostExecute is not run by AsyncTask, so only the
     * newest result reaches the list.
     */
    private void startLoadContacts() {
        if (loadTask != null && loadTask.getStatus() != Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadContactsTask();
        loadTask.execute();
    }

    private void setSelectedContact(String name, String number) {
        selectedName = name;
        selectedNumber = number;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give false and null, so without arguments the fragment works in call
            // mode with nothing selected.
            editMode = bundle.getBoolean("edit_mode");
            selectedName = bundle.getString("call_set_name");
            selectedNumber = bundle.getString("call_set_number");
        }

        try {
            contactObserver = new ContactsObserver(handler);
            // The true flag also reports changes to URIs below the contacts URI; a failure here is
            // only logged, and the list then no longer refreshes on provider changes.
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        } catch (Exception e) {
            Log.e(TAG, "Contacts registerContentObserver error. " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * including:
     * 1.Search box.
     * 2.Contacts subjects.
     * 3.The index letters list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.dc.heijian.m.main.R.layout.fragment_contacts, container, false);
        searchEdit = view.findViewById(com.dc.heijian.m.main.R.id.etSearch);
        listView = view.findViewById(com.dc.heijian.m.main.R.id.listView);
        slideBar = view.findViewById(com.dc.heijian.m.main.R.id.slideBar);
        letterHint = view.findViewById(com.dc.heijian.m.main.R.id.tvIndexLetter);
        noMatchView = view.findViewById(com.dc.heijian.m.main.R.id.tvNoMatcher);
        deleteButton= view.findViewById(R.id.ivDelete);
        noContentView = view.findViewById(com.dc.heijian.m.main.R.id.tvNoContent);
        loadingLayout = view.findViewById(com.dc.heijian.m.main.R.id.rlLoading);
        loadingIcon = view.findViewById(com.dc.heijian.m.main.R.id.ivLoading);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops provider changes from reaching the handler, and clearing its queue
        // keeps a reload from running after the fragment is destroyed.
        context.getContentResolver().unregisterContentObserver(contactObserver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is empty, so a permission granted after a tap does not place the call; the
        // user has to tap the contact again.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedList, boolean denied) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached contacts appear at once while the fresh load runs.
        contacts = ContactsManager.contactsInfos;
        adapter = new ContactsAdapter(context, contacts);
        adapter.setEditMode(editMode, selectedName, selectedNumber);
        listView.setAdapter(adapter);

        // Loading
        if (contacts.size() == 0) {
            // The spinner shows only when the cache is empty; otherwise the cached list stays
            // visible until the reload replaces it.
            ensureLoadingAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
        }
        // Reloads even when a cache exists, so the list reflects the provider's current state.
        startLoadContacts();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The item comes from the current adapter, so while a search is shown the position
                // indexes into the matches, not the full list.
                final ContactsInfo contactsInfo = (ContactsInfo) adapter.getItem(position);
                if (ContactsFragment.this.editMode) {
                    // The row's tag is cast to ContactsItemHolder to reach its check box.
                    final ContactsAdapter.ContactsItemHolder holder = (ContactsAdapter.ContactsItemHolder) view.getTag();
                    // With one number the row toggles directly; unchecking stores empty strings,
                    // which getChecked reports as no selection.
                    if (contactsInfo.numbers.size() == 1) {
                        holder.checkBox.toggle();
                        adapter.setSelectMap(position, holder.checkBox.isChecked());
                        if (holder.checkBox.isChecked()) {
                            setSelectedContact(contactsInfo.personName, contactsInfo.numbers.get(0));
                        } else {
                            setSelectedContact("", "");
                        }
                    } else {
                        // Several numbers open a chooser in edit mode, primed with the current
                        // number; the cast requires numbers to be an ArrayList at runtime.
                        ChooseNumberDialogFragment dialogFragment = new ChooseNumberDialogFragment();
                        Bundle dialogBundle = new Bundle();
                        dialogBundle.putString("name", contactsInfo.personName);
                        dialogBundle.putStringArrayList("numbers", (ArrayList<String>) contactsInfo.numbers);
                        dialogBundle.putBoolean("editMode", true);
                        dialogBundle.putString("selectedNumber", ContactsFragment.this.selectedNumber);
                        dialogFragment.setArguments(dialogBundle);

                        dialogFragment.setOnChooseNumberListener(new ChooseNumberDialogFragment.OnNumberChosenListener() {
                            @Override
                            public void onNumberChosen(String number) {
                                // An empty choice from the dialog deselects the row, otherwise the
                                // chosen number becomes the selection.
                                if (TextUtils.isEmpty(number)) {
                                    holder.checkBox.setChecked(false);
                                    setSelectedContact("", "");
                                } else {
                                    holder.checkBox.setChecked(true);
                                    setSelectedContact(contactsInfo.personName, number);
                                }
                                // Runs after the check box is set so the adapter's selection map
                                // matches what the row shows.
                                adapter.setSelectMap(position, holder.checkBox.isChecked());
                            }
                        });
                        dialogFragment.show(getChildFragmentManager(), "");
                    }
                } else {
                    if (contactsInfo.numbers.size() == 1) {
                        // The call is placed only when hasPermissions returns true for CALL_PHONE.
                        if (LitePermissions.hasPermissions(ContactsFragment.this, PERMISSION_REQUEST_CALL, new String[]{Manifest.permission.CALL_PHONE})) {
                            ContactsManager.callPhone(context, contactsInfo.numbers.get(0));
                        }
                    } else {
                        // No listener is set on this dialog, so nothing in this fragment reacts to
                        // the number chosen in it.
                        ChooseNumberDialogFragment dialogFragment = new ChooseNumberDialogFragment();
                        Bundle dialogBundle = new Bundle();
                        dialogBundle.putString("name", contactsInfo.personName);
                        dialogBundle.putStringArrayList("numbers", (ArrayList<String>) contactsInfo.numbers);
                        dialogFragment.setArguments(dialogBundle);
                        dialogFragment.show(ContactsFragment.this.getChildFragmentManager(), "");
                    }
                }
            }
        });

        // Any touch on the list hides the soft keyboard; returning false leaves the event to the
        // list so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                // The letter is the first character of the top row's sortKey; when the adapter has
                // no row at that index, for example after a filter leaves fewer rows, no letter is
                // highlighted.
                if (ContactsFragment.this.adapter != null && ContactsFragment.this.adapter.getCount() > firstVisibleIndex) {
                    ContactsInfo info = (ContactsInfo) adapter.getItem(firstVisibleIndex);
                    slideBar.setCurrentIndexChoosed(info.sortKey.substring(0, 1));
                } else {
                    slideBar.setNoneIndexChoosed();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Recorded here so LoadContactsTask can restore this position after it replaces
                // the adapter.
                scrollPosition = listView.getFirstVisiblePosition();
                View itemView = listView.getChildAt(0);
                scrollTop = (itemView == null) ? 0 : itemView.getTop();
            }
        });
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListenner() {

            @Override
            public void onTouchLetterChange(boolean isTouched, String letter) {
                // The large letter hint shows while the bar is touched and hides 200 ms after
                // release.
                ContactsFragment.this.letterHint.setText(letter);
                if (isTouched) {
                    ContactsFragment.this.letterHint.setVisibility(View.VISIBLE);
                }else {
                    ContactsFragment.this.letterHint.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContactsFragment.this.letterHint.setVisibility(View.GONE);
                        }
                    },200);
                }
                if(ContactsFragment.this.adapter != null && ContactsFragment.this.adapter.getCount() > firstVisibleIndex){
                    // Jumps to the first row for the touched letter, then re-highlights from
                    // firstVisibleIndex as last set by onScroll.
                    int position = ContactsFragment.this.adapter.indexOf(letter);
                    listView.setSelection(position);
                    ContactsInfo info = (ContactsInfo) adapter.getItem(firstVisibleIndex);
                    slideBar.setCurrentIndexChoosed(info.sortKey.substring(0, 1));
                }
            }
        });

        // The index bar is shown only in portrait and hidden in landscape; any other orientation
        // value leaves the layout's default visibility.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideBar.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slideBar.setVisibility(View.GONE);
        }

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });
        // text watcher for the search input box.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit searches on the trimmed text: "  an " searches "an", and whitespace
                // alone becomes an empty query that restores the full list.
                String key = s.toString().trim();
                search(key);
            }
        });
        // click listener for the delete button in the search input box.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text already fires afterTextChanged; the explicit empty search that
                // follows cancels that one if it has not finished.
                searchEdit.setText("");
                search("");
            }
        });
    }

    private void search(String key) {
        // An unfinished load is cancelled only when contacts are already shown, because a
        // completed load clears a non-empty search box and would undo the filter; on first load it
        // is left to run so the list still fills.
        if (contacts.size() > 0 && loadTask != null && loadTask.getStatus() != Status.FINISHED) {
            loadTask.cancel(true);
        }
        if (searchTask != null && searchTask.getStatus() != Status.FINISHED) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask();
        searchTask.execute(key);
    }

    /**
     * Reports empty when either the name or the number is null or empty, e.g. a name with number
     * "" counts as no selection; otherwise copies both into the result.
     */
    public CallSetInfo getChecked() {
        CallSetInfo callSetInfo = new CallSetInfo();
        if (TextUtils.isEmpty(selectedName) || TextUtils.isEmpty(selectedNumber)) {
            callSetInfo.isEmpty = true;
        } else {
            callSetInfo.isEmpty = false;
            callSetInfo.personName = selectedName;
            callSetInfo.number = selectedNumber;
        }
        return callSetInfo;
    }

    public class LoadContactsTask extends AsyncTask<Void, Void, List<ContactsInfo>> {

        private LoadContactsTask() {
        }

        @Override
        public List<ContactsInfo> doInBackground(Void... params) {
            // Runs on AsyncTask's background thread, keeping the provider query off the main
            // thread.
            return ContactsManager.getContacts(context);
        }

        @Override
        public void onPostExecute(List<ContactsInfo> results) {
            // Updating the cache lets the next fragment show these contacts immediately.
            ContactsManager.contactsInfos = results;
            contacts.clear();
            contacts.addAll(results);
            // A fresh adapter gets the current selection, and the saved scroll position is
            // reapplied so the reload does not jump the list to the top.
            adapter = new ContactsAdapter(context, contacts);
            adapter.setEditMode(editMode, selectedName, selectedNumber);
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(scrollPosition, scrollTop);
            Log.d(TAG, "obtainContacts task ok. scrollPos:" + scrollPosition + " scrollTop:" + scrollTop);
            if (contacts.size() > 0) {
                noContentView.setVisibility(View.GONE);
            } else {
                // With no contacts, the message tells apart an empty address book from a missing
                // READ_CONTACTS permission.
                if (LitePermissions.hasPermissions(ContactsFragment.this, new String[]{Manifest.permission.READ_CONTACTS})) {
                    noContentView.setText(com.dc.heijian.m.main.R.string.no_contacts_content);
                } else {
                    noContentView.setText(com.dc.heijian.m.main.R.string.no_contacts_permission);
                }
                noContentView.setVisibility(View.VISIBLE);
            }
            loadingLayout.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
            // A reload shows the full list, so a non-empty query is cleared to match; setText("")
            // also triggers afterTextChanged and an empty search.
            if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                Log.d(TAG, "obtainContacts task ok. etSearch to clear");
                searchEdit.setText("");
                deleteButton.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
            }
        }
    }

    public class SearchTask extends AsyncTask<String, Void, Void> {

        /**
         * Each task instance owns its match list; hasQuery is written in doInBackground and read
         * in onPostExecute, which AsyncTask runs after it on the main thread.
         */
        private List<ContactsInfo> matches = new ArrayList<ContactsInfo>();
        private boolean hasQuery;

        private SearchTask() {
        }

        @Override
        public Void doInBackground(String... params) {
            // Only the first parameter is read; search always passes exactly one key.
            hasQuery = params[0].length() > 0;
            if (hasQuery) {
                String query = params[0];
                List<ContactsInfo> newContacts = new ArrayList<>();
                // The loop runs over a snapshot copied from contacts rather than over the shared
                // list itself.
                newContacts.addAll(contacts);
                for (ContactsInfo info : newContacts) {
                    if (ContactsManager.contains(info, query)) {
                        matches.add(info);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            Log.d(TAG, "search task mode: " + hasQuery);
            if (hasQuery) {
                // Matches get their own adapter with the current selection; the delete button
                // stays visible even when nothing matches, and the no-match text then appears.
                adapter = new ContactsAdapter(context, matches);
                adapter.setEditMode(editMode, selectedName, selectedNumber);
                listView.setAdapter(adapter);
                deleteButton.setVisibility(View.VISIBLE);
                if (matches.size() > 0) {
                    noMatchView.setVisibility(View.GONE);
                } else {
                    noMatchView.setVisibility(View.VISIBLE);
                }
            } else {
                // update adapter
                adapter = new ContactsAdapter(context, contacts);
                adapter.setEditMode(editMode, selectedName, selectedNumber);
                listView.setAdapter(adapter);
                // An empty query restores the full list and hides both the delete button and the
                // no-match text.
                deleteButton.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
            }
        }
    }
}
