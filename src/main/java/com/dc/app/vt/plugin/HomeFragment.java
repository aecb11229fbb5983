/*
 * Home screen fragment that links to music, navigation, video and phone screens, and offers four
 * quick-dial phone slots. onCreate registers a play-state broadcast receiver and restores a
 * navigation-dialog flag. onCreateView binds the views, onViewCreated wires the clicks, and
 * onResume reloads the quick-dial slots and music state. Clicks go through onClick. A quick-dial
 * slot either calls its stored number or opens contact selection, each behind a permission check.
 * A permission result comes back through onRequestPermissionsResult, which uses the remembered
 * slot in currentOrder to retry. PlayReceiver updates the music name and play button until
 * onDestroy unregisters it.
 */
package com.dc.app.vt.plugin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.app.vt.phone.ContactSelectActivity;
import com.dc.app.vt.phone.MainPhoneActivity;
import com.dc.app.vt.plugin.presenter.AppManager;
import com.dc.app.vt.plugin.presenter.NaviPresenter;
import com.dc.app.vt.plugin.presenter.PhoneManager;
import com.dc.app.vt.plugin.view.MarqueeTextView;
import com.dc.app.vt.qqmusic.AgencyActivity;
import com.dc.app.vt.qqmusic.player.Player;
import com.dc.app.vt.video.MainVideoActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.lib.litepermissions.LitePermissions;

import java.util.List;

/**
 * 首页Fragment
 */

