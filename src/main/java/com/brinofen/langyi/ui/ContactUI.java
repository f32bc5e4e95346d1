/*
 * Shows the device's phone contacts that have at least one number as a tab with a pull-to-refresh
 * list, two entrance header rows and an alphabet side bar. onActivityCreated builds the list,
 * headers and letter bar, then bindContactView starts InitAsyncTask, which filters contacts off
 * the UI thread and then fills contacts, result and the letter tables. Those tables are indexed
 * one slot past the result position, and getView and the letter-bar listener both rely on that
 * shift. Pulling down requests VoIP info for the merged set of stored and device mobile numbers.
 * The reply is handled in onUpdateUI, which stores contact states, saves the refresh time and
 * broadcasts an action that handleReceiver answers by reloading the list.
 */
package com.brinofen.langyi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.langyi.CASApplication;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.core.ContactsCache;
import com.brinofen.langyi.core.CoreServiceListener;
import com.brinofen.langyi.core.structure.ArrayLists;
import com.brinofen.langyi.core.tools.NewContactPhotoLoader;
import com.brinofen.langyi.model.ContactState;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.model.list.SimpleContactHighLight;
import com.brinofen.langyi.model.nat.SysPacket;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.base.AlphabetScrollBar;
import com.brinofen.langyi.ui.base.CCPLoadingLayout;
import com.brinofen.langyi.ui.base.CCPMaskLayout;
import com.brinofen.langyi.ui.base.CCPPullToRefreshBase;
import com.brinofen.langyi.ui.base.CCPPullToRefreshListView;
import com.brinofen.langyi.ui.base.VerticalScrollBar;
import com.brinofen.langyi.ui.contact.BizContactEntranceView;
import com.brinofen.langyi.ui.contact.ChatroomContactEntranceView;
import com.brinofen.langyi.ui.contact.ContactDetailActivity;
import com.brinofen.langyi.ui.preference.CCPPreferenceSettings;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.langyi.ui.tools.ListViewTools;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.DateUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.langyi.utils.ProtocolUtil;
import com.brinofen.langyi.utils.TextUtil;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Local phone contact details list  .
 *
 */
public class ContactUI extends TabFragment implements View.OnClickListener,AdapterView.OnItemClickListener,CoreServiceListener {

    
	/**
	 * Bound to the looper of the thread that constructs the fragment; onTriggerAction posts to it.
	 */
	Handler mHandler = new Handler();


    public View enterpriseView;
    public View allenterpriseView;
    public View groupView ;
    private LinearLayout mSearcherView;

    private ContactsAdapter mContactsAdapter;
    /**
     * Rows the adapter draws, indexed by list position minus the header count. InitAsyncTask and
     * the 101025 branch of onUpdateUI replace it with a new list rather than editing it in place.
     */
    private List<SimpleContact> result = new ArrayList<SimpleContact>();

    /**
     * The overall contact list , with pull-down event bar .
     */
    private CCPPullToRefreshListView mPullRefreshListView;
    /**
     * The ListView inside the pull-to-refresh wrapper. It carries the two entrance headers, so
     * adapter positions are shifted by getHeaderViewsCount().
     */
    private ListView mSimpleContactListView;
    /**
     * View contacts entry chatroom UI Demo section .
     */
    private ChatroomContactEntranceView mChatroomContactEntranceView;
    private BizContactEntranceView mBusContactEntranceView;
    private NewContactPhotoLoader mPhotoLoader;
    private InitAsyncTask mInitAsyncTask;

    /**
     * Initialize letter bar section .
     */
    private AlphabetScrollBar mLetterScrollBar;
    private final int SCREEN_WIDTHPIXELS = 320;
    private int screen_widthPixels;
    /**
     * Maps a catalog letter (A to Z or "#") to the 1-based index in contacts where its group
     * starts, with "%" mapped to 0. Null until the first load completes.
     */
    private HashMap<String, Integer> mFirstLetters;
    private Animation mFadedinAnimation, mFadedOutAnimation;
    /**
     * Catalog letter shown at each list position, null where no new letter group starts.
     */
    private String[] mLetterPos;
    /**
     * First character of each contact's display name, stored at index i + 1 like mLetterPos.
     */
    private String[] mNamePos;
    /**
     * Mobile contacts collection .
     */
    private List<SimpleContact> contacts;
    /**
     * Search the list of information highlight .
     */
    private  ArrayList<SimpleContactHighLight> resultSchlList;
    /**
     * The framework re-creates fragments through this no-argument constructor, so it has to stay
     * public and take no arguments.
     */
    public ContactUI() {
        // Required empty public constructor

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_contact;
    }

