/*
 * Holds the fixed strings the app builds server requests from: base addresses, relative endpoint
 * paths, command tags, and the values for a phone verification service. BASE_URL ends with a slash
 * and most paths begin without one, so joining a base and a path gives exactly one separator.
 * Paths that end in a slash take a further segment after them, and a few numbered pairs wrap a
 * value between their two halves. The *_COMMAND strings are a separate set of tags whose values
 * all differ from one another. Every member is static final, so there is nothing to create or
 * initialise.
 */
package com.alvalix.util;

/**
 * Utility class to help in storing the server constants used in the application.
 */
public class ServerConstants
{
	/**
	 * Base URL for the servers.
	 */
	public static final String BASE_URL = "https://api.exampleapp.example:8080/angle/";
	
	/**
	 * The three messaging base addresses share a host and differ only by port; like BASE_URL each
	 * ends with a slash, so a relative path such as MESSAGE_CHAT can be appended directly.
	 */
	public static final String BASE_CHAT_URL = "https://messaging.exampleapp.example:3010/";

	public static final String BASE_HISTORY_URL = "https://messaging.exampleapp.example:3040/";
	
	public static final String BASE_STATUS_URL = "https://messaging.exampleapp.example:3020/";
	
	
	/**
	 * FIREBASE_CONVERSATION and FIREBASE_CHAT are bare segment names with no slashes, and
	 * BASE_FIREBASE_URL has no trailing slash, so a separator has to be supplied when joining
	 * them.
	 */
	public static final String FIREBASE_CONVERSATION  = "conversation"; 
	public static final String BASE_FIREBASE_URL = "http://YOUR_FIREBASE_APP.firebaseIO.com";
	
	/**
	 * URL for register action.
	 */
	public static final String REGISTER_URL = "home/mobileapplication/device";
	
	public static final String AUTHENTICATION_URL = "authentication";
	
	/**
	 * MESSAGE_CHAT holds the same text as MESSAGE_CHAT_COMMAND, so this path and that command tag
	 * compare equal as strings.
	 */
	public static final String MESSAGE_CHAT = "message";
	public static final String FIREBASE_CHAT = "chat";	
	
	public static final String PROFILE_QUESTIONIARE = "home/departments/";
	public static final String PROFILE_QUESTIONAIRE_RESULT = "signup/profile/";
	public static final String PROFILE_AUTHENTICATION_URL = "authentication/profile/";
	
	public static final String SUMMARY_URL = "home/profile/";
	
	public static final String GET_CIRCLES = "home/circles/";
	
	public static final String DELETE_CIRCLE = "home/profile/circle/";
	
	/**
	 * SAVE_CIRCLE holds exactly the same path as DELETE_CIRCLE, so the two endpoints cannot be
	 * told apart by the string alone.
	 */
	public static final String SAVE_CIRCLE = "home/profile/circle/";
	
	public static final String CIRCLE_CRITERIA = "home/circles/filtercriteria/";
	
	/**
	 * CREATE_CIRCLE and OPINION_PARTICIPANTS hold the same path.
	 */
	public static final String CREATE_CIRCLE = "home/circles/connections/";
	
	public static final String GET_CIRCLE_MEMBERS = "home/circle/profiles/";
	
	/**
	 * NEARBY_SEARCH is the only location path without a trailing slash; the others in this group
	 * end with one, so a value appended to them becomes a new path level, e.g. NEARBY_MATCHES plus
	 * 5 gives matches/location/5.
	 */
	public static final String NEARBY_SEARCH = "matches/location/search";
	
	public static final String NEARBY_MATCHES = "matches/location/";
	
	public static final String NEARBY_NEXT = "matches/location/ignore/";
	
	public static final String NEARBY_CONNECT = "matches/location/initiate/";
	
	public static final String NEARBY_PENDING = "matches/location/pendingconnectionrequests/";
	
	public static final String NEARBY_ACTION = "matches/location/action/";
	
	public static final String PROFILE_SIGNUP_INFO = "home/signupinfo";
	
	/**
	 * SEND_CONTACTS and the later v1/ paths carry the version segment inside the path string
	 * itself rather than in any base URL.
	 */
	public static final String SEND_CONTACTS = "v1/contacts";
	
	public static final String GET_SURVEY = "home/profile/surveys/";
	
	public static final String GET_SURVEY_TYPES = "home/profile/surveytypes";
	
	public static final String CREATE_SURVEY = "home/profile/survey";
	
	public static final String DELETE_SURVEY = "home/profile/survey/";
	
	public static final String GET_SURVEY_RESPONSES =  "home/profile/surveys/responses/";
	
	public static final String RESPOND_SURVEY = "home/survey/response";
	
	public static final String GET_CIRCLES_SURVEY = "home/profile/surveysandcircles/";
	
	public static final String SEND_SURVEY = "home/profile/surveys/surveycircles/";	
	
	public static final String GET_PROFILE = "/v1/home/profile/";
	/**
	 * NOTIFICATION_STATUS holds the same text as GET_PROFILE1.
	 */
	public static final String NOTIFICATION_STATUS = "v1/home/profile/";
	
	public static final String SEND_PROFILE =  "v1/profile"; 
	
	public static final String SEND_LOCATION =  "v1/profile/location/"; 
	
