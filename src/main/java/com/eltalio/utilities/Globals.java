/*
 * Shared constants: preference file names and keys, fragment tags keyed by ManageFragment, intent
 * extra, broadcast and JSON keys, activity request codes and the push sender id. All fields are
 * public static; the request codes are not final.
 */
package com.eltalio.utilities;

public class Globals {

	// Tag of my Android App - Frab
	public static final String TAG_APP = "FRAB";

	//SharedPreferences tags
	public static final String LOGIN = "Login_User";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_PHONE = "user_phone";
	/**
	 * Also the fragment argument key compared with the stored id to decide whether a profile is
	 * the user's own.
	 */
	public static final String USER_ID = "user_id";
	public static final String INIT = "Init";
	public static final String FIRST_TIME = "First_Time";
	
	public static final String INIT_SIGN_IN = "Init_Sign_In";
	public static final String FIRST_TIME_SIGN_IN = "First_Time_Sign_In";
	public static final String TOKEN_SERVER = "Token_Server";
	
	/**
	 * ManageFragment checks this tag to choose the own or other profile icons; TAG_MY_GROUPS below
	 * is the root of its stack.
	 */
	public static final String TAG_USER_PROFILE = "user_profile";

	/*
	 * Fragment Tags for add in FragmentManager
	 */
	public static final String TAG_MY_GROUPS = "my_groups";
	/**
	 * Tags must be distinct, since ManageFragment keys its map by them; adding a tag that is
	 * already present stores it under a name with an "_n" suffix.
	 */
	public static final String TAG_ADD_GROUP = "add_group";
	public static final String TAG_MY_FRIENDS = "my_friends";
	public static final String TAG_MY_INVITATIONS = "my_invitations";
	public static final String TAG_PHOTOS_GROUP = "photos_group";
	public static final String TAG_SELECT_TO_UPLOAD_PHOTO = "select_to_upload_photo";
	public static final String TAG_SELECT_GROUP = "select_group";
	public static final String TAG_MY_LIST_OF_FRIENDS = "my_list_of_friends";
	public static final String TAG_MY_LIST_OF_FRIENDS_CREATE_GROUP = "my_list_of_friends_create_group";
	public static final String TAG_MY_LIST_OF_FRIENDS_INVITE_USER = "my_list_of_friends_invite_user";
	public static final String TAG_PHOTOS_VIEW_PAGER = "photos_view_pager";
	public static final String TAG_GROUP_SETTINGS = "group_settings";
	public static final String TAG_MODIFY_GROUP = "modify_group";
	public static final String TAG_MODIFY_PROFILE = "modify_profile";
	public static final String TAG_INFO_ACCOUNT = "info_account";
	public static final String TAG_TOP_PHOTOS_BY_USER = "top_photos_by_user";
	public static final String TAG_ALL_PHOTOS_BY_USER = "all_photos_by_user";
	public static final String TAG_SETTINGS = "settings";
	public static final String TAG_PRIVACITY = "privacity";
	public static final String TAG_ABOUT_OF = "about_of";
	public static final String TAG_HELP = "help";
	public static final String TAG_DELETE_ACCOUNT = "delete_account";
	public static final String TAG_CONTACT_WITH_US = "contact_with_us";
	public static final String TAG_FREQUENT_ASKS = "requent_asks";
	public static final String TAG_PHOTOS_RANKING = "photos_ranking";

	/**
	 * Extra key for the push option in incoming messages, and for the option after remapping in
	 * notifications and broadcasts.
	 */
	public static final String OPTION = "option";

	/**
	 * Key in the NOTIFICATION preferences holding a sound URI string; when it is absent the
	 * default notification sound is used.
	 */
	public static final String SOUND = "sound";
	/**
	 * Boolean key in the NOTIFICATION preferences; false when absent, which means no vibration.
	 */
	public static final String VIBRATION = "vibration";

	// Fields used for Sending intents Broadcast Receiver Communication
	public static final String PACKAGE = "com.eltalio";
	public static final String PHOTO = "photo";
	public static final String UPDATE_MAIN_GUI = "update_main_gui";
	/**
	 * Set to true in broadcasts whose action is PACKAGE, next to the OPTION value.
	 */
	public static final String UPDATE_FRAGMENT_GUI = "update_fragment_gui";
	public static final String IS_USER = "is_user";
	public static final String CREATE_GROUP = "create_group";
	public static final String INVITE_USERS = "invite_users";
	public static final String DELETE_USERS = "delete_users";
	/**
	 * Also read as a JSON key of an invitation in push content, as is GROUP_ID.
	 */
	public static final String GROUP_NAME = "group_name";
	public static final String GROUP_DESCRIPTION = "group_description";
	public static final String GROUP_ID = "group_id";
	/**
	 * Preferences file name holding the SOUND and VIBRATION settings.
	 */
	public static final String NOTIFICATION = "notification";

	public static final String FRIEND_ID = "friend_id";

	/*
	 * Fields used from Activity that called to this in Result onActivityResult
	 * and previously from its Intent
	 */
	public static final String PHOTO_PATH = "photo_path";

	// Field To Edit the Privacity
	public static final String EDIT_PRIVACITY = "edit_privacity";

	/**
	 * JSON key of the group object in group update and removal pushes.
	 */
	public static final String GROUP = "group";
	public static final String SLIDE = "slide";
	public static final String IMAGE = "image";
	public static final String POSITION = "position";
	public static final String TITLE_PHOTO = "title_photo";
	public static final String NEW_PHOTOS_VISITED = "new_photos_visited";
	public static final String COME_FROM_USER_PROFILE = "come_from_user_profile";

	// Field used for Voting
	public static final String VOTED_PHOTOS = "voted_photos";
	public static final String VOTED_LIST = "voted_list";
	public static final String ARRAY_PHOTOS_TO_VOTE = "photos_to_vote";
	public static final String PHOTOS_RANKING = "photos_ranking";

	// RequestCode for ActivityResult
	public static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Request codes should stay distinct so results can be told apart; MODIFY_PROFILE uses 0.
	 */
	public static int INVITE_USER = 2;
	public static int MODIFY_GROUP = 3;
	public static int MODIFY_PROFILE = 0;
	public static int LOGIN_REQUEST = 5;
	public static int SCROLL_PHOTOS_BY_VOTE = 6;
	public static int CHANGE_NOTIFICATION_SOUND = 7;
	public static int CAMERA_RESULT = 8;
	public static int GALLERY_RESULT = 9;
	public static int PHOTO_VOTED = 10;

	/**
	 * Passed to the base service by GCMIntentService's constructor.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	
}