    private boolean isScolling = false;

    /**
     * Rebuilds the list view and headers, registers the broadcasts handled in handleReceiver, and
     * starts the first load. The letter bar is set up before bindContactView so its listener
     * exists when the index appears.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared cache is loaded only when it has never been filled. An existing list is left
        // as it is.
        if (ContactsCache.getInstance().getContacts() == null) {
            ContactsCache.getInstance().load();
        }
        /*
         * Initialize the list pull-down display area .
		 */
        if (mSimpleContactListView != null) {
            // When this runs again over an existing list, the adapter is detached and the old
            // headers are removed first, so the header rows do not pile up.
            mSimpleContactListView.setAdapter(null);
            if (mBusContactEntranceView != null) {
                mSimpleContactListView.removeHeaderView(mBusContactEntranceView);
            }
            if (mChatroomContactEntranceView != null) {
                mSimpleContactListView.removeHeaderView(mChatroomContactEntranceView);
            }
        }
        // Besides returning the ListView, this assigns mPullRefreshListView, which the refresh,
        // resume and update-time code all use.
        mSimpleContactListView = doJoinPullDownListView(R.layout.local_contact);

        mChatroomContactEntranceView = new ChatroomContactEntranceView(getActivity());
        // The chatroom entrance is added before the business entrance, so it is always header
        // position 0. Both headers count toward getHeaderViewsCount().
        mSimpleContactListView.addHeaderView(mChatroomContactEntranceView);
        /*
         * Add business process <br>
		 * Add application management entrance <br>
		 */
        mBusContactEntranceView = new BizContactEntranceView(getActivity());
        mSimpleContactListView.addHeaderView(mBusContactEntranceView);
        mSimpleContactListView.setOnItemClickListener(this);
        // If the loading layout is found, it gets contact-specific labels for the pull, release
        // and refreshing states. If it is missing, the defaults stay.
        CCPLoadingLayout load = (CCPLoadingLayout) findViewById(100);
        if (load != null) {
            String pull_label = getString(R.string.contact_pull_to_refresh_pull_label);
            load.setPullLabel(pull_label);
            load.setReleaseLabel(getString(R.string.contact_pull_to_refresh_release_label));
            load.setRefreshingLabel(getString(R.string.contact_pull_to_refresh_refreshing_label));
        }
        registerForContextMenu(mSimpleContactListView);
        // The first action is also the one stopContactUpdateOver broadcasts, so a finished refresh
        // comes back here as a reload. Logout only redraws the rows.
        registerReceiver(new String[]{
                "com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS",
                "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER",
                "com.brinofen.langyi.intent.CASIntent.ACTION_ACCOUNT_LOGOUT"
        });

