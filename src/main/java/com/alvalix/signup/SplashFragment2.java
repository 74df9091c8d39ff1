/*
 * Shows one page of the signup splash sequence: an image chosen by the caller above a tutorial
 * sentence in which two ranges of characters can be tapped. newInstance stores the image resource
 * id in the argument bundle. onCreateView later reads it back, inflates the layout and sets the
 * image. It then builds a SpannableString whose click spans each open WebviewActivity with a text
 * URL and a title. The fragment must therefore be created through newInstance, or with an
 * equivalent bundle, before it is shown.
 */
package com.alvalix.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.main.R;
import com.alvalix.main.WebviewActivity;

public class SplashFragment2 extends Fragment
{

    /**
     * Bundle key shared by newInstance, which writes the image id, and onCreateView, which reads
     * it back.
     */
    private static final String IMAGE_RESOURCE_ID = "imageId";

    private ImageView splashImage;

    private TextView tvTutorialText;

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.splash_fragment2, container, false);

        // Set image resource
        int resourceId = getArguments().getInt(IMAGE_RESOURCE_ID);

        splashImage = (ImageView) mRootView.findViewById(R.id.splash_image);
        tvTutorialText = (TextView) mRootView.findViewById(R.id.tutorial_text);

        // resourceId came from the argument bundle. getArguments() returns null when no arguments
        // were set, so a fragment not built by newInstance fails in onCreateView. A bundle without
        // the key yields 0.
        splashImage.setImageResource(resourceId);


        // The sentence comes from the resolved string resource, so the span offsets below index
        // into whatever text that resource holds for the current locale.
        SpannableString ss = new SpannableString(getResources().getString(R.string.tutorial_string));
        // Each click span builds its own Intent with the URL and title extras that WebviewActivity
        // reads. The fragment's startActivity launches it, and getResources() is resolved at tap
        // time.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SplashFragment2.this.getActivity().getApplicationContext(), WebviewActivity.class);
                String webviewURL = "http://www.app.example/wp-content/uploads/2015/05/TandC.txt";
                intent.putExtra("webviewURL", webviewURL);
                intent.putExtra("webviewTitle", getResources().getString(R.string.tandc));
                startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SplashFragment2.this.getActivity().getApplicationContext(), WebviewActivity.class);
                String webviewURL = "http://www.app.example/wp-content/uploads/2015/05/Privacy-Policy.txt";
                intent.putExtra("webviewURL", webviewURL);
                intent.putExtra("webviewTitle", getResources().getString(R.string.pri_pol));
                startActivity(intent);
            }
        };
        // Two separate color spans are needed, because setting the same span object a second time
        // moves it to the new range instead of adding a copy.
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.white));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.white));
        // Ranges are start-inclusive and end-exclusive: characters 40 to 42 link to the terms text
        // and 48 to 61 to the privacy text. They cover the intended words only while the string
        // keeps those positions, and setSpan throws if the string is shorter than 62 characters.
        ss.setSpan(clickableSpan, 40, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(fcs, 40, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 48, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(fcs2, 48, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTutorialText.setText(ss);
        // LinkMovementMethod makes the TextView deliver taps to the ClickableSpans; without it the
        // spans would only change how the text looks.
        tvTutorialText.setMovementMethod(LinkMovementMethod.getInstance());


        return mRootView;
    }

    /**
     * Factory that packs the image id into the argument bundle. The framework restores arguments
     * when it re-creates the fragment, so the id is still there when onCreateView runs again.
     */
    public static SplashFragment2 newInstance(int resourceId)
    {
        SplashFragment2 splashFragment = new SplashFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_RESOURCE_ID, resourceId);

        splashFragment.setArguments(bundle);

        return splashFragment;
    }
}
