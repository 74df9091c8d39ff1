/*
 * Shows and edits the signed-in user's profile inside the settings screen, using a local "profile"
 * table and a remote profile service. On view creation it fills the form from the first cached
 * row, then fetches field choices and the server profile. GetProfileCallBack rebuilds the spinners
 * from the server's choice lists and, only if the table is empty, stores the server profile before
 * redisplaying the row. onClickNextButton validates the form, geocodes the zip code, checks it
 * against the network country and posts the profile as JSON; ProfileCallBack then writes the same
 * values to the local row. The profileBitmap field is shared by loading, image picking and upload,
 * and profileDetail carries the posted values from the request to its callback.
 */
package com.alvalix.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvalix.main.CustomGalleryActivity;
import com.alvalix.main.MainTabActivity;
import com.alvalix.main.MyApplication;
import com.alvalix.main.R;
import com.alvalix.main.SpinnerAdapter;
import com.alvalix.model.LoginDetail;
import com.alvalix.model.ProfileDetail;
import com.alvalix.task.AsyncJSONTask;
import com.alvalix.task.AsyncSimpleJSONPostTask;
import com.alvalix.task.TaskCallback;
import com.alvalix.util.ConnectionHelper;
import com.alvalix.util.DatabaseHelper;
import com.alvalix.util.FileUtil;
import com.alvalix.util.JSONHelper;
import com.alvalix.util.LogUtils;
import com.alvalix.util.RoundImage;
import com.alvalix.util.SessionManager;
import com.alvalix.widget.CustomSpinner;
import com.alvalix.widget.MultiSelectionSpinner1;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of the profile image, so onClick only has to handle that
 * view's id.
 */
public class SettingsProfileFragment extends Fragment implements View.OnClickListener{

	/**
	 * Copied from the stored session in onCreateView and sent as auth_token in the update request.
	 */
	private String mAuthToken;
	/**
	 * Sent as user_id in the request, and also selects the local row that ProfileCallBack updates
	 * after a successful post.
	 */
	private String mUserId;
	private EditText etFirstName;
	private EditText etLastName;
	private EditText etZipcode;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery
	 * picker result (111) from the camera result (112).
	 */
	private static  int GALLERY_RESULT_CODE=111;
	private  static int CAMERA_RESULT_CODE=112;
	/**
	 * Kept so onDetach can cancel the profile fetch if the fragment leaves its activity first.
	 */
	AsyncJSONTask getProfileTask;
	
	CustomSpinner industrySpinner;
	CustomSpinner functionSpinner;
	ImageView profileImage;
	
	
	MultiSelectionSpinner1 industryInterestsSpinner;
	
	public String photoType;
	/**
	 * Holds the latest picture from the cache, the gallery or the camera; onClickNextButton
	 * encodes whatever is here at submit time, so null means no photo is sent.
	 */
	public Bitmap profileBitmap;
	private View mRootView;
	
	
	private DatabaseHelper mDbHelper;
	/**
	 * Filled in onClickNextButton and read back in ProfileCallBack, so the local row gets exactly
	 * the values that were posted.
	 */
	ProfileDetail profileDetail;
	/**
	 * Cleared when the profile fetch returns an error code; while false, onClickNextButton only
	 * shows a retry toast and sends nothing.
	 */
	boolean doneActive=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDbHelper=new DatabaseHelper(getActivity());
		profileDetail=new ProfileDetail();
		
		// The layout is inflated without attaching it to the container. The casts below need a
		// SettingsActivity host whose parent is a MainTabActivity; any other host fails with a
		// ClassCastException.
		mRootView = inflater.inflate(
				getResources().getLayout(R.layout.settings_profile_fragment),
				container, false);
		((SettingsActivity) getActivity())
				.setActionbarTexts((String)getText(R.string.profile), (String)getText(R.string.back),  (String)getText(R.string.done));
		((SettingsActivity) getActivity()).setNavigationVisibility(View.VISIBLE,View.INVISIBLE);
		