        /*
         * Initialize the letter bar section .
		 */
        initLetterUIResourceRefs();
        bindContactView();
    }

    /**
     * Maps a tapped list row to its contact and opens ContactDetailActivity. Header rows do
     * nothing. For example, with two headers, position 1 is ignored and position 2 opens
     * result.get(0).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position <= 0) {
            return;
        }
        int _headerViewCount = mSimpleContactListView.getHeaderViewsCount();

        if (position >= _headerViewCount) {
            int _position = position - _headerViewCount;

            SimpleContact sc = result.get(_position);
            if (null == sc) {
                LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "null user at position = " + _position);
                return;
            }
            // The extra is named rawContactId, but its value is the SimpleContact id that getId()
            // returns.
            long contact_id = sc.getId();
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("rawContactId", contact_id);
            startActivity(intent);

        }

    }

    @Override
    public void onClick(View v) {



    }


    /**
     * Handles two request keys. For 101025, the document's data list and its highlight list
     * replace result and resultSchlList only when both are present and the same size. Otherwise,
     * or if a cast fails, the method returns and the current rows stay.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onUpdateUI(Document document) throws Exception {
        if("101025".equals(document.getRequestKey())){

            try{
                ArrayList<SimpleContact> newResult = (ArrayList<SimpleContact>) document.getDataList();
                ArrayList<SimpleContactHighLight> newResultSchlList = (ArrayList<SimpleContactHighLight>) document.getObject() ;
                if(newResult != null && newResultSchlList != null &&newResult.size() == newResultSchlList.size() ){
                    result =newResult;
                    resultSchlList = newResultSchlList;
                }else{
                    return ;
                }
            }catch(Exception e ){
                e.printStackTrace();
                return ;
            }
            // Update the contact list UI.
            mContactsAdapter.notifyDataSetChanged();
        }else if("101016".equals(document.getRequestKey())){

            // For 101016, when the document is a ContactState, its entries are written to
            // UserSipInfoStorage. Any entries returned as needing a photo update are passed to the
            // core service for download.
            if(document instanceof ContactState){
                final ContactState doc = (ContactState) document ;

                if(doc.getEntryList() != null ){
                    final ArrayList<ContactState.Entry> photoUpdate = UserSipInfoStorage.getInstance().addContactState(doc.getEntryList());
                    if (photoUpdate != null && !photoUpdate.isEmpty()) {
                        CCPAppManager.startHSCoreServiceDownloadPhoto(getActivity(), photoUpdate);
                    }
                }
            }
            // The refresh is ended even when the document is not a ContactState or has no entries,
            // so the pull header never stays in refreshing mode.
            stopContactUpdateOver();

        }
    }


    /**
     * Finishes a refresh in a fixed order: broadcast a reload, save and show the time, then stop
     * the spinner. A failure to save the preference is only logged, and the spinner still stops.
     */
    private void stopContactUpdateOver() {
        // From the query linkman user account Sip information, the query or update operations .
        getActivity().sendBroadcast(new Intent("com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS"));
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // The saved time is read back in onResume to show when contacts were last refreshed.
            CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE, currentTimeMillis, true);
            // The time label is set inside a post on the list view rather than directly, so the
            // view is updated from its own message queue.
            mPullRefreshListView.post(new Runnable() {
                @Override
                public void run() {
                    // Format code 3 is the same one onResume uses, so both paths show the time the
                    // same way.
                    String times = DateUtil.getDateString(currentTimeMillis, 3);
                    mPullRefreshListView.setUpdatetime(times);
                }
            });
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
        stopPullDownListView(false);
    }

    /**
     * Initialize the letter bar display area .
     */
    private void initLetterUIResourceRefs() {
        // The listener is attached only once per fragment instance; later calls reuse the bar.
        if (mLetterScrollBar == null) {
            mLetterScrollBar = (AlphabetScrollBar) findViewById(R.id.address_scrollbar);
            mLetterScrollBar.setOnLettersTouchListener(new VerticalScrollBar.OnLettersTouchListener() {
                @Override
                public void onLetter(String l) {
                    // Letters with no contacts, or any letter before the contacts have loaded,
                    // are ignored. The up arrow jumps to the very top, including the headers.
                    if (mFirstLetters != null && mFirstLetters.get(l) != null) {
                        // Converts a 1-based contact index into a list row. For example, if
                        // contacts are Amy, Ann, Bob with two headers, mFirstLetters maps B to 3,
                        // and the selection becomes 3 - 1 + 2 = 4, which is Bob's row.
                        int pos = mFirstLetters.get(l);
                        mSimpleContactListView.setSelection(pos - 1 + mSimpleContactListView.getHeaderViewsCount());
                    } else if (l.equals("\u2191")) {
                        mSimpleContactListView.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * Initialize the refresh events .
     */
    protected final ListView doJoinPullDownListView(int layout_id) {
        // The layout must contain pull_refresh_list. The ListView is created inside the wrapper
        // from layout_id.
        mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setListView(getActivity(), layout_id, true);

        // Set event listeners pull-down
        mPullRefreshListView.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull-down gesture calls doRefreshPullDownListView. Every path through that
                // method ends by stopping the refresh, either directly or after the response.
                doRefreshPullDownListView();
            }
        });
        return mPullRefreshListView.getRefreshableView();
    }

    protected void doRefreshPullDownListView() {
        // With no network, a toast is shown. When Global.IsActive is false, the method returns
        // silently. In both cases the spinner is stopped first so the header does not hang in
        // refreshing mode.
        if (!ProtocolUtil.isConnected()) {
            ToastUtil.showMessage(R.string.current_network_unreachable);
            // Turn off refresh mode
            stopPullDownListView(false);
            return;
        }

        if(!Global.IsActive ){
            stopPullDownListView(false);
            return ;
        }
        // Numbers from CheckUtil are appended to the stored list only if not already there, so
        // each number is requested once. For example, stored [a, b] plus device [b, c] gives [a,
        // b, c].
        String[] _mobiles = CheckUtil.getMobiles(0,null);
        
        ArrayList<String> mobilesDB = UserSipInfoStorage.getInstance().getMobiles();
        if(mobilesDB == null) {
        	mobilesDB = new ArrayList<String>();
        }
        if(_mobiles != null){
        	for (String mobile : _mobiles) {
				if(!mobilesDB.contains(mobile)){
					mobilesDB.add(mobile);
				}
			}
        }
        
        // An empty merged list ends the refresh without a request. Otherwise the fragment is
        // passed as the callback target, and the result comes back through onUpdateUI or onError.
        String[] array = mobilesDB.toArray(new String[] {});
        
        if (array != null && array.length > 0)
        	ContactService.getInstance().doRequestUserVoIPinfo(this,array);
        else
        	// Turn off refresh mode
			stopPullDownListView(false);
    }

    /**
     * Turn off refresh mode
     */
    protected final void stopPullDownListView(final boolean showNetError) {
        // The work is posted to TabFragment's handler, so callers on any thread can end the
        // refresh. The null check covers calls made before doJoinPullDownListView has run.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                    if (mPullRefreshListView.isPullEnabled()) {
                        if (showNetError) {

                        }
                    }
                }

            }
        });
    }

    
    /**
     * Bind the mobile phone contact list items data .
     */
    private void bindContactView() {

        LogUtil.v("The initializer list data , then binding to ListView");
        // The adapter is built once and reused. Its constructor also creates mPhotoLoader, so the
        // loader exists only after the first call.
        if (mContactsAdapter == null) {
            mContactsAdapter = new ContactsAdapter();
        }
        mSimpleContactListView.setAdapter(mContactsAdapter);
        // An older load is cancelled so its onPostExecute cannot run later and overwrite newer
        // data. AsyncTask skips onPostExecute for a cancelled task.
        if (mInitAsyncTask != null) {
            mInitAsyncTask.cancel(true);
        }
        mInitAsyncTask = new InitAsyncTask();
        mInitAsyncTask.execute();

    }


    /**
     * List items selected cursor position .
     */
    private void setAlphaIndex(){
        // Builds the letter tables from contacts, which must be non-null and already in qp-name
        // order. Slot 0 stays empty and contact i uses slot i + 1. For example, Amy, Ann, bob, 7x
        // gives mFirstLetters {%:0, A:1, B:3, #:4} and mLetterPos [null, A, null, B, #]. If a
        // letter appears in two separate runs, the later start overwrites the earlier one.
        mFirstLetters = new HashMap<String, Integer>();
        mLetterPos = new String[contacts.size() + 1];
        mNamePos = new String[contacts.size() + 1];

        mFirstLetters.put("%", 0);
        for (int i = 0; i < contacts.size(); i++) {
            String currentStr = getAlpha(contacts.get(i).getQpNameStr());
            String previousStr = (i - 1) >= 0 ? getAlpha(contacts.get(i - 1)
                    .getQpNameStr()) : " ";
            if (!previousStr.equals(currentStr)) {
                String name = getAlpha(contacts.get(i).getQpNameStr());
                mFirstLetters.put(name, i + 1);
                mLetterPos[i + 1] = name;
            }
            String name = getNameAlpha(contacts.get(i).getName());
            mNamePos[i + 1] = name;
        }

        for(int i = 0 ; i<mLetterPos.length ;i++){
            System.out.println("mLetterPos:"+i+ "@"+mLetterPos[i]);
        }

        for(int i = 0 ; i<mNamePos.length ;i++){

            System.out.println("mNamePos:"+i+"#"+mNamePos[i]);
        }


        for(String key:mFirstLetters.keySet()){
            System.out.println("mFirstLetters:"+key+ "*" +mFirstLetters.get(key));
        }
    }

    /**
     * Obtain the first character of the ordered table .
     */
    private String getAlpha(String str) {

        // Returns the first non-blank character in upper case when it is a Latin letter, otherwise
        // "#". Null or blank input also gives "#". For example, " zoe" gives "Z" and "9lives"
        // gives "#".
        String alpha = "#";
        if (str == null || str.trim().length() == 0) {
            return alpha;
        }
        String ch = str.trim().substring(0, 1);

        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(ch).matches()) {
            alpha = ch.toUpperCase();// to uppercase
        } else {
            alpha = "#";
        }
        return alpha;
    }
    private String getNameAlpha(String str) {
        // Unlike getAlpha, the first character of the trimmed name is returned as it is, with no
        // case change or letter filter. Only null or blank input falls back to "#".
        String alpha = "#";
        if (str == null || str.trim().length() == 0) {
            return alpha;
        }
        String ch = str.trim().substring(0, 1);
        return ch;

    }

    /**
     * Reads the application's contact list on a background thread and keeps only contacts with at
     * least one phone number. onPostExecute then publishes the result on the UI thread.
     */
    private class InitAsyncTask extends AsyncTask<Void, Void, Void> {
        ArrayLists<SimpleContact> cs;
        ArrayList<SimpleContact> newContacts = new ArrayList<SimpleContact>();
        ArrayList<SimpleContact> newResult = new ArrayList<SimpleContact>();

        public InitAsyncTask(){
            LogUtil.e("------异步加载联系人---------------");
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {
            if (newContacts != null) {
                newContacts.clear();
            } else {
                newContacts = new ArrayList<SimpleContact>();
            }
            if (newResult != null) {
                newResult.clear();
            }
            // After this assignment both fields name the same list, so contacts and result share
            // order and elements, which the letter tables depend on.
            newResult = newContacts;
            cs = CASApplication.getInstance().getContacts();
            if (cs != null) {
                // The full list, including contacts without numbers, is passed to
                // UserSipInfoStorage before filtering.
                UserSipInfoStorage.getInstance().queryAllContactState(cs);
                Iterator<SimpleContact> iterator = cs.iterator();
                while (iterator.hasNext()) {
                    SimpleContact next = iterator.next();
                    List<Phone> phoneList = next.getPhoneList();
                    // Contacts without numbers get no row. For example, 10 contacts with 3 lacking
                    // phones leave 7 rows.
                    if (phoneList == null || phoneList.size() == 0) {
                        continue;
                    }
                    newContacts.add(next);
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            // If no contact list was available, nothing is updated and the loading tips area stays
            // visible.
            if (cs != null) {

                // The view can already be gone when the task finishes, so the loading area is
                // looked up only when it still exists.
                if (getView() != null) {
                    View loadingView = findViewById(R.id.loading_tips_area);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                // contacts must be set before setAlphaIndex reads it, and mLetterPos must be
                // rebuilt before notifyDataSetChanged, so getView always indexes tables sized for
                // the new list.
                contacts = newContacts;
                setAlphaIndex();

                result = newResult;
                mContactsAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Draws each row of result with its catalog letter, divider style, avatar and registration
     * badge. Letter and divider choices come from mLetterPos, and photo arrivals trigger a full
     * redraw.
     */
    private class ContactsAdapter extends BaseAdapter {
        private final int mHighlight = getResources().getColor(R.color.highlight);
        private SpannableStringBuilder builder = new SpannableStringBuilder();

        private class ViewHolder {
            TextView tvCatalog;// The first letter of the directory display
            TextView nameTv;
            ImageView photoIv;
            ImageView ivIsRegister;
            ImageView xFriendIv;
            View contactitemLayout;

        }

        /**
         * Gray placeholder avatar, shown until the loader has a cached photo for the contact.
         */
        private Bitmap mDefaultPhotoBitmap;

        /**
         * Photo tag value that requests loading the contact photo.
         */
        private static final String NORMAL_MOBILE_TYPE = "1";
        private static final String TAG = "ContactsAdapter.class";

        public ContactsAdapter() {
            mDefaultPhotoBitmap = Global.getCacheBitmap("icon_touxiang_persion_gray");
            // The loader is kept in a fragment field so handleReceiver can clear its cache. Each
            // completed load redraws the whole list so the waiting rows pick up the new bitmap.
            mPhotoLoader = new NewContactPhotoLoader(CASApplication.getInstance(), new NewContactPhotoLoader.PhotoLoadCallBack() {
                @Override
                public void onPhotoLoaded() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return result.size();

        }

        @Override
        public Object getItem(int position) {
            return result.get(position);
        }

        
        @Override
        public long getItemId(int position) {
            // Returns the row position rather than the contact id. onItemClick reads the id from
            // result instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled view without a holder is treated like a missing one and inflated fresh,
            // so the cast in the else branch always finds a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_contact_item_address, null);
                holder = new ViewHolder();

                holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);

                holder.ivIsRegister = (ImageView) convertView.findViewById(R.id.iv_isregister);
                final CCPMaskLayout maskLayout = (CCPMaskLayout) convertView.findViewById(R.id.contact_avatar_iv);
                // Rounded corners of the rectangular
                final ImageView photoIv = (ImageView) maskLayout.getContentView();
                holder.photoIv = photoIv;

                // XFriend Identifier
                final ImageView xFriendIv = (ImageView) convertView.findViewById(R.id.ImageView_x_friend);

                try {
                    // A failure to set the X sign bitmap is logged and the row is still built.
                    xFriendIv.setImageBitmap(Global.getCacheBitmap("icon_x_sign"));
                } catch (Exception e) {
                    LogUtil.e(LogUtil.getLogUtilsTag(ContactUI.class), " holder.xFriendIv " + e.getMessage());
                    e.printStackTrace();
                }
                holder.xFriendIv = xFriendIv;

                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contactitemLayout = convertView.findViewById(R.id.contactitem_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**  Custom View
             * First letter set catalog
             * Get the position of the first letter for the catalog class
             */
            SimpleContact contactItem = result.get(position);
            String name = contactItem.getName();
            /**Phone acquired to set an avatar.*/
            List<Phone> phoneList = contactItem.getPhoneList();
            // Set to "1" as soon as any of the contact's numbers has VoIP info in
            // UserSipInfoStorage, and stays null otherwise. This is one storage lookup per number
            // for each row drawn.
            String isOnline = null;
            if (phoneList != null && phoneList.size() > 0) {
                for (Phone phone : phoneList) {
                    /**Each phone and voip
                     * Determine phone if there are phone pairs voip information , and if voip is online at the same time the icon display green.
                     */
                    boolean existVoIP = UserSipInfoStorage.getInstance().isExistVoipByPhone(phone.getPhoneNum());
                    if (existVoIP) {
                        isOnline = "1";
                        break;
                    }
                }
            }

            // True exactly when Global.IsActive is set.
            boolean isXFriend = false;
            if (Global.IsActive) {
                isXFriend = true;
            }
            // Catalog letters and dividers are applied only to rows with a non-blank name. Slot
            // position + 1 holds this row's group letter: a null slot hides the catalog, and a
            // letter or an index past the end shows it.
            if (name != null && name.trim().length() > 0) {
                // Search for the initial letter of the equivalent layout
                if ((position + 1) < mLetterPos.length && mLetterPos[(position + 1)] == null) {
                    // Not the first item of its letter group: hide the catalog letter
                    holder.tvCatalog.setVisibility(View.GONE);
                } else {
                    holder.tvCatalog.setVisibility(View.VISIBLE);
                    holder.tvCatalog.setText(mLetterPos[position + 1]);
                }

                LogUtil.d("ContactsAdapter.class", " item index position " + (position + 2) + " , length:" + mLetterPos.length);
                // The next row's slot decides the background. If it is null, the next row is in
                // the same group and this row gets a divider. A new group or the last row gets no
                // divider. In the Amy, Ann, Bob example, Amy has a divider and Ann does not.
                if ((position + 2) < mLetterPos.length && mLetterPos[(position + 2)] == null) {
                    holder.contactitemLayout.setBackgroundResource(R.drawable.comm_list_item_selector);
                } else {
                    holder.contactitemLayout.setBackgroundResource(R.drawable.comm_list_item_selector_no_divider);
                }
            }

            // TextView.setMaxWidth takes pixels, so names are capped at 1000 px wide.
            holder.nameTv.setMaxWidth(1000);

            if (name != null && name.trim().length() > 0) {
                holder.nameTv.setText(name);
            }
            if (phoneList != null && phoneList.size() > 0) {
                // Only the first number is read. It labels the row when the name is blank, and a
                // fixed placeholder text is used when there is neither a name nor any number.
                String mainNumber = phoneList.get(0).getPhoneNum();
                
                /**Set the main phone number (phone number * book information inside the first one on behalf of the main phone number )
                 *
                 */
                if (!TextUtil.isEmpty(mainNumber)) {
                    // If the list of names empty display paragraphs on behalf of the number.
                    if (name == null || name.trim().length() == 0) {
                        holder.nameTv.setText(mainNumber);
                    }
                }
            } else if (name == null || name.trim().length() == 0) {
                // Both , skipping text to take notice of this data .
                holder.nameTv.setText("(未知)");
            }
            // A cached photo is used when present. Otherwise the placeholder is shown, and a load
            // is queued only if the contact has a non-zero photo id or its xPhotoTag equals
            // NORMAL_MOBILE_TYPE. Exceptions here are logged and do not break the row.
            try {
                // Contacts with no picture default gray use .
                if (null != mPhotoLoader.getPhoto(contactItem.getId())) {
                    holder.photoIv.setImageBitmap(mPhotoLoader.getPhoto(contactItem.getId()));
                } else {
                    holder.photoIv.setImageBitmap(mDefaultPhotoBitmap);
                    if ((contactItem.getPhotoId() != 0)||NORMAL_MOBILE_TYPE.equals(contactItem.getxPhotoTag())) {
                        mPhotoLoader.load(contactItem);
                    }

                }
            } catch (Exception e) {
                LogUtil.e(LogUtil.getLogUtilsTag(ContactUI.class), " holder.photoIv " + e.getMessage());
                e.printStackTrace();
            }
            // The registered icon is shown only while the account is active and at least one
            // number has VoIP info. Both badges have their visibility set in every case, so
            // recycled rows never keep a previous row's badges.
            if (isXFriend && !TextUtil.isEmpty(isOnline)) {

                holder.xFriendIv.setVisibility(View.INVISIBLE);// Hidden
                holder.ivIsRegister.setVisibility(View.VISIBLE);

                holder.ivIsRegister.setBackgroundResource(R.drawable.isregister);
                if ("1".equals(isOnline)) {
                    holder.xFriendIv.setImageResource(R.drawable.icon_x_sign);
                } else {
                    holder.xFriendIv.setImageResource(R.drawable.icon_x_sign_02);
                }


            } else {
                holder.ivIsRegister.setVisibility(View.INVISIBLE);
                holder.xFriendIv.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }


    }


    /**
     * Ignores null intents and actions. The two contacts actions drop the photo cache and reload
     * through bindContactView, and logout only redraws the current rows.
     */
    @Override
    protected void handleReceiver(Context context, Intent in) {
        super.handleReceiver(context, in);
        if (in == null || in.getAction() == null) {
            return;
        }
        String action = in.getAction();
        LogUtil.v("receive action : " + action);
        if ("com.brinofen.langyi.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(action)
                || "com.brinofen.langyi.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER".equals(action)) {
            // The cache is cleared before rebinding so every row fetches its photo again after
            // contact data changes.
            mPhotoLoader.clearCache();
            bindContactView();
        } else if ("com.brinofen.langyi.intent.CASIntent.ACTION_ACCOUNT_LOGOUT".equals(action)) {
            if (mContactsAdapter != null) {
                mContactsAdapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    protected void releaseUIUpdated(Document doc) {

    }

    /**
     * While Global.IsActive is set, the pull header shows the last saved refresh time. A stored
     * value of 0 or less, or the preference default when nothing is saved, hides the time instead.
     */
    @Override
    public void onResume() {

        if(Global.IsActive ){
            /**When the last update time saved in the database > 0 , then the refresh the update time to the list of contacts.
             *Display the friendly time. .
             */
            // Set the last refresh time, friendly time format display.
            SharedPreferences sharedPreferences = CCPPreferences.getSharedPreferences();
            long currentTimeMillis = sharedPreferences.getLong(CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getId(), (Long) CCPPreferenceSettings.SETTINGS_CONTACT_UPDATE.getDefaultValue());
            if (currentTimeMillis > 0) {
                mPullRefreshListView.setUpdatetime(DateUtil.getDateString(currentTimeMillis, 3));
            } else {
                mPullRefreshListView.hideUpdatetime();
            }
        }

        super.onResume();

    }

    /**
     * Drops the rows and letter tables and releases the letter bar's listener. When result came
     * from InitAsyncTask, clearing it also empties contacts, since both fields name that list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (result != null) {
            result.clear();
            result = null;
        }

        if (mLetterScrollBar != null) {
            mLetterScrollBar.releaseLetterTouchListener();
        }

        mLetterPos = null;
    }

    /**
     * Shows or hides the letter scroll bar with a fade animation.
     *
     * @param isEnable
     *            true shows the letter bar, false hides it.
     */
    public void setAlphabetScrollBarEnabled(boolean isEnable) {
        // Does nothing before initLetterUIResourceRefs has found the bar. Both 200 ms fades are
        // loaded once on first use, and an animation runs only when the visibility actually
        // changes, so repeated calls with the same flag do nothing.
        if (mLetterScrollBar != null) {
            if (mFadedinAnimation == null) {
                mFadedinAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.faded_in);
                mFadedinAnimation.setDuration(200);
            }
            if (mFadedOutAnimation == null) {
                mFadedOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.faded_out);
                mFadedOutAnimation.setDuration(200);
            }
            if (isEnable) {
                if (mLetterScrollBar.getVisibility() != View.VISIBLE) {
                    mLetterScrollBar.setVisibility(View.VISIBLE);
                    mLetterScrollBar.startAnimation(mFadedinAnimation);
                }
            } else {
                if (mLetterScrollBar.getVisibility() != View.GONE) {
                    mLetterScrollBar.setVisibility(View.GONE);
                    mLetterScrollBar.startAnimation(mFadedOutAnimation);
                }
            }
        }
    }

    /**
     * Any request error ends the pull-down refresh after TabFragment's own handling, so the header
     * leaves refreshing mode.
     */
    @Override
    public void onError(String requestKey, Exception e) {
        super.onError(requestKey, e);
        stopPullDownListView(false);
    }


    @Override
    protected void onReleaseTabUI() {

    }

    @Override
    protected void onTabFragmentClick() {
        // Scrolls the list back to the top through ListViewTools. Before the list is built, the
        // click does nothing.
        LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
        if (mSimpleContactListView != null) {
            ListViewTools.requestListViewToTop(mSimpleContactListView);
        }

    }

    @Override
    public void onContactsStateChanged(ArrayList<ContactState.Entry> entries) {

    }

    @Override
    public void onRequestError(int errorCode, String message) {

    }

    @Override
    public void onUpdateVersion(SysPacket sysPacket) {

    }

    @Override
    public void onTriggerAction(int action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void onShowToast(CharSequence text) {

    }
}