	/**
	 * GET_PROFILE1 and GET_PROFILE2 are halves placed around a value: with 42 between them the
	 * path becomes v1/home/profile/42/1.
	 */
	public static final String GET_PROFILE1 =  "v1/home/profile/";
	
	public static final String GET_PROFILE2 = "/1"; 
	
	public static final String GET_PROFILE_FIELD_VALUES  =  "v1/home/signupinfo/1";
	
	/**
	 * ALL_CONVERSATIONS1, a value, ALL_CONVERSATIONS2 and a page number joined in that order give
	 * a paged path, e.g. 7 and 2 yield v1/home/conversations/7/page/2.
	 */
	public static final String ALL_CONVERSATIONS1  =  "v1/home/conversations/";
	public static final String ALL_CONVERSATIONS2  = "/page/";
	
	public static final String OPINION_CRITERIA = "v1/home/conversations/criteria";
	
	public static final String OPINION_PARTICIPANTS = "home/circles/connections/";
	
	/**
	 * The _COMMAND values are tags, not paths: none contains a slash and each differs from every
	 * other, so they can serve as distinct keys. CONVERSATION_COMMAND holds conversation_criteria,
	 * not a shorter name.
	 */
	public static final String CREATE_CIRCLE_COMMAND  =  "create_circle";
	
	public static final String DELETE_CIRCLE_COMMAND  =  "delete_circle";
	
	public static final String SAVE_CIRCLE_COMMAND  =  "save_circle";
	
	public static final String GET_CIRCLES_COMMAND  =  "get_circles";
	
	public static final String GET_CIRCLE_MEMBERS_COMMAND  =  "get_circle_members";
	
	public static final String CIRCLE_CRITERIA_COMMAND  =  "circle_criteria";
	
	public static final String NEARBY_MATCHES_COMMAND  =  "nearby_matches";
	
	public static final String NEARBY_ACTION_COMMAND  =  "nearby_action";
	
	public static final String NEARBY_SEARCH_COMMAND  =  "nearby_search";
	
	public static final String PROFILE_QUESTION_COMMAND  =  "profile_question";
	
	public static final String OPINION_PARTICIPANTS_COMMAND  =  "opinion_participants";
	
	public static final String CONVERSATION_COMMAND  =  "conversation_criteria";
	
	public static final String OPINION_CRITERIA_COMMAND  =  "opinion_criteria";
	
	public static final String CONVERSATION_DETAIL_COMMAND  =  "conversation_detail";	
	
	public static final String SETTINGS_PROFILE_COMMAND  =  "settingsProfile";
	
	public static final String GET_SURVEY_COMMAND  =  "get_survey";
	
	public static final String CREATE_SURVEY_COMMAND  =  "create_survey";
	
	public static final String RESPOND_SURVEY_COMMAND  =  "respond_survey";
	
	public static final String SEND_SURVEY_COMMAND  =  "send_survey";
	
	public static final String GET_SURVEY_TYPES_COMMAND  =  "get_survey_types";
	
	public static final String SEND_LOCATION_COMMAND  =  "send_location";
	
	public static final String COUNT_COMMAND  =  "countCommand";
	
	public static final String MESSAGE_CHAT_COMMAND  =  "message";
	
	public static final String MESSAGE_CHAT_HISTORY_COMMAND  =  "chat_history";
	
	public static final String NEXMO_COMMAND  =  "nexmo";
	
	public static final String SUMMARY_COMMAND  =  "summary";
	
	public static final String AUTHENTICATE_COMMAND  =  "authenticate";
	
	public static final String SELECTIION_COMMAND  =  "selection_cmd";
	
	public static final String PROFILE_COMMAND  =  "profile";
	
	public static final String LOCATION_COMMAND  =  "location";
	
	public static final String NOTIFICTIN_COMMAND  =  "notification";
	
	/**
	 * SIGNUP_CONFIRM is a relative path like the endpoint constants above, while the three that
	 * follow are complete addresses used on their own.
	 */
	public static final String SIGNUP_CONFIRM  =   "v1/signup"; 
	
	public static final String TAC_URL  =   "http://www.exampleapp.example/wp-content/uploads/2015/05/TandC.txt"; 
	
	public static final String POLICY_URL  =   "http://www.exampleapp.example/wp-content/uploads/2015/05/Privacy-Policy.txt"; 
	
	public static final String ABOUT_URL  =   "http://www.exampleapp.example"; 
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * NEXOMO_REQUEST and NEXOMO_CHECK already end with a question mark, so query parameters are
	 * appended directly as name=value pairs joined by ampersands, with no further separator.
	 */
	public static final String NEXOMO_REQUEST = "https://api.nexmo.com/verify/json?";
	
	public static final String NEXOMO_CHECK = "https://api.nexmo.com/verify/check/json?";
	
	public static final String NEXMO_REQUIRE_TYPE = "mobile";
	
	public static final String NEXMO_SENDER_ID = "VERIFY";
	
	public static final String NEXOMO_BRAND = "ExampleApp";
	
	public static final String NEXOMO_API_KEY = "YOUR_NEXMO_API_KEY";
	
	public static final String NEXOMO_API_SECRET = "YOUR_NEXMO_API_SECRET";
	
	
}