		((MainTabActivity) getActivity().getParent()).setTabVisibile(View.INVISIBLE);
		SessionManager session=new SessionManager(getActivity());
		LoginDetail loginDetail= session.getSession();
		mUserId=loginDetail.getUserId();
		mAuthToken=loginDetail.getAuthToken();
		
		etFirstName=(EditText)mRootView.findViewById(R.id.edit_profile_firstname);
		etLastName=(EditText)mRootView.findViewById(R.id.edit_profile_lastname);
		etZipcode=(EditText)mRootView.findViewById(R.id.edit_profile_zipcode);
		profileImage=(ImageView)mRootView.findViewById(R.id.edit_profile_image);
		profileImage.setOnClickListener(this);
		
		functionSpinner=(CustomSpinner)mRootView.findViewById(R.id.edit_profile_function);
		industrySpinner=(CustomSpinner)mRootView.findViewById(R.id.edit_profile_industry);
		industryInterestsSpinner=(MultiSelectionSpinner1)mRootView.findViewById(R.id.edit_profile_industry_interests);
		
		// The views must be looked up first because both calls write into them. The cached values
		// appear at once, and the network callback later replaces the spinner adapters with the
		// full choice lists.
		setprofileDataFromDB();
		getAllDetails();
		return mRootView;
	}
	
	public void getAllDetails(){
		SessionManager session=new SessionManager(getActivity());
		LoginDetail loginDetail=session.getSession();
		
    	String[] params=new String[2];
		params[0]="settingsProfile";
		// The user id is embedded in the path, so user 42 gives v1/home/profile/42/1, which
		// ConnectionHelper turns into a full URL.
		String method = "v1/home/profile/"+loginDetail.getUserId()+"/1";
		params[1]=ConnectionHelper.getCompleteUrl(method);
    	getProfileTask=new AsyncJSONTask(getActivity(), true, new GetProfileCallBack());
    	getProfileTask.execute(params);
		
		
	}
	
	/**
	 * Expects a "values" array whose entries each have a "name" and their own "values" list. Each
	 * list becomes the choices of the spinner matched by that name, with a hint string appended as
	 * the last item.
	 */
	private void populateSpinnerData(JSONObject json){
		try {
			JSONArray allAttributeValues=json.getJSONArray("values");
			for(int i=0;i<allAttributeValues.length();i++){
				JSONObject fieldJson=allAttributeValues.getJSONObject(i);
				JSONArray values=fieldJson.getJSONArray("values");
				String fieldName=fieldJson.getString("name");
				ArrayList<String> valuesList=new ArrayList<String>();
				for(int j=0;j<values.length();j++){
					valuesList.add(values.getString(j));
				}
				
				
				// The last added item acts as the hint shown when nothing is chosen
				SpinnerAdapter adapter = new SpinnerAdapter(getActivity());
		        adapter.setDropDownViewResource(R.layout.opinin_spinner_layout1);
		        adapter.addAll(valuesList);
		        // Matching uses the exact upper-case names sent by the server; an entry matching
		        // none of the three names is built and then ignored.
		        if(fieldName.equals("INDUSTRY YOU BELONG TO")){
		        	adapter.add("INDUSTRY YOU BELONG");
		        	industrySpinner.setAdapter(adapter);
		        	industrySpinner.setSelection(adapter.getCount());
		        	continue;
		        }
		        
		        if(fieldName.equals("CURRENT FUNCTION")){
		        	adapter.add("FUNCTION");
		        	functionSpinner.setAdapter(adapter);
		        	functionSpinner.setSelection(adapter.getCount());
		        	continue;
		        }
		        
		        // The interests spinner takes a plain list instead of an adapter, with its hint
		        // string appended as the last item.
		        if(fieldName.equals("INDUSTRY INTERESTS")){
		        	valuesList.add("INDUSTRY INTERESTS");
		        	industryInterestsSpinner.setItems(valuesList);
		        }
			}
			
			
		} catch (JSONException e) {
			// A malformed entry ends the loop, so spinners for later entries keep the one-item
			// adapters set by setprofileDataFromDB.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Seeds the local table from the server profile, then shows the first row of the table. A
	 * missing required key makes getString throw, and then nothing is inserted or shown.
	 */
	private void setProfileData(JSONObject json){
		try {
			SQLiteDatabase db=mDbHelper.getWritableDatabase();
			
			
			String query="select * from profile";
			Cursor c=db.rawQuery(query, null);
			// The server profile is stored only when the table is empty, so once a row exists the
			// form shows the locally saved values, not the server's.
			if(!c.moveToFirst()){
				ContentValues values=new ContentValues();
				values.put("first_name", json.getString("first_name"));
				values.put("last_name", json.getString("last_name"));
				values.put("industry", json.getString("industry"));
				values.put("industry1", JSONHelper.getStringValue(json, "industry1"));
				values.put("industry2", JSONHelper.getStringValue(json, "industry2"));
				values.put("industry3", JSONHelper.getStringValue(json, "industry3"));
				values.put("location_lat", json.getString("location_lat"));
				values.put("location_lon", json.getString("location_lon"));
				values.put("user_id", json.getString("user_id"));
				String photoData= JSONHelper.getStringValue(json, "user_photo_data");
				// The server photo is re-encoded as JPEG at quality 70 before storage; null stays
				// null.
				String compPhotoData=compressBase64(photoData);
				values.put("user_photo_data", compPhotoData);
				values.put("zip_code", json.getString("zip_code"));
				values.put("city", json.getString("city"));
				values.put("country_code", json.getString("country_code"));
				values.put("department", json.getString("department"));
				values.put("current_company_size", json.getString("current_company_size"));
				db.insert("profile", null, values);
			}
			c.close();
			
			
			// Re-reads the table so both branches show the same data, whether the row was just
			// inserted or already existed.
			String selectQuery="select * from profile";
			Cursor cursor=db.rawQuery(selectQuery, null);
			if(cursor.moveToFirst()){
				String firstName=cursor.getString(cursor.getColumnIndex("first_name"));
				String lastName=cursor.getString(cursor.getColumnIndex("last_name"));
				String zipcode=cursor.getString(cursor.getColumnIndex("zip_code"));
				String industry=cursor.getString(cursor.getColumnIndex("industry"));
				String function=cursor.getString(cursor.getColumnIndex("department"));
				String industry1=cursor.getString(cursor.getColumnIndex("industry1"));
				String industry2=cursor.getString(cursor.getColumnIndex("industry2"));
				String industry3=cursor.getString(cursor.getColumnIndex("industry3"));
				
				String photoBase64=cursor.getString(cursor.getColumnIndex("user_photo_data"));
				// Lower-casing first normalises mixed case, so "jOHN" becomes "John" and "mary
				// ann" becomes "Mary Ann"; WordUtils capitalizes each word separated by
				// whitespace.
				etFirstName.setText(WordUtils.capitalize(firstName.toLowerCase()));
				etLastName.setText(WordUtils.capitalize(lastName.toLowerCase()));
				etZipcode.setText(zipcode);
				
				
		        // Looks up the saved value in the adapters that populateSpinnerData installed just
		        // before; GetProfileCallBack calls that method first for this reason.
		        int industryValuePosition = ((SpinnerAdapter)industrySpinner.getAdapter()).getPosition(industry);
		        industrySpinner.setSelection(industryValuePosition);
		        
		        int functionValuePosition = ((SpinnerAdapter)functionSpinner.getAdapter()).getPosition(function);
		        functionSpinner.setSelection(functionValuePosition);

		  
				// Null interest columns are skipped, so a profile with only industry1 set
				// preselects a single entry.
				ArrayList<String> industryInterests=new ArrayList<String>();
				if(industry1!=null){
					industryInterests.add(industry1);
				}
				if(industry2!=null){
					industryInterests.add(industry2);
				}
				if(industry3!=null){
					industryInterests.add(industry3);
				}
		        industryInterestsSpinner.setSelection(industryInterests);
		        
		        
				// If the photo column is null, profileBitmap keeps any earlier value and that
				// image stays on screen.
				if(photoBase64!=null){
					byte[] photoArray=Base64.decode(photoBase64, Base64.DEFAULT);
					profileBitmap = BitmapFactory.decodeByteArray(photoArray, 0, photoArray.length);
				}
				if(profileBitmap != null){
					RoundImage roundImage = new RoundImage(profileBitmap);
					
					profileImage.setImageDrawable(roundImage);
				}
			

				
				
			}
			cursor.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the form from the first cached row without the network. It is called on view creation
	 * and again when the fetch reports an error. Each spinner gets a one-item adapter holding the
	 * saved value plus its hint, so offline only the saved choice can be selected.
	 */
	public void setprofileDataFromDB(){
		SQLiteDatabase db=mDbHelper.getWritableDatabase();
		
		
		String selectQuery="select * from profile";
		Cursor cursor=db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			String firstName=cursor.getString(cursor.getColumnIndex("first_name"));
			String lastName=cursor.getString(cursor.getColumnIndex("last_name"));
			String zipcode=cursor.getString(cursor.getColumnIndex("zip_code"));
			String industry=cursor.getString(cursor.getColumnIndex("industry"));
			String function=cursor.getString(cursor.getColumnIndex("department"));
			String industry1=cursor.getString(cursor.getColumnIndex("industry1"));
			String industry2=cursor.getString(cursor.getColumnIndex("industry2"));
			String industry3=cursor.getString(cursor.getColumnIndex("industry3"));
			
			String photoBase64=cursor.getString(cursor.getColumnIndex("user_photo_data"));
			etFirstName.setText(WordUtils.capitalize(firstName.toLowerCase()));
			etLastName.setText(WordUtils.capitalize(lastName.toLowerCase()));
			etZipcode.setText(zipcode);
			
			SpinnerAdapter industryAdapter = new SpinnerAdapter(getActivity());
			industryAdapter.setDropDownViewResource(R.layout.opinin_spinner_layout1);
			industryAdapter.addAll(new String[]{industry});
			industryAdapter.add("INDUSTRY YOU BELONG");
			industrySpinner.setAdapter(industryAdapter);
			// Position 0 is the saved value, because the hint was added after it.
			industrySpinner.setSelection(0);
			
			
			SpinnerAdapter functionAdapter = new SpinnerAdapter(getActivity());
			functionAdapter.setDropDownViewResource(R.layout.opinin_spinner_layout1);
			functionAdapter.addAll(new String[]{function});
			functionAdapter.add("FUNCTION");
			functionSpinner.setAdapter(functionAdapter);
			functionSpinner.setSelection(0);
			
			ArrayList<String> industryInterests=new ArrayList<String>();
			if(industry1!=null){
				industryInterests.add(industry1);
			}
			if(industry2!=null){
				industryInterests.add(industry2);
			}
			if(industry3!=null){
				industryInterests.add(industry3);
			}
			
			// The interests spinner's items are exactly the saved interests plus the hint, and
			// every saved one is then selected.
			ArrayList<String> allvalues=new ArrayList<String>();
			allvalues.addAll(industryInterests);
			allvalues.add("INDUSTRY INTERESTS");
			industryInterestsSpinner.setItems(allvalues);
			industryInterestsSpinner.setSelection(industryInterests);
			
			if(photoBase64!=null){
				byte[] photoArray=Base64.decode(photoBase64, Base64.DEFAULT);
				profileBitmap = BitmapFactory.decodeByteArray(photoArray, 0, photoArray.length);
			}
			if(profileBitmap != null){
				RoundImage roundImage = new RoundImage(profileBitmap);
				
				profileImage.setImageDrawable(roundImage);
			}
		

			
			
		}
		cursor.close();
		
	}
	
	
	/**
	 * Opens CustomGalleryActivity with request code 111; its result decides in onActivityResult
	 * whether to load a file or open the camera.
	 */
	public void selectProfileImage(){
		Intent i=new Intent(getActivity(), CustomGalleryActivity.class);
		getActivity().startActivityForResult(i, GALLERY_RESULT_CODE);
		
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==GALLERY_RESULT_CODE && resultCode==Activity.RESULT_OK && null != data){
			if(data.getExtras().getBoolean("isFromGallery")){
				String picturePath = data.getStringExtra("data");
				// FileUtil.decodeFile may yield null, and then the image on screen and the
				// profileBitmap value used for upload are not refreshed.
				profileBitmap = FileUtil.decodeFile(new File(picturePath));
				if(profileBitmap != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					profileBitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
					RoundImage roundImage = new RoundImage(profileBitmap);
					profileImage.setImageDrawable(roundImage);
				}
				
				
			}else{
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				getActivity().startActivityForResult(intent , CAMERA_RESULT_CODE);
			}
				
		}
		
		if(requestCode==CAMERA_RESULT_CODE &&  resultCode== Activity.RESULT_OK && null != data){

			// Without EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE returns only a small preview bitmap in
			// the "data" extra, so this preview is what gets shown and later uploaded.
			profileBitmap = (Bitmap)data.getExtras().get("data");
			profileImage.setImageBitmap(profileBitmap);
			RoundImage roundImage = new RoundImage(profileBitmap);
			profileImage.setImageDrawable(roundImage);
			
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_profile_image:
			selectProfileImage();
			break;
		default:
			break;
		}
	}
	
    /**
     * Runs in this order: the doneActive gate, field validation, then a synchronous Geocoder
     * lookup. A request is built only when all three pass. A null address has already raised its
     * own toast, and the "Please try again" toast is added to it.
     */
    public void onClickNextButton(){
    	
    	if(doneActive){
    		if(areFieldsValid()){
    			Address address=getAddressFromZip();
    			if(address!=null){
    				
	    			String firstName=etFirstName.getEditableText().toString();
	    			String lastName=etLastName.getEditableText().toString();
	    			String zipCode=etZipcode.getEditableText().toString();
	    			String industry=(String)industrySpinner.getSelectedItem();
	    			String function=(String)functionSpinner.getSelectedItem();
	    			
	    			String industryInterests=industryInterestsSpinner.getSelectedItemsAsString();
	    			// The interests string is split on commas into up to three slots. For example,
	    			// "Retail,Banking" gives industry1 Retail, industry2 Banking and industry3
	    			// null; a fourth value is dropped, and an empty string gives industry1 "".
	    			String[] industryInterestsArray=industryInterests.split(",");
	    		
	    			String industry1=null;
	    			String industry2=null;
	    			String industry3=null;
	    			
		    		for(int i=0;i<industryInterestsArray.length;i++){
		    			switch(i){
		    			case 0:industry1=industryInterestsArray[0];
		    			break;
		    			case 1:industry2=industryInterestsArray[1];
		    			break;
		    			case 2:industry3=industryInterestsArray[2];
		    			break;
		    			}
		    		}
	    			
	    			// Encoded as full-quality JPEG for the upload. This same string also goes into
	    			// profileDetail, so the local row gets this version rather than the quality-70
	    			// copy made by compressBase64.
	    			String imageBase64=null;
	    			if(profileBitmap != null){
	    				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    				profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    				byte[] byteArray = baos.toByteArray();
	    				imageBase64 = Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
	    			}
	    			
	    			profileDetail.setFirstName(firstName);
	    			profileDetail.setLastName(lastName);
	    			profileDetail.setIndustry(industry);
	    			profileDetail.setIndustry1(industry1);
	    			profileDetail.setIndustry2(industry2);
	    			profileDetail.setIndustry3(industry3);
	    			// Latitude, longitude, city and country code all come from the geocoded zip
	    			// code, not from the device location.
	    			profileDetail.setLocation_lat(String.valueOf(address.getLatitude()));
	    			profileDetail.setLocation_lon(String.valueOf(address.getLongitude()));
	    			profileDetail.setUserPhotoData(imageBase64);
	    			profileDetail.setZipcode(zipCode);
	    			profileDetail.setCity(address.getLocality());
	    			profileDetail.setCountryCode(address.getCountryCode());
	    			profileDetail.setDepartment(function);
	    			profileDetail.setCompanySize("");
	    			
	    			
	    		    // The request body mirrors profileDetail and adds the session credentials and
	    		    // the device IP address; company size is always sent empty.
	    		    JSONObject profileJson=JSONHelper.prepareNewJSONObject();
	    		    
	    		    JSONHelper.putProperty(profileJson, "user_id", mUserId);
			        JSONHelper.putProperty(profileJson, "auth_token", mAuthToken);
			        JSONHelper.putProperty(profileJson, "first_name", firstName);
			        JSONHelper.putProperty(profileJson, "last_name", lastName);
			        JSONHelper.putProperty(profileJson, "zip_code",zipCode);
			        JSONHelper.putProperty(profileJson, "location_lat", String.valueOf(address.getLatitude()));
			        JSONHelper.putProperty(profileJson, "location_lon", String.valueOf(address.getLongitude()));
			        JSONHelper.putProperty(profileJson, "city", address.getLocality());
			        JSONHelper.putProperty(profileJson, "country_code", address.getCountryCode());
			        JSONHelper.putProperty(profileJson, "industry", industry);
			        JSONHelper.putProperty(profileJson, "department", function);
			        JSONHelper.putProperty(profileJson, "ip_address", getLocalIpAddress());
			        JSONHelper.putProperty(profileJson, "user_photo_data", imageBase64);
			        // The type is fixed as JPG to match the JPEG encoding above, and it is sent
			        // even when the photo data is null.
			        JSONHelper.putProperty(profileJson, "user_photo_type", "JPG");
			        JSONHelper.putProperty(profileJson, "current_company_size", "");
			        JSONHelper.putProperty(profileJson, "industry1", industry1);
			        JSONHelper.putProperty(profileJson, "industry2", industry2);
			        JSONHelper.putProperty(profileJson, "industry3", industry3);
			        

			        // Index 0 is a task tag, index 1 the endpoint and index 2 the JSON body;
			        // ProfileCallBack receives the response.
			        String[] asyncParams=new String[3];
			        asyncParams[0]="nexmo";
			        asyncParams[1]="https://api.backend.example:8080/angle/v1/profile";
			        asyncParams[2]=profileJson.toString();


			        // Only the body length is logged, because the body holds the auth token and
			        // the photo data.
			        LogUtils.d("SettingsProfile request len", String.valueOf(profileJson.toString().length()));
			        AsyncSimpleJSONPostTask	profileJSONPostTask=new AsyncSimpleJSONPostTask(getActivity(), true, new ProfileCallBack());
			        
	                
			        profileJSONPostTask.execute(asyncParams);
			        
        
	    			
    			}
    			else
    				Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
    			
    			
    		}
    	}
    	else
    		Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
    	
    }
    
    /**
     * Collects every failed rule into one dialog instead of stopping at the first. The first name
     * needs at least 2 characters, with separate messages for empty and too short, and the last
     * name needs at least 1. Each spinner fails while its selected item equals the hint string
     * appended when its choices were built. For example, a first name of "A" with the industry
     * hint still selected gives two lines. The zip code is checked later by getAddressFromZip.
     */
    public boolean areFieldsValid(){
		String errorString="";
		int errorFlag=0;
		
		String firstName=etFirstName.getEditableText().toString();
		String lastName=etLastName.getEditableText().toString();
		String industry=(String)industrySpinner.getSelectedItem();
		String function=(String)functionSpinner.getSelectedItem();
		String industryInterests=(String)industryInterestsSpinner.getSelectedItem();
		
		System.out.println("Industry: & function:"+industry+" "+function);
		if(firstName.length()<2){
			errorFlag=1;
			if(firstName.length()==0)			
				errorString="* "+getResources().getString(R.string.first_name_empty)+"\n";
			else
				errorString="* "+getResources().getString(R.string.first_name_invalid)+"\n";
		}
		
		
		if(lastName.length()<1){
			errorFlag=1;
			errorString=errorString+"* "+getResources().getString(R.string.last_name_invalid)+"\n";
		}
		// These strings must match the hints added in populateSpinnerData and setprofileDataFromDB
		// exactly, or a spinner left on its hint passes validation.
		if(industry.equals("INDUSTRY YOU BELONG")){
			errorFlag=1;
			errorString=errorString+"* "+getResources().getString(R.string.industry_invalid)+"\n";
		}
		
		if(function.equals("FUNCTION")){
			errorFlag=1;
			errorString=errorString+"* "+getResources().getString(R.string.function_invalid)+"\n";
		}
		
		if(industryInterests.equals("INDUSTRY INTERESTS")){
			errorFlag=1;
			errorString=errorString+"* "+getResources().getString(R.string.industry_interest_invalid);
		}

		if(errorFlag!=0){
	 		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(errorString);
	        // The listener is empty, so the button only closes the dialog, as AlertDialog buttons
	        // do by default.
	        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {

	        	}


	        });

			builder.show();

	        return false;
		}
		else
			return true;
    }
    
    /**
     * Returns the first geocoder match for the zip code text, but only when its country code
     * equals the SIM network's country ISO code, compared without case (for example "US" against
     * "us"). Every other outcome shows a toast and returns null: no match, a country mismatch, or
     * an IOException from the geocoder service.
     */
    public Address getAddressFromZip(){
   	 Geocoder geocoder=new Geocoder(getActivity());
   	 try {
   	        List<Address> addresses = geocoder.getFromLocationName(etZipcode.getEditableText().toString(),1);
   	        if(addresses.size() > 0) {
   	        	Address address=addresses.get(0);
   	        	TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
   	        	String countryCode = tm.getNetworkCountryIso();
   	        	if(address.getCountryCode().equalsIgnoreCase(countryCode))
   	   	        	return address;
   	        	else
   	        		Toast.makeText(getActivity(), getResources().getString(R.string.zipcode_invalid), Toast.LENGTH_SHORT).show();
   	        	
   	        }
   	        else{
   	        	Toast.makeText(getActivity(), getResources().getString(R.string.zipcode_invalid), Toast.LENGTH_SHORT).show();
   	        }
   	         
   	    } catch (IOException e) {
   	        Toast.makeText(getActivity(), "Server error", Toast.LENGTH_SHORT).show();
   	        e.printStackTrace();
   	    }
   	 return null;
    }
    
  //Retrieve device IP address
	  public String getLocalIpAddress(){
		  // Returns the first non-loopback IPv4 address in the order the system lists interfaces
		  // and addresses. A device with only IPv6 or loopback addresses, or any exception, gives
		  // null, which is then sent as ip_address.
		  try{ 
			  for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) { 
				  NetworkInterface intf = en.nextElement(); 
				  for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();){ 
					  InetAddress inetAddress = enumIpAddr .nextElement(); 
					  if(!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) { 
						  return inetAddress .getHostAddress().toString(); 
						  }
					  } 
				  }
			  }