public class HomeFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = HomeFragment.class.getSimpleName();

	private RelativeLayout musicLayout;
	private TextView musicLabel;
	private MarqueeTextView musicName;
	private ImageView musicPlayButton;
	private ImageView musicPrevButton;
	private ImageView musicNextButton;

	private ImageView naviIcon;
	private TextView naviLabel;
	private RelativeLayout naviLayout;
	private RelativeLayout videoLayout;

	private RelativeLayout phoneLayout;
	private TextView phoneLabel;

	private RelativeLayout quick1Layout;
	private TextView quick1Text;
	private ImageView quick1Icon;
	/**
	 * Each slot's name and number start as null and are filled by the PhoneManager callbacks in
	 * refreshQuickButtons; a slot counts as set only when both are non-empty, otherwise tapping it
	 * opens contact selection.
	 */
	private String quick1Name = null;
	private String quick1Number = null;
	private RelativeLayout quick2Layout;
	private TextView quick2Text;
	private ImageView quick2Icon;
	private String quick2Name = null;
	private String quick2Number = null;
	private RelativeLayout quick3Layout;
	private TextView quick3Text;
	private ImageView quick3Icon;
	private String quick3Name = null;
	private String quick3Number = null;
	private RelativeLayout quick4Layout;
	private TextView quick4Text;
	private ImageView quick4Icon;
	private String quick4Name = null;
	private String quick4Number = null;

	private Context context;

	private PlayReceiver playReceiver;

	private static final int REQUEST_CONTACTS = 1;
	private static final int REQUEST_CALL_PHONE = 2;
	/**
	 * The three request codes tell onRequestPermissionsResult which action to resume once the user
	 * grants the permissions.
	 */
	private static final int REQUEST_PHONE_PERMISSIONS = 3;

	/**
	 * All three permissions are checked together before the full phone page opens from the phone
	 * tile.
	 */
	private String[] phonePermissions = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.CALL_PHONE};

	/**
	 * Restored in onCreate from the "isShow" saved state; setupListeners reopens the navigation
	 * dialog when it is true.
	 */
	private boolean naviDialogShowing = false;
	/**
	 * Last quick-dial slot (1 to 4) passed to dialQuickSlot, kept so a granted contacts or call
	 * permission can redo that slot's action.
	 */
	private int currentOrder;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment's context is its host activity, taken once here and used for every intent
		// and presenter call below.
		context = getActivity();
		broadCastReceiverRegister();
		// The flag is true only when a saved state exists and its "isShow" entry is true, so a
		// fresh start never reopens the navigation dialog.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isShow")) {
			naviDialogShowing = true;
		} else {
			naviDialogShowing = false;
		}
	}

	/**
	 * Registers on the host activity rather than the fragment, so onDestroy must unregister it
	 * from that same activity.
	 */
	public void broadCastReceiverRegister() {
		playReceiver = new PlayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayReceiver.ACTION);
		// From Android 13 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED stops other apps from delivering this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(playReceiver, filter);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are wired only after onCreateView has run initView, because setupListeners
		// dereferences the view fields initView assigns.
		setupListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so slots changed on another screen, such as contact selection,
		// show up on return.
		refreshQuickButtons();
		// music library
		musicName.setText(Player.getInstance().getCurrentPlayName(getActivity()));
		Player.getInstance().playStateView(musicPlayButton,
				com.dc.app.common.dr.R.drawable.play,
				com.dc.app.common.dr.R.drawable.pause);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves whether the navigation dialog is open so a recreated fragment can reopen it
		// through naviDialogShowing.
		outState.putBoolean("isShow", NaviPresenter.getInstance().isNoNaviDialogShowing());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(playReceiver != null) {
			getActivity().unregisterReceiver(playReceiver);
		}
		// The navigation dialog is dismissed with the fragment so it does not stay attached to the
		// destroyed screen.
		NaviPresenter.getInstance().dismissNoNaviDialog();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both contact and call permission results re-run dialQuickSlot for the remembered slot.
		// After a contacts grant an empty slot goes on to contact selection, and after a call
		// grant a set slot is dialled. Any rejection shows a toast instead.
		LitePermissions.processResult(this, null, requestCode, permissions, grantResults,
				new LitePermissions.PermissionCallbacks() {
					@Override
					public void onPermissionCallback(int requestCode, List<String> deniedList,
													 boolean isRejected) {
						if (!isRejected){
							switch (requestCode){
								case REQUEST_CONTACTS:
								case REQUEST_CALL_PHONE:
									dialQuickSlot(currentOrder);
									break;
								case REQUEST_PHONE_PERMISSIONS:
									startActivity(new Intent(context, MainPhoneActivity.class));
									break;
							}
						}else{
							Toast.makeText(getContext(), "缺少相关权限，操作失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void initView(View view) {
		musicLayout = view.findViewById(R.id.rlMusic);
		musicLabel = view.findViewById(R.id.tvMusic);
		musicName = view.findViewById(R.id.tvMusicName);
		musicPlayButton = view.findViewById(R.id.ivMusicPlay);
		musicPrevButton = view.findViewById(R.id.ivMusicPrev);
		musicNextButton = view.findViewById(R.id.ivMusicNext);
		naviIcon = view.findViewById(R.id.ivNavi);
		naviLabel = view.findViewById(R.id.tvNavi);
		naviLayout = view.findViewById(R.id.rlNavi);
		videoLayout = view.findViewById(R.id.rlVideo);
		phoneLayout = view.findViewById(R.id.rlPhone);
		phoneLabel = view.findViewById(R.id.tvPhone);
		quick1Layout = view.findViewById(R.id.rlPhoneQuick1);
		quick1Text = view.findViewById(R.id.tvPhoneQuick1);
		quick1Icon = view.findViewById(R.id.ivPhoneQuick1);
		quick2Layout = view.findViewById(R.id.rlPhoneQuick2);
		quick2Text = view.findViewById(R.id.tvPhoneQuick2);
		quick2Icon = view.findViewById(R.id.ivPhoneQuick2);
		quick3Layout = view.findViewById(R.id.rlPhoneQuick3);
		quick3Text = view.findViewById(R.id.tvPhoneQuick3);
		quick3Icon = view.findViewById(R.id.ivPhoneQuick3);
		quick4Layout = view.findViewById(R.id.rlPhoneQuick4);
		quick4Text = view.findViewById(R.id.tvPhoneQuick4);
		quick4Icon = view.findViewById(R.id.ivPhoneQuick4);
	}

	private void setupListeners() {
		musicLayout.setOnClickListener(this);
		musicLabel.setOnClickListener(this);
		musicPlayButton.setOnClickListener(this);
		musicPrevButton.setOnClickListener(this);
		musicNextButton.setOnClickListener(this);
		naviLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		phoneLabel.setOnClickListener(this);
		quick1Layout.setOnClickListener(this);
		quick1Icon.setOnClickListener(this);
		quick2Layout.setOnClickListener(this);
		quick2Icon.setOnClickListener(this);
		quick3Layout.setOnClickListener(this);
		quick3Icon.setOnClickListener(this);
		quick4Layout.setOnClickListener(this);
		quick4Icon.setOnClickListener(this);
		// The callback fills the navigation tile with the icon and label of the app it reports.
		NaviPresenter.getInstance().checkNavi(context, new NaviPresenter.NaviListener() {
			@Override
			public void onAddNavi(ResolveInfo naviInfo) {
				showNaviApp(naviInfo);
			}
		});
		// Reopens the navigation dialog that was showing when the state was saved.
		if (naviDialogShowing) {
			NaviPresenter.getInstance().clickNavi(context);
		}
	}

	/**
	 * The four slots are requested from PhoneManager, then the labels are set from the fields
	 * right after. The tiles therefore show only what the callbacks have stored by this point, and
	 * any later value appears on the next resume.
	 */
	private void refreshQuickButtons() {
		PhoneManager phoneManager = new PhoneManager();
		phoneManager.getCallSet(1, new PhoneManager.QuickPhoneGetListener() {
			@Override
			public void onGet(String name, String phone) {
				quick1Name = name;
				quick1Number = phone;
			}
		});
		phoneManager.getCallSet(2, new PhoneManager.QuickPhoneGetListener() {
			@Override
			public void onGet(String name, String phone) {
				quick2Name = name;
				quick2Number = phone;
			}
		});
		phoneManager.getCallSet(3, new PhoneManager.QuickPhoneGetListener() {
			@Override
			public void onGet(String name, String phone) {
				quick3Name = name;
				quick3Number = phone;
			}
		});
		phoneManager.getCallSet(4, new PhoneManager.QuickPhoneGetListener() {
			@Override
			public void onGet(String name, String phone) {
				quick4Name = name;
				quick4Number = phone;
			}
		});

		// A set slot shows the call icon and contact name. An unset slot shows the add icon and
		// its default numbered text. For example, slot 2 with a name but an empty number still
		// shows the add icon and number2.
		if (!TextUtils.isEmpty(quick1Name) && !TextUtils.isEmpty(quick1Number)) {
			quick1Icon.setImageResource(R.drawable.home_tel_selector);
			quick1Text.setText(quick1Name);
		} else {
			quick1Icon.setImageResource(R.drawable.home_tel_add_selector);
			quick1Text.setText(R.string.number1);
		}
		if (!TextUtils.isEmpty(quick2Name) && !TextUtils.isEmpty(quick2Number)) {
			quick2Icon.setImageResource(R.drawable.home_tel_selector);
			quick2Text.setText(quick2Name);
		} else {
			quick2Icon.setImageResource(R.drawable.home_tel_add_selector);
			quick2Text.setText(R.string.number2);
		}
		if (!TextUtils.isEmpty(quick3Name) && !TextUtils.isEmpty(quick3Number)) {
			quick3Icon.setImageResource(R.drawable.home_tel_selector);
			quick3Text.setText(quick3Name);
		} else {
			quick3Icon.setImageResource(R.drawable.home_tel_add_selector);
			quick3Text.setText(R.string.number3);
		}
		if (!TextUtils.isEmpty(quick4Name) && !TextUtils.isEmpty(quick4Number)) {
			quick4Icon.setImageResource(R.drawable.home_tel_selector);
			quick4Text.setText(quick4Name);
		} else {
			quick4Icon.setImageResource(R.drawable.home_tel_add_selector);
			quick4Text.setText(R.string.number4);
		}
	}

	private void showNaviApp(ResolveInfo naviInfo) {
		AppManager.loadAppIcon(context, naviInfo, naviIcon);
		naviLabel.setText(AppManager.getAppLabel(context, naviInfo));
	}

	/**
	 * When hasPermissions returns false nothing is dialled here; the REQUEST_CALL_PHONE result
	 * later redials the slot.
	 */
	private void callNumber(String number) {
		String[] permission = {Manifest.permission.CALL_PHONE};
		if (LitePermissions.hasPermissions(this, REQUEST_CALL_PHONE, permission)){
			PhoneManager.callPhone(context, number);
		}
	}

	/**
	 * currentOrder is stored before the checks so a permission request raised inside pickContact
	 * or callNumber can be finished by onRequestPermissionsResult. Values outside 1 to 4 match no
	 * case and do nothing.
	 */
	private void dialQuickSlot(int order) {
		currentOrder = order;
		switch (order) {
			case 1:
				if (TextUtils.isEmpty(quick1Name) || TextUtils.isEmpty(quick1Number)) {
					pickContact(order);
				} else {
					callNumber(quick1Number);
				}
				break;
			case 2:
				if (TextUtils.isEmpty(quick2Name) || TextUtils.isEmpty(quick2Number)) {
					pickContact(order);
				} else {
					callNumber(quick2Number);
				}
				break;
			case 3:
				if (TextUtils.isEmpty(quick3Name) || TextUtils.isEmpty(quick3Number)) {
					pickContact(order);
				} else {
					callNumber(quick3Number);
				}
				break;
			case 4:
				if (TextUtils.isEmpty(quick4Name) || TextUtils.isEmpty(quick4Number)) {
					pickContact(order);
				} else {
					callNumber(quick4Number);
				}
				break;
		}
	}

	/**
	 * The slot number goes to ContactSelectActivity as the "order" extra; without READ_CONTACTS no
	 * screen opens here and the REQUEST_CONTACTS result resumes the flow.
	 */
	private void pickContact(int order) {
		String[] permission = {Manifest.permission.READ_CONTACTS};
		if (LitePermissions.hasPermissions(this, REQUEST_CONTACTS, permission)){
			Intent intent = new Intent(context, ContactSelectActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		}
	}

	/**
	 * Each tile's layout and its label or icon share one branch because both got this listener.
	 * Phone and quick-dial actions are gated by permission checks, while video, music and playback
	 * controls act at once.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rlNavi) {
			NaviPresenter.getInstance().clickNavi(context);
		} else if (id == R.id.rlPhone || id == R.id.tvPhone) {
			// show call page
			if (LitePermissions.hasPermissions(this, REQUEST_PHONE_PERMISSIONS, phonePermissions)){
				startActivity(new Intent(context, MainPhoneActivity.class));
			}
		} else if (id == R.id.rlPhoneQuick1 || id == R.id.ivPhoneQuick1) {
			dialQuickSlot(1);
		} else if (id == R.id.rlPhoneQuick2 || id == R.id.ivPhoneQuick2) {
			dialQuickSlot(2);
		} else if (id == R.id.rlPhoneQuick3 || id == R.id.ivPhoneQuick3) {
			dialQuickSlot(3);
		} else if (id == R.id.rlPhoneQuick4 || id == R.id.ivPhoneQuick4) {
			dialQuickSlot(4);
		} else if (id == R.id.rlVideo) {
			startActivity(new Intent(context, MainVideoActivity.class));
		} else if (id == R.id.rlMusic || id == R.id.tvMusic) {
			startActivity(new Intent(context, AgencyActivity.class));
		} else if (id == R.id.ivMusicPlay) {
			// The play button and both drawables are passed in so Player can switch the button
			// image itself.
			Player.getInstance().play(getActivity(), musicPlayButton,
					com.dc.app.common.dr.R.drawable.play,
					com.dc.app.common.dr.R.drawable.pause);
		} else if (id == R.id.ivMusicPrev) {
			Player.getInstance().pre(getActivity());
		} else if (id == R.id.ivMusicNext) {
			Player.getInstance().next(getActivity());
		}
	}


	/**
	 * Inner non-static receiver, so it writes straight into this fragment's music views; it reacts
	 * only to its own ACTION.
	 */
	public class PlayReceiver extends BroadcastReceiver {

		public static final String ACTION = "com.dc.heijian.m.vt.qqmusic.PlayReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PlayReceiver.ACTION)) {
				// Missing extras default to 0, which matches none of the branches below, so such
				// an intent changes nothing.
				int what = intent.getIntExtra("what", 0);
				int arg1 = intent.getIntExtra("arg1", 0);
				int arg2 = intent.getIntExtra("arg2", 0);
				intent.getStringExtra("arg3");
				// For what 11, the music name is refreshed from Player only when arg1 is 1 and
				// arg2 is 0. For what 13, arg1 selects the play button image: 1001 and 1003 set
				// the pause image, and 1002 sets the play image. 1003 also refreshes the name, and
				// other arg1 values leave the view unchanged.
				if (what == 11) {
					if (arg1 == 1 && arg2 == 0) {
						String mName = Player.getInstance().getCurrentPlayName(getActivity());
						musicName.setText(mName);
					} else {
						return;
					}
				} else if (what == 13) {
					if (arg1 == 1001) {
						musicPlayButton.setImageResource(com.dc.app.common.dr.R.drawable.pause);
					} else if (arg1 == 1002) {
						musicPlayButton.setImageResource(com.dc.app.common.dr.R.drawable.play);
					} else if (arg1 == 1003) {
						musicPlayButton.setImageResource(com.dc.app.common.dr.R.drawable.pause);
						musicName.setText(Player.getInstance().getCurrentPlayName(getActivity()));
					}
				}
			}
		}
	}

}
