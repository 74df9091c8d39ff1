/*
 * Lets the user share a short promotional message about an opinion question through several apps,
 * after previewing up to two of its answers. onCreate reads the question, the answer list and a
 * caller flag from the launching Intent and builds shareMessage once. It then wires every share
 * icon and the Done label to the single onClick and fills the preview. The app-specific share
 * methods use appInstalledOrNot to decide between an ACTION_SEND Intent aimed at that app and a
 * fallback, either a web share page or the store listing. Done returns RESULT_OK and closes the
 * screen.
 */
package com.alvalix.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.model.OpinionAnswer;

import java.util.ArrayList;
import java.util.List;

public class SocialShareActivity extends Activity implements OnClickListener{
	
	private TextView tvQuestion, tvDone, tvAnswer1, tvAnswer2;
	private ImageView facebookImage, twitterImage, linkedInImage,  
	mailImage, messageImage, whatsappImage, answer1Image, answer2Image;
	/**
	 * Set from the isFromConversation extra. When true, the question is not shown in tvQuestion,
	 * though it still goes into the message.
	 */
	private boolean isFromConversationScreen;
	private String mQuestion, shareMessage;
	/**
	 * Answers for the preview; only the first two are ever displayed.
	 */
	private ArrayList<OpinionAnswer> mAnswers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_social_share);
		Intent intent = getIntent();
		tvQuestion = (TextView)findViewById(R.id.share_question);
		answer1Image = (ImageView)findViewById(R.id.share_image1);
		answer2Image = (ImageView)findViewById(R.id.share_image2);
		tvAnswer1 = (TextView)findViewById(R.id.share_text1);
		tvAnswer2 = (TextView)findViewById(R.id.share_text2);
		mQuestion = intent.getStringExtra("opinionQuestion");
		// The launching Intent must carry a serialized ArrayList of OpinionAnswer under this key.
		mAnswers = (ArrayList<OpinionAnswer>)intent.getSerializableExtra("opinionAnswer");
		isFromConversationScreen = intent.getBooleanExtra("isFromConversation", false);
		if(!isFromConversationScreen)
			tvQuestion.setText(mQuestion);
		String messagePart1 = (String) getText(R.string.social_share_text1);
		String messagePart2 = (String)getText(R.string.social_share_text2);
		String messagePart3 = (String)getText(R.string.store_link);
		String questionInMessage;
		// Questions of up to 40 characters are quoted whole. Longer ones keep only the first 17
		// characters plus "...", so a 60-character question becomes 20 characters in the message.
		if(mQuestion.length() <= 40)
			questionInMessage = mQuestion;
		else {
			questionInMessage = mQuestion.substring(0, 17)+"...";
		}
		// Built once here, so every share target sends the same text: part1, a space, the quoted
		// question, part2 directly after the closing quote, a space, then the store link.
		shareMessage = messagePart1+" "+"\""+questionInMessage+"\""+messagePart2+" "+messagePart3;
		tvDone = (TextView)findViewById(R.id.share_done);
		facebookImage = (ImageView)findViewById(R.id.facebook_image);
		twitterImage = (ImageView)findViewById(R.id.twitter_image);
		linkedInImage = (ImageView)findViewById(R.id.linedin_image);
		mailImage = (ImageView)findViewById(R.id.mail_image);
		messageImage = (ImageView)findViewById(R.id.message_image);
		whatsappImage = (ImageView)findViewById(R.id.whatsapp_image);
		
		facebookImage.setOnClickListener(this);
		twitterImage.setOnClickListener(this);
		linkedInImage.setOnClickListener(this);
		mailImage.setOnClickListener(this);
		messageImage.setOnClickListener(this);
		whatsappImage.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		displayReviewImages();
	}
	

	/**
	 * On KitKat and later, the default SMS app is targeted when one is set; with none, the plain
	 * ACTION_SEND goes to any app that handles text. Older releases use the sms: URI with the
	 * sms_body extra instead.
	 */
	@SuppressLint("NewApi")
	public void shareViaMessage(){
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			if(defaultSmsApp != null){
				sendIntent.setPackage(defaultSmsApp);
			}
			startActivity(sendIntent);
		}
		else{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", shareMessage);
			startActivity(sendIntent);
		}
		
	}
	
	/**
	 * ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps. The message goes in the
	 * subject, and no recipient or body is set.
	 */
	public void shareViaMail(){
		Uri uri = Uri.parse("mailto:");
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
		startActivity(i);
	}
	
	/**
	 * Tries the LinkedIn app directly. If the app is absent, or startActivity throws, the browser
	 * opens LinkedIn's share page for the app website, which carries the site URL rather than
	 * shareMessage.
	 */
	public void shareViaLinkedIn(){
		if(appInstalledOrNot("com.linkedin.android")) {
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setPackage("com.linkedin.android");
				shareIntent.setType("text/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(shareIntent);  
			} catch (Exception e) {
				e.printStackTrace();
				String uri = "https://www.linkedin.com/cws/share?url="+getResources().getString(R.string.app_website);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
			
		} else {
			String uri = "https://www.linkedin.com/cws/share?url="+getResources().getString(R.string.app_website);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		}
	}
	
	/**
	 * With the app installed, lists every activity that accepts plain-text ACTION_SEND and keeps
	 * those whose package name contains facebook. The first match becomes the chooser's main
	 * target and the rest go in EXTRA_INITIAL_INTENTS. If none match, nothing is launched and only
	 * a console line is printed.
	 */
	public void shareViaFacebook(){
		
			if(appInstalledOrNot("com.facebook.katana")) {
				final List<Intent> targetShareIntents=new ArrayList<Intent>();
				Intent shareIntent=new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
				if (!resInfos.isEmpty()){
					System.out.println("Have package");
					for (ResolveInfo resInfo : resInfos){
						String packageName = resInfo.activityInfo.packageName;
						if (packageName.contains("facebook")){
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
							intent.setAction(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_website));
							intent.setPackage(packageName);
							targetShareIntents.add(intent);
						}
					}
					if (!targetShareIntents.isEmpty()){
						System.out.println("Have Intent");
						Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose to send feedback");
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
						startActivity(chooserIntent);
					} else {
						System.out.println("Do not Have Intent");
					}
				}
			} else {
				// Without the app, the raw message is appended to the mobile sharer URL and opened
				// in a browser.
				String uri = "http://m.facebook.com/sharer.php?u="+shareMessage;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
		}
	}

	/**
	 * Follows the same pattern as LinkedIn, but the web fallback puts shareMessage itself in the
	 * tweet text parameter.
	 */
	public void shareViaTweet(){
		if(appInstalledOrNot("com.twitter.android")) {
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setPackage("com.twitter.android");
				shareIntent.setType("text/*");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(shareIntent);  
			} catch (Exception e) {
				e.printStackTrace();
				String uri = "https://twitter.com/intent/tweet?text="+shareMessage;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
			
		} else {
			String uri = "https://twitter.com/intent/tweet?text="+shareMessage;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true only when getPackageInfo succeeds; it throws NameNotFoundException for a
	 * package that is not installed.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed ;
	}
	
	public void shareViaWhatsapp(){
		if(appInstalledOrNot("com.whatsapp")){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			startActivity(sendIntent);
		}
		else{
			Toast.makeText(this, "Whatsapp not installed", Toast.LENGTH_SHORT).show();
			Uri uri = Uri.parse("market://details?id=com.whatsapp");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// The store listing opens only if some activity resolves the market: URI; otherwise
			// only the toast appears.
			if(getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0)
				startActivity(goToMarket);
		}       
	}

	/**
	 * One handler serves all seven clickable views set up in onCreate and dispatches by view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.facebook_image:
			shareViaFacebook();
			break;
		case R.id.twitter_image:
			shareViaTweet();
			break;
		case R.id.linedin_image:
			shareViaLinkedIn();
			break;
		case R.id.mail_image:
			shareViaMail();
			break;
		case R.id.message_image:
			shareViaMessage();
			break;
		case R.id.whatsapp_image:
			shareViaWhatsapp();
			break;
		case R.id.share_done:
			Intent data = new Intent();
			// The result Intent is empty, so the caller gets RESULT_OK with no extras.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}


	/**
	 * Both image views are cleared and both text labels hidden first, so any count other than one
	 * or two leaves the preview empty.
	 */
	public void displayReviewImages(){
		int noOfAnswers = mAnswers.size();
		answer1Image.setImageDrawable(null);
		answer2Image.setImageDrawable(null);
		tvAnswer1.setVisibility(View.GONE);
		tvAnswer2.setVisibility(View.GONE);
		// With two answers the second is shown first, then falls through to the first
		switch(noOfAnswers){
		case 2:
			// Type 1 is text and shows the label. Type 2 decodes the image file, type 3 builds a
			// mini video thumbnail, and any other type leaves the bitmap null, so the image view
			// is shown blank.
			if(mAnswers.get(1).getAnswerType() == 1){
				answer2Image.setVisibility(View.GONE);
				tvAnswer2.setVisibility(View.VISIBLE);
				tvAnswer2.setText(mAnswers.get(1).getText());
			}
			else{
				Bitmap image = null;
				if(mAnswers.get(1).getAnswerType() == 2){
					image = BitmapFactory.decodeFile(mAnswers.get(1).getImagePath(), null);
				}
				else if(mAnswers.get(1).getAnswerType() == 3){
					image = ThumbnailUtils.createVideoThumbnail(mAnswers.get(1).getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				}
				answer2Image.setVisibility(View.VISIBLE);
				answer2Image.setImageBitmap(image);
			}
		// Reached directly with one answer, or by falling through from case 2, so the first answer
		// is drawn whenever one or two answers exist.
		case 1:
			if(mAnswers.get(0).getAnswerType() == 1){
				answer1Image.setVisibility(View.GONE);
				tvAnswer1.setVisibility(View.VISIBLE);
				tvAnswer1.setText(mAnswers.get(0).getText());
			}
			else{
				Bitmap image = null;
				if(mAnswers.get(0).getAnswerType() == 2){
					image = BitmapFactory.decodeFile(mAnswers.get(0).getImagePath(), null);
				}
				else if(mAnswers.get(0).getAnswerType() == 3){
					image = ThumbnailUtils.createVideoThumbnail(mAnswers.get(0).getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				}
				answer1Image.setVisibility(View.VISIBLE);
				answer1Image.setImageBitmap(image);
			}
		}
	}

}