catch(Exception exception){ 
	LogUtils.d("IP Address", exception.toString());
	} 
		  return null;
	  }
	    @Override
		public void onDetach() {
			// Cancels the pending profile fetch when the fragment leaves its activity; the update
			// post is not kept in a field and is not cancelled here.
			super.onDetach();
			if(getProfileTask!=null)
				getProfileTask.cancel(true);

		}
	    /**
	     * Handles the update response. Status "S" copies profileDetail into the local row, shows a
	     * toast and tells SettingsActivity the profile is done. Any other status shows a failure
	     * toast, and a missing status_code key is only logged.
	     */
	    class ProfileCallBack implements TaskCallback{

			@Override
			public void process(JSONObject json) {
				System.out.println(json.toString());

				try {
					
 					if(json.getString("status_code").equals("S")){
 						ContentValues values=new ContentValues();
						values.put("first_name", profileDetail.getFirstName());
						values.put("last_name", profileDetail.getLastName());
						values.put("industry", profileDetail.getIndustry());
						values.put("industry1", profileDetail.getIndustry1());
						values.put("industry2", profileDetail.getIndustry2());
						values.put("industry3", profileDetail.getIndustry3());
						values.put("location_lat", profileDetail.getLocation_lat());
						values.put("location_lon", profileDetail.getLocation_lon());
						values.put("user_photo_data", profileDetail.getUserPhotoData());
						values.put("zip_code", profileDetail.getZipcode());
						values.put("city", profileDetail.getCity());
						values.put("country_code", profileDetail.getCountryCode());
						values.put("department", profileDetail.getDepartment());
						values.put("current_company_size", "");
						
						
	    			    SQLiteDatabase db = mDbHelper.getWritableDatabase();
						// The row is matched by user_id, so if the cached row belongs to another
						// user id, or no row exists, the update changes nothing and no row is
						// inserted.
						db.update("profile", values, "user_id=?", new String[]{String.valueOf(mUserId)});
						
						
 						Toast.makeText(getActivity(), "Profile updated",Toast.LENGTH_SHORT).show();
	        			((SettingsActivity)getActivity()).onProfileDone();
 					}
		             
 					else{
		             Toast.makeText(getActivity(), "failed to update profile",Toast.LENGTH_LONG).show();
	        		}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			


			}



		}
	    
	    /**
	     * An "error" code disables submitting and reloads the cached row. Otherwise both the
	     * signUpInfo and userProfileInfo objects must be present, or the JSONException path shows
	     * an error toast.
	     */
	    public class GetProfileCallBack implements TaskCallback{

			@Override
			public void process(JSONObject json) {
				try {
	         		if(json.has("code")&&json.getString("code").equals("error")){
	         			doneActive=false;
	         			setprofileDataFromDB();
	         		}
     				else {
     					JSONObject signUpInfoJson=json.getJSONObject("signUpInfo");
     					JSONObject profileInfoJson=json.getJSONObject("userProfileInfo");
	         		// The spinners must be populated first, because setProfileData looks up the
	         		// saved values' positions in the adapters this call installs.
	         		populateSpinnerData(signUpInfoJson);
	         		setProfileData(profileInfoJson);
     					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), getResources().getString(R.string.error_get_data),Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
			
		}
	 
	    /**
	     * Returns null for null input; otherwise it decodes the Base64 image and re-encodes it as
	     * JPEG at quality 70, so for example a PNG from the server loses any transparency.
	     */
	    public String compressBase64(String imageDataBase64){
	    	String imageBase64=null;
	    	if(imageDataBase64!=null){
	    		byte[] photoArray=Base64.decode(imageDataBase64, Base64.DEFAULT);
				Bitmap bitmp = BitmapFactory.decodeByteArray(photoArray, 0, photoArray.length);
	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				bitmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				byte[] byteArray = baos.toByteArray();
				imageBase64 = Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
	    	}
			return imageBase64;
	    }
	    
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// Each time the screen resumes, it sets the tracker's screen name and sends an event
	    	// labelled with the host activity's class name.
	    	Tracker t = ((MyApplication) getActivity().getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
	        t.setScreenName("Profie Update Screen");
	    	t.send(new HitBuilders.EventBuilder()
	        .setLabel(getActivity().getLocalClassName())
	        .build());
	    }
	
}
